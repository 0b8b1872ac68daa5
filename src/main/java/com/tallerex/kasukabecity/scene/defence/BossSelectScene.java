/*
 * Builds the defence boss-selection screen that opens over the farm scene and shows one scrollable
 * card per boss held in a BossSelectModel. The constructor switches the BGM and queues the defence
 * atlas. init waits for loading, lays out the fixed chrome and builds the cards, then queues any
 * pending sub-result dialogs. Each card re-reads DefenceManager once a second to update its timers
 * and to switch between its normal view and its change-item view. The dialogs defined here change
 * defence state through DefenceManager and then call the scene's refresh(), which rebuilds the
 * model and every card. Closing restores the farm's XP display, BGM and visibility, and dispose
 * unloads the atlas.
 */
package com.tallerex.kasukabecity.scene.defence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.AtlasImageAnimationComponent;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.component.ItemInformationBalloon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.MeterObject;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.component.dialog.ShortRubyDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.CountLimitedRewardVideoManager;
import com.tallerex.kasukabecity.logic.CountLimitedRewardVideoManager.CountLimitedRewardVideoCallback;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager.DefenceType;
import com.tallerex.kasukabecity.scene.defence.component.DefenceBg;
import com.tallerex.kasukabecity.scene.defence.component.RequestItemObject;
import com.tallerex.kasukabecity.scene.defence.component.RewardItemObject;
import com.tallerex.kasukabecity.scene.defence.component.UserInfoObject;
import com.tallerex.kasukabecity.scene.defence.model.BossSelectModel;
import com.tallerex.kasukabecity.scene.defence.model.DefenceParameter;
import com.tallerex.kasukabecity.scene.defence.model.DefenceSubResultData;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.menu.ProfileEditScene;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.travel.model.TravelDestinationModel;

public class BossSelectScene extends SceneObject {
	/**
	 * Unscaled card size. refreshBossInfo multiplies the width by RootStage.WIDE_SCALE to size the
	 * scroll content, and BossInfo.init scales its frame image to this height.
	 */
	private final int BOSSINFO_WIDTH = 230;
	private final int BOSSINFO_HEIGHT = 470;
	/**
	 * Track to resume in onCloseAnimation. It is captured before "boueitai" starts, and the
	 * playing code "home_b" is stored as "home".
	 */
	private final String backupBgm;
	private BossSelectModel model;
	/**
	 * One balloon shared by every card's RequestItemObject. refresh() raises its z-index after
	 * rebuilding so the new scroll does not cover it.
	 */
	private ItemInformationBalloon balloon = new ItemInformationBalloon(rootStage);
	private FarmScene farmScene;
	/**
	 * Current scroll of cards. It is null until the first refreshBossInfo, and each rebuild
	 * removes it and replaces it.
	 */
	private ScrollPaneH scroll;

	public BossSelectScene(RootStage rootStage, final FarmScene farmScene) {
		super(rootStage, false);
		this.farmScene = farmScene;
		// This reads the playing track before the play call on the next line; reading it
		// afterwards would return the new track.
		backupBgm = "home_b".equals(rootStage.bgmManager.getPlayingBgm()) ? "home" : rootStage.bgmManager.getPlayingBgm();
		rootStage.bgmManager.play("boueitai");
		useAnimation = false;
		// This only queues the atlas. init calls finishLoading before any region is looked up, and
		// dispose unloads the same set.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE);
		model = new BossSelectModel(rootStage.gameData);
		// At RAID story progress 11 of the defence tutorial, the farm's arrow is removed and the
		// story advances. BossInfo.init checks the same progress value before it attaches its own
		// arrow to the OK button.
		if (DefenceManager.isDefenceTutorial(rootStage.gameData)
				&& UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 11) {
			this.farmScene.storyManager.removeArrow();
			this.farmScene.storyManager.nextAction();
		}
	}

	public static void playVoice(RootStage rootStage, String code) {
		// Voices are muted for the whole defence tutorial. onShowAnimationComplete goes through
		// this method, so the tutorial has no greeting voice either.
		if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
			return;
		}
		rootStage.voiceManager.play(code);
	}

	public static void stopVoice(RootStage rootStage) {
	}

	@Override
	protected void init(final Group root) {
		// Blocks until every queued asset is loaded, including the atlas queued in the
		// constructor, so the assetManager.get calls below and in the cards find their atlases.
		rootStage.assetManager.finishLoading();
		// XP is hidden on the farm status bar while this scene is open. onCloseAnimation sets it
		// back to true.
		farmScene.mainStatus.showXp = false;
		final TextureAtlas raidAtlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
		DefenceBg background = new DefenceBg(rootStage);
		root.addActor(background);
		PositionUtil.setCenter(background, 0, 0);
		AtlasImage title = new AtlasImage(raidAtlas.findRegion("raid_word_bossselect"));
		root.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -5);

		QuestionButton question = new QuestionButton(this, QuestionButton.PageType.BOSS_SELECT);
		root.addActor(question);
		PositionUtil.setAnchor(question, Align.top, 255, -25);

		// Builds the scroll of cards in contentLayer. The balloon the cards share is attached
		// right after and starts hidden until a request item is touched.
		refreshBossInfo();
		root.addActor(balloon);
		balloon.setVisible(false);
		CloseButton close = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				BossSelectScene.this.closeScene();
			}
		};
		// Shrinks the close button to three quarters of its default scale.
		close.setScale(close.getScaleX() * 3 / 4f);
		root.addActor(close);
		PositionUtil.setAnchor(close, Align.topRight, -10, -10);
		// The close button is hidden while a story runs, and onBack is ignored then as well, so
		// the tutorial cannot be left from this screen.
		close.setVisible(!farmScene.storyManager.isActive());
		// Pending sub-results are shown only outside a story. Only the first one is opened here;
		// each DefenceSubResultDialog removes its own entry when it closes and opens the next one,
		// so the list is worked through one at a time.
		if (!farmScene.storyManager.isActive() && rootStage.gameData.sessionData.defenceSubResultDataList != null
				&& rootStage.gameData.sessionData.defenceSubResultDataList.size > 0) {
			final DefenceSubResultDialog dialog = new DefenceSubResultDialog(rootStage, rootStage.gameData.sessionData.defenceSubResultDataList.first(), true);
			// The 0.1 second delay lets this scene finish setting up before the dialog is shown on
			// top of it.
			addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
				@Override
				public void run() {
					dialog.showScene(BossSelectScene.this);
				}
			})));
		}
	}

	/**
	 * A card for one DefenceParameter. It shows type, level, name, boss art, remaining time, an HP
	 * meter, the reward or change-item panel, the requested items and the action buttons.
	 * refresh() decides which of these are visible from the current time and the model.
	 */
	private class BossInfo extends AbstractComponent {
		/**
		 * Ruby price for skipping the change-item wait, shown in place of the video icon when no
		 * reward video can be played.
		 */
		private LabelObject ruby = new LabelObject(FontType.DEFAULT, 18);
		private LabelObject restTime;
		private LabelObject restChangeItemTime;
		private RequestItemObject requestGroup;
		private RewardItemObject rewardGroup;
		private Group changeItemGroup;
		private CommonSmallButton okButton;
		private CommonSmallButton helpButton;
		private CommonSmallButton changeItemButton;
		private CommonSmallButton deleteButton;
		private AbstractButton shortButton;
		private AtlasImage videoIcon;
		/**
		 * Placeholder text for the name while the boss is not yet in battle.
		 */
		private final String QUESTION = "???";
		private DefenceParameter data;

		public BossInfo(DefenceParameter data) {
			this.data = data;
		}

		@Override
		public void init() {
			final TextureAtlas raidAtlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
			TextureAtlas bossAtlas = rootStage.assetManager.get("image/boss_ui.txt", TextureAtlas.class);
			TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
			setSize(BOSSINFO_WIDTH, BOSSINFO_HEIGHT);
			AtlasImage frame = new AtlasImage(raidAtlas.findRegion("raid_window_bossselect"));
			// The frame is scaled uniformly so its height equals BOSSINFO_HEIGHT. For example, a
			// 500-pixel frame gets 470/500 = 0.94.
			frame.setScale(BOSSINFO_HEIGHT / frame.getHeight());
			addActor(frame);
			PositionUtil.setAnchor(frame, Align.center, 0, 0);
			Group bosstypeHelp = new Group();
			addActor(bosstypeHelp);
			PositionUtil.setAnchor(bosstypeHelp, Align.top, 15, -15);
			// The banner with the helper's name appears for the help type and the event help type;
			// the name goes into the df_text34 template.
			bosstypeHelp.setVisible(DefenceManager.isHelpType(data) || DefenceManager.isEventHelpType(data));
			AtlasImage bosstypeHelpIcon = new AtlasImage(raidAtlas.findRegion("raid_bosstype_helpname"));
			bosstypeHelpIcon.setScale(0.9f);
			bosstypeHelp.addActor(bosstypeHelpIcon);
			PositionUtil.setAnchor(bosstypeHelpIcon, Align.center, 10, 0);
			LabelObject bosstypeHelpName = new LabelObject(FontType.DEFAULT, 12, new Color(0, 0.7411765f, 1, 1));
			bosstypeHelp.addActor(bosstypeHelpName);
			PositionUtil.setAnchor(bosstypeHelpName, Align.center, -50, 5);
			bosstypeHelpName.setText(LocalizeHolder.INSTANCE.getText("df_text34", data.helpName));
			bosstypeHelpName.setAlignment(Align.left);
			TextureAtlas.AtlasRegion bosstypeRegion = null;
			// Picks the type badge. HELP and HELP_EVENT share one badge; any other type leaves the
			// region null.
			switch (data.type) {
			case DEFENCE:
				bosstypeRegion = raidAtlas.findRegion("raid_bosstype_nomal");
				break;
			case HELP:
			case HELP_EVENT:
				bosstypeRegion = raidAtlas.findRegion("raid_bosstype_help");
				break;
			case EVENT:
				bosstypeRegion = raidAtlas.findRegion("raid_bosstype_event");
				break;
			}
			AtlasImage bosstype = new AtlasImage(bosstypeRegion);
			bosstype.setScale(0.9f);
			addActor(bosstype);
			PositionUtil.setAnchor(bosstype, Align.top, -70, 7);
			// A plain defence boss shows no badge until its battle exists.
			if (data.type == DefenceType.DEFENCE && !data.inBattle) {
				bosstype.setVisible(false);
			}
			// bosstype

			LabelObject level = new LabelObject(FontType.BOLD, 15);
			addActor(level);
			PositionUtil.setAnchor(level, Align.top, 30, -30);
			// Level and name show "???" until inBattle is true.
			level.setText(LocalizeHolder.INSTANCE.getText("bs_status1") + (data.inBattle ? data.lv : "???"));
			level.setAlignment(Align.center);
			// lv

			LabelObject name = new LabelObject(FontType.BOLD, 16);
			addActor(name);
			PositionUtil.setAnchor(name, Align.top, 40, -45);
			name.setText(data.inBattle ? data.name : QUESTION);
			name.setAlignment(Align.center);
			// Names wider than 120 are shrunk to fit. A preferred width of 150 scales the font by
			// 120/150 = 0.8.
			if (120 < name.getPrefWidth()) {
				name.setFontScale(name.getFontScaleX() * 120 / name.getPrefWidth());
			}
			// name
			if (data.inBattle) {
				// Boss art is looked up by id plus "_ui". The art is drawn only when both the
				// region and the static Boss entry exist; otherwise a wrapped df_text49 label
				// takes its place.
				TextureAtlas.AtlasRegion region = bossAtlas.findRegion(data.id + "_ui");
				Boss bossParam = BossHolder.INSTANCE.findById(data.id);
				if (bossParam != null && region != null) {
					AtlasImage bossImage = new AtlasImage(region);
					addActor(bossImage);
					// Starts at 1.5 and is lowered to fit 155 wide and 112 high, whichever limit
					// is tighter. A 200x100 image gets 155/200 = 0.775, and since 100 is under 112
					// the height check leaves it at 0.775.
					float maxWidth = 155;
					float maxHeight = 112;
					float scale = 1.5f;
					if (maxWidth < bossImage.getWidth()) {
						scale = maxWidth / bossImage.getWidth();
					}
					if (maxHeight < bossImage.getHeight()) {
						if (scale > maxHeight / bossImage.getHeight()) {
							scale = maxHeight / bossImage.getHeight();
						}
					}
					bossImage.setScale(scale);
					PositionUtil.setAnchor(bossImage, Align.center, 0, 120);
				} else {
					LabelObject bossName = new LabelObject(FontType.BOLD, 16);
					bossName.setAlignment(Align.center);
					bossName.setWidth(160);
					bossName.setWrap(true);
					addActor(bossName);
					PositionUtil.setAnchor(bossName, Align.center, 0, 120);
					bossName.setText(LocalizeHolder.INSTANCE.getText("df_text49"));
				}
			} else {
				AtlasImage silhouette = new AtlasImage(raidAtlas.findRegion("boss_silhouette"));
				silhouette.setScale(0.9f);
				addActor(silhouette);
				PositionUtil.setAnchor(silhouette, Align.center, 0, 110);
			}
			// bossIcon

			Group timeGroup = new Group();
			addActor(timeGroup);
			PositionUtil.setAnchor(timeGroup, Align.center, 0, 55);
			AtlasImage timeImage = new AtlasImage(raidAtlas.findRegion("raid_window_time"));
			timeImage.setScale(0.7f);
			timeGroup.addActor(timeImage);
			PositionUtil.setAnchor(timeImage, Align.center, 0, 0);
			LabelObject time = new LabelObject(FontType.BOLD, 14);
			timeGroup.addActor(time);
			String timeText = null;
			// When fastEventEndTime holds, the label shows the event-ending text and sits 10
			// further left; otherwise it shows the remaining-time words. The tick action fills in
			// restTime.
			if (DefenceManager.fastEventEndTime(rootStage.gameData, data)) {
				PositionUtil.setAnchor(time, Align.center, -40, 0);
				timeText = LocalizeHolder.INSTANCE.getText("ranking_event49");
			} else {
				PositionUtil.setAnchor(time, Align.center, -30, 0);
				timeText = LocalizeHolder.INSTANCE.getText("df_time_remaining") + LocalizeHolder.INSTANCE.getText("w_remaining");
			}
			time.setText(timeText);
			time.setAlignment(Align.center);
			restTime = new LabelObject(FontType.BOLD, 18, ColorConstants.TEXT_SHORT);
			timeGroup.addActor(restTime);
			PositionUtil.setAnchor(restTime, Align.center, 20, 1);

			// restTime

			Group bossHp = new Group();
			addActor(bossHp);
			PositionUtil.setAnchor(bossHp, Align.center, 0, 27);
			bossHp.setScale(0.7f);
			AtlasImage frameImage = new AtlasImage(raidAtlas.findRegion("raid_bosshp_frame"));
			bossHp.addActor(frameImage);
			PositionUtil.setCenter(frameImage, 0, 0);
			// The full-meter art is used only when hp equals maxHp; any damage switches to the
			// decrease art.
			TextureAtlas.AtlasRegion bossHpRegion = raidAtlas.findRegion(data.maxHp == data.hp ? "raid_bosshp_max" : "raid_bosshp_decrease");
			MeterObject bossHpMeter = new MeterObject(bossHpRegion);
			bossHp.addActor(bossHpMeter);
			PositionUtil.setCenter(bossHpMeter, 0, 0);
			// The float cast avoids integer division, so 750 of 1000 gives 75 percent. A maxHp of
			// 0 would give NaN or infinity.
			bossHpMeter.setPercent(data.hp / (float) data.maxHp * 100f);
			LabelObject bossHpLabel = new LabelObject(FontType.BOLD, 24);
			bossHp.addActor(bossHpLabel);
			PositionUtil.setAnchor(bossHpLabel, Align.center, 0, 0);
			// Before the battle exists the numbers read "???/???", but the meter above still
			// reflects hp.
			bossHpLabel.setText(LocalizeHolder.INSTANCE.getText("bs_status2") + (data.inBattle ? data.hp + "/" + data.maxHp : "???/???"));
			bossHpLabel.setAlignment(Align.center);

			// bossHp

			addActor(changeItemGroup = new Group());
			PositionUtil.setAnchor(changeItemGroup, Align.center, 0, -2);
			AtlasImage changeRequestItem = new AtlasImage(commonAtlas.findRegion("raid_window_requireditem"));
			changeRequestItem.setScale(0.7f);
			changeItemGroup.addActor(changeRequestItem);
			PositionUtil.setAnchor(changeRequestItem, Align.center, 0, 0);
			LabelObject changeItemBossName = new LabelObject(FontType.DEFAULT, 16, Color.WHITE);
			changeItemGroup.addActor(changeItemBossName);
			PositionUtil.setAnchor(changeItemBossName, Align.center, 0, 0);
			changeItemBossName.setText(LocalizeHolder.INSTANCE.getText("df_text75"));
			changeItemBossName.setAlignment(Align.center);
			LabelObject changeItemRest = new LabelObject(FontType.DEFAULT, 18, ColorConstants.TEXT_BASIC, Color.WHITE);
			changeItemGroup.addActor(changeItemRest);
			PositionUtil.setAnchor(changeItemRest, Align.center, 0, -50);
			changeItemRest.setText(LocalizeHolder.INSTANCE.getText("w_remaining"));
			changeItemRest.setAlignment(Align.center);
			restChangeItemTime = new LabelObject(FontType.DEFAULT, 18, ColorConstants.TEXT_BASIC, Color.WHITE);
			changeItemGroup.addActor(restChangeItemTime);
			PositionUtil.setAnchor(restChangeItemTime, Align.center, 0, -70);
			restChangeItemTime.setAlignment(Align.center);
			// 変更

			Group movieGroup = new Group();
			changeItemGroup.addActor(movieGroup);
			TextureAtlas productAtlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
			AtlasImage product_window_mini = new AtlasImage(productAtlas.findRegion("product_window_mini")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			product_window_mini.setScale(product_window_mini.getScaleX() * 0.7f);
			// With a bottom-left origin the scaled window grows from the group's corner, and the
			// group is given the scaled size so it centres correctly.
			product_window_mini.setOrigin(Align.bottomLeft);
			movieGroup.addActor(product_window_mini);
			movieGroup.setSize(product_window_mini.getWidth() * product_window_mini.getScaleX(), product_window_mini.getHeight() * product_window_mini.getScaleY());
			PositionUtil.setAnchor(movieGroup, Align.center, -25, -110);

			AtlasImage money = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -1);
					super.draw(batch, parentAlpha);
				}
			};
			money.setScale(money.getScaleX() * 0.35f);
			movieGroup.addActor(money);
			PositionUtil.setAnchor(money, Align.center, -18, 0);

			// Uses the same getCostRuby value that ShortChangeItemTimeDialog charges, so the badge
			// matches the real price.
			ruby.setText(String.valueOf(TravelDestinationModel.getCostRuby()));
			ruby.pack();
			ruby.setColor(ColorConstants.TEXT_BASIC);
			movieGroup.addActor(ruby);
			PositionUtil.setAnchor(ruby, Align.center, 17, -1);

			videoIcon = new AtlasImage(commonAtlas.findRegion("top_icon_movie")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -1);
					super.draw(batch, parentAlpha);
				}
			};
			videoIcon.setScale(videoIcon.getScaleX() * 0.55f);
			movieGroup.addActor(videoIcon);
			PositionUtil.setAnchor(videoIcon, Align.center, 15, 0);
			// Must run after both videoIcon and ruby exist, because it sets the visibility of
			// both.
			updateRequiredItemDisplay();

			// The plus button opens the dialog for skipping the change-item wait with rubies or a
			// video.
			AbstractButton changeItemDescButton = new AbstractButton(rootStage, commonAtlas.findRegion("common_button_plus")) {
				@Override
				public void onClick() {
					new ShortChangeItemTimeDialog(rootStage, BossInfo.this.data).showScene(BossSelectScene.this);
				}
			};
			changeItemDescButton.setDefaultScale(0.5f);
			changeItemDescButton.se = null;
			changeItemGroup.addActor(changeItemDescButton);
			PositionUtil.setAnchor(changeItemDescButton, Align.center, 40, -110);
			TextureAtlas commonAtlas2 = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
			Actor shopRequestVideoIcon = new AtlasImage(commonAtlas2.findRegion("product_icon_accelerate"));
			shopRequestVideoIcon.setScale(shopRequestVideoIcon.getScaleX() * 1.8f);
			changeItemDescButton.imageGroup.addActor(shopRequestVideoIcon);
			PositionUtil.setCenter(shopRequestVideoIcon, 0, 0);
			// 変更 end

			RewardItemObject rewardItem = new RewardItemObject(rootStage, data.rewardItem, data.type, true);
			addActor(rewardItem);
			PositionUtil.setAnchor(rewardItem, Align.center, 0, -2);
			rewardGroup = rewardItem;
			// The request list sits at -85 when the boss is in battle, below the reward panel, and
			// at -20 otherwise, where there is no reward panel.
			requestGroup = new RequestItemObject(rootStage, data.reqItem, false, false, balloon);
			addActor(requestGroup);
			PositionUtil.setAnchor(requestGroup, Align.center, 0, data.inBattle ? -85 : -20);

			// okButton and helpButton share a position and both open BattleConfirmationScene with
			// this card's data. refresh() uses the model to choose which of them is visible, and
			// each label shows only for its own type group.
			okButton = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					BattleConfirmationScene nextScene = new BattleConfirmationScene(rootStage, BossSelectScene.this.farmScene, BossSelectScene.this, BossInfo.this.data);
					nextScene.showScene(BossSelectScene.this);
				}
			};
			okButton.setScale(0.6f);
			addActor(okButton);
			PositionUtil.setAnchor(okButton, Align.bottom, 45, 15);
			LabelObject okButtonLabel = new LabelObject(FontType.BOLD, 30);
			okButtonLabel.setAlignment(Align.center);
			okButtonLabel.setText(LocalizeHolder.INSTANCE.getText("w_decide"));
			okButton.imageGroup.addActor(okButtonLabel);
			PositionUtil.setCenter(okButtonLabel, 0, 0);
			okButtonLabel.setVisible(DefenceManager.isDefenceType(data) || DefenceManager.isEventDefenceType(data));
			// okButton

			// during the defence tutorial the story arrow points at the OK button
			if (data.type == DefenceType.DEFENCE && DefenceManager.isDefenceTutorial(rootStage.gameData)
					&& UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 11) {
				// The arrow holder is a child of the OK button, so the arrow moves with the card
				// when the scroll moves. It is not touchable, so it cannot block taps on the
				// button.
				Group target = okButton;
				Group group = new Group();
				group.setTouchable(Touchable.disabled);
				group.setSize(target.getWidth(), target.getHeight());
				target.addActor(group);
				PositionUtil.setCenter(group, 0, 0);
				// Rotation 270 turns the holder, and with it the arrow added on the next lines,
				// which storyManager then positions.
				group.setRotation(270f);
				farmScene.storyManager.addArrow(group);
				farmScene.storyManager.currentArrow.setPosition(95f, 120, Align.bottom);
			}

			helpButton = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					BattleConfirmationScene nextScene = new BattleConfirmationScene(rootStage, BossSelectScene.this.farmScene, BossSelectScene.this, BossInfo.this.data);
					nextScene.showScene(BossSelectScene.this);
				}
			};
			helpButton.setScale(0.6f);
			addActor(helpButton);
			PositionUtil.setAnchor(helpButton, Align.bottom, 45, 15);
			LabelObject helpLabel = new LabelObject(FontType.BOLD, 22);
			helpLabel.setAlignment(Align.center);
			helpLabel.setText(LocalizeHolder.INSTANCE.getText("df_text7"));
			helpButton.imageGroup.addActor(helpLabel);
			PositionUtil.setCenter(helpLabel, 0, 0);
			helpLabel.setVisible(DefenceManager.isHelpType(data) || DefenceManager.isEventHelpType(data));
			// helpButton

			changeItemButton = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
						return;
					}
					new ChangeItemDialog(rootStage, BossInfo.this.data).showScene(BossSelectScene.this);
				}
			};
			changeItemButton.setScale(0.6f);
			addActor(changeItemButton);
			PositionUtil.setAnchor(changeItemButton, Align.bottom, -50, 15);
			LabelObject changeLabel = new LabelObject(FontType.BOLD, 20);
			changeLabel.setAlignment(Align.center);
			changeLabel.setText(LocalizeHolder.INSTANCE.getText("df_text74"));
			changeItemButton.imageGroup.addActor(changeLabel);
			PositionUtil.setCenter(changeLabel, 0, 0);
			// changeRequestButton

			deleteButton = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					new BossInfoDeleteConfirmation(rootStage, BossInfo.this.data).showScene(BossSelectScene.this);
				}
			};
			deleteButton.setScale(0.6f);
			addActor(deleteButton);
			PositionUtil.setAnchor(deleteButton, Align.bottom, -50, 15);
			LabelObject deleteLabel = new LabelObject(FontType.BOLD, 30);
			deleteLabel.setAlignment(Align.center);
			deleteLabel.setText(LocalizeHolder.INSTANCE.getText("df_text33"));
			deleteButton.imageGroup.addActor(deleteLabel);
			PositionUtil.setCenter(deleteLabel, 0, 0);
			// deleteButton

			shortButton = new AbstractButton(rootStage, raidAtlas.findRegion("raid_buttom_call")) {
				@Override
				public void onClick() {
					String title = LocalizeHolder.INSTANCE.getText("df_text47");
					String message = LocalizeHolder.INSTANCE.getText("df_text48", LocalizeHolder.INSTANCE.getText("w_ruby"));
					new MessageDialog(rootStage, title, message, true) {
						// The price is read once when the dialog opens and is used for both the
						// label and the balance check.
						final int cost = SettingHolder.INSTANCE.getSetting().defence_next_price;

						@Override
						protected void init(Group root) {
							super.init(root);
							GeneralIcon ruby = new GeneralIcon(rootStage, IconType.RUBY, 0, 0.6f, false);
							okButton.imageGroup.addActor(ruby);
							PositionUtil.setAnchor(ruby, Align.center, -25, 0);
							// The price turns red when the balance is short, but the dialog still
							// opens.
							if (rootStage.gameData.coreData.ruby < cost) {
								label.setColor(ColorConstants.TEXT_SHORT);
							}
							label.setText(String.valueOf(cost));
							label.setAlignment(Align.left);
							PositionUtil.setCenter(label, 5, 0);
						}

						@Override
						public void onOk() {
							// With too few rubies the ruby dialog opens for the shortfall; a cost
							// of 50 against 30 held asks for 20.
							if (rootStage.gameData.coreData.ruby < cost) {
								new ShortRubyDialog(rootStage, BossSelectScene.this.farmScene, cost - rootStage.gameData.coreData.ruby).showScene(BossSelectScene.this);
							} else {
								// The wait is shortened locally first. The rubies are deducted and
								// the scene refreshed only in onSuccess, after the loading layer
								// hides; on error the network dialog's dispose closes this scene
								// and returns to the title.
								DefenceManager.shortTime(rootStage.gameData, BossInfo.this.data, System.currentTimeMillis());
								final Runnable onSuccess = new Runnable() {
									@Override
									public void run() {
										rootStage.loadingLayer.hideWaitTime(new Runnable() {
											@Override
											public void run() {
												ApiCause apiCause = new ApiCause(ApiCause.CauseType.DEFENCE, "short defence.");
												UserDataManager.addRuby(rootStage.gameData, -cost, apiCause);
												BossSelectScene.this.farmScene.mainStatus.addRuby(-cost);
												BossSelectScene.this.refresh();
											}
										});
									}
								};
								final Runnable onError = new Runnable() {
									@Override
									public void run() {
										rootStage.loadingLayer.hideWaitTime(new Runnable() {
											@Override
											public void run() {
												new NetworkErrorDialog(rootStage) {
													@Override
													public void dispose() {
														super.dispose();
														BossSelectScene.this.closeScene();
														rootStage.goToTitle();
													}
												}.showScene(BossSelectScene.this);
											}
										});
									}
								};
								// The loading layer is shown before the request starts, and both
								// callbacks hide it before doing their work.
								rootStage.loadingLayer.showAndInitWaitMode();
								rootStage.loadingLayer.showNoTips();
								DefenceManager.createBattle(rootStage, onSuccess, onError);
							}
						}
					}.showScene(BossSelectScene.this);
				}
			};
			shortButton.setScale(0.9f);
			addActor(shortButton);
			PositionUtil.setAnchor(shortButton, Align.bottom, 0, 40);
			GeneralIcon ruby = new GeneralIcon(rootStage, IconType.RUBY, 0, 0.6f, false);
			shortButton.imageGroup.addActor(ruby);
			PositionUtil.setAnchor(ruby, Align.center, -25, 10);
			LabelObject price = new LabelObject(FontType.BOLD, 22);
			price.setText(String.valueOf(SettingHolder.INSTANCE.getSetting().defence_next_price));
			shortButton.imageGroup.addActor(price);
			PositionUtil.setCenter(price, 0, 10);
			LabelObject call = new LabelObject(FontType.BOLD, 14);
			call.setAlignment(Align.center);
			call.setText(LocalizeHolder.INSTANCE.getText("df_text9"));
			shortButton.imageGroup.addActor(call);
			PositionUtil.setCenter(call, 0, -15);
			// shortButton

			refresh();
			// The action repeats for as long as the card exists: it runs once, then waits one
			// second. Each run updates restTime, and while a change is pending it also updates the
			// change countdown and the cost badge; otherwise it calls refresh(), which switches
			// the view back once the change window ends.
			addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
				@Override
				public void run() {
					long time = DefenceManager.getRestTime(rootStage.gameData, data, System.currentTimeMillis());
					restTime.setText(DefenceManager.getRestTimeFormat(time));
					if (DefenceManager.isChangeItem(rootStage.gameData, data, System.currentTimeMillis())) {
						long changeItemTime = DefenceManager.getRestChangeItemTime(rootStage.gameData, data, System.currentTimeMillis());
						restChangeItemTime.setText(DefenceManager.getRestTimeMMSS(changeItemTime));
						updateRequiredItemDisplay();
					} else {
						refresh();
					}
				}
			}), Actions.delay(1))));
		}

		/**
		 * The video icon is shown when a reward video can be played and today's remaining count is
		 * above 0; otherwise the ruby price is shown. A count of 0 shows the ruby.
		 */
		private void updateRequiredItemDisplay() {
			final CountLimitedRewardVideoManager logic = CountLimitedRewardVideoManager.DEFENCE_CHANGE_REQ_ITEM;
			int restCount = logic.getRemainingTodaysPlayableCounts(rootStage);
			boolean whetherToShowVideo = logic.isAvailable(rootStage) && 0 < restCount;

			videoIcon.setVisible(whetherToShowVideo);
			ruby.setVisible(!whetherToShowVideo);
		}

		/**
		 * While a request-item change is pending, the reward panel, the request list and all four
		 * bottom buttons are hidden. The change panel also needs inBattle. The call button depends
		 * on inBattle alone.
		 */
		private void refresh() {
			boolean isChangeItem = DefenceManager.isChangeItem(rootStage.gameData, data, System.currentTimeMillis());
			// Example: a pending change on a boss in battle shows only the change panel; once the
			// change time passes the next tick swaps the reward panel back in.
			changeItemGroup.setVisible(isChangeItem && data.inBattle);
			rewardGroup.setVisible(!isChangeItem && data.inBattle);
			requestGroup.setVisible(!isChangeItem && (data.type == DefenceType.DEFENCE || data.type == DefenceType.EVENT));
			changeItemButton.setVisible(!isChangeItem && model.isChangeItemButton(data));
			deleteButton.setVisible(!isChangeItem && model.isShowDeleteButton(data));
			helpButton.setVisible(!isChangeItem && model.isShowHelpButton(data));
			okButton.setVisible(!isChangeItem && model.isShowOkButton(data));
			shortButton.setVisible(!data.inBattle);
		}
	}

	@Override
	protected void onBack() {
		if (farmScene.storyManager.isActive()) {
			return;
		}
		super.onBack();
	}

	/**
	 * Reloads the model, rebuilds every card and lifts the balloon above the new scroll. The
	 * dialogs call this after they change defence state.
	 */
	void refresh() {
		model.refresh();
		refreshBossInfo();
		balloon.setZIndex(contentLayer.getChildren().size);
	}

	/**
	 * The scroll's arrows are added to contentLayer by addArrows and not to the scroll, so they
	 * have to be removed separately or the old ones would stay on screen.
	 */
	private void refreshBossInfo() {
		ScrollPaneH oldscroll = this.scroll;
		if (oldscroll != null) {
			AtlasImage[] arrows = oldscroll.getAtlasImageArrows();
			contentLayer.removeActor(arrows[0]);
			contentLayer.removeActor(arrows[1]);
			oldscroll.remove();
		}
		final float margin = 40;
		final Group content = new Group();
		// Content width = 2 × margin + card width × WIDE_SCALE × card count. With a scale of 1 and
		// three bosses this is 80 + 690 = 770.
		content.setSize(margin * 2 + BOSSINFO_WIDTH * RootStage.WIDE_SCALE * model.bossInfoModelList.size, RootStage.GAME_HEIGHT - 90);
		this.scroll = new ScrollPaneH(rootStage, content);
		scroll.setSize(RootStage.GAME_WIDTH, content.getHeight());
		contentLayer.addActor(scroll);
		PositionUtil.setCenter(scroll, 0, -50);
		addArrows(scroll, contentLayer);

		final float rootScale = RootStage.WIDE_SCALE;
		// The height is divided by the card scale before the cards are centred on it. For example,
		// 550 at a scale of 1.25 becomes 440, so cards sit at y 220.
		content.setHeight(content.getHeight() / rootScale);
		int x = (int) margin;
		for (DefenceParameter bossData : model.bossInfoModelList) {
			final BossInfo bossInfo = new BossInfo(bossData);
			bossInfo.setScale(rootScale);
			bossInfo.setOrigin(Align.center);
			content.addActor(bossInfo);
			bossInfo.setPosition(x, content.getHeight() / 2, Align.left);
			// Each card moves x forward by its scaled width, truncated to int. At a scale of 1.25
			// a 230 card advances 287, not 287.5.
			x += width(bossInfo, rootScale);
		}
	}

	private float width(Actor object, float scale) {
		// The result is truncated to a whole number even though the return type is float.
		return (int) (object.getWidth() * scale);
	}

	private void addArrows(ScrollPaneH thisObj, Group root) {
		final AtlasImage[] arrows = thisObj.getAtlasImageArrows();
		root.addActor(arrows[0]);
		root.addActor(arrows[1]);
		// Both arrows move inward by the notch offset on top of a 5-unit inset, so they keep clear
		// of a screen notch.
		float spanScale = PositionUtil.IPhoneX.getNotchOffset();
		PositionUtil.setAnchor(arrows[0], Align.left, 5 + spanScale, 0);
		PositionUtil.setAnchor(arrows[1], Align.right, -(5 + spanScale), 0);
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		farmScene.mainStatus.showXp = true;
		rootStage.bgmManager.play(backupBgm);
		farmScene.iconLayer.farmIconLayer.defenceButton.useIconBadge(DefenceManager.unConfirmedBoss(rootStage.gameData));
		farmScene.setVisible(true);
	}

	/**
	 * Offers two ways to end a pending request-item change early: paying getCostRuby rubies or
	 * watching a reward video. Both paths call DefenceManager.shortChangeRequestItem and then
	 * refresh the boss scene.
	 */
	public class ShortChangeItemTimeDialog extends CommonWindow {
		private DefenceParameter data;

		public ShortChangeItemTimeDialog(RootStage rootStage, DefenceParameter data) {
			super(rootStage, true);
			this.data = data;
		}

		@Override
		public void init(Group root) {
			super.init(root);
			final TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

			LabelObject changeLabel = new LabelObject(FontType.BOLD, 27);
			changeLabel.setText(LocalizeHolder.INSTANCE.getText("ep_text28"));
			changeLabel.pack();
			window.addActor(changeLabel);
			PositionUtil.setAnchor(changeLabel, Align.top, 0, -60);
			changeLabel.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
			// Same availability test as the card's cost badge. When it fails the video controls
			// are hidden and the ruby controls are centred instead of sitting at x -115.
			int restCount = CountLimitedRewardVideoManager.DEFENCE_CHANGE_REQ_ITEM.getRemainingTodaysPlayableCounts(rootStage);
			boolean whetherToShowVideo = CountLimitedRewardVideoManager.DEFENCE_CHANGE_REQ_ITEM.isAvailable(rootStage) && 0 < restCount;

			AtlasImage money = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -1);
					super.draw(batch, parentAlpha);
				}
			};
			money.setScale(0.9f);
			window.addActor(money);
			PositionUtil.setCenter(money, -115, 2);
			if (!whetherToShowVideo) {
				PositionUtil.setCenter(money, 0, 2);
			}
			LabelObject ruby = new LabelObject(FontType.BOLD, 23);
			ruby.setText(String.valueOf(TravelDestinationModel.getCostRuby()));
			ruby.pack();
			window.addActor(ruby);
			PositionUtil.setCenter(ruby, -115, -43);
			if (!whetherToShowVideo) {
				PositionUtil.setCenter(ruby, 0, -43);
			}

			CommonButton rubyButton = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					int costRuby = TravelDestinationModel.getCostRuby();
					// With too few rubies only the ruby dialog opens for the shortfall, and
					// nothing is deducted.
					if (rootStage.gameData.coreData.ruby < costRuby) {
						new ShortRubyDialog(rootStage, BossSelectScene.this.farmScene, costRuby - rootStage.gameData.coreData.ruby).showScene(BossSelectScene.this);
					} else {
						ApiCause apiCause = new ApiCause(ApiCause.CauseType.DEFENCE, "change item");
						UserDataManager.addRuby(rootStage.gameData, -costRuby, apiCause);
						BossSelectScene.this.farmScene.mainStatus.addRuby(-costRuby);
						// Rubies are deducted from both the saved data and the status bar before
						// the change is shortened.
						DefenceManager.shortChangeRequestItem(rootStage.gameData, ShortChangeItemTimeDialog.this.data);
						BossSelectScene.this.refresh();
						// Turning off the animation makes the dialog close at once, while the
						// scene behind has already been refreshed.
						ShortChangeItemTimeDialog.this.useAnimation = false;
						ShortChangeItemTimeDialog.this.closeScene();
					}
				}
			};
			// Registered so the window disposes the button along with itself.
			autoDisposables.add(rubyButton);
			window.addActor(rubyButton);
			rubyButton.setScale(0.7f);
			PositionUtil.setAnchor(rubyButton, Align.bottom, -115, 60);
			if (!whetherToShowVideo) {
				PositionUtil.setAnchor(rubyButton, Align.bottom, 0, 60);
			}
			LabelObject rubyButtonLabel = new LabelObject(FontType.BOLD, 21);
			rubyButtonLabel.setText(LocalizeHolder.INSTANCE.getText("ep_text20"));
			rubyButtonLabel.pack();
			rubyButton.imageGroup.addActor(rubyButtonLabel);
			PositionUtil.setCenter(rubyButtonLabel, 0, 0);

			AtlasImage videoIcon = new AtlasImage(commonAtlas.findRegion("top_icon_movie")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -1);
					super.draw(batch, parentAlpha);
				}
			};
			window.addActor(videoIcon);
			PositionUtil.setCenter(videoIcon, 115, 0);
			videoIcon.setVisible(whetherToShowVideo);

			LabelObject restCountLabel = new LabelObject(FontType.BOLD, 17);
			// Today's remaining plays are inserted into the rw_text3 template.
			restCountLabel.setText(LocalizeHolder.INSTANCE.getText("rw_text3", restCount));
			restCountLabel.pack();
			restCountLabel.setColor(ColorConstants.SHOP_TITLE_EDGE);
			window.addActor(restCountLabel);
			PositionUtil.setCenter(restCountLabel, 125, -45);
			restCountLabel.setVisible(whetherToShowVideo);

			CommonButton videoButton = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					onClickWatchVideoButton();
				}
			};
			autoDisposables.add(videoButton);
			window.addActor(videoButton);
			videoButton.setScale(0.7f);
			PositionUtil.setAnchor(videoButton, Align.bottom, 115, 60);
			videoButton.setVisible(whetherToShowVideo);
			LabelObject videoButtonLabel = new LabelObject(FontType.BOLD, 22);
			videoButtonLabel.setText(LocalizeHolder.INSTANCE.getText("rw_text4"));
			videoButtonLabel.pack();
			videoButton.imageGroup.addActor(videoButtonLabel);
			PositionUtil.setCenter(videoButtonLabel, 0, 0);

		}

		/**
		 * On finish the play count goes up, the change is shortened and the save data is sent.
		 * When the ad closes, the dialog closes and the scene refreshes. A connection error dialog
		 * instead closes the whole boss scene, and a failed video load shows a network error.
		 */
		protected void onClickWatchVideoButton() {
			CountLimitedRewardVideoManager.DEFENCE_CHANGE_REQ_ITEM.playVideo(rootStage, BossSelectScene.this.farmScene, this, new CountLimitedRewardVideoCallback() {
				@Override
				public void onFinish() {
					CountLimitedRewardVideoManager.DEFENCE_CHANGE_REQ_ITEM.increasePlayCount(rootStage);
					DefenceManager.shortChangeRequestItem(rootStage.gameData, data);
					rootStage.saveDataManager.sendSaveData(rootStage);
				}

				@Override
				public void onAdCloseSuccessfully() {
					if (closeSceneIfConnectionErrorOccured()) {
						return;
					}
					ShortChangeItemTimeDialog.this.useAnimation = false;
					ShortChangeItemTimeDialog.this.closeScene();
					BossSelectScene.this.refresh();
				}

				@Override
				public void onAdCloseWithFailure() {
					if (closeSceneIfConnectionErrorOccured()) {
						return;
					}
				}

				@Override
				public void didFailToLoadRewardedVideo() {
					if (closeSceneIfConnectionErrorOccured()) {
						return;
					}
					new NetworkErrorDialog(rootStage).showScene(BossSelectScene.this);
				}

				// A non-null errorDialog on the connection manager is treated as a connection
				// error; in that case the boss scene closes and true is returned so the caller
				// stops.
				private boolean closeSceneIfConnectionErrorOccured() {
					if (rootStage.connectionManager.errorDialog != null) {
						BossSelectScene.this.closeScene();
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Shows one DefenceSubResultData: the boss, the player's rank, the rewards and the player who
	 * owns the boss, plus a second page listing contributors. The two layers swap with the ranking
	 * and status buttons. When rewardEffect is set, reward effects fly over the farm scene.
	 */
	public class DefenceSubResultDialog extends SceneObject {
		private DefenceSubResultData defenceSubResultData;
		private Group listLayer;
		private Group resultLayer;
		private boolean rewardEffect;

		public DefenceSubResultDialog(final RootStage rootStage, final DefenceSubResultData defenceSubResultData, boolean rewardEffect) {
			super(rootStage);
			this.defenceSubResultData = defenceSubResultData;
			this.rewardEffect = rewardEffect;
		}

		@Override
		protected void init(Group root) {
			final TextureAtlas raidAtlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
			final TextureAtlas bossRaidAtlas = rootStage.assetManager.get(TextureAtlasConstants.RAID32, TextureAtlas.class);
			Boss bossParam = BossHolder.INSTANCE.findById(defenceSubResultData.bossId);
			// The event art and the event-point reward are used only for HELP_EVENT; every other
			// type uses the ruby-sale background and the item reward.
			boolean isEvent = DefenceType.HELP_EVENT == defenceSubResultData.type;
			Group dialogGroup = new Group();
			TextureAtlas.AtlasRegion base = isEvent ? rootStage.assetManager.get("image/limiteve_incentive_base.txt", TextureAtlas.class).findRegion("limiteve_incentive_base")
					: rootStage.assetManager.get("image/sale_banner_ruby_bg.txt", TextureAtlas.class).findRegion("sale_banner_ruby_bg");
			AtlasImage baseBg = new AtlasImage(base);
			float baseScale = isEvent ? 1.125f : 0.90f;
			baseBg.setScale(baseBg.getScaleX() * baseScale);
			// The group takes the scaled background size, so every anchor below is measured
			// against the visible panel.
			dialogGroup.setSize(baseBg.getWidth() * baseBg.getScaleX(), baseBg.getHeight() * baseBg.getScaleY());
			root.addActor(dialogGroup);
			PositionUtil.setCenter(dialogGroup, 0, -35);

			dialogGroup.addActor(baseBg);
			PositionUtil.setCenter(baseBg, 0, 0);
			float[] frameDuration = { 0.15f };

			Array<TextureAtlas.AtlasRegion> regions = new Array<TextureAtlas.AtlasRegion>();
			regions.add(raidAtlas.findRegion("raid_popparts_subresult", 1));
			regions.add(raidAtlas.findRegion("raid_popparts_subresult", 2));
			regions.add(raidAtlas.findRegion("raid_popparts_subresult", 3));
			AtlasImageAnimationComponent anime = new AtlasImageAnimationComponent(regions, frameDuration);
			anime.setSize(raidAtlas.findRegion("raid_popparts_subresult", 1).getRegionWidth(), raidAtlas.findRegion("raid_popparts_subresult", 1).getRegionHeight());
			// The animated overlay is scaled so its width is the panel width plus 30, overhanging
			// the panel slightly.
			anime.setScale((dialogGroup.getWidth() + 30) / anime.getWidth());
			dialogGroup.addActor(anime);
			PositionUtil.setAnchor(anime, Align.center, 0, 0);

			resultLayer = new Group();
			resultLayer.setSize(dialogGroup.getWidth(), dialogGroup.getHeight());
			dialogGroup.addActor(resultLayer);
			PositionUtil.setAnchor(resultLayer, Align.center, 0, 0);

			// result
			AtlasImage illust = new AtlasImage(bossRaidAtlas.findRegion("raid_illust_subresult"));
			illust.setScale(1.125f);
			resultLayer.addActor(illust);
			PositionUtil.setAnchor(illust, Align.center, -210, -100);

			illust.setOrigin(Align.bottomLeft);
			// Swings from 0 to 4 degrees and back, 0.3 seconds each way, for as long as it exists,
			// pivoting on its bottom-left corner.
			illust.addAction(Actions.forever(Actions.sequence(Actions.rotateTo(4, 0.3f, Interpolation.pow2), Actions.rotateTo(0, 0.3f, Interpolation.pow2))));
			AtlasImage thankYou = new AtlasImage(raidAtlas.findRegion("raid_word_thankyouitems"));
			thankYou.setScale(0.8f);
			resultLayer.addActor(thankYou);
			PositionUtil.setAnchor(thankYou, Align.top, 0, 20);

			LabelObject yourBossName = new LabelObject(FontType.BOLD, 32);
			resultLayer.addActor(yourBossName);
			PositionUtil.setAnchor(yourBossName, Align.top, 90, -75);
			yourBossName.setText(LocalizeHolder.INSTANCE.getText("df_text66"));
			yourBossName.setAlignment(Align.right);

			// Event results use yellow text with an outline colour; other results use TEXT_SHORT
			// with no outline.
			Color color = null;
			if (isEvent) {
				color = Color.YELLOW;
			} else {
				color = ColorConstants.TEXT_SHORT;
			}

			LabelObject scoreOrRank = null;
			if (isEvent) {
				scoreOrRank = new LabelObject(FontType.BOLD, 32, color, ColorConstants.TEXT_BASIC);
			} else {
				scoreOrRank = new LabelObject(FontType.BOLD, 32, color);
			}
			resultLayer.addActor(scoreOrRank);
			PositionUtil.setAnchor(scoreOrRank, Align.top, 100, -75);
			scoreOrRank.setText(defenceSubResultData.rank + LocalizeHolder.INSTANCE.getText("df_text67"));
			// BossName && score or rank

			Group rewardGroup = new Group();
			resultLayer.addActor(rewardGroup);
			PositionUtil.setAnchor(rewardGroup, Align.center, -180, 100);
			AtlasImage rewardAward = new AtlasImage(raidAtlas.findRegion("raid_award_long"));
			rewardAward.setScale(0.8f);
			rewardGroup.addActor(rewardAward);
			PositionUtil.setAnchor(rewardAward, Align.center, 65, 0);
			Group nameWindow = new Group();
			nameWindow.setSize(155, 30);
			rewardGroup.addActor(nameWindow);
			PositionUtil.setAnchor(nameWindow, Align.center, 90, 0);

			LabelObject awardLabel = new LabelObject(FontType.DEFAULT, 18, Color.WHITE);
			nameWindow.addActor(awardLabel);
			PositionUtil.setAnchor(awardLabel, Align.center, -5, 0);
			awardLabel.setText(LocalizeHolder.INSTANCE.getText("df_text44"));
			awardLabel.setAlignment(Align.center);
			// Shrinks the award text to the 155-wide name window. A preferred width of 186 scales
			// the font by 155/186 ≈ 0.83.
			if (nameWindow.getWidth() < awardLabel.getPrefWidth()) {
				awardLabel.setFontScale(awardLabel.getFontScaleX() * (nameWindow.getWidth() / awardLabel.getPrefWidth()));
			}
			// reward step 1

			GeneralIcon xp = new GeneralIcon(rootStage, IconType.XP, 0, 0.5f, false);
			rewardGroup.addActor(xp);
			PositionUtil.setAnchor(xp, Align.center, 210, 0);
			LabelObject xpLabel = new LabelObject(FontType.BOLD, 20);
			rewardGroup.addActor(xpLabel);
			PositionUtil.setAnchor(xpLabel, Align.center, 230, 0);
			xpLabel.setText(String.valueOf(defenceSubResultData.rewardXp));
			xpLabel.setAlignment(Align.left);
			// reward step 2

			GeneralIcon shell = new GeneralIcon(rootStage, IconType.SHELL, 0, 0.5f, false);
			rewardGroup.addActor(shell);
			PositionUtil.setAnchor(shell, Align.center, 310, 0);
			LabelObject shellLabel = new LabelObject(FontType.BOLD, 20);
			rewardGroup.addActor(shellLabel);
			PositionUtil.setAnchor(shellLabel, Align.center, 330, 0);
			shellLabel.setText(String.valueOf(defenceSubResultData.rewardCoin));
			shellLabel.setAlignment(Align.left);
			// reward step 3

			Item item = ItemHolder.INSTANCE.findById(defenceSubResultData.rewardItemId);
			// The item row and the event-point row share the slot at (210, -40). Items need a
			// non-event result, a known item id and a positive count; event points need an event
			// result, a positive amount and the ranking event in the EVENT state.
			if ((!isEvent) && item != null && 0 < defenceSubResultData.rewardItemNum) {
				GeneralIcon rewardItem = new GeneralIcon(rootStage, IconType.ITEM, defenceSubResultData.rewardItemId, 0.5f, false);
				rewardGroup.addActor(rewardItem);
				PositionUtil.setAnchor(rewardItem, Align.center, 210, -40);
				LabelObject rewardItemLabel = new LabelObject(FontType.BOLD, 20);
				rewardGroup.addActor(rewardItemLabel);
				PositionUtil.setAnchor(rewardItemLabel, Align.center, 230, -40);
				rewardItemLabel.setText(String.valueOf(defenceSubResultData.rewardItemNum));
				rewardItemLabel.setAlignment(Align.left);
			} else if (isEvent && 0 < defenceSubResultData.rewardEventPoint && (DefenceManager.isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT))) {
				Actor eventIcon = DefenceManager.getEventPointIcon(rootStage);
				eventIcon.setScale(0.45f);
				rewardGroup.addActor(eventIcon);
				PositionUtil.setAnchor(eventIcon, Align.center, 210, -40);
				LabelObject rewardItemLabel = new LabelObject(FontType.BOLD, 20);
				rewardGroup.addActor(rewardItemLabel);
				PositionUtil.setAnchor(rewardItemLabel, Align.center, 230, -40);
				rewardItemLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event18", defenceSubResultData.rewardEventPoint));
				rewardItemLabel.setAlignment(Align.left);
			}

			Group status = new Group();
			resultLayer.addActor(status);
			PositionUtil.setAnchor(status, Align.center, -60, -10);
			LabelObject statusLabel = new LabelObject(FontType.BOLD, 18);
			status.addActor(statusLabel);
			PositionUtil.setAnchor(statusLabel, Align.center, -10, 0);
			statusLabel.setText(LocalizeHolder.INSTANCE.getText("df_text41"));
			// status1

			LabelObject bossLvLabel = new LabelObject(FontType.BOLD, 18);
			status.addActor(bossLvLabel);
			PositionUtil.setAnchor(bossLvLabel, Align.center, 130, 0);
			bossLvLabel.setText(LocalizeHolder.INSTANCE.getText("bs_status1") + defenceSubResultData.bossLv);
			// status2

			LabelObject bossNameLabel = new LabelObject(FontType.BOLD, 18);
			status.addActor(bossNameLabel);
			PositionUtil.setAnchor(bossNameLabel, Align.center, 200, 0);
			// Uses the Boss entry's name_ja, falling back to df_text49 when the id is not found.
			bossNameLabel.setText(bossParam != null ? bossParam.name_ja : LocalizeHolder.INSTANCE.getText("df_text49"));
			// Names wider than 180 are shrunk to fit; 240 scales by 0.75.
			if (180 < bossNameLabel.getPrefWidth()) {
				bossNameLabel.setFontScale(bossNameLabel.getFontScaleX() * 180 / bossNameLabel.getPrefWidth());
			}
			// bossName

			LabelObject lock = new LabelObject(FontType.BOLD, 18);
			resultLayer.addActor(lock);
			PositionUtil.setAnchor(lock, Align.center, -70, -60);
			lock.setText(LocalizeHolder.INSTANCE.getText("df_text43"));
			lock.setAlignment(Align.left);

			UserInfoObject user = new UserInfoObject(rootStage) {
				@Override
				protected void onTouch() {
					super.onTouch();
					// Touching the user card opens that player's profile, using the code from the
					// result.
					DefenceSubResultDialog.this.showProfileScene(DefenceSubResultDialog.this.defenceSubResultData.code);
				}
			};
			user.setScale(0.65f);
			user.userIconId = defenceSubResultData.iconId;
			// valueOf throws IllegalArgumentException if state matches no UserType constant, and a
			// null state throws as well.
			user.type = UserInfoObject.UserType.valueOf(defenceSubResultData.state);
			user.rank = defenceSubResultData.level;
			user.name = defenceSubResultData.name;
			user.code = defenceSubResultData.code;
			user.nicknameId = defenceSubResultData.nicknameId;
			resultLayer.addActor(user);
			PositionUtil.setAnchor(user, Align.center, 180, -60);

			CommonButton rankingButton = new CommonButton(rootStage, 2) {
				@Override
				public void onClick() {
					DefenceSubResultDialog.this.listLayer.setVisible(true);
					DefenceSubResultDialog.this.resultLayer.setVisible(false);
				}
			};
			rankingButton.setScale(0.6f);
			resultLayer.addActor(rankingButton);
			PositionUtil.setAnchor(rankingButton, Align.bottomRight, -90, 50);
			LabelObject rankingButtonLabel = new LabelObject(FontType.BOLD, 34);
			rankingButton.imageGroup.addActor(rankingButtonLabel);
			PositionUtil.setAnchor(rankingButtonLabel, Align.center, 0, 0);
			rankingButtonLabel.setText(LocalizeHolder.INSTANCE.getText("df_text53"));
			rankingButtonLabel.setAlignment(Align.center);
			// Each shown effect first adds 1 to the delay, so effects start at 1, 2, 3… seconds,
			// and skipped rewards take no slot. With no XP but 10 shells, the shell effect plays
			// at 1 second.
			if (rewardEffect) {
				int centerX = RootStage.GAME_WIDTH / 2;
				int centerY = RootStage.GAME_HEIGHT / 2;
				float delay = 0;
				if (0 < defenceSubResultData.rewardXp) {
					rootStage.effectLayer.showGetXp(BossSelectScene.this.farmScene, defenceSubResultData.rewardXp, centerX, centerY, delay += 1f);
				}
				if (0 < defenceSubResultData.rewardCoin) {
					rootStage.effectLayer.showGetShell(BossSelectScene.this.farmScene, defenceSubResultData.rewardCoin, centerX, centerY, delay += 1f);
				}

				Item rewardItem = ItemHolder.INSTANCE.findById(defenceSubResultData.rewardItemId);
				if ((!isEvent) && rewardItem != null && 0 < defenceSubResultData.rewardItemNum) {
					rootStage.effectLayer.showGetItem(BossSelectScene.this.farmScene, defenceSubResultData.rewardItemId, defenceSubResultData.rewardItemNum, centerX, centerY, delay += 1f);
				}

				if (isEvent && 0 < defenceSubResultData.rewardEventPoint && (DefenceManager.isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT))) {
					rootStage.effectLayer.showGetRankingEventPoint(BossSelectScene.this.farmScene, defenceSubResultData.rewardEventPoint, centerX, centerY, delay += 1f);
				}
			}

			// The contributor page starts hidden and is shown only by the ranking button.
			listLayer = new Group();
			listLayer.setSize(dialogGroup.getWidth(), dialogGroup.getHeight());
			dialogGroup.addActor(listLayer);
			PositionUtil.setAnchor(listLayer, Align.center, 0, 0);
			listLayer.setVisible(false);

			LabelObject rankingLabel = new LabelObject(FontType.BOLD, 32);
			listLayer.addActor(rankingLabel);
			PositionUtil.setAnchor(rankingLabel, Align.top, 0, -75);
			rankingLabel.setText(LocalizeHolder.INSTANCE.getText("df_text52"));
			rankingLabel.setAlignment(Align.center);

			// Ten fixed slots. Contributor i goes to pos[i]; indices 0–3 are drawn at 0.86 and the
			// rest at 0.602. A contributors array longer than ten would throw
			// ArrayIndexOutOfBoundsException here.
			Vector2[] pos = new Vector2[] { new Vector2(50, 310), new Vector2(370, 310), new Vector2(50, 230), new Vector2(370, 230), new Vector2(30, 172),
					new Vector2(255, 172), new Vector2(480, 172), new Vector2(30, 117), new Vector2(255, 117), new Vector2(480, 117), };
			for (int i = 0; i < defenceSubResultData.contributors.length; i++) {
				// A null entry leaves its slot empty but keeps the later contributors in their own
				// slots.
				if (defenceSubResultData.contributors[i] == null) {
					continue;
				}
				DefenceSubResultData.Contributor contributor = defenceSubResultData.contributors[i];
				RankObject rankObj = new RankObject(contributor.rank, contributor.name, contributor.damage);
				listLayer.addActor(rankObj);
				rankObj.setPosition(pos[i].x, pos[i].y);
				if (4 <= i) {
					rankObj.setScale(0.602f);
				} else {
					rankObj.setScale(0.86f);
				}
			}
			// rankList

			CommonButton statusButton = new CommonButton(rootStage, 2) {
				@Override
				public void onClick() {
					DefenceSubResultDialog.this.listLayer.setVisible(false);
					DefenceSubResultDialog.this.resultLayer.setVisible(true);
				}
			};
			statusButton.setScale(0.6f);
			listLayer.addActor(statusButton);
			PositionUtil.setAnchor(statusButton, Align.bottomRight, -90, 50);
			LabelObject statusButtonLabel = new LabelObject(FontType.BOLD, 36);
			statusButton.imageGroup.addActor(statusButtonLabel);
			PositionUtil.setAnchor(statusButtonLabel, Align.center, 0, 0);
			statusButtonLabel.setText(LocalizeHolder.INSTANCE.getText("df_text54"));
			statusButtonLabel.setAlignment(Align.center);
			// statusButton

			CloseButton close = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					DefenceSubResultDialog.this.closeScene();
				}
			};
			close.setScale(close.getScaleX() * 0.7f);
			dialogGroup.addActor(close);
			PositionUtil.setAnchor(close, Align.topRight, -20, -10);
		}

		@Override
		protected void dispose() {
		}

		@Override
		public void onCloseAnimation() {
			super.onCloseAnimation();
			rootStage.gameData.sessionData.defenceSubResultDataList.removeValue(defenceSubResultData, true);
			if (rootStage.gameData.sessionData.defenceSubResultDataList != null && rootStage.gameData.sessionData.defenceSubResultDataList.size > 0) {
				new DefenceSubResultDialog(rootStage, rootStage.gameData.sessionData.defenceSubResultDataList.first(), true).showScene(BossSelectScene.this);
			}
		}

		@Override
		public void onShowAnimationComplete() {
			// The result voice plays only once the show animation has finished.
			super.onShowAnimationComplete();
			rootStage.voiceManager.play("voice/shinchan_1051.mp3");
		}

		/**
		 * A contributor tile with a rank badge, name and damage value. Ranks 1–3 get their own
		 * colours and a shadowed badge; rank 4 and above share the fourth badge, a grey rank label
		 * and the basic colour for the value.
		 */
		private class RankObject extends AbstractComponent {
			private Color FIRST_COLOR = ColorConstants.TEXT_SHORT;
			private Color SECOND_COLOR = new Color(0.2901961f, 0.74509805f, 0.20784314f, 1);
			private Color THIRD_COLOR = new Color(0, 0.7529412f, 0.99215686f, 1);
			private Color OTHER_USER_NAME_COLOR = ColorConstants.TEXT_BASIC;

			private int rank;
			private String name;
			private int value;

			public RankObject(int rank, String name, int value) {
				this.rank = rank;
				this.name = name;
				this.value = value;
			}

			@Override
			public void init() {
				final TextureAtlas raidAtlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);

				AtlasImage background = new AtlasImage(raidAtlas.findRegion("raid_window_subresultrank"));
				addActor(background);
				// A tinted copy of the window sits behind a slightly smaller second copy, scaled
				// 0.98 by 0.94. The tile takes the unscaled region size, which is the same for
				// both copies.
				background.setColor(0.80784315f, 0.80784315f, 0.78431374f, 1);
				setSize(background.getWidth(), background.getHeight());
				PositionUtil.setAnchor(background, Align.center, 0, 0);

				AtlasImage frame = new AtlasImage(raidAtlas.findRegion("raid_window_subresultrank"));
				addActor(frame);
				frame.setScale(frame.getScaleX() * 0.98f, frame.getScaleY() * 0.94f);
				setSize(frame.getWidth(), frame.getHeight());
				PositionUtil.setAnchor(frame, Align.center, 0, 0);

				Group rankGroup = new Group();
				addActor(rankGroup);

				Color color = null;
				switch (rank) {
				case 1:
					color = FIRST_COLOR;
					break;
				case 2:
					color = SECOND_COLOR;
					break;
				case 3:
					color = THIRD_COLOR;
					break;
				default:
					color = OTHER_USER_NAME_COLOR;
					break;
				}
				// Rank badge art is capped at index 4, so rank 7 uses the same image as rank 4.
				int regionIndex = rank > 4 ? 4 : rank;
				AtlasImage rankImage = new AtlasImage(raidAtlas.findRegion("raid_otasukerank", regionIndex)) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						if (RankObject.this.rank < 4) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 2, -2);
						}
						super.draw(batch, parentAlpha);
					}
				};
				rankGroup.setSize(rankImage.getWidth(), rankImage.getHeight());
				PositionUtil.setAnchor(rankGroup, Align.left, 8, 0);
				rankGroup.addActor(rankImage);
				PositionUtil.setAnchor(rankImage, Align.center, 0, 0);

				if (4 <= rank) {
					color = new Color(0.5803922f, 0.58431375f, 0.5294118f, 1);
				}
				LabelObject rankLabel = new LabelObject(FontType.BOLD, 28, color);
				rankGroup.addActor(rankLabel);
				PositionUtil.setAnchor(rankLabel, Align.center, 0, 0);
				rankLabel.setText(LocalizeHolder.INSTANCE.getText("df_text50", rank));
				rankLabel.setAlignment(Align.center);
				// The rank label is fitted to the badge width minus 5, times the group scale.
				float nameWidth = (rankGroup.getWidth() - 5) * rankGroup.getScaleX();
				if (nameWidth < rankLabel.getPrefWidth()) {
					rankLabel.setFontScale(rankLabel.getFontScaleX() * nameWidth / rankLabel.getPrefWidth());

				}
				if (4 <= rank) {
					color = OTHER_USER_NAME_COLOR;
				}
				// Name and value are fitted to the tile width minus 80, leaving room for the badge
				// on the left.
				float maxWidth = getWidth() - 80;
				LabelObject infoName = new LabelObject(FontType.BOLD, 28);
				addActor(infoName);
				PositionUtil.setAnchor(infoName, Align.center, 30, 18);
				infoName.setText(name);
				infoName.setAlignment(Align.center);
				if (maxWidth < infoName.getPrefWidth()) {
					infoName.setFontScale(infoName.getFontScaleX() * maxWidth / infoName.getPrefWidth());
				}

				AtlasImage outline = new AtlasImage(raidAtlas.findRegion("raid_line_g"));
				addActor(outline);
				PositionUtil.setAnchor(outline, Align.center, 30, 0);
				LabelObject infoValue = new LabelObject(FontType.BOLD, 28, color);
				addActor(infoValue);
				PositionUtil.setAnchor(infoValue, Align.center, 30, -18);
				infoValue.setText(LocalizeHolder.INSTANCE.getText("df_text51", String.valueOf(value)));
				infoValue.setAlignment(Align.center);
				if (maxWidth < infoValue.getPrefWidth()) {
					infoValue.setFontScale(infoValue.getFontScaleX() * maxWidth / infoValue.getPrefWidth());
				}
				// The value font never ends up larger than the name font, so after shrinking both
				// lines use the same scale.
				if (infoName.getFontScaleX() < infoValue.getFontScaleX()) {
					infoValue.setFontScale(infoName.getFontScaleX());
				}
			}
		}

		/**
		 * Blocks repeated profile requests from taps while one is in flight. It is cleared on
		 * failure or when the opened profile closes.
		 */
		private boolean isShowProfileScene = false;

		private void showProfileScene(String code) {
			if (isShowProfileScene) {
				return;
			}
			isShowProfileScene = true;
			Social2DataManager.fetchFriendValley(rootStage, code, new Social2DataManager.SocialCallback<GameData>() {
				@Override
				public void onSuccess(final GameData response) {
					// The response is handed to runGameThread before any scene actors are created
					// from it.
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							ProfileEditScene nextScene = new ProfileEditScene(rootStage, response) {
								@Override
								public void closeScene() {
									super.closeScene();
									isShowProfileScene = false;
								}
							};
							nextScene.showScene(DefenceSubResultDialog.this);
						}
					});
				}

				@Override
				public void onFailure(int statusCode, GameData response) {
					isShowProfileScene = false;
				}
			});
		}
	}

	@Override
	public void onShowAnimationComplete() {
		// The farm is hidden once this scene fully covers it. When sub-results are pending the
		// greeting voice is skipped, because the result dialog plays its own voice.
		super.onShowAnimationComplete();
		farmScene.setVisible(false);
		if (rootStage.gameData.sessionData.defenceSubResultDataList != null && rootStage.gameData.sessionData.defenceSubResultDataList.size > 0) {
			return;
		}
		playVoice(rootStage, "voice/shinchan_1045.mp3");
	}

	@Override
	protected void dispose() {
		// Releases the atlas set that the constructor queued.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE);
	}

	/**
	 * Asks before a help entry is removed. The yes path cancels the help on the server, reloads
	 * the matching help list, then refreshes the boss scene.
	 */
	private class BossInfoDeleteConfirmation extends CommonWindow {
		private DefenceParameter deleteBossInfo;

		public BossInfoDeleteConfirmation(RootStage rootStage, DefenceParameter data) {
			super(rootStage, true);
			this.deleteBossInfo = data;
			// An empty closeSe gives the window no close sound of its own; each button sets its
			// own se in init.
			closeSe = "";
		}

		@Override
		public void init(Group root) {
			super.init(root);
			LabelObject labelObject = new LabelObject(FontType.BOLD, 28, Color.WHITE, ColorConstants.TEXT_BASIC);
			window.addActor(labelObject);
			PositionUtil.setAnchor(labelObject, Align.center, 0, 100);

			labelObject.setText(LocalizeHolder.INSTANCE.getText("df_text31"));
			labelObject.setAlignment(Align.center);
			if (500 < labelObject.getPrefWidth()) {
				labelObject.setFontScale(labelObject.getFontScaleX() * 500 / labelObject.getPrefWidth());
			}

			labelObject = new LabelObject(FontType.BOLD, 22);
			window.addActor(labelObject);
			PositionUtil.setAnchor(labelObject, Align.center, 0, 20);
			labelObject.setText(LocalizeHolder.INSTANCE.getText("df_text32"));
			labelObject.setAlignment(Align.center);

			CommonSmallButton yesButton = new CommonSmallButton(rootStage) {
				@Override
				public void init() {
					super.init();
					this.se = "se/ok.mp3";
				}

				@Override
				public void onClick() {
					// The confirmation closes first, then the loading layer covers the screen
					// until the refreshed list arrives.
					BossInfoDeleteConfirmation.this.closeScene();
					final Runnable onSuccess = new Runnable() {
						@Override
						public void run() {
							// After the cancel succeeds, the matching help list is fetched. Its
							// callback goes through runGameThread, hides the loading layer and
							// then rebuilds the cards.
							Runnable onSuccess = new Runnable() {
								@Override
								public void run() {
									rootStage.environment.runGameThread(new Runnable() {
										@Override
										public void run() {
											rootStage.loadingLayer.hideWaitTime(new Runnable() {
												@Override
												public void run() {
													BossSelectScene.this.refresh();
												}
											});
										}
									});
								}
							};
							if (DefenceManager.isHelpType(deleteBossInfo)) {
								DefenceManager.fetchHelpList(rootStage, onSuccess);
							} else if (DefenceManager.isEventHelpType(deleteBossInfo)) {
								DefenceManager.fetchEventHelpList(rootStage, onSuccess);
							}
						}
					};

					rootStage.loadingLayer.showAndInitWaitMode();
					rootStage.loadingLayer.showNoTips();
					// The cancel call used depends on whether the entry is a help entry or an
					// event-help entry, and the same split picks which list is reloaded
					// afterwards.
					if (DefenceManager.isHelpType(deleteBossInfo)) {
						DefenceManager.cancelHelp(rootStage, onSuccess, deleteBossInfo.helpId);
					} else if (DefenceManager.isEventHelpType(deleteBossInfo)) {
						DefenceManager.cancelEventHelp(rootStage, onSuccess, deleteBossInfo.helpId);
					}
				}
			};
			window.addActor(yesButton);
			PositionUtil.setAnchor(yesButton, Align.bottom, -100, 55);
			LabelObject yesLabel = new LabelObject(FontType.BOLD, 20);
			yesLabel.setAlignment(Align.center);
			yesLabel.setText(LocalizeHolder.INSTANCE.getText("button_yes"));
			yesButton.imageGroup.addActor(yesLabel);
			PositionUtil.setCenter(yesLabel, 0, 0);

			CommonSmallButton noButton = new CommonSmallButton(rootStage, 2) {
				@Override
				public void init() {
					super.init();
					this.se = "se/dialog2.mp3";
				}

				@Override
				public void onClick() {
					BossInfoDeleteConfirmation.this.closeScene();
				}
			};
			window.addActor(noButton);
			PositionUtil.setAnchor(noButton, Align.bottom, 100, 55);
			LabelObject noLabel = new LabelObject(FontType.BOLD, 20);
			noLabel.setAlignment(Align.center);
			noLabel.setText(LocalizeHolder.INSTANCE.getText("button_no"));
			noButton.imageGroup.addActor(noLabel);
			PositionUtil.setCenter(noLabel, 0, 0);
		}
	}

	/**
	 * Confirms swapping a boss's requested items. The OK label reads w_decide, and onOk starts the
	 * change at the current time and refreshes the scene, which switches the card to its
	 * change-item view.
	 */
	public class ChangeItemDialog extends MessageDialog {
		private DefenceParameter data;

		public ChangeItemDialog(RootStage rootStage, DefenceParameter data) {
			super(rootStage, LocalizeHolder.INSTANCE.getText("df_text70"), LocalizeHolder.INSTANCE.getText("df_text71"), true);
			this.data = data;
		}

		@Override
		protected void init(Group root) {
			super.init(root);
			label.setText(LocalizeHolder.INSTANCE.getText("w_decide"));
		}

		@Override
		public void onOk() {
			DefenceManager.changeRequestItem(rootStage.gameData, data, System.currentTimeMillis());
			BossSelectScene.this.refresh();
		}
	}
}
