/*
 * Builds expedition-house models from static data plus the player's saved progress in gameData.
 * The method of wraps one selected character as a SelectionCharacterModel and falls back to a
 * shared empty model. The method allOf builds ExpeditionCharaModel entries for every character
 * that ExpeditionLogic returns in sorted order, filling each entry's reward and bonus from the
 * matching SearchCharacter columns.
 */
package com.tallerex.kasukabecity.scene.expedition.house.model;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;

public class ExpeditionHouseModel {
	public Array<SelectionCharacterModel> charas = new Array<SelectionCharacterModel>();
	/**
	 * This single instance is returned for every failed lookup and shared by all callers, so
	 * adding to its public charas array would show up in all of them.
	 */
	private static final ExpeditionHouseModel EMPTY = new ExpeditionHouseModel();

	/**
	 * Returns EMPTY for id 0 or when either the SearchCharacter or the Chara record is missing.
	 * Otherwise it returns a fresh model holding exactly one entry, with levels and reward
	 * interval taken from the player's game data.
	 */
	public static ExpeditionHouseModel of(final RootStage rootStage, int selectedCharaId) {
		if (selectedCharaId == 0) {
			return EMPTY;
		}

		ExpeditionHouseModel model = new ExpeditionHouseModel();
		SearchCharacter search = SearchCharacterHolder.INSTANCE.findById(selectedCharaId);
		if (search == null) {
			return EMPTY;
		}

		Chara chara = CharaHolder.INSTANCE.findById(selectedCharaId);
		if (chara == null) {
			return EMPTY;
		}


		model.charas.add(new SelectionCharacterModel(search.id, chara, ExpeditionLogic.getCurrentLevel(rootStage.gameData, search.id), ExpeditionLogic.getCurrentExLevel(rootStage.gameData, search.id), search.rarity, new SelectionCharacterModel.Reward(search.reward_num, search.reward_type, search.reward_up_rate, ExpeditionLogic
				.getRewardInterval(rootStage.gameData, search.id)), new SelectionCharacterModel.Bonus(search.bonus_up_rate, search.bonus_item_rate, search.bonus_item_id1, search.bonus_item_id2, search.bonus_item_id3, search.bonus_item_id4)));

		return model;
	}

	public static Array<ExpeditionCharaModel> allOf(final RootStage rootStage, int charaId) {
		Array<SearchCharacter> sortedExpeditionCharacters;
		// A charaId of -1 selects the overload without an id.
		if (charaId != -1) {
			sortedExpeditionCharacters = ExpeditionLogic.getSortedExpeditionCharacters(rootStage.gameData, charaId);
		} else {
			sortedExpeditionCharacters = ExpeditionLogic.getSortedExpeditionCharacters(rootStage.gameData);
		}
		Array<ExpeditionCharaModel> charas = new Array<ExpeditionCharaModel>();
		for (SearchCharacter search : sortedExpeditionCharacters) {
			Chara chara = CharaHolder.INSTANCE.findById(search.id);
			// Characters with no Chara record are skipped, so the result can be shorter than the
			// sorted list.
			if (chara == null) {
				continue;
			}
			// Unlike of, this also fills limitLevel from ExpeditionLogic. The constructor throws
			// if search.id has no SearchCharacter record.
			charas.add(new ExpeditionCharaModel(
                    search.id, chara, search
                    ,new SelectionCharacterModel.Reward(search.reward_num, search.reward_type, search.reward_up_rate, ExpeditionLogic.getRewardInterval(rootStage.gameData, search.id))
					, new SelectionCharacterModel.Bonus(search.bonus_up_rate, search.bonus_item_rate, search.bonus_item_id1, search.bonus_item_id2, search.bonus_item_id3, search.bonus_item_id4)
                    , search.rarity,
                    ExpeditionLogic.getCurrentLevel(rootStage.gameData, search.id),
                    ExpeditionLogic.getCurrentExLevel(rootStage.gameData, search.id),
                    ExpeditionLogic.getLimitLevel(rootStage.gameData, search.id)));
		}
		return charas;
	}

}
