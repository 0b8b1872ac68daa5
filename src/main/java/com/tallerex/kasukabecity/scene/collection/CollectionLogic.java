/*
 * Turns collection reward models into local info entries and keeps the star display in step with
 * game data. Both jobs go through static managers that receive the root stage's game data.
 */
package com.tallerex.kasukabecity.scene.collection;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.scene.collection.component.reward.RewardItemModel;

public class CollectionLogic {
	private final RootStage rootStage;

	public CollectionLogic(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	public void updateStarDisplay() {
		CollectionManager.updateStarDisplay(rootStage.gameData);
	}

	/**
	 * Each model becomes one info record: type 2, an id built from its collection id, its reward
	 * kind, id and count, a localized title and a bonus note. The record is stored locally, then
	 * the collection is reported as sent. An empty array does nothing.
	 */
	public void updateInfoData(Array<RewardItemModel> models) {
		for (RewardItemModel model : models) {
			InfoData data = new InfoData();
			data.type = 2;
			data.id = "local_collection_id:" + model.collection.id;
			data.rewardType = model.getRewardType().getInfoRewardType();
			data.rewardId = model.getInfoRewardTypeId();
			data.rewardCount = model.collection.reward_number;
			data.title = LocalizeHolder.INSTANCE.getText("co_text3");
			data.note = model.getBonusNote();
			InfoManager.addLocalInfoData(rootStage.gameData, data);

			CollectionManager.sendToInfo(rootStage.gameData, model.collection.id);
		}
	}
}
