/*
 * Confirms a receive-all action. The dialog shows how many infos are being received and, when
 * remainInfoData is set, a red warning. On tap it closes, then either closes or refreshes the info
 * scene, and plays one reward effect per reward kind with staggered delays. Infos in
 * transformedData are removed from the caller's infoDataArray in the constructor, so the shown
 * count and the effect totals exclude them. Their converted forms each get a SingleReceiveDialog
 * queued when this dialog closes.
 */
package com.tallerex.kasukabecity.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.logic.ProfileManager;
import com.tallerex.kasukabecity.scene.info.InfoScene;

public class MultipleReceiveDialog extends ReceiveDialog {

	private final InfoScene infoScene;
	private final Array<InfoData> infoDataArray;
	private final boolean remainInfoData;
	private final Array<InfoData> transformedData;

	public MultipleReceiveDialog(RootStage rootStage, Array<InfoData> infoDataArray, InfoScene infoScene,
			boolean remainInfoData, Array<InfoData> transformedData) {
		super(rootStage, infoScene);
		this.infoDataArray = infoDataArray;
		// removeValue with identity false matches by equals and drops only the first match, so a
		// repeated entry in infoDataArray needs one matching entry in transformedData per copy.
		subtractInfoDataArray(transformedData);
		this.infoScene = infoScene;
		this.remainInfoData = remainInfoData;
		// The converted list, not the constructor argument, feeds the follow-up dialogs queued in
		// closeScene.
		this.transformedData = ProfileManager.transformInfoData(transformedData);
	}

	private void subtractInfoDataArray(Array<InfoData> transformedData) {
		for (InfoData d : transformedData) {
			infoDataArray.removeValue(d, false);
		}
	}

	@Override
	protected void setUp(Group rootGroup) {
		LabelObject text = new LabelObject(FontType.DEFAULT, 28);
		text.setAlignment(Align.center);

		float labelWidth = 450;
		text.setWidth(labelWidth);
		text.setWrap(true);
		text.setText(LocalizeHolder.INSTANCE.getText("co_text8", infoDataArray.size));
		rootGroup.addActor(text);

		PositionUtil.setCenter(text, 0, 30);

		// Added only when remainInfoData is true, placed below the count label (offset -40 against
		// +30).
		if (remainInfoData) {
			LabelObject warningText = new LabelObject(FontType.DEFAULT, 28, Color.RED);
			warningText.setAlignment(Align.center);

			float warningTextWidth = 500;
			warningText.setWidth(warningTextWidth);
			warningText.setWrap(true);
			warningText.setText(LocalizeHolder.INSTANCE.getText("in_text12"));
			rootGroup.addActor(warningText);

			PositionUtil.setCenter(warningText, 0, -40);
		}
	}

	@Override
	protected void tapped() {
		Logger.debug("すべて受け取る画面の受け取るボタンタップ");
		// Cleared before closeScene so the close runs with animation off.
		useAnimation = false;
		closeScene();

		// With no local info data left, the whole info scene closes. Otherwise the list is rebuilt
		// from game data so infos that could not be received stay listed, and the receive-all
		// button visibility is recomputed.
		if (rootStage.gameData.userData.local_info_data.size() <= 0) {
			infoScene.closeScene();
		} else {
			// 受け取れなかったインフォを考慮してInfoDataを更新する
			Array<InfoData> infoList = InfoManager.createInfoList(rootStage.gameData);
			infoScene.refreshInfoData(infoList);
			infoScene.refreshMultipleReceiveButtonVisible();
		}

		// エフェクト出現
		int xpAmount = 0;
		int coinAmount = 0;
		int rubyAmount = 0;
		int medalCount = 0;
		// Sums counts per reward type over the remaining infos; types other than 2, 3, 4 and 23
		// add nothing. Example: two type 3 infos with counts 100 and 50 give coinAmount 150.
		for (InfoData d : infoDataArray) {
			int amount = d.rewardCount;
			switch (d.rewardType) {
			case 3:
				coinAmount += amount;
				break;
			case 2:
				xpAmount += amount;
				break;
			case 4:
				rubyAmount += amount;
				break;
			case 23:
				medalCount += amount;
				break;
			}
		}
		// Each effect that fires pushes the next one 1 second later. With only xp and ruby, xp
		// starts at 0s and ruby at 1s. The medal effect comes last, so no increment follows it.
		float delay = 0f;
		if (xpAmount > 0) {
			rootStage.effectLayer.showGetXp(infoScene.farmScene, xpAmount, RootStage.GAME_WIDTH / 2,
					RootStage.GAME_HEIGHT / 2, delay);
			delay += 1f;
		}
		if (coinAmount > 0) {
			rootStage.effectLayer.showGetShell(infoScene.farmScene, coinAmount, RootStage.GAME_WIDTH / 2,
					RootStage.GAME_HEIGHT / 2, delay);
			delay += 1f;
		}
		if (rubyAmount > 0) {
			rootStage.effectLayer.showGetRuby(infoScene.farmScene, rubyAmount, RootStage.GAME_WIDTH / 2,
					RootStage.GAME_HEIGHT / 2, delay);
			delay += 1f;
		}
		if (medalCount > 0) {
			rootStage.effectLayer.showGetTicketMedal(infoScene.farmScene, medalCount, TicketMedalType.GACHA_MEDAL,
					RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, delay, true);
		}
	}

	@Override
	public void closeScene() {
		super.closeScene();

		// Runs after the base close and queues one dialog per transformed info with showQueue.
		// Each is retitled with icon_text1 after the base init has set the default title.
		for (InfoData d : transformedData) {
			new SingleReceiveDialog(rootStage, d, infoScene, true) {
				@Override
				protected void init(Group rootGroup) {
					super.init(rootGroup);
					titleText.setText(LocalizeHolder.INSTANCE.getText("icon_text1"));
				}
			}.showQueue();
		}
	}
}
