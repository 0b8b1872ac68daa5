/*
 * Reports the custom feature as unlocked once the player's level is at least the unlock level set
 * in settings.
 */
package com.tallerex.kasukabecity.scene.custom;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;

public class CustomManager {

	public static boolean isUnlockCustom(GameData gameData) {
		int unlockLvCustom = SettingHolder.INSTANCE.getSetting().custom_unlock_lv;
		return unlockLvCustom <= gameData.coreData.lv;
	}
}
