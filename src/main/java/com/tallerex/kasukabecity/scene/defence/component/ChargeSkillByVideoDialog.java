/*
 * Shows a popup offering to charge the selected defence characters' skill gauges by watching a
 * reward video. The popup holds a message, a movie icon, today's remaining play count and a
 * button. Clicking the button starts the video through the CHARGE_SKILL_GAGE manager and closes
 * the popup, and the callback handles each outcome. On finish, it counts the play, passes each
 * selected character's skill_point to DefenceHouseManager.updateSkillGage, requests a save and
 * sends the save data. On a successful close, it refreshes the parent scene's characters and shows
 * a confirmation message. On failures, it reports network errors to the parent scene or shows a
 * network error dialog.
 */
package com.tallerex.kasukabecity.scene.defence.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CountLimitedRewardVideoManager;
import com.tallerex.kasukabecity.logic.CountLimitedRewardVideoManager.CountLimitedRewardVideoCallback;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.defence.BattleConfirmationScene;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class ChargeSkillByVideoDialog extends CommonWindow {
	/**
	 * Taken from the parent scene because playVideo needs both scenes.
	 */
	final FarmScene farmScene;
	final BattleConfirmationScene parentScene;

	public ChargeSkillByVideoDialog(RootStage rootStage, BattleConfirmationScene parentScene) {
		super(rootStage, true);

		this.farmScene = parentScene.farmScene;
		this.parentScene = parentScene;
	}

	@Override
	protected void init(Group group) {
		super.init(group);
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
		//----------Message----------
		LabelObject message = new LabelObject(FontType.DEFAULT, 28);
		message.setText(LocalizeHolder.INSTANCE.getText("df_video_popup1"));
		message.setAlignment(Align.center);

		window.addActor(message);
		PositionUtil.setAnchor(message, Align.top, 0, -110);
		message.addAction(Actions.fadeIn(0.3f,Interpolation.fade));

		//----------Icon----------
		AtlasRegion movie = atlas.findRegion("top_icon_movie");
		AtlasImage movieIcon = new AtlasImage(movie) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn first so the icon is painted over it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f,2,-1);
				super.draw(batch, parentAlpha);
			};
		};
		window.addActor(movieIcon);
		PositionUtil.setCenter(movieIcon, 0, -10);

		//----------Label----------
		LabelObject todayCount = new LabelObject(FontType.BOLD, 17);
		// The count is read once while the popup is built, so it stays the same while the popup is
		// open.
		int remainingTodaysPlayableCount = CountLimitedRewardVideoManager.CHARGE_SKILL_GAGE.getRemainingTodaysPlayableCounts(this.rootStage);
		todayCount.setText(LocalizeHolder.INSTANCE.getText("rw_text3", remainingTodaysPlayableCount));
		todayCount.pack();
		todayCount.setColor(ColorConstants.SHOP_TITLE_EDGE);
		window.addActor(todayCount);
		PositionUtil.setCenter(todayCount, 0, -55);

		//----------Botton----------
		CommonButton button = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				startToPlayVideo();
				// The popup closes right after the video is requested, which is why the callback
				// outcomes show their dialogs on parentScene rather than on this popup.
				closeScene();
			}
		};
		autoDisposables.add(button);
		window.addActor(button);
		button.setScale(0.7f);
		PositionUtil.setAnchor(button, Align.bottom, 0, 50);
		LabelObject buttonLabel = new LabelObject(FontType.BOLD, 24);
		buttonLabel.setText(LocalizeHolder.INSTANCE.getText("rw_text4"));
		buttonLabel.pack();
		button.imageGroup.addActor(buttonLabel);
		PositionUtil.setCenter(buttonLabel, 0, 0);
	}

	void startToPlayVideo() {
		CountLimitedRewardVideoManager.CHARGE_SKILL_GAGE.playVideo(rootStage, farmScene, parentScene, new CountLimitedRewardVideoCallback(){
			@Override
			public void didFailToLoadRewardedVideo() {
				// The generic network error dialog appears only when no connection error dialog
				// already exists, so the player never sees two error popups for one failure.
				if (!notifyNetworkErrorIfOccured()) {
					new NetworkErrorDialog(rootStage).showScene(parentScene);
				}
			}

			@Override
			public void onFinish() {
				// 広告回数更新
				CountLimitedRewardVideoManager.CHARGE_SKILL_GAGE.increasePlayCount(rootStage);
				// 回復量反映!
				recoverySkillPoint();
				rootStage.gameData.sessionData.requestSave();
				rootStage.saveDataManager.sendSaveData(rootStage);
			}

			@Override
			public void onAdCloseWithFailure() {
				notifyNetworkErrorIfOccured();
			}

			@Override
			public void onAdCloseSuccessfully() {
				// If a connection error exists, the parent scene is told and no success message
				// appears.
				if (notifyNetworkErrorIfOccured()) {
					return;
				}
				parentScene.refreshCharaObject();
				String title = LocalizeHolder.INSTANCE.getText("df_video_popup2");
				// The overridden title uses a larger font and starts fully transparent before
				// fading in. Its onOk adds nothing.
				new MessageDialog(rootStage, title, "", true) {
					@Override
					protected void showTitle(String title) {
						this.title = new LabelObject(FontType.DEFAULT, 32);
						this.title.setText(title);
						this.title.setAlignment(Align.center);
						this.title.getColor().a = 0f;
						window.addActor(this.title);
						PositionUtil.setAnchor(this.title, Align.top, 0, -120);
						this.title.addAction(Actions.fadeIn(0.3f,Interpolation.fade));
					}

					@Override
					public void onOk() {
					}
				}.showScene(parentScene);
			}

			/**
			 * ネットワークエラーの場合ダイアログ表示
			 * @return エラーが発生していればtrue
			 */
			private boolean notifyNetworkErrorIfOccured() {
				// A non-null errorDialog on the connection manager is treated as a network error
				// having occurred.
				if (rootStage.connectionManager.errorDialog != null) {
					parentScene.onNetworkErrorOccuredInRewardVideo();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * スキルゲージを回復させる.(スキル発動ゲージMAXまで)
	 */
	private void recoverySkillPoint() {
		// 編成中キャラ取得
		for (Integer selectedId : rootStage.gameData.userData.defence_house_data.select_chara) {
			// Empty slots, held as null or 0, are skipped. Ids with no matching static
			// DefenceCharacter entry are also skipped.
			if (selectedId == null || selectedId == 0) {
				continue;
			}
			DefenceCharacter defenceCharacter = DefenceCharacterHolder.INSTANCE
					.findById(selectedId);
			if (defenceCharacter != null) {
				// スキルゲージ回復
				DefenceHouseManager.updateSkillGage(rootStage.gameData, selectedId, defenceCharacter.skill_point);
			}
		}
	}
}
