/*
 * Cropland reward: an amount shown with a fixed icon from the deco atlas and reported under
 * UserDataManager.HATAKE_ID. It has no name or detail text, so both throw
 * UnsupportedOperationException, and none of the pop, get-effect or new-item flags are set.
 */
package com.tallerex.kasukabecity.scene.levelup.model;

import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.logic.UserDataManager;

public class RewardCropLand implements Reward {

	private final int crop;

	public RewardCropLand(int crop) {
		this.crop = crop;
	}

    @Override
	public boolean canShow() {
		// LevelUp adds this entry for every level, so a level granting 0 cropland is hidden by
		// this check.
		return this.crop > 0;
	}


	@Override
	public String getAtlas() {
		return TextureAtlasConstants.DECO;
	}

	@Override
	public String getRegion() {
		return "10001";
	}

	@Override
	public String getName(Lang lang) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("crop has no name");
	}

	@Override
	public String getDetail(Lang lang) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("crop has no description");
	}

	@Override
	public Type getType() {
		return Type.CROPLAND;
	}

	@Override
	public int getAmount() {
		return this.crop;
	}

	@Override
	public int getId() {
		return UserDataManager.HATAKE_ID;
	}

	@Override
	public boolean hasPop() {
		return false;
	}

	@Override
	public boolean isGetEffect() {
		return false;
	}

	@Override
	public boolean isNewItem() {
		return false;
	}

	@Override
	public float getWidth() {
		// Fixed width, unlike ruby and item, which take the shared reward item width.
		return 100;
	}

}
