/*
 * Declares the checkPeter hook, and in Logic grants a cross-promotion reward.
 * addCollaborationCoupon builds a local info entry whose reward is the shop item named by the
 * cross_promo_deco_id setting. It adds that entry through InfoManager, then records the
 * collaboration id on the user data and requests a save.
 */
package com.tallerex.kasukabecity.framework;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.logic.InfoManager;

public interface CollaborationManager {
	String PETER = "peter";

	void checkPeter();

	class Logic {

		public static void addCollaborationCoupon(GameData gameData, String collaById) {
			int id = SettingHolder.INSTANCE.getSetting().cross_promo_deco_id;
			Shop shop = ShopHolder.INSTANCE.findById(id);

			InfoData infoData = new InfoData();
			infoData.type = 7;
			// The info id carries the collaboration id as a suffix, for example
			// "collaboration_peter" for PETER.
			infoData.id = "collaboration_" + collaById;
			infoData.title = LocalizeHolder.INSTANCE.getText("cross_promo1", "");
			infoData.note = LocalizeHolder.INSTANCE.getText("cross_promo2", "");
			infoData.rewardType = 6;
			infoData.rewardId = shop.id;
			infoData.rewardCount = 1;
			// The creation time is stored in whole seconds since the epoch, not in milliseconds.
			infoData.createDateTime = System.currentTimeMillis() / 1000;
			infoData.limitDateTime = 0;

			InfoManager.addLocalInfoData(gameData, infoData);
			enableCollaborationReceived(gameData, collaById);
		}

		/**
		 * Marks the collaboration as received by adding its id to userData.collaboration, then
		 * asks the session to save. It runs only after the info entry has been added.
		 */
		private static void enableCollaborationReceived(GameData gameData, String collaById) {
			gameData.userData.collaboration.add(collaById);
			gameData.sessionData.requestSave();
		}
	}
}
