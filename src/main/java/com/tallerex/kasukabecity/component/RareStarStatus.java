/*
 * Shows a rarity rating as up to four large star images in a row, with the first count of them
 * visible. The stars are built hidden and laid out at fixed offsets, the group is scaled to 60%,
 * and then the first count are shown.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class RareStarStatus extends Group {
	public RareStarStatus(RootStage rootStage, int count) {
		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);

		AtlasImage img1 = new AtlasImage(commonAtlas.findRegion("common_rarestar_big"));
		AtlasImage img2 = new AtlasImage(commonAtlas.findRegion("common_rarestar_big"));
		AtlasImage img3 = new AtlasImage(commonAtlas.findRegion("common_rarestar_big"));
		AtlasImage img4 = new AtlasImage(commonAtlas.findRegion("common_rarestar_big"));

		img1.setVisible(false);
		img2.setVisible(false);
		img3.setVisible(false);
		img4.setVisible(false);

		Array<AtlasImage> images = Array.with(img1, img2, img3, img4);
		// The width is 4.5 star widths, which leaves room for the spacing at fixed 40-unit steps.
		setSize(img1.getWidth() * 4.5f, img1.getHeight());

		addActor(img1);
		addActor(img2);
		addActor(img3);
		addActor(img4);

		PositionUtil.setCenter(img1, 0, 0);
		// Each star is centred 40 units to the right of the one before, measured from the group
		// centre.
		PositionUtil.setCenter(img2, 40, 0);
		PositionUtil.setCenter(img3, 80, 0);
		PositionUtil.setCenter(img4, 120, 0);

		// Scaling the group shrinks the drawn stars but leaves getWidth and getHeight unscaled.
		setScale(0.60f);

		// A count of 0 or less shows no stars. A count above 4 makes images.get throw, because the
		// array holds only four entries.
		for (int i = 0; i < count; i++) {
			images.get(i).setVisible(true);
		}
	}
}
