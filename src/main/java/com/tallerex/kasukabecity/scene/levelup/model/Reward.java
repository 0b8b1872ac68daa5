/*
 * Common view of a non-character level-up reward: icon atlas and region, display flags, type, id,
 * amount and width.
 */
package com.tallerex.kasukabecity.scene.levelup.model;

public interface Reward extends LongTappable {

	public enum Type {
		RUBY,
		CROPLAND,
		ITEM
    }
	String getAtlas();
	String getRegion();

	boolean canShow();
	boolean hasPop();
	boolean isGetEffect();
	boolean isNewItem();

	Type getType();
	int getId(); // for item, cropland
	int getAmount(); // for ruby, cropland, item
	float getWidth();
}
