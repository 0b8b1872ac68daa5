/*
 * Supplies the reward banner dialog with its key list and key suffix, which come out the same for
 * every session language, and marks the banner as shown in session data.
 */
package com.tallerex.kasukabecity.scene.shop.model;

import com.tallerex.kasukabecity.entity.GameData;

public class RewardBannerDialogModel {

	private GameData gameData;

	public RewardBannerDialogModel(GameData gameData) {
		this.gameData = gameData;

	}

	public void setRewardBannerShown() {
		gameData.sessionData.rewardBannerShown = true;
	}

	public String[] getKeys() {
		switch (gameData.sessionData.lang) {
		case JA:
			return new String[] { "tapjoy" };
		default:
			return new String[] { "tapjoy" };
		}
	}

	public String getKeySuffix() {
		switch (gameData.sessionData.lang) {
		case JA:
			return "_ja";
		default:
			return "_ja";
		}
	}
}
