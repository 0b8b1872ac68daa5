/*
 * Builds the confirmation screen shown before a raid boss fight, and handles starting the fight.
 * It has a boss panel (HP meter, reward, remaining time), a team panel (selected characters, total
 * power, action count), and buttons to ask for help, edit the team, toggle power-up mode and
 * start. init builds the layout once; refresh rebuilds the team panel, the required items and the
 * power numbers, and runs again whenever a child dialog or the team screen closes. The superAttack
 * flag is shared by the toggle, the item display, the team screen and the battle parameters.
 * Starting goes InBattleButton → ConfirmationPopup → showBattleScene or showHelpedDialog, and
 * network failures return to the title.
 */
package com.tallerex.kasukabecity.scene.defence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.AtlasImageAnimationComponent;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CoinCardTextSmallButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.component.ItemInformationBalloon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.MeterObject;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.QuestionButton.PageType;
import com.tallerex.kasukabecity.component.dialog.CommonCollectionWindow;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.component.dialog.ShortItemDialog;
import com.tallerex.kasukabecity.component.dialog.ShortRubyDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.ApiCause.CauseType;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager.SaveDataCallback;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.logic.CountLimitedRewardVideoManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager.DefenceType;
import com.tallerex.kasukabecity.scene.defence.battle.BattleScene;
import com.tallerex.kasukabecity.scene.defence.component.ChargeSkillByVideoDialog;
import com.tallerex.kasukabecity.scene.defence.component.DefenceAllPowerObject;
import com.tallerex.kasukabecity.scene.defence.component.DefenceBg;
import com.tallerex.kasukabecity.scene.defence.component.DefenceCharaObject;
import com.tallerex.kasukabecity.scene.defence.component.RequestItemObject;
import com.tallerex.kasukabecity.scene.defence.component.RewardItemObject;
import com.tallerex.kasukabecity.scene.defence.dialog.DefenceHelpDialog;
import com.tallerex.kasukabecity.scene.defence.dialog.DestroyedDialog;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;
import com.tallerex.kasukabecity.scene.defence.model.BattleConfirmationModel;
import com.tallerex.kasukabecity.scene.defence.model.DefenceParameter;
import com.tallerex.kasukabecity.scene.defence.model.DefenceParameter.RequestItem;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

/**
 * レイド戦闘前の確認シーン.<br>
 */
public class BattleConfirmationScene extends SceneObject {

	/**
	 * Total-power display. charaInfo creates a new one on every refresh, so
	 * refreshRequestItemAndPower must run after charaInfo to update the instance that is actually
	 * on screen.
	 */
	private DefenceAllPowerObject powerObject;
	private PowerToggleButton powerModeBtn;
	/**
	 * Power-up mode flag. It is package-visible, and the same value is handed to OrganizationScene
	 * and to createBattleParameter. Only PowerToggleButton flips it, and each flip also doubles or
	 * halves the required item counts.
	 */
	boolean superAttack = false;
	/**
	 * Team panel group, kept for the life of the scene. charaInfo clears it, re-adds it to
	 * contentLayer and refills it on each refresh.
	 */
	private Group charaInfo = new Group();
	/**
	 * Holds the action-count digit images in a 96 by 35 box. It is re-added to each rebuilt
	 * action-count panel and cleared before new digits are drawn.
	 */
	private Group attackCountGroup = new Group();
	/**
	 * Null until the first refresh. Each refreshRequestItemAndPower removes the old group from
	 * bossInfo and builds a new one.
	 */
	private RequestItemObject requestGroup;
	private Group bossInfo;
	/**
	 * Digit images indexed by the region index of "raid_number2", so slot 4 holds the image used
	 * for the digit 4. charaInfo fills it before any count is drawn.
	 */
	private TextureAtlas.AtlasRegion[] numRegions = new TextureAtlas.AtlasRegion[10];
	private InBattleButton inBattleButton;
	/**
	 * helpMeButton and helpListButton sit at the same anchor. refresh sets which one is visible
	 * from DefenceManager's checks.
	 */
	private CommonSmallButton helpMeButton;
	private CommonSmallButton helpListButton;
	private BattleConfirmationModel model;
	/**
	 * Boss remaining-time label, created in bossInfo and rewritten once per second by the action
	 * added at the end of init.
	 */
	private LabelObject restTime;
	/**
	 * One balloon shared by every RequestItemObject built by refreshRequestItemAndPower. It is
	 * added once in init and starts hidden.
	 */
	private ItemInformationBalloon balloon = new ItemInformationBalloon(rootStage);

	// インスタンス
	public final FarmScene farmScene;
	/**
	 * Parent screen. It is refreshed when this scene closes, and it is closed together with this
	 * scene on battle start, network error or gacha jump.
	 */
	private final BossSelectScene bossSelectScene;

	/**
	 * Wraps the game data and the chosen boss's parameters in a model. During the raid tutorial at
	 * story progress 15 it removes the current arrow and advances the story; init then attaches
	 * the next arrow to the team button at the same progress value.
	 */
	public BattleConfirmationScene(RootStage rootStage, FarmScene farmScene, BossSelectScene bossSelectScene,
			DefenceParameter defenceParameter) {
		super(rootStage, false);
		this.model = new BattleConfirmationModel(rootStage.gameData, defenceParameter);
		this.farmScene = farmScene;
		this.bossSelectScene = bossSelectScene;
		useAnimation = false;

		if (DefenceManager.isDefenceTutorial(rootStage.gameData) && //
				(UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 15)) {
			farmScene.storyManager.removeArrow();
			farmScene.storyManager.nextAction();
		}
	}

	@Override
	protected void init(Group containerLayer) {
		// Build order matters here. bossInfo must run before refresh, because
		// refreshRequestItemAndPower adds its item group to bossInfo. inBattleButton must exist
		// before refresh, because refresh calls inBattleButton.refresh. The unnumbered
		// refresh(false) call after the close button fills the team panel and the item counts for
		// the first time.
		TextureAtlas atlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
		TextureAtlas raid32Atlas = rootStage.assetManager.get(TextureAtlasConstants.RAID32, TextureAtlas.class);

		// 背景
		DefenceBg raidBg = new DefenceBg(rootStage);
		containerLayer.addActor(raidBg);
		PositionUtil.setCenter(raidBg, 0, 0);

		// 準備
		TextureAtlas.AtlasRegion titleRegion = null;
		// Help and event-help fights get the help title; own and event defences get the
		// preparation title. Any other type leaves the region null.
		switch (model.defenceParameter.type) {
		case HELP:
		case HELP_EVENT:
			titleRegion = atlas.findRegion("raid_word_otasuke");
			break;
		case DEFENCE:
		case EVENT:
			titleRegion = atlas.findRegion("raid_word_preparation");
			break;
		default:
			break;
		}
		AtlasImage title = new AtlasImage(titleRegion);
		containerLayer.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -5);

		// ヘルプボタン
		final QuestionButton questionButton = new QuestionButton(this, PageType.BATTLE_CONFIRMATION);
		containerLayer.addActor(questionButton);
		PositionUtil.setAnchor(questionButton, Align.top, 255, -25);

		// まだまだ手伝ってくれ！
		helpMeButton = new CommonSmallButton(rootStage, 2) {
			// Sends a help request to the server for the current defence type. The success and
			// error callbacks both hop back to the game thread and close the wait layer before
			// touching the UI.
			public void onClick() {
				Runnable successCallBack = new Runnable() {

					@Override
					public void run() {
						rootStage.environment.runGameThread(new Runnable() {

							@Override
							public void run() {
								rootStage.loadingLayer.hideWaitTime(new Runnable() {

									@Override
									public void run() {
										// The helped state is recorded locally and saved first,
										// then the helper list from session data is shown. Closing
										// the dialog calls refresh(false), so the two help buttons
										// swap visibility to match the new state.
										DefenceManager.updateHelped(rootStage.gameData, model.defenceParameter.type);
										rootStage.saveDataManager.sendSaveData(rootStage);
										if (DefenceManager.isDefenceType(model.defenceParameter)) {
											new DefenceHelpDialog(rootStage, "df_text27", "df_text69", rootStage.gameData.sessionData.helpers, "voice/shinchan_1152.mp3") {
												public void closeScene() {
													super.closeScene();
													BattleConfirmationScene.this.refresh(false);
												};
											}.showScene(BattleConfirmationScene.this);
										} else if (DefenceManager.isEventDefenceType(model.defenceParameter)) {
											// Same as the branch above, but for event defences,
											// using the event helper list from session data.
											new DefenceHelpDialog(rootStage, "df_text27", "df_text69", rootStage.gameData.sessionData.eventHelpers, "voice/shinchan_1152.mp3") {
												public void closeScene() {
													super.closeScene();
													BattleConfirmationScene.this.refresh(false);
												};
											}.showScene(BattleConfirmationScene.this);
										}
									}
								});
							}
						});
					}
				};

				// On a failed request a network error dialog is shown; disposing it closes this
				// scene and returns to the title screen.
				Runnable errorCallBack = new Runnable() {

					@Override
					public void run() {
						rootStage.environment.runGameThread(new Runnable() {

							public void run() {
								rootStage.loadingLayer.hideWaitTime(new Runnable() {

									@Override
									public void run() {
										new NetworkErrorDialog(rootStage) {
											public void dispose() {
												super.dispose();
												BattleConfirmationScene.this.closeScene();
												rootStage.goToTitle();
											};
										}.showScene(BattleConfirmationScene.this);
									}
								});
							}
						});
					}
				};

				// The wait layer opens before the request, and both callbacks close it through
				// hideWaitTime.
				rootStage.loadingLayer.showAndInitWaitMode();
				rootStage.loadingLayer.showNoTips();

				if (DefenceManager.isDefenceType(model.defenceParameter)) {
					DefenceManager.requestHelp(rootStage, successCallBack, errorCallBack);
				} else if (DefenceManager.isEventDefenceType(model.defenceParameter)) {
					DefenceManager.requestEventHelp(rootStage, successCallBack, errorCallBack);
				}
			}
		};
		// The button is shrunk to 0.7; the label fit below measures against the unscaled
		// imageGroup width.
		helpMeButton.setScale(0.7f);
		containerLayer.addActor(helpMeButton);
		PositionUtil.setAnchor(helpMeButton, Align.top, 340, -5);
		LabelObject helpMeButtonLabel = new LabelObject(FontType.BOLD, 22);
		helpMeButtonLabel.setAlignment(Align.center);
		helpMeButtonLabel.setText(LocalizeHolder.INSTANCE.getText("df_text4"));
		helpMeButton.imageGroup.addActor(helpMeButtonLabel);
		PositionUtil.setCenter(helpMeButtonLabel, 0, 0);
		// Usable label width is the button image width minus 60. If the text is wider, the font is
		// scaled by the ratio; for example, 140 available and a preferred width of 200 gives 0.7
		// times the current scale.
		float labelWidth = helpMeButton.imageGroup.getWidth() - 60;
		if (labelWidth < helpMeButtonLabel.getPrefWidth()) {
			helpMeButtonLabel.setFontScale(helpMeButtonLabel.getFontScaleX() * labelWidth / helpMeButtonLabel.getPrefWidth());
		}

		// 助けてもらったリスト
		helpListButton = new CommonSmallButton(rootStage, 2) {

			public void onClick() {
				// Opens the list of players who helped, from the session list that matches the
				// fight type. Other types open nothing.
				if (DefenceManager.isDefenceType(model.defenceParameter)) {
					new DefenceHelpDialog(rootStage, "df_text58", "df_text59", rootStage.gameData.sessionData.helpedList, "voice/shinchan_1052.mp3").showScene(BattleConfirmationScene.this);
				} else if (DefenceManager.isEventDefenceType(model.defenceParameter)) {
					new DefenceHelpDialog(rootStage, "df_text58", "df_text59", rootStage.gameData.sessionData.eventHelpedList, "voice/shinchan_1052.mp3").showScene(BattleConfirmationScene.this);
				}
			}
		};
		helpListButton.setScale(0.7f);
		containerLayer.addActor(helpListButton);
		PositionUtil.setAnchor(helpListButton, Align.top, 340, -5);
		LabelObject helpListButtonLabel = new LabelObject(FontType.BOLD, 22);
		helpListButtonLabel.setAlignment(Align.center);
		helpListButtonLabel.setText(LocalizeHolder.INSTANCE.getText("df_text61"));
		helpListButton.imageGroup.addActor(helpListButtonLabel);
		PositionUtil.setCenter(helpListButtonLabel, 0, 0);
		// Same fit rule as the help-request label: the image width minus 60 caps the text width.
		float helpListButtonLabelWidth = helpListButton.imageGroup.getWidth() - 60;
		if (helpListButtonLabelWidth < helpListButtonLabel.getPrefWidth()) {
			helpListButtonLabel
					.setFontScale(helpListButtonLabel.getFontScaleX() * helpListButtonLabelWidth / helpListButtonLabel.getPrefWidth());
		}

		// ボス情報
		bossInfo(model.defenceParameter);

		// 戦闘へボタン
		inBattleButton = new InBattleButton(rootStage);
		// Scaled and placed through RootStage.WIDE_SCALE, the same factor used by the team button
		// and both panels, so they stay aligned with each other.
		inBattleButton.setScale(1.125f * RootStage.WIDE_SCALE);
		containerLayer.addActor(inBattleButton);
		PositionUtil.setAnchor(inBattleButton, Align.center, RootStage.WIDE_SCALE * 400, RootStage.WIDE_SCALE * -180);

		// 受け取るアイテムバルーン
		containerLayer.addActor(balloon);
		// Starts hidden; the required-item group built in refreshRequestItemAndPower receives this
		// balloon.
		balloon.setVisible(false);

		// ×ボタン
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				// If power-up mode is on, it is toggled back first. That halves the request counts
				// stored in model.defenceParameter again before the scene closes.
				if (superAttack) {
					powerModeBtn.onClick();
				}
				BattleConfirmationScene.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 3 / 4);
		containerLayer.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
		// Hidden while a story sequence runs, so the player cannot leave mid-tutorial; onBack is
		// blocked by the same check.
		closeButton.setVisible(!farmScene.storyManager.isActive());

		// データに合わせて生成する
		refresh(false);

		// 編成へボタン
		AbstractButton mokutekiButton = new AbstractButton(rootStage, raid32Atlas.findRegion("raid_button_team")) {
			// Opens the team screen on top of the boss select screen, not on this scene. While it
			// is shown this scene is hidden, and closing it shows this scene again and runs
			// refresh(false) so changes to the team appear.
			@Override
			public void onClick() {
				if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
					// In the tutorial the button stops receiving touches after its first tap.
					setTouchable(Touchable.disabled);
				}
				OrganizationScene organizationScene = new OrganizationScene(rootStage, farmScene, model.defenceParameter, superAttack) {
					@Override
					public void onShowAnimationComplete() {
						super.onShowAnimationComplete();
						BattleConfirmationScene.this.setVisible(false);
					}

					@Override
					public void onCloseAnimation() {
						super.onCloseAnimation();
						BattleConfirmationScene.this.setVisible(true);
					}

					@Override
					public void closeScene() {
						super.closeScene();
						BattleConfirmationScene.this.refresh(false);
					}

					@Override
					public void showGachaScene() {
						super.showGachaScene();
						BattleConfirmationScene.this.closeScene();
						bossSelectScene.closeScene();
						// Going to the gacha closes both raid screens first, then triggers the
						// farm's gacha button as if the player had tapped it.
						farmScene.iconLayer.farmIconLayer.gachaButton.onClick();
					}
				};
				organizationScene.useAnimation = false;
				organizationScene.showScene(bossSelectScene);
			}
		};
		mokutekiButton.setScale(1.125f * RootStage.WIDE_SCALE);
		containerLayer.addActor(mokutekiButton);
		PositionUtil.setAnchor(mokutekiButton, Align.center, RootStage.WIDE_SCALE * 230, RootStage.WIDE_SCALE * -180);

		// チュートリアル中
		if (DefenceManager.isDefenceTutorial(rootStage.gameData) && //
				(UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 15)) {
			// At tutorial progress 15, an invisible, untouchable child group, centred on the team
			// button and scaled to 0.8, serves as the target for the story arrow. The arrow is
			// then offset to point at it.
			Group actor = new Group();
			actor.setTouchable(Touchable.disabled);
			actor.setSize(mokutekiButton.getWidth(), mokutekiButton.getHeight());
			mokutekiButton.addActor(actor);
			PositionUtil.setCenter(actor, 0, 0);
			actor.setScale(0.8f);

			farmScene.storyManager.addArrow(actor);
			farmScene.storyManager.currentArrow.setPosition(70, 170, Align.bottom);
		}

		// 残り時間更新
		addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {

			@Override
			public void run() {
				// Runs immediately and then once per second, because the run comes before the
				// one-second delay inside the forever sequence. The rest time is measured against
				// the current clock and formatted by DefenceManager.
				long rest = DefenceManager.getRestTime(rootStage.gameData, model.defenceParameter, System.currentTimeMillis());
				restTime.setText(DefenceManager.getRestTimeFormat(rest));
			}
		}), Actions.delay(1f))));
	}

	/**
	 * Rebuilds the parts that depend on team, mode and help state. isSuperAttack only controls
	 * whether the power and count animations play; the mode itself comes from the superAttack
	 * field.
	 */
	void refresh(boolean isSuperAttack) {
		inBattleButton.refresh();
		charaInfo();
		refreshRequestItemAndPower(superAttack, isSuperAttack);
		// Both help buttons share one position; their visibility is decided again on every
		// refresh, so state changes after a help request show up here.
		helpMeButton.setVisible(DefenceManager.isShowHelpMeListButton(rootStage.gameData, model.defenceParameter));
		helpListButton.setVisible(DefenceManager.isShowHelpListButton(rootStage.gameData, model.defenceParameter));
	}

	/**
	 * ボス情報テーブルを作成する.
	 */
	private void bossInfo(DefenceParameter defenceParameter) {
		// Builds the boss panel once per scene, sized from the window image at 0.9 scale, and
		// stores the group in bossInfo. refreshRequestItemAndPower later adds its item group to
		// that panel.
		TextureAtlas atlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
		TextureAtlas bossUiAtlas = rootStage.assetManager.get("image/boss_ui.txt", TextureAtlas.class);

		bossInfo = new Group();
		bossInfo.setScale(RootStage.WIDE_SCALE);

		// 枠
		AtlasImage boss_window = new AtlasImage(atlas.findRegion("raid_window_bossinfo"));
		boss_window.setScale(0.9f);
		bossInfo.setSize(boss_window.getWidth() * boss_window.getScaleX(), boss_window.getHeight() * boss_window.getScaleY());
		contentLayer.addActor(bossInfo);
		PositionUtil.setAnchor(bossInfo, Align.center, 0, RootStage.WIDE_SCALE * 65);
		bossInfo.addActor(boss_window);
		PositionUtil.setAnchor(boss_window, Align.center, 0, 0);

		// お助け
		Group helpGroup = new Group();
		bossInfo.addActor(helpGroup);
		PositionUtil.setAnchor(helpGroup, Align.center, -350, 107);
		// The helper name row is shown only for help and event-help fights.
		helpGroup.setVisible(DefenceManager.isHelpType(defenceParameter) || DefenceManager.isEventHelpType(defenceParameter));
		AtlasImage helper = new AtlasImage(atlas.findRegion("raid_bosstype_helpname"));
		helper.setScale(0.9f);
		helpGroup.addActor(helper);
		PositionUtil.setAnchor(helper, Align.center, 10, 0);
		LabelObject helpName = new LabelObject(FontType.DEFAULT, 12, new Color(0, 0.7411765f, 1, 1f));
		helpGroup.addActor(helpName);
		PositionUtil.setAnchor(helpName, Align.center, -50, 5);
		helpName.setText(LocalizeHolder.INSTANCE.getText("df_text34", defenceParameter.helpName));
		helpName.setAlignment(Align.left);

		// ボスタイプ
		TextureAtlas.AtlasRegion bosstypeRegion = null;
		// Badge image by type: help types share one badge, normal defence and event each have
		// their own, and any other type leaves it null.
		switch (defenceParameter.type) {
		case HELP:
		case HELP_EVENT:
			bosstypeRegion = atlas.findRegion("raid_bosstype_help");
			break;
		case DEFENCE:
			bosstypeRegion = atlas.findRegion("raid_bosstype_nomal");
			break;
		case EVENT:
			bosstypeRegion = atlas.findRegion("raid_bosstype_event");
			break;
		default:
			break;
		}
		AtlasImage bosstype = new AtlasImage(bosstypeRegion);
		// Scales the badge to a height of 102 whatever the source size; for example, a 120-high
		// image gets scale 0.85.
		bosstype.setScale(102 / bosstype.getHeight());
		bossInfo.addActor(bosstype);
		PositionUtil.setAnchor(bosstype, Align.center, -440, 80);

		// ボスレベルと属性
		LabelObject bosslabel = new LabelObject(FontType.BOLD, 24);
		bossInfo.addActor(bosslabel);
		PositionUtil.setAnchor(bosslabel, Align.left, 90, 75);
		bosslabel.setText(LocalizeHolder.INSTANCE.getText("bs_status1") + defenceParameter.lv);

		LabelObject bosstypeLabel = new LabelObject(FontType.BOLD, 20, DefenceManager.getBossTypeColor(defenceParameter.boss_type));
		bossInfo.addActor(bosstypeLabel);
		// The element label starts 10 past the right edge of the level label (which sits at x 90).
		// The next label is placed at posx, the sum of both preferred widths plus 100.
		PositionUtil.setAnchor(bosstypeLabel, Align.left, 100 + bosslabel.getPrefWidth(), 75);
		bosstypeLabel.setText(DefenceManager.getBossTypeName(defenceParameter.boss_type));

		LabelObject canWinLabel = new LabelObject(FontType.BOLD, 18);
		bossInfo.addActor(canWinLabel);
		float posx = 100 + bosslabel.getPrefWidth() + bosstypeLabel.getPrefWidth();
		PositionUtil.setAnchor(canWinLabel, Align.left, posx, 75);
		canWinLabel.setText(LocalizeHolder.INSTANCE.getText("df_text17"));

		// Keeps the row's right edge at 300 or less. For example, with posx 220 and a preferred
		// width of 120 the text would reach 340, so the font is scaled by 80/120, about 0.67.
		if (300 < posx + canWinLabel.getPrefWidth()) {
			canWinLabel.setFontScale(canWinLabel.getFontScaleX() * (300 - posx) / canWinLabel.getPrefWidth());
		}

		// ボス名
		LabelObject bossname = new LabelObject(FontType.BOLD, 28);
		bossInfo.addActor(bossname);
		PositionUtil.setAnchor(bossname, Align.center, -280, 42);
		bossname.setText(defenceParameter.name);
		bossname.setAlignment(Align.center);
		// Boss names wider than 210 are shrunk proportionally so they fit the name area.
		if (210 < bossname.getPrefWidth()) {
			bossname.setFontScale(bossname.getFontScaleX() * 210 / bossname.getPrefWidth());
		}

		// 残り時間
		Group remainingGroup = new Group();
		bossInfo.addActor(remainingGroup);
		remainingGroup.setScale(1.25f);
		PositionUtil.setAnchor(remainingGroup, Align.center, -35, 75);
		AtlasImage raid_window_time = new AtlasImage(atlas.findRegion("raid_window_time"));
		raid_window_time.setScale(0.7f);
		remainingGroup.addActor(raid_window_time);
		PositionUtil.setAnchor(raid_window_time, Align.center, 0, 0);

		float xx;
		LabelObject remainingLabel = new LabelObject(FontType.BOLD, 14);
		remainingGroup.addActor(remainingLabel);
		// When fastEventEndTime holds, the label switches to a different text and sits 10 further
		// left; otherwise it joins two localized pieces.
		if (DefenceManager.fastEventEndTime(rootStage.gameData, defenceParameter)) {
			xx = -40;
			PositionUtil.setAnchor(remainingLabel, Align.center, xx, 0);
			remainingLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event49"));
		} else {
			xx = -30;
			PositionUtil.setAnchor(remainingLabel, Align.center, xx, 0);
			remainingLabel.setText(LocalizeHolder.INSTANCE.getText("df_time_remaining") + LocalizeHolder.INSTANCE.getText("w_remaining"));
		}
		remainingLabel.setAlignment(Align.center);

		restTime = new LabelObject(FontType.BOLD, 18, ColorConstants.TEXT_SHORT);
		remainingGroup.addActor(restTime);
		PositionUtil.setAnchor(restTime, Align.center, 20, 1);

		// HPメーター
		Group hpGroup = new Group();
		bossInfo.addActor(hpGroup);
		PositionUtil.setAnchor(hpGroup, Align.center, -35, 43);
		hpGroup.setScale(0.84f);

		// 枠
		AtlasImage raidBosshpFrame = new AtlasImage(atlas.findRegion("raid_bosshp_frame"));
		hpGroup.addActor(raidBosshpFrame);
		PositionUtil.setCenter(raidBosshpFrame, 0, 0);

		// 残りHPメーター
		TextureAtlas.AtlasRegion meterRegion = atlas.findRegion(defenceParameter.maxHp == defenceParameter.hp ? "raid_bosshp_max"
				: "raid_bosshp_decrease");
		// A full-HP boss uses the "max" meter image and any damaged boss uses the "decrease" one,
		// chosen by exact equality of hp and maxHp.
		MeterObject meterObject = new MeterObject(meterRegion);
		hpGroup.addActor(meterObject);
		PositionUtil.setCenter(meterObject, 0, 0);
		// Percentage from float division; for example, 750 of 1000 HP gives 75.
		meterObject.setPercent((float) defenceParameter.hp / defenceParameter.maxHp * 100);

		LabelObject hpLabel = new LabelObject(FontType.BOLD, 24);
		hpGroup.addActor(hpLabel);
		PositionUtil.setAnchor(hpLabel, Align.center, 0, 0);
		hpLabel.setText(LocalizeHolder.INSTANCE.getText("bs_status2") + defenceParameter.hp + "/" + defenceParameter.maxHp);
		hpLabel.setAlignment(Align.center);

		// 報酬アイテム
		RewardItemObject rewardItemObject = new RewardItemObject(rootStage, defenceParameter.rewardItem, defenceParameter.type, true);
		rewardItemObject.setScale(1.05f);
		bossInfo.addActor(rewardItemObject);
		// The reward sits higher in help fights, where no required-item group is shown beside it.
		if (DefenceManager.isHelpType(defenceParameter) || DefenceManager.isEventHelpType(defenceParameter)) {
			PositionUtil.setAnchor(rewardItemObject, Align.center, -320, -10);
		} else {
			PositionUtil.setAnchor(rewardItemObject, Align.center, -330, -25);
		}

		// お助けtips
		TextureAtlas.AtlasRegion otasukeTips = atlas.findRegion("raid_window_otasuketips");
		AtlasImage otasuketips = new AtlasImage(otasukeTips);
		bossInfo.addActor(otasuketips);
		PositionUtil.setAnchor(otasuketips, Align.center, -50, -60);
		otasuketips.setVisible(DefenceManager.isHelpType(defenceParameter) || DefenceManager.isEventHelpType(defenceParameter));
		LabelObject remainingHelpLabel = new LabelObject(FontType.BOLD, 14, ColorConstants.TEXT_SHORT);
		bossInfo.addActor(remainingHelpLabel);
		PositionUtil.setAnchor(remainingHelpLabel, Align.center, -185, -60);
		remainingHelpLabel.setText(LocalizeHolder.INSTANCE.getText("df_text55"));
		remainingHelpLabel.setVisible(DefenceManager.isHelpType(defenceParameter) || DefenceManager.isEventHelpType(defenceParameter));

		// ボス
		TextureAtlas.AtlasRegion region = bossUiAtlas.findRegion(defenceParameter.id + "_ui");
		// The boss image is looked up as the boss id followed by "_ui" in the boss UI atlas.
		AtlasImage bossimg = new AtlasImage(region);
		float scale = 1;
		float baseWidth = 308;
		float baseHeight = 223;
		// Fits the image inside a 308 by 223 box without enlarging it, using the smaller of the
		// two ratios. For example, 400 by 200 gives 0.77, and 300 by 300 gives 223/300, about
		// 0.74.
		if (baseWidth < bossimg.getWidth()) {
			scale = baseWidth / bossimg.getWidth();
		}
		if (baseHeight < bossimg.getHeight()) {
			float height = baseHeight / bossimg.getHeight();
			if (scale < height) {
			} else {
				scale = height;
			}
		}
		bossimg.setScale(scale);
		bossInfo.addActor(bossimg);
		PositionUtil.setAnchor(bossimg, Align.bottom, 262, 12);

		// つよさアップモードボタン
		powerModeBtn = new PowerToggleButton(rootStage);
		powerModeBtn.setScale(0.7f);
		bossInfo.addActor(powerModeBtn);
		PositionUtil.setAnchor(powerModeBtn, Align.bottom, 45, 20);
		// Power-up mode exists only for own and event defence fights, not help fights.
		powerModeBtn.setVisible(DefenceManager.isDefenceType(defenceParameter) || DefenceManager.isEventDefenceType(defenceParameter));

		// 動画ボタン
		if (!farmScene.storyManager.isActive()) {
			// The video button is built only when no story sequence is active. Its click checks
			// availability again, because the per-second visibility poll can lag behind the real
			// limit.
			final CommonSmallButton rewardVideoButton = new CommonSmallButton(rootStage, 2) {
				public void onClick() {
					if (!CountLimitedRewardVideoManager.CHARGE_SKILL_GAGE.isAvailable(rootStage)) {
						return;
					}
					new ChargeSkillByVideoDialog(rootStage, BattleConfirmationScene.this).showScene(BattleConfirmationScene.this);
				};
			};
			rewardVideoButton.setScale(0.7f);
			bossInfo.addActor(rewardVideoButton);
			PositionUtil.setAnchor(rewardVideoButton, Align.bottom, 45, 90);
			rewardVideoButton.setVisible(shouldShowRewardVideoButton());
			LabelObject videoLabel = new LabelObject(FontType.BOLD, 19);
			videoLabel.setAlignment(Align.center);
			videoLabel.setText(LocalizeHolder.INSTANCE.getText("df_video_button"));
			rewardVideoButton.imageGroup.addActor(videoLabel);
			videoLabel.pack();
			PositionUtil.setCenter(videoLabel, 0, 0);
			// Visibility is set once at creation, then re-checked one second later and every
			// second after.
			rewardVideoButton.addAction(Actions.forever(Actions.delay(1.0f, Actions.run(new Runnable() {
				@Override
				public void run() {
					rewardVideoButton.setVisible(shouldShowRewardVideoButton());
				}
			}))));
		}
	}

	boolean shouldShowRewardVideoButton() {
		// True only when the count-limited video for charging the skill gauge is still available
		// and the skill gauge is not already full.
		return CountLimitedRewardVideoManager.CHARGE_SKILL_GAGE.isAvailable(rootStage) && !DefenceHouseManager.isMaxSkillGage(rootStage.gameData);
	}

	/**
	 * キャラ情報テーブルを作成する.
	 */
	private void charaInfo() {
		// Rebuilds the team panel from scratch. clear removes the previous character objects,
		// power object and action-count panel, and addActor re-parents the panel to contentLayer.
		TextureAtlas atlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
		TextureAtlas number = rootStage.assetManager.get("image/number.txt", TextureAtlas.class);
		charaInfo.setScale(RootStage.WIDE_SCALE);
		charaInfo.clear();
		contentLayer.addActor(charaInfo);
		AtlasImage team = new AtlasImage(atlas.findRegion("raid_window_teammember2"));
		team.setScale(0.87f);
		charaInfo.setSize(team.getWidth() * team.getScaleX(), team.getHeight() * team.getScaleY());
		PositionUtil.setAnchor(charaInfo, Align.center, RootStage.WIDE_SCALE * (-170), RootStage.WIDE_SCALE * -170);
		charaInfo.addActor(team);
		PositionUtil.setAnchor(team, Align.center, 0, 0);
		// Character slots are drawn before powerObject and the action-count panel are added, so
		// those draw on top.
		refreshCharaObject();

		// 総攻撃力
		powerObject = new DefenceAllPowerObject(rootStage.assetManager);
		powerObject.setScale(0.8f);
		charaInfo.addActor(powerObject);
		PositionUtil.setAnchor(powerObject, Align.center, 0, 85);

		// アクション回数
		Group attackCount = new Group();
		// The action-count panel appears only for own and event defence fights.
		attackCount.setVisible(DefenceManager.isDefenceType(model.defenceParameter) || DefenceManager.isEventDefenceType(model.defenceParameter));
		AtlasImage raidNumberofactions = new AtlasImage(atlas.findRegion("raid_window_numberofactions"));
		raidNumberofactions.setScale(0.95f);
		attackCount.setSize(raidNumberofactions.getWidth() * raidNumberofactions.getScaleX(), raidNumberofactions.getHeight()
				* raidNumberofactions.getScaleY());
		charaInfo.addActor(attackCount);
		PositionUtil.setAnchor(attackCount, Align.topRight, 78, 10);
		attackCount.addActor(raidNumberofactions);
		PositionUtil.setAnchor(raidNumberofactions, Align.center, 0, 0);
		AtlasImage numberOfActionsImage = new AtlasImage(atlas.findRegion("raid_word_numberofactions"));
		attackCount.addActor(numberOfActionsImage);
		PositionUtil.setAnchor(numberOfActionsImage, Align.top, 10, -10);
		attackCountGroup.setSize(96, 35);
		// The shared digit holder moves into this new panel; refreshRequestItemAndPower fills it
		// afterwards.
		attackCount.addActor(attackCountGroup);

		// 攻撃回数の数字を取得
		Array<TextureAtlas.AtlasRegion> numRegion = number.findRegions("raid_number2");
		// Each region's index becomes its slot in numRegions, which maps a digit character
		// straight to its image.
		for (TextureAtlas.AtlasRegion region : numRegion) {
			numRegions[region.index] = region;
		}
	}

	/**
	 * キャラの情報を最新にする.
	 */
	public void refreshCharaObject() {
		// Iterates a snapshot copy because remove changes the child list during the loop. Only
		// CharaObject children are dropped; the frame and other children stay.
		for (Actor actor : new SnapshotArray<Actor>(charaInfo.getChildren())) {
			if (actor instanceof CharaObject) {
				actor.remove();
			}
		}

		// One CharaObject per entry of the selected-character array; a null entry becomes id 0,
		// which draws an empty slot.
		Integer[] select_chara = rootStage.gameData.userData.defence_house_data.select_chara;
		int i = 0;
		for (Integer i2 : select_chara) {
			int id;
			if (i2 == null) {
				id = 0;
			} else {
				id = i2;
			}
			CharaObject charaObject = new CharaObject(id);
			charaInfo.addActor(charaObject);
			// Slots are laid out left to right 115 apart from x 70; the third slot (i = 2) sits at
			// 300.
			PositionUtil.setAnchor(charaObject, Align.left, 70 + (i * 115), 0);
			i++;
		}
	}

	/**
	 * 必要アイテムの数値を更新する.
	 * @param superAttack
	 * @param isSuperAttack
	 */
	private void refreshRequestItemAndPower(boolean superAttack, boolean isSuperAttack) {
		// The old item group is removed before a new one is built from the current request counts
		// and mode.
		if (requestGroup != null) {
			requestGroup.remove();
		}

		// 必要アイテム
		requestGroup = new RequestItemObject(rootStage, model.defenceParameter.reqItem, superAttack, isSuperAttack, balloon);
		bossInfo.addActor(requestGroup);
		requestGroup.setScale(1.05f);
		PositionUtil.setAnchor(requestGroup, Align.center, -120, -25);
		// Required items are shown only for own and event defence fights; help fights cost no
		// items here.
		requestGroup.setVisible(DefenceManager.isDefenceType(model.defenceParameter) || DefenceManager.isEventDefenceType(model.defenceParameter));

		// 攻撃力数値更新
		powerObject.setNumber(
				DefenceManager.getAllPower(rootStage.gameData, model.defenceParameter, superAttack,
						rootStage.gameData.userData.defence_house_data.select_chara),
				DefenceManager.getBonusPower(rootStage.gameData, model.defenceParameter, superAttack,
						rootStage.gameData.userData.defence_house_data.select_chara));
		// setNumber above received total and bonus power for the selected team under the current
		// mode; the object is then re-anchored to its fixed spot.
		PositionUtil.setAnchor(powerObject, Align.center, 0, 85);
		// The stretch-and-bounce plays only when the mode was just switched on by the toggle (both
		// flags true); every other refresh just sets scale 0.9.
		if (superAttack && isSuperAttack) {
			powerObject.setOrigin(Align.bottom);
			powerObject.addAction(Actions.sequence(//
					Actions.parallel(Actions.scaleTo(0.9f, 1.1f, 0.1f), Actions.moveBy(0, 10, 0.1f)),//
					Actions.parallel(Actions.scaleTo(0.9f, 0.9f, 0.25f), Actions.moveBy(0, -10, 0.25f))));
		} else {
			powerObject.setScale(0.9f);
		}

		// 数字画像の幅を算出する
		attackCountGroup.clear();
		// Digit images go into a fresh inner group whose width is first summed over the digits at
		// scale 0.52; for example, a count of 12 gives (width of "1" plus width of "2") times
		// 0.52.
		Group newAttackCountGroup = new Group();
		int attackCount = DefenceManager.getAttackCount(rootStage.gameData, superAttack);
		float width = 0;
		for (int i = 0; i < String.valueOf(attackCount).length(); i++) {
			char charAt = String.valueOf(attackCount).charAt(i);
			float scaleX = 0.52f;
			width += numRegions[Integer.parseInt(String.valueOf(charAt))].getRegionWidth() * scaleX;
		}
		newAttackCountGroup.setSize(width, 35);
		attackCountGroup.addActor(newAttackCountGroup);
		PositionUtil.setAnchor(newAttackCountGroup, Align.center, 0, 0);

		// 親にあわせる
		if (attackCountGroup.getWidth() < newAttackCountGroup.getWidth()) {
			// If that sum exceeds the holder's 96 width, the inner group is scaled down to fit;
			// narrower counts keep scale 1 and stay centred.
			newAttackCountGroup.setScale(attackCountGroup.getWidth() / newAttackCountGroup.getWidth());
		}

		// 回数を表示
		float nextX = 0;
		for (int i = 0; i < String.valueOf(attackCount).length(); i++) {
			char charAt = String.valueOf(attackCount).charAt(i);
			TextureAtlas.AtlasRegion region = numRegions[Integer.parseInt(String.valueOf(charAt))];
			AtlasImage img = new AtlasImage(region);
			float scaleX = 0.52f;
			img.setScale(scaleX);
			newAttackCountGroup.addActor(img);
			// Each digit's left edge is nextX shifted left by its scaled offsetX; nextX then
			// advances by the scaled region width, the same widths summed above.
			PositionUtil.setAnchor(img, Align.bottomLeft, nextX - region.offsetX * scaleX, 0);
			nextX += region.getRegionWidth() * img.getScaleX();
		}

		// アニメーション.
		if (superAttack && isSuperAttack) {
			// The holder snaps to (32, 6), then stretches vertically to 1.15 while rising 10, and
			// settles back. Without animation only the move to (32, 6) is queued.
			attackCountGroup.setOrigin(Align.bottom);
			attackCountGroup.addAction(Actions.sequence(Actions.moveTo(32, 6),
					Actions.parallel(Actions.scaleTo(1, 1.15f, 0.1f), Actions.moveBy(0, 10, 0.1f)),//
					Actions.parallel(Actions.scaleTo(1, 1f, 0.25f), Actions.moveBy(0, -10, 0.25f))));
		} else {
			attackCountGroup.addAction(Actions.moveTo(32, 6));
		}
		attackCountGroup.setVisible(true);
	}

	/**
	 * Called from the video dialog: a network error there closes this scene and the boss select
	 * screen together.
	 */
	public void onNetworkErrorOccuredInRewardVideo() {
		closeScene();
		bossSelectScene.closeScene();
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		BossSelectScene.playVoice(rootStage, "voice/shinchan_1046.mp3");
	}

	@Override
	public void closeScene() {
		// Closing also refreshes the boss select screen so it reflects changes made here.
		super.closeScene();
		bossSelectScene.refresh();
	}

	@Override
	protected void onBack() {
		// Back is ignored while a story sequence runs; otherwise the default handling applies.
		if (farmScene.storyManager.isActive()) {
			// アクション終わってないのでスキップ
			return;
		}
		super.onBack();
	}

	@Override
	protected void dispose() {
	}

	/**
	 * 戦闘開始の処理を行う.<br>
	 * @param otasukeCharaEnabled
	 */
	private void showBattleScene(final boolean otasukeCharaEnabled) {
		// Starts the fight. It stops the voice, resets DefenceManager's temporary state for this
		// type and shows the wait layer. Outside the tutorial the save data is sent first, and if
		// helpers are enabled they are fetched from the server; then the battle assets load and
		// the battle scene is queued.
		BossSelectScene.stopVoice(rootStage);
		DefenceManager.resetTmp(rootStage.gameData, model.defenceParameter.type);

		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		// Final step: once assets load, both raid screens close and a BattleScene is queued with
		// parameters built from the current mode and the helper flag.
		final Runnable onSuccess = new Runnable() {
			@Override
			public void run() {
				rootStage.loadingLayer.assetLoading(new Runnable() {
					@Override
					public void run() {
						closeScene();
						bossSelectScene.closeScene();
						new BattleScene(rootStage, farmScene, model.createBattleParameter(superAttack, otasukeCharaEnabled)) {
							protected void init(Group containerLayer) {
								// The battle atlas and battle resources are loaded before the base
								// init builds the battle, and unloaded in dispose after the base
								// cleanup.
								ResourceManager resourceManager = ResourceManager.INSTANCE;
								resourceManager.loadTextureAtlas(ResourceManager.TextureAtlasSet.BATTLE);
								resourceManager.battleLoad();

								super.init(containerLayer);
							}

							public void onShowAnimationComplete() {
								super.onShowAnimationComplete();
								// The wait layer opened before the save stays up until the battle
								// scene has finished its show animation.
								rootStage.loadingLayer.hideWaitTime(null);
							}

							protected void dispose() {
								super.dispose();
								ResourceManager resourceManager = ResourceManager.INSTANCE;
								resourceManager.unloadTextureAtlas(ResourceManager.TextureAtlasSet.BATTLE);
								resourceManager.battleUnload();
							};
						}.showQueue();
					}
				});
			}
		};

		// セーブデータを送信してから戦闘へ
		if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
			// In the tutorial the save upload and helper fetch are skipped, and the battle starts
			// directly.
			onSuccess.run();
		} else {
			rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataCallback() {

				@Override
				public void onSuccess() {
					rootStage.environment.runGameThread(new Runnable() {

						@Override
						public void run() {
							// With helpers enabled, the helper for the defence type is fetched
							// first and onSuccess runs as its callback; other types start nothing
							// in this branch.
							if (otasukeCharaEnabled) {
								if (DefenceManager.isDefenceType(model.defenceParameter)) {
									DefenceManager.fetchHelper(rootStage, onSuccess);
								} else if (DefenceManager.isEventDefenceType(model.defenceParameter)) {
									DefenceManager.fetchEventHelper(rootStage, onSuccess);
								}
							} else {
								onSuccess.run();
							}
						}
					});
				}

				// A failed save upload shows a network error; disposing that dialog closes both
				// raid screens and returns to the title.
				@Override
				public void onFailure(int cause) {
					rootStage.environment.runGameThread(new Runnable() {

						@Override
						public void run() {
							rootStage.loadingLayer.hideWaitTime(null);
							new NetworkErrorDialog(rootStage) {
								public void dispose() {
									super.dispose();
									BattleConfirmationScene.this.closeScene();
									bossSelectScene.closeScene();
									rootStage.goToTitle();
								};
							}.showScene(BattleConfirmationScene.this);
						}
					});
				}
			});
		}
	}

	/**
	 * お助け完了ダイアログを表示する.
	 */
	private void showHelpedDialog() {
		// Sends the player's help to the server, then fetches the help list, then shows the
		// completion dialog. Each step runs only inside the previous step's callback, and the
		// dialog is built on the game thread after the wait layer closes.
		Runnable callback = new Runnable() {

			@Override
			public void run() {
				final Runnable dialog = new Runnable() {

					@Override
					public void run() {
						rootStage.environment.runGameThread(new Runnable() {

							@Override
							public void run() {
								rootStage.loadingLayer.hideWaitTime(new Runnable() {

									@Override
									public void run() {
										// If an award of type (5, 0) exists, its progress is
										// increased once per completed help.
										Award award = AwardHolder.INSTANCE.findByType(5, 0);
										if (award != null) {
											CollectionManager.incrementAwardProgress(rootStage.gameData, award.id);
										}
										// Closing the completion dialog also closes this scene,
										// without the dialog's close animation.
										new HelpedDialog(rootStage) {
											public void closeScene() {
												useAnimation = false;
												super.closeScene();
												BattleConfirmationScene.this.closeScene();
											};
										}.showScene(BattleConfirmationScene.this);
									}
								});
							}
						});
					}
				};

				if (DefenceManager.isHelpType(model.defenceParameter)) {
					DefenceManager.fetchHelpList(rootStage, dialog);
				} else if (DefenceManager.isEventHelpType(model.defenceParameter)) {
					DefenceManager.fetchEventHelpList(rootStage, dialog);
				}
			}
		};

		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		// The damage sent is the tap damage of the selected team against this boss, from the boss
		// data.
		int damege = DefenceManager.getTapDamage(rootStage.gameData, rootStage.gameData.userData.defence_house_data.select_chara,
				BossHolder.INSTANCE.findById(model.defenceParameter.id));

		// Help and event help use separate endpoints with the same help id and damage; other types
		// send nothing.
		if (DefenceManager.isHelpType(model.defenceParameter)) {
			DefenceManager.executeHelp(rootStage, callback, model.defenceParameter.helpId, damege);
		} else if (DefenceManager.isEventHelpType(model.defenceParameter)) {
			DefenceManager.executeEventHelp(rootStage, callback, model.defenceParameter.helpId, damege);
		}
	}

	/**
	 * Start button. It shows the cool-time countdown while the fight is cooling down, and routes
	 * taps through cool-time, expiry and item checks before the confirmation popup. refresh
	 * re-runs every second to swap images and touchability.
	 */
	private class InBattleButton extends AbstractButton {

		/**
		 * Raid atlas used for the fire, power and break button images.
		 */
		private TextureAtlas atlas32 = rootStage.assetManager.get(TextureAtlasConstants.RAID32);
		/**
		 * This button's own countdown label, separate from the scene's boss restTime field.
		 */
		private LabelObject restTime;
		/**
		 * Last cool-time state applied to the image, so refresh changes images only when the state
		 * changes.
		 */
		private boolean isCoolTime;
		/**
		 * Dark copy of the button, shown when no character is selected.
		 */
		private AtlasImage shadow;

		public InBattleButton(RootStage rootStage) {
			// The fire image is passed to the base constructor; init then sets the image that
			// matches the fight type.
			super(rootStage, rootStage.assetManager.get(TextureAtlasConstants.RAID32, TextureAtlas.class).findRegion("raid_button_fire"));
			setScale(0.66f);
			se = "se/sally.mp3";
		}

		@Override
		public void init() {
			super.init();

			// Help fights show the power image; every other type shows the fire image.
			if (!DefenceManager.isHelpType(model.defenceParameter) && !DefenceManager.isEventHelpType(model.defenceParameter)) {
				setImage(atlas32.findRegion("raid_button_fire"));
			} else {
				setImage(atlas32.findRegion("raid_button_power"));
			}

			// 影
			TextureAtlas.AtlasRegion shadowRegion = null;
			if (DefenceManager.isHelpType(model.defenceParameter) || DefenceManager.isEventHelpType(model.defenceParameter)) {
				shadowRegion = atlas32.findRegion("raid_button_power");
			} else {
				shadowRegion = atlas32.findRegion("raid_button_fire");
			}
			shadow = new AtlasImage(shadowRegion);
			// Black at half alpha and scale 0.9. It is added to the scene's content layer at the
			// button's position (400, -180), not to the button.
			shadow.setColor(0, 0, 0, 0.5f);
			shadow.setScale(0.9f);
			BattleConfirmationScene.this.contentLayer.addActor(shadow);
			PositionUtil.setAnchor(shadow, Align.center, 400, -180);
			shadow.setVisible(false);

			restTime = new LabelObject(FontType.BOLD, 14);
			restTime.setAlignment(Align.center);
			imageGroup.addActor(restTime);
			PositionUtil.setAnchor(restTime, Align.bottom, -4, 20);
			refresh();

			// Re-checks cool time, countdown and touchability every second after the first call in
			// init.
			addAction(Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {

				@Override
				public void run() {
					refresh();
				}
			}))));
		}

		/**
		 * Order of checks: cool time opens the rubies-for-shortening dialog; an expired defence
		 * opens the destroyed flow; missing items open the purchase dialog; otherwise the
		 * confirmation popup opens.
		 */
		@Override
		public void onClick() {
			if (isCoolTime) {
				ShortCoolTimeDialog dialog = new ShortCoolTimeDialog(rootStage, farmScene);
				dialog.showScene(BattleConfirmationScene.this);
				return;
			}

			// 残り時間が切れている場合.
			if ((DefenceManager.isDefenceType(model.defenceParameter) || DefenceManager.isEventDefenceType(model.defenceParameter))
					&& DefenceManager.getRestTime(rootStage.gameData, model.defenceParameter, System.currentTimeMillis()) <= 0) {
				// Only own and event defences can expire; help fights skip this check.
				openDestroyedDialog();
				return;
			}

			// 必要なアイテムが足りない場合, 購入処理.
			if (!model.checkItem()) {
				// The purchase is tagged with "battle id:boss level" of the matching battle data;
				// for example, battle 7 at level 3 gives "7:3".
				ApiCause cause = new ApiCause(CauseType.DEFENCE, "in battle cost");
				if (DefenceManager.isDefenceType(model.defenceParameter) || DefenceManager.isHelpType(model.defenceParameter)) {
					cause.id = model.defenceParameter.battle.id + ":" + model.defenceParameter.battle.bossLv;
				} else if (DefenceManager.isEventDefenceType(model.defenceParameter) || DefenceManager.isEventHelpType(model.defenceParameter)) {
					cause.id = model.defenceParameter.eventBattle.id + ":" + model.defenceParameter.eventBattle.bossLv;
				}
				ShortItemDialog shortItemDialog = new ShortItemDialog(rootStage, farmScene, LocalizeHolder.INSTANCE.getText("df_text35"),
						model.shortItem(), cause) {
					@Override
					protected void afterPaid() {
						// 必要アイテムの所持数字更新へ
						model.refreshRequestItemOwn();
						// After paying, the owned counts in the model are re-read and the item
						// group is rebuilt without animation. The confirmation popup then opens on
						// the game thread.
						refreshRequestItemAndPower(superAttack, false);
						rootStage.getEnvironment().runGameThread(new Runnable() {
							public void run() {
								new ConfirmationPopup(rootStage).showScene(BattleConfirmationScene.this);
							};
						});
					}
				};
				shortItemDialog.showScene(BattleConfirmationScene.this);
				return;
			}

			new ConfirmationPopup(rootStage).showScene(BattleConfirmationScene.this);
		}

		/**
		 * 破壊ダイアログを表示する.
		 */
		private void openDestroyedDialog() {
			// Applies the destruction locally, and each destroyed tile's decoration is refreshed
			// before the server update.
			final Array<TileData> destroyList = DefenceManager.destroy(rootStage.gameData);
			for (TileData tileData : destroyList) {
				tileData.deco.refresh();
			}

			rootStage.loadingLayer.showAndInitWaitMode();
			rootStage.loadingLayer.showNoTips();

			final Runnable onSuccess = new Runnable() {
				public void run() {
					rootStage.loadingLayer.hideWaitTime(new Runnable() {
						@Override
						public void run() {
							// The dialog reports how many tiles were destroyed; closing it also
							// closes this scene, and the farm layer is refreshed right after the
							// dialog opens.
							new DestroyedDialog(rootStage, farmScene, destroyList.size, model.defenceParameter.type) {
								@Override
								public void closeScene() {
									useAnimation = false;
									super.closeScene();
									BattleConfirmationScene.this.closeScene();
								}
							}.showScene(BattleConfirmationScene.this);
							farmScene.farmLayer.refresh();
						}
					});
				}
			};

			Runnable onFailure = new Runnable() {

				@Override
				public void run() {
					rootStage.loadingLayer.hideWaitTime(new Runnable() {
						@Override
						public void run() {
							// A failed update shows a network error; disposing it closes both raid
							// screens and goes to the title.
							new NetworkErrorDialog(rootStage) {
								@Override
								public void dispose() {
									super.dispose();
									BattleConfirmationScene.this.closeScene();
									bossSelectScene.closeScene();
									rootStage.goToTitle();
								};
							}.showScene(BattleConfirmationScene.this);
						}
					});
				}
			};

			// The server update sends 0 for own defences or event defences; other types send
			// nothing.
			if (model.defenceParameter.type == DefenceType.DEFENCE) {
				DefenceManager.updateBattle(rootStage, 0, onSuccess, onFailure);
			} else if (model.defenceParameter.type == DefenceType.EVENT) {
				DefenceManager.updateEventBattle(rootStage, 0, onSuccess, onFailure);
			}
		}

		/** 状態を最新にする. */
		public void refresh() {
			// Help fights never have cool time, so both flags are forced off. Otherwise the image
			// changes only on a transition: break image and visible countdown when cooling starts,
			// fire image and hidden countdown when it ends.
			boolean coolTime = DefenceManager.isCoolTime(rootStage.gameData, model.defenceParameter, System.currentTimeMillis());

			if (DefenceManager.isHelpType(model.defenceParameter) || DefenceManager.isEventHelpType(model.defenceParameter)) {
				isCoolTime = false;
				coolTime = false;
			} else if (!isCoolTime && coolTime) {
				setImage(atlas32.findRegion("raid_button_break"));
				restTime.setVisible(true);
				isCoolTime = true;
			} else if (isCoolTime && !coolTime) {
				setImage(atlas32.findRegion("raid_button_fire"));
				restTime.setVisible(false);
				isCoolTime = false;
			}

			if (coolTime) {
				// While cooling, the label shows the localized "remaining" word followed by the
				// rest cool time in MM:SS.
				String remainingTime = LocalizeHolder.INSTANCE.getText("w_remaining")
						+ DefenceManager.getRestTimeMMSS(DefenceManager.getRestCoolTime(rootStage.gameData, model.defenceParameter, System.currentTimeMillis()));
				restTime.setText(remainingTime);
			} else {
				// デッキ内にキャラが設定されているか.
				boolean effect = false;
				// effect is true when at least one selected slot is non-null; with no characters
				// the shadow shows and, outside the tutorial, the button ignores touches.
				for (Integer key : rootStage.gameData.userData.defence_house_data.select_chara) {
					if (key != null) {
						effect = true;
						break;
					}
				}

				// 影を表示
				shadow.setVisible(!isCoolTime && !effect);

				// チュートリアル中
				if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
					// In the tutorial the button is touchable only at story progress 29. At that
					// step it refreshes the owned items and adds an arrow, but only while no arrow
					// exists, so the per-second refresh adds it once.
					if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 29) {
						setTouchable(Touchable.enabled);
						if (farmScene.storyManager.currentArrow == null) {
							model.refreshRequestItemOwn();
							refreshRequestItemAndPower(superAttack, false);

							setTouchable(Touchable.enabled);
							Group actor = new Group();
							actor.setTouchable(Touchable.disabled);
							actor.setSize(getWidth(), getHeight());
							addActor(actor);
							PositionUtil.setCenter(actor, 0, 0);
							farmScene.storyManager.addArrow(actor);
							farmScene.storyManager.currentArrow.setPosition(80, 160, Align.bottom);
						}
					} else {
						setTouchable(Touchable.disabled);
					}
				} else {
					// Outside the tutorial the button can be tapped only when at least one
					// character is selected.
					setTouchable(effect ? Touchable.enabled : Touchable.disabled);
				}
			}
		}
	}

	/**
	 * クールタイム短縮ダイアログ.
	 */
	private class ShortCoolTimeDialog extends CommonCollectionWindow {

		/**
		 * Own copies of the stage and farm scene, passed in by the constructor and used by the
		 * button handlers below.
		 */
		private RootStage rootStage;
		private FarmScene farmScene;

		public ShortCoolTimeDialog(RootStage rootStage, FarmScene farmScene) {
			super(rootStage);
			this.rootStage = rootStage;
			this.farmScene = farmScene;
		}

		@Override
		protected void init(Group containerLayer) {
			super.init(containerLayer);
			// Finishes any queued asset loading before the common atlas is fetched.
			rootStage.assetManager.finishLoading();
			final TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

			// instruction1
			final LabelObject instruction1 = new LabelObject(FontType.BOLD, 28);
			window.addActor(instruction1);
			PositionUtil.setAnchor(instruction1, Align.center, 0, 170);
			instruction1.setText(LocalizeHolder.INSTANCE.getText("df_text1"));
			instruction1.setAlignment(Align.center);

			// title
			AtlasImage title = new AtlasImage(commonAtlas.findRegion("top_button_raid"));
			title.setScale(0.77f);
			window.addActor(title);
			PositionUtil.setAnchor(title, Align.center, 0, 50);

			// instruction2
			final LabelObject instruction2 = new LabelObject(FontType.DEFAULT, 24);
			window.addActor(instruction2);
			PositionUtil.setAnchor(instruction2, Align.center, 0, -65);
			instruction2.setText(LocalizeHolder.INSTANCE.getText("df_text2", LocalizeHolder.INSTANCE.getText("w_ruby")));
			instruction2.setAlignment(Align.center);

			// okButton
			CommonButton okButton = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					int defence_cool_price = SettingHolder.INSTANCE.getSetting().defence_cool_price;
					// With too few rubies, the shortage dialog is shown with the missing amount;
					// for example, price 50 and 30 owned gives 20.
					if (rootStage.gameData.coreData.ruby < defence_cool_price) {
						final ShortRubyDialog shortRubyDialog = new ShortRubyDialog(rootStage, farmScene, defence_cool_price
								- rootStage.gameData.coreData.ruby);
						shortRubyDialog.showScene(ShortCoolTimeDialog.this);
						return;
					}

					// クールタイムを短縮.
					DefenceManager.shortCoolTime(rootStage.gameData, model.defenceParameter, System.currentTimeMillis());

					// The spend is tagged with "battle id:boss level" in the same way as the item
					// purchase.
					ApiCause cause = new ApiCause(CauseType.DEFENCE, "short defence.");
					if (DefenceManager.isDefenceType(model.defenceParameter) || DefenceManager.isHelpType(model.defenceParameter)) {
						cause.id = model.defenceParameter.battle.id + ":" + model.defenceParameter.battle.bossLv;
					} else if (DefenceManager.isEventDefenceType(model.defenceParameter) || DefenceManager.isEventHelpType(model.defenceParameter)) {
						cause.id = model.defenceParameter.eventBattle.id + ":" + model.defenceParameter.eventBattle.bossLv;
					}

					// Rubies are deducted in the saved game data and in the on-screen status
					// separately.
					UserDataManager.addRuby(rootStage.gameData, -defence_cool_price, cause);
					farmScene.mainStatus.addRuby(-defence_cool_price);

					// ボタンの状態を更新.
					inBattleButton.refresh();

					// Before this close, the start button was refreshed so it leaves cool time at
					// once; this dialog's closeScene then runs refresh(false) on the scene.
					ShortCoolTimeDialog.this.closeScene();
				}
			};
			okButton.setScale(0.65f);
			window.addActor(okButton);
			PositionUtil.setAnchor(okButton, Align.bottom, 0, 55);

			// ルビーマーク
			final GeneralIcon ruby = new GeneralIcon(rootStage, GeneralIcon.IconType.RUBY, 0, 0.7f, false);
			okButton.imageGroup.addActor(ruby);
			PositionUtil.setAnchor(ruby, Align.center, -60, 0);

			// ルビー消費の説明
			LabelObject priceLabel = new LabelObject(FontType.BOLD, 30);
			okButton.imageGroup.addActor(priceLabel);
			PositionUtil.setAnchor(priceLabel, Align.center, 20, 0);
			priceLabel.setText(LocalizeHolder.INSTANCE.getText("df_text3", SettingHolder.INSTANCE.getSetting().defence_cool_price));
			priceLabel.setAlignment(Align.center);

			BossSelectScene.playVoice(rootStage, "voice/shinchan_1077.mp3");
		}

		@Override
		public void closeScene() {
			super.closeScene();
			BattleConfirmationScene.this.refresh(false);
		}

	}

	/**
	 * Power-up mode switch on the boss panel. Each tap flips superAttack, rewrites the on/off
	 * text, doubles or halves every request count and rebuilds the item and power display with
	 * animation.
	 */
	private class PowerToggleButton extends CommonSmallButton {

		private LabelObject onOff;

		public PowerToggleButton(RootStage rootStage) {
			super(rootStage, 2);
		}

		@Override
		public void init() {
			super.init();
			LabelObject instructionLabel = new LabelObject(FontType.BOLD, 20);
			imageGroup.addActor(instructionLabel);
			PositionUtil.setAnchor(instructionLabel, Align.center, 0, 13);
			instructionLabel.setText(LocalizeHolder.INSTANCE.getText("df_text37"));
			instructionLabel.setAlignment(Align.center);

			// Starts with the text used for the off state, matching superAttack's initial false.
			onOff = new LabelObject(FontType.BOLD, 24);
			imageGroup.addActor(onOff);
			PositionUtil.setAnchor(onOff, Align.center, 0, -10);
			onOff.setAlignment(Align.center);
			onOff.setText(LocalizeHolder.INSTANCE.getText("df_text15"));
			// Disabled while a story sequence runs.
			if (farmScene.storyManager.isActive()) {
				setTouchable(Touchable.disabled);
			}
		}

		/**
		 * The toggle refresh runs with animation. The click sound is then chosen by the new state:
		 * one sound after switching on (plus a voice), another after switching off.
		 */
		@Override
		public void onClick() {
			// 入れ替え
			superAttack = !superAttack;
			refresh(true);
			if (superAttack) {
				se = "se/ok.mp3";
				BossSelectScene.playVoice(rootStage, "voice/shinchan_1025.mp3");
			} else {
				se = "se/dialog2.mp3";
			}
		}

		/**
		 * つよさアップモードの状態と必要アイテムを更新する.
		 * @param isSuperAttack アニメーションを行うか.
		 */
		private void refresh(boolean isSuperAttack) {
			// The label text comes from the current superAttack value, which was already flipped
			// by onClick.
			String text = superAttack == true ? LocalizeHolder.INSTANCE.getText("df_text14") : LocalizeHolder.INSTANCE
					.getText("df_text15");
			onOff.setText(text);

			for (RequestItem i : model.defenceParameter.reqItem) {
				// Counts are changed in place in model.defenceParameter; for example, 3 becomes 6
				// when switching on and 6 goes back to 3 when switching off.
				i.request = superAttack ? i.request * 2 : i.request / 2;
			}

			// 必要アイテムの表示を切り替え
			refreshRequestItemAndPower(superAttack, isSuperAttack);
		}
	}

	/**
	 * キャラ表示.
	 */
	private class CharaObject extends Group {

		/**
		 * One team slot. Id 0 is an empty slot: gauge, level and stats stay 0, and the power icon
		 * and both stat labels are hidden, but the character frame is still drawn.
		 */
		public CharaObject(int charaId) {
			int skillGage = 0;
			int lv = 0;
			int ap = 0;
			int kp = 0;
			// For a real character, skill gauge, level, and attack and defence-type totals (base
			// plus extra) come from DefenceHouseManager.
			if (charaId != 0) {
				skillGage = DefenceHouseManager.getSkillGage(rootStage.gameData, charaId);
				lv = DefenceHouseManager.getLv(rootStage.gameData, charaId);
				ap = DefenceHouseManager.getApAndExAp(rootStage.gameData, charaId);
				kp = DefenceHouseManager.getKpAndExKp(rootStage.gameData, charaId);
			}

			TextureAtlas atlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
			AtlasImage charaPower = new AtlasImage(atlas.findRegion("raid_charaicon_power"));
			charaPower.setScale(0.8f);
			addActor(charaPower);
			PositionUtil.setAnchor(charaPower, Align.center, 0, -80);
			charaPower.setVisible(charaId != 0);

			DefenceCharaObject defenceCharaObject = new DefenceCharaObject(rootStage.assetManager, charaId, skillGage, lv);
			addActor(defenceCharaObject);
			PositionUtil.setAnchor(defenceCharaObject, Align.center, 0, -5);
			defenceCharaObject.setScale(0.87f);

			LabelObject apLabel = new LabelObject(FontType.BOLD, 12);
			addActor(apLabel);
			PositionUtil.setAnchor(apLabel, Align.center, -25, -75);
			apLabel.setText(LocalizeHolder.INSTANCE.getText("ch_status2") + LocalizeHolder.INSTANCE.getText("w_colon") + ap);
			apLabel.setVisible(charaId != 0);

			LabelObject kpLabel = new LabelObject(FontType.BOLD, 12);
			addActor(kpLabel);
			PositionUtil.setAnchor(kpLabel, Align.center, -25, -90);
			kpLabel.setText(LocalizeHolder.INSTANCE.getText("ch_status4") + LocalizeHolder.INSTANCE.getText("w_colon") + kp);
			kpLabel.setVisible(charaId != 0);
		}
	}

	private class HelpedDialog extends CommonCollectionWindow {

		public HelpedDialog(RootStage rootStage) {
			super(rootStage);
		}

		@Override
		protected void init(Group containerLayer) {
			super.init(containerLayer);
			// Finishes queued asset loading before the raid atlas is read; the title names the
			// helped player.
			rootStage.assetManager.finishLoading();
			TextureAtlas raid32 = rootStage.assetManager.get(TextureAtlasConstants.RAID32, TextureAtlas.class);

			// title
			final LabelObject title = new LabelObject(FontType.BOLD, 28);
			window.addActor(title);
			PositionUtil.setAnchor(title, Align.top, 0, -65);
			title.setText(LocalizeHolder.INSTANCE.getText("df_text56", model.defenceParameter.helpName));
			title.setAlignment(Align.center);

			// gif
			float[] frameDuration = { 0.15f };
			Array<AtlasRegion> frameRegions = new Array<TextureAtlas.AtlasRegion>();
			frameRegions.add(raid32.findRegion("raid_illust_afterhelp", 1));
			frameRegions.add(raid32.findRegion("raid_illust_afterhelp", 2));
			frameRegions.add(raid32.findRegion("raid_illust_afterhelp", 3));
			final AtlasImageAnimationComponent component = new AtlasImageAnimationComponent(frameRegions, frameDuration);
			component.setSize(raid32.findRegion("raid_illust_afterhelp", 1).getRegionWidth(),
					raid32.findRegion("raid_illust_afterhelp", 1).getRegionHeight());
			component.setScale(1.1625f);
			window.addActor(component);
			PositionUtil.setAnchor(component, Align.center, 0, 20);

			// instructuion
			final LabelObject instruction = new LabelObject(FontType.BOLD, 22);
			window.addActor(instruction);
			PositionUtil.setAnchor(instruction, Align.bottom, 0, 90);
			instruction.setText(LocalizeHolder.INSTANCE.getText("df_text57"));
			instruction.setAlignment(Align.center);
		}
	}

	private class ConfirmationPopup extends CommonWindow {
		/**
		 * Set once the rubies for an extra helper are spent. The message dialog's close then
		 * triggers the yes path, which starts the battle with helpers enabled.
		 */
		private boolean payed = false;

		public ConfirmationPopup(RootStage rootStage) {
			super(rootStage, true);
			this.closeSe = "";

			// At tutorial progress 29 the arrow to the start button is removed and the story
			// advances when the popup is created.
			if (DefenceManager.isDefenceTutorial(rootStage.gameData) && //
					(UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 29)) {
				farmScene.storyManager.removeArrow();
				farmScene.storyManager.nextAction();
			}
		}

		@Override
		protected void init(Group containerLayer) {
			super.init(containerLayer);

			// instructionLabel
			final LabelObject instructionLabel = new LabelObject(FontType.DEFAULT, 30, Color.WHITE, ColorConstants.TEXT_BASIC);
			window.addActor(instructionLabel);
			PositionUtil.setAnchor(instructionLabel, Align.center, 0, 70);
			String string = LocalizeHolder.INSTANCE.getText("df_text38");
			// Help fights use a different prompt from defence fights.
			if (DefenceManager.isHelpType(model.defenceParameter) || DefenceManager.isEventHelpType(model.defenceParameter)) {
				string = LocalizeHolder.INSTANCE.getText("df_text63");
			}
			instructionLabel.setText(string);
			instructionLabel.setAlignment(Align.center);

			// confirmationLabel
			final LabelObject confirmationLabel = new LabelObject(FontType.BOLD, 22);
			window.addActor(confirmationLabel);
			PositionUtil.setAnchor(confirmationLabel, Align.center, 0, 0);
			confirmationLabel.setText(LocalizeHolder.INSTANCE.getText("df_text39"));
			confirmationLabel.setAlignment(Align.center);

			// はい
			final CommonSmallButton yesButton = new CommonSmallButton(rootStage) {
				public void init() {
					super.init();
					se = "se/ok.mp3";
				}

				public void onClick() {
					// Closes without animation, then starts the battle for defence types or sends
					// the help for help types.
					ConfirmationPopup.this.useAnimation = false;
					ConfirmationPopup.this.closeScene();

					if (DefenceManager.isDefenceType(model.defenceParameter) || DefenceManager.isEventDefenceType(model.defenceParameter)) {
						// At tutorial progress 30 the story advances before the battle starts.
						if (DefenceManager.isDefenceTutorial(rootStage.gameData) && //
								(UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 30)) {
							farmScene.storyManager.nextAction();
						}
						// && binds before ||, so helpers are enabled when the free helper was
						// already used and more were paid for, or when this is the first helper
						// use.
						showBattleScene(DefenceManager.isUsedFreeHelpSkill(rootStage.gameData, model.defenceParameter) && payed
								|| DefenceManager.isFirstHelpSkill(rootStage.gameData, model.defenceParameter));
					} else if (DefenceManager.isHelpType(model.defenceParameter) || DefenceManager.isEventHelpType(model.defenceParameter)) {
						showHelpedDialog();
					}
				}
			};
			window.addActor(yesButton);
			PositionUtil.setAnchor(yesButton, Align.bottom, -100, 55);
			LabelObject replyLabel = new LabelObject(FontType.BOLD, 20);
			replyLabel.setAlignment(Align.center);
			replyLabel.setText(LocalizeHolder.INSTANCE.getText("button_yes"));
			yesButton.imageGroup.addActor(replyLabel);
			PositionUtil.setCenter(replyLabel, 0, 0);

			// さらにお助けボタン
			final int help_reuse_cost = SettingHolder.INSTANCE.getSetting().defence_help_reuse_cost;
			final CoinCardTextSmallButton reuseHelpSkill = new CoinCardTextSmallButton(rootStage, 2, IconType.RUBY,
					help_reuse_cost, LocalizeHolder.INSTANCE.getText("df_text64")) {
				public void init() {
					super.init();
					se = "se/ok.mp3";
				}

				public void onClick() {
					// The popup closes first; a message dialog then shows the ruby price, drawn
					// red when the player owns too few.
					ConfirmationPopup.this.closeScene();
					final String message = LocalizeHolder.INSTANCE.getText("df_text65");
					new MessageDialog(rootStage, "", message, true) {
						public void init(Group containerLayer) {
							super.init(containerLayer);
							final GeneralIcon ruby = new GeneralIcon(rootStage, IconType.RUBY, 0, 0.6f, false);
							okButton.imageGroup.addActor(ruby);
							PositionUtil.setAnchor(ruby, Align.center, -25, 0);
							if (rootStage.gameData.coreData.ruby < help_reuse_cost) {
								label.setColor(ColorConstants.TEXT_SHORT);
							}
							label.setText(String.valueOf(help_reuse_cost));
							label.setAlignment(Align.left);
							PositionUtil.setCenter(label, 5, 0);
						};

						@Override
						public void onOk() {
							// ルビーが足りるか
							if (rootStage.gameData.coreData.ruby < help_reuse_cost) {
								// 足りない
								new ShortRubyDialog(rootStage, farmScene, help_reuse_cost - rootStage.gameData.coreData.ruby)
										.showScene(BattleConfirmationScene.this);
								return;
							}

							// Past the shortage check, the spend is tagged with "battle id:boss
							// level" like the other purchases.
							ApiCause cause = new ApiCause(CauseType.DEFENCE, "use help skill.");
							if (DefenceManager.isDefenceType(model.defenceParameter) || DefenceManager.isHelpType(model.defenceParameter)) {
								cause.id = model.defenceParameter.battle.id + ":" + model.defenceParameter.battle.bossLv;
							} else if (DefenceManager.isEventDefenceType(model.defenceParameter)
									|| DefenceManager.isEventHelpType(model.defenceParameter)) {
								cause.id = model.defenceParameter.eventBattle.id + ":" + model.defenceParameter.eventBattle.bossLv;
							}

							// 減算
							UserDataManager.addRuby(rootStage.gameData, -help_reuse_cost, cause);
							farmScene.mainStatus.addRuby(-help_reuse_cost);
							// Marks the purchase so the dialog's closeScene continues into the
							// battle.
							payed = true;
						}

						@Override
						public void closeScene() {
							super.closeScene();
							// Only a successful payment continues. Re-running the yes button's
							// click starts the battle with payed set, so helpers are enabled.
							if (payed) {
								yesButton.onClick();
							}
						}
					}.showScene(BattleConfirmationScene.this);
				}
			};
			window.addActor(reuseHelpSkill);
			PositionUtil.setAnchor(reuseHelpSkill, Align.bottom, 100, 55);
			// Shown only for own and event defences whose free helper is already used.
			reuseHelpSkill.setVisible((DefenceManager.isDefenceType(model.defenceParameter) || DefenceManager.isEventDefenceType(model.defenceParameter))
					&& DefenceManager.isUsedFreeHelpSkill(rootStage.gameData, model.defenceParameter));

			// いいえボタン
			final CommonSmallButton noButton = new CommonSmallButton(rootStage, 2) {
				public void init() {
					super.init();
					se = "se/dialog2.mp3";
				}

				public void onClick() {
					ConfirmationPopup.this.closeScene();
				}
			};
			window.addActor(noButton);
			PositionUtil.setAnchor(noButton, Align.bottom, 100, 55);
			LabelObject cancelLabel = new LabelObject(FontType.BOLD, 20);
			cancelLabel.setAlignment(Align.center);
			cancelLabel.setText(LocalizeHolder.INSTANCE.getText("button_no"));
			noButton.imageGroup.addActor(cancelLabel);
			PositionUtil.setCenter(cancelLabel, 0, 0);
			// The no button appears only when the extra-helper button is hidden, since both use
			// the same spot.
			noButton.setVisible(!reuseHelpSkill.isVisible());

			// チュートリアル中はアクション選択不可.
			if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
				// In the tutorial the player cannot decline.
				noButton.setTouchable(Touchable.disabled);
			}

			if (DefenceManager.isDefenceTutorial(rootStage.gameData) && //
					(UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 29)) {
				// At tutorial progress 29 the window's close button is hidden as well, leaving yes
				// as the only choice.
				hideCloseButton();
			}

			// The confirmation voice plays only for defence fights.
			if (DefenceManager.isDefenceType(model.defenceParameter) || DefenceManager.isEventDefenceType(model.defenceParameter)) {
				BossSelectScene.playVoice(rootStage, "voice/shinchan_1049.mp3");
			}
		}

		@Override
		protected void onBack() {
			// Back is ignored while a story sequence runs, the same rule the scene uses.
			if (farmScene.storyManager.isActive()) {
				// アクション終わってないのでスキップ
				return;
			}
			super.onBack();
		}

	}

}
