/*
 * Builds the sorted item lists that the collection screen's tabs show, once at construction, from
 * static master data and the player's game data. The character and award lists take every master
 * entry, and the deco list takes only shops that pass the collection check. The limited-deco list
 * starts from the shop ids flagged in the user's collection data instead of the full shop table.
 * The lists are public and final, and nothing here rebuilds them after the constructor runs.
 */
package com.tallerex.kasukabecity.scene.collection;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.scene.collection.component.AbstractDecoItemModel;
import com.tallerex.kasukabecity.scene.collection.component.award.AwardItemModel;
import com.tallerex.kasukabecity.scene.collection.component.deco.DecoItemModel;
import com.tallerex.kasukabecity.scene.collection.component.defencechara.DefenceCharaModel;
import com.tallerex.kasukabecity.scene.collection.component.expeditionchara.ExpeditionCharaModel;

public class CollectionModel {
	public final Array<DefenceCharaModel> defenceCharaModels = new Array<DefenceCharaModel>();
	public final Array<ExpeditionCharaModel> expeditionCharaModels = new Array<ExpeditionCharaModel>();
	public final Array<DecoItemModel> decoModels = new Array<DecoItemModel>();
	public final Array<AwardItemModel> awardModels = new Array<AwardItemModel>();
	public final Array<AbstractDecoItemModel> limitedDecoModels = new Array<AbstractDecoItemModel>();

	public CollectionModel(GameData gameData) {
		initModels(gameData);
	}

	private void initModels(GameData gameData) {

		// 防衛キャラ
		for (DefenceCharacter defenceCharacter : DefenceCharacterHolder.INSTANCE.findAll()) {
			DefenceCharaModel model = new DefenceCharaModel(defenceCharacter, gameData);
			defenceCharaModels.add(model);
		}

		// Sorting uses the item models' natural ordering, so the display order comes from their
		// compareTo and not from master-data order.
		defenceCharaModels.sort();

		// 派遣キャラ
		for (SearchCharacter searchCharacter : SearchCharacterHolder.INSTANCE.findAll()) {
			ExpeditionCharaModel model = new ExpeditionCharaModel(searchCharacter, gameData);
			expeditionCharaModels.add(model);
		}

		expeditionCharaModels.sort();

		// デコ
		for (Shop shop : ShopHolder.INSTANCE.findAll()) {
			if (CollectionManager.isDecoForCollection(shop)) {
				// The false flag marks an ordinary deco; the limited list below passes true for
				// the same model type.
				DecoItemModel model = new DecoItemModel(shop, gameData, false);
				decoModels.add(model);
			}
		}

		decoModels.sort();

		// 称号
		for (Award award : AwardHolder.INSTANCE.findAll()) {
			AwardItemModel model = new AwardItemModel(award, gameData);
			awardModels.add(model);
		}

		awardModels.sort();

		// 期間限定デコ
		for (int shopId : gameData.userData.collection_data.limited_deco_flag) {
			Shop shop = ShopHolder.INSTANCE.findById(shopId);
			if (CollectionManager.isLimitedDecoForCollection(shop)) {
				DecoItemModel model = new DecoItemModel(shop, gameData, true);
				limitedDecoModels.add(model);
			}
		}
		limitedDecoModels.sort();

	}
}
