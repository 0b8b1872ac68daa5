/*
 * Applies the settings menu's sound and notification toggles to the shared GameData, each through
 * a UserDataManager setter that also receives the SaveDataManager. The BGM toggle also changes
 * playback at once, stopping it or starting the "home" track. The model keeps no state of its own
 * beyond the GameData given at construction.
 */
package com.tallerex.kasukabecity.scene.menu.model;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.logic.BgmManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.IconLayer;

public class MenuSettingModel {

	private final GameData gameData;

	public MenuSettingModel(GameData gameData) {
		this.gameData = gameData;
	}

	public void updateBgm(boolean enable, SaveDataManager saveDataManager, 
			BgmManager bgmManager, IconLayer.Mode farmMode) {
		// The preference is written first, and only then is playback changed to match it.
		UserDataManager.setBgm(gameData, saveDataManager, enable);
		if (!enable) {
			bgmManager.stop();
		} else {
			// Enabling always starts the "home" track, whichever screen opened the menu.
			bgmManager.play("home");
		}
	}

	public void updateSe(boolean enable, SaveDataManager saveDataManager) {
		UserDataManager.setSe(gameData, saveDataManager, enable);
	}

	public void updateVoice(boolean enable, SaveDataManager saveDataManager) {
		UserDataManager.setVoice(gameData, saveDataManager, enable);
	}

	public void updateFinishNotification(boolean enable, SaveDataManager saveDataManager) {
		UserDataManager.setFinishNotification(gameData, saveDataManager, enable);
	}

	public void updateStartNotification(boolean enable, SaveDataManager saveDataManager) {
		UserDataManager.setStartNotification(gameData, saveDataManager, enable);
	}

	public void updateEventNotification(boolean enable, SaveDataManager saveDataManager) {
		UserDataManager.setEventNotification(gameData, saveDataManager, enable);
	}

}
