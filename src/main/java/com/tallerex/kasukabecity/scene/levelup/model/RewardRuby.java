/*
 * Ruby reward: an amount shown with the common money icon at the shared reward item width. It
 * plays the get effect but has no pop or new-item marker, and it has no name, detail or id, so
 * those three throw UnsupportedOperationException.
 */
package com.tallerex.kasukabecity.scene.levelup.model;

import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.scene.levelup.LevelUpMainComponent;

public class RewardRuby implements Reward {

	private final int ruby;

	public RewardRuby(int ruby) {
		this.ruby = ruby;
	}

	@Override
	public boolean canShow() {
		// No check on the amount, unlike cropland: a level giving 0 ruby still shows this entry.
		return true;
	}

	@Override
	public String getAtlas() {
		return TextureAtlasConstants.COMMON;
	}

	@Override
	public String getRegion() {
		return "common_icon_money2";
	}

	@Override
	public String getName(Lang lang) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("ruby has no name");
	}

	@Override
	public String getDetail(Lang lang) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("ruby has no description");
	}

	@Override
	public Type getType() {
		return Type.RUBY;
	}

	@Override
	public int getId() {
		// Callers must branch on getType before asking for an id, since ruby has none.
		throw new UnsupportedOperationException("ruby has no id");
	}

	@Override
	public float getWidth() {
		return LevelUpMainComponent.getRewardItemWidth();
	}

	@Override
	public int getAmount() {
		return ruby;
	}

	@Override
	public boolean hasPop() {
		return false;
	}

	@Override
	public boolean isGetEffect() {
		return true;
	}

	@Override
	public boolean isNewItem() {
		return false;
	}
}
