/*
 * Builds the popup shown after a lost defence battle and handles its buttons. The constructor
 * requests the popup atlas, and `init` waits for loading to finish before it lays out these items
 * in one centred window: the defeat artwork, the boss level and name, a boss HP meter, the damage
 * reward and the buttons. The help button sends a help request, either regular or event, behind a
 * wait overlay. Its success and failure callbacks return to the game thread before they touch the
 * UI. When the close animation runs, the result logic's effect starts and the restart check runs,
 * and `dispose` unloads the atlas that the constructor loaded.
 */
package com.tallerex.kasukabecity.scene.defence.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.MeterObject;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.defence.DefenceResultLogic;
import com.tallerex.kasukabecity.scene.defence.component.DamageAwardObject;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class DefenceFailedDialog extends SceneObject {
	/**
	 * Source of the battle parameters (id, lv, hp, maxHp, type), the dealt damage, and the
	 * isDefence flag that picks between the battle and eventBattle records.
	 */
	private final DefenceResultLogic logic;
	private final Group window = new Group();
	/**
	 * Needed to open the defence house scene from the return button and to drive the tutorial
	 * story arrow.
	 */
	private final FarmScene farmScene;

	public DefenceFailedDialog(RootStage rootStage, FarmScene farmScene, DefenceResultLogic logic) {
		super(rootStage);
		this.farmScene = farmScene;
		this.logic = logic;
		// The atlas is read by path in init only after finishLoading, and dispose unloads the same
		// set, so load and unload stay paired over the dialog's life.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_FAILED_POP);
	}

	@Override
	protected void init(Group rootGroup) {
		// Blocks until every queued asset, including the popup atlas requested in the constructor,
		// is loaded, so the get calls below cannot hit an unloaded asset.
		rootStage.assetManager.finishLoading();
		TextureAtlas raidAtlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
		Boss boss = BossHolder.INSTANCE.findById(logic.param.id);
		{
			TextureAtlas popAtlas = rootStage.assetManager.get("image/raid_pop_fail.txt", TextureAtlas.class);
			AtlasImage popImage = new AtlasImage(popAtlas.findRegion("raid_pop_fail")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn before the image so it sits underneath it, offset 5
					// right and 5 down at 0.55 alpha.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
					super.draw(batch, parentAlpha);
				};
			};
			// The window takes the popup image's scaled size, so every anchor offset below is
			// measured against the visible popup.
			window.setSize(popImage.getWidth() * popImage.getScaleX(), popImage.getHeight() * popImage.getScaleY());
			rootGroup.addActor(window);
			PositionUtil.setCenter(window, 0, -30);
			{
				window.addActor(popImage);
				PositionUtil.setCenter(popImage, 0, 0);
			}
			{
				AtlasImage profileIllust = new AtlasImage(raidAtlas.findRegion("raid_illust_fail"));
				profileIllust.setScale(0.8f);
				window.addActor(profileIllust);
				PositionUtil.setAnchor(profileIllust, Align.center, -180, 0);
			}
			{
				AtlasImage wordImage = new AtlasImage(raidAtlas.findRegion("raid_word_fail"));
				wordImage.setScale(0.9f);
				window.addActor(wordImage);
				PositionUtil.setAnchor(wordImage, Align.center, 0, 210);
			}
			{
				final Group group = new Group();
				window.addActor(group);
				PositionUtil.setAnchor(group, Align.center, -60, 125);
				{
					LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 18);
					group.addActor(label);
					PositionUtil.setAnchor(label, Align.center, -45 + -10, 0);
					label.setText(LocalizeHolder.INSTANCE.getText("df_text25"));
				}
				LabelObject lvLabel = new LabelObject(LabelObject.FontType.BOLD, 18);
				group.addActor(lvLabel);
				PositionUtil.setAnchor(lvLabel, Align.center, 105 + 20 + 5, 0);
				lvLabel.setText(LocalizeHolder.INSTANCE.getText("bs_status1") + logic.param.lv);
				{
					LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 18);
					group.addActor(label);
					// placed right after the level label
					PositionUtil.setAnchor(label, Align.center, lvLabel.getPrefWidth() + 130 + 5, 0);
					label.setText(boss.name_ja);
					final float MAX_WIDTH = 150;
					// This only ever shrinks the name. For example, a preferred width of 200 at
					// font scale 1 becomes scale 1 × 150 / 200 = 0.75, which brings the width to
					// about 150.
					if (MAX_WIDTH < label.getPrefWidth()) {
						label.setFontScale(label.getFontScaleX() * MAX_WIDTH / label.getPrefWidth());
					}
				}
			}
			{
				final Group group = new Group();
				window.addActor(group);
				PositionUtil.setAnchor(group, Align.center, 160, 100);
				group.setScale(0.7f);
				{
					AtlasImage img = new AtlasImage(raidAtlas.findRegion("raid_bosshp_frame"));
					group.addActor(img);
					PositionUtil.setCenter(img, 0, 0);
				}
				{
					// The full-bar region is used only when hp equals maxHp; any other value shows
					// the decreasing-bar region.
					TextureAtlas.AtlasRegion region = raidAtlas.findRegion(logic.param.maxHp == logic.param.hp ? "raid_bosshp_max" : "raid_bosshp_decrease");
					MeterObject meter = new MeterObject(region);
					group.addActor(meter);
					PositionUtil.setCenter(meter, 0, 0);
					// Percent on a 0–100 scale; for example hp 300 of maxHp 1200 gives 300 / 1200
					// × 100 = 25.
					meter.setPercent((float) logic.param.hp / (float) logic.param.maxHp * 100f);
				}
				{
					LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 24);
					group.addActor(label);
					PositionUtil.setAnchor(label, Align.center, 0, 0);
					label.setText(LocalizeHolder.INSTANCE.getText("bs_status2") + logic.param.hp + "/" + logic.param.maxHp);
					label.setAlignment(Align.center);
				}
			}
			{
				// The boss id and level come from the regular battle record when isDefence is set,
				// otherwise from the event battle record. Both feed the coin and XP reward
				// calculations for logic.damage.
				final int bossId = logic.isDefence ? logic.battle.bossId : logic.eventBattle.bossId;
				final int bossLv = logic.isDefence ? logic.battle.bossLv : logic.eventBattle.bossLv;

				int coin = DefenceManager.getDamageRewardCoin(logic.param, bossId, bossLv, logic.damage);
				int xp = DefenceManager.getDamageRewardXp(logic.param, bossId, bossLv, logic.damage);
				DamageAwardObject damageAward = new DamageAwardObject(rootStage, logic.damage, coin, xp);
				window.addActor(damageAward);
				PositionUtil.setAnchor(damageAward, Align.center, 40, 10);
			}
			{
				LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 15);
				window.addActor(label);
				PositionUtil.setAnchor(label, Align.center, -30, -75);
				label.setText(LocalizeHolder.INSTANCE.getText("df_text26"));
			}
			// 自分の基地に帰るボタン
			{
				final CommonButton btn = new CommonButton(rootStage, 2) {

					@Override
					public void onClick() {
						// This dialog is closed before the house scene is queued, so the two are
						// never shown together.
						DefenceFailedDialog.this.closeScene();
						DefenceHouseScene defenceHouseScene = new DefenceHouseScene(rootStage, farmScene);
						defenceHouseScene.showQueue();
					}
				};
				btn.setScale(0.56f);
				window.addActor(btn);
				PositionUtil.setAnchor(btn, Align.bottomRight, -250, 55);
				{
					LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 30);
					label.setAlignment(Align.center);
					label.setText(LocalizeHolder.INSTANCE.getText("df_text60"));
					btn.imageGroup.addActor(label);
					PositionUtil.setCenter(label, 0, 0);
				}
			}
			// ヘルプを依頼するボタン
			{
				final CommonButton btn = new CommonButton(rootStage, 2) {

					@Override
					public void onClick() {
						// The request callback hops to the game thread, and the UI work waits
						// until the loading layer's wait overlay has hidden. It then marks the
						// help as used for this defence type, saves, and shows the helper list
						// that matches the type.
						Runnable success = new Runnable() {
							@Override
							public void run() {
								rootStage.environment.runGameThread(new Runnable() {
									public void run() {
										rootStage.loadingLayer.hideWaitTime(new Runnable() {
											public void run() {
												DefenceManager.updateHelped(rootStage.gameData, logic.param.type);
												rootStage.saveDataManager.sendSaveData(rootStage);
												DefenceFailedDialog.this.closeScene();
												if (DefenceManager.isDefenceType(logic.param)) {
													new DefenceHelpDialog(rootStage, "df_text27", "df_text69", rootStage.gameData.sessionData.helpers, "voice/shinchan_1152.mp3").showQueue();
												} else if (DefenceManager.isEventDefenceType(logic.param)) {
													new DefenceHelpDialog(rootStage, "df_text27", "df_text69", rootStage.gameData.sessionData.eventHelpers, "voice/shinchan_1152.mp3").showQueue();
												}
											}
										});
									}
								});
							}
						};
						// On failure, a network error dialog opens on top of this one. When that
						// dialog is disposed, this dialog is closed and the game returns to the
						// title.
						Runnable failure = new Runnable() {
							@Override
							public void run() {
								rootStage.environment.runGameThread(new Runnable() {
									public void run() {
										rootStage.loadingLayer.hideWaitTime(new Runnable() {
											public void run() {
												new NetworkErrorDialog(rootStage) {
													@Override
													public void dispose() {
														super.dispose();
														DefenceFailedDialog.this.closeScene();
														rootStage.goToTitle();
													}
												}.showScene(DefenceFailedDialog.this);
											}
										});
									}
								});
							}
						};
						// The wait overlay goes up before the request is sent; both callbacks take
						// it down through hideWaitTime.
						rootStage.loadingLayer.showAndInitWaitMode();
						rootStage.loadingLayer.showNoTips();
						if (DefenceManager.isDefenceType(logic.param)) {
							DefenceManager.requestHelp(rootStage, success, failure);
						} else if (DefenceManager.isEventDefenceType(logic.param)) {
							DefenceManager.requestEventHelp(rootStage, success, failure);
						}
					}
				};
				// Regular defences use isShowHelpMeListButton alone. Event defences also require
				// sessionData.addEventPoint, which onCloseAnimation clears for events. Any other
				// type hides the button.
				final boolean isShowHelpButton = logic.param.type == DefenceManager.DefenceType.DEFENCE ?// 
				DefenceManager.isShowHelpMeListButton(rootStage.gameData, logic.param) : //
						logic.param.type == DefenceManager.DefenceType.EVENT ? //
						DefenceManager.isShowHelpMeListButton(rootStage.gameData, logic.param) && rootStage.gameData.sessionData.addEventPoint : //
						false;
				btn.setVisible(isShowHelpButton);
				btn.setScale(0.56f);
				window.addActor(btn);
				PositionUtil.setAnchor(btn, Align.bottomRight, -70, 55);
				{
					LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 38);
					label.setAlignment(Align.center);
					label.setText(LocalizeHolder.INSTANCE.getText("df_text4"));
					btn.imageGroup.addActor(label);
					PositionUtil.setCenter(label, 0, 0);
				}
			}
			{
				LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 15);
				window.addActor(label);
				PositionUtil.setAnchor(label, Align.bottomRight, -200, 60);
				label.setText(LocalizeHolder.INSTANCE.getText("df_text68"));
				// The note is shown only when the helped flag is set on the defence info that
				// matches isDefence, regular or event.
				label.setVisible(logic.isDefence ? true == rootStage.gameData.userData.defence_data.defence_data_info.helped : true == rootStage.gameData.userData.defence_data.event_defence_data_info.helped);
				// A fixed 100×40 box with wrapping keeps the note inside that width instead of
				// letting it extend as one long line.
				label.setSize(100, 40);
				label.setWrap(true);
			}
			{
				CloseButton btn = new CloseButton(rootStage) {
					@Override
					public void onClick() {
						DefenceFailedDialog.this.closeScene();
						// チュートリアルの操作説明用
						if (DefenceManager.isDefenceTutorial(rootStage.gameData) && 95 == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID)) {
							farmScene.storyManager.nextAction();
						}
					}
				};
				// Multiplies the button's existing scale rather than replacing it.
				btn.setScale(btn.getScaleX() * 0.7f);
				window.addActor(btn);
				PositionUtil.setAnchor(btn, Align.topRight, -20, -20);
				// チュートリアルの操作説明用
				if (DefenceManager.isDefenceTutorial(rootStage.gameData) && 95 == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID)) {
					// The arrow holder ignores touches, so it never blocks clicks on the close
					// button it sits inside. It matches the button's size and is centred and
					// rotated 180 degrees so the arrow points at it.
					Group group = new Group();
					group.setTouchable(Touchable.disabled);
					group.setSize(btn.getWidth(), btn.getHeight());
					btn.addActor(group);
					PositionUtil.setCenter(group, 0, 0);
					group.setRotation(180);
					farmScene.storyManager.addArrow(group);
					farmScene.storyManager.currentArrow.setPosition(100, 140, Align.bottom);
				}
			}
		}
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		rootStage.voiceManager.play("voice/shinchan_1091.mp3");
	}

	@Override
	public void onCloseAnimation() {
		// Starts the result effect first and then, for event defences only, clears addEventPoint
		// so a later failed dialog hides the help button. The restart check runs last.
		logic.startEffect();
		if (logic.param.type == DefenceManager.DefenceType.EVENT) {
			rootStage.gameData.sessionData.addEventPoint = false;
		}
		DefenceManager.restartCheck(rootStage.gameData);
	}

	@Override
	protected void dispose() {
		// Releases the atlas that the constructor loaded.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_FAILED_POP);
	}
}
