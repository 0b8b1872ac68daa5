/*
 * Shows one travel destination as a tile that flips between an active card and a waiting card. The
 * active card shows coin and XP rewards, a reward item, the destination face, new or stamp badges
 * and an event balloon; the waiting card shows the remaining time, a ruby price or video icon, and
 * a shorten button. Both inner groups read the shared outer model, rootStage and disposables, and
 * poll the model from endless actions: the active card every frame, the waiting card once a
 * second. Cancelling shrinks the active card away. Paying rubies or watching a video calls
 * onForceUpdate and then showNewDestination, which pops the active card back in.
 */
package com.tallerex.kasukabecity.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.EventBalloon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.SelectRubyOrVideoDialog;
import com.tallerex.kasukabecity.component.dialog.IconNumDialog;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.component.dialog.ShortRubyDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CountLimitedRewardVideoManager;
import com.tallerex.kasukabecity.logic.CountLimitedRewardVideoManager.CountLimitedRewardVideoCallback;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.travel.TravelScene;
import com.tallerex.kasukabecity.scene.travel.model.TravelDestinationModel;

public class TravelDestination extends AbstractComponent{
	/**
	 * Item-type values compared in ActiveGroup.update: type 0 picks the first item frame, and
	 * every other value, including 1, picks the second frame.
	 */
	private static final int REWARD_TYPE_DEFENCE = 0;
	private static final int REWARD_TYPE_EXPEDITION = 1;

	/**
	 * Highlight colour for whichever reward label matches the current event: coin text for event
	 * 0, the second label for event 1.
	 */
	private static final Color EVENT_TEXT_COLOR = new Color(22f / 255f, 105f / 255f, 176f / 255f, 1);
	private static final Color SHORT_ITEM_COLOR = new Color(0xFF5151FF);

	/**
	 * Resources this tile owns and releases in dispose: the waiting group is added by the
	 * constructor and the event balloon when ActiveGroup.init runs.
	 */
	private final Array<Disposable> disposables = new Array<Disposable>(false, 16, Disposable.class);

	private final RootStage rootStage;
	private final FarmScene farmScene;
	private final TravelScene travelScene;
	private final TravelDestinationModel model;

	private final ActiveGroup activeGroup;
	private final WaitingGroup waitGroup;

	public TravelDestination(RootStage rootStage, FarmScene farmScene, TravelScene travelScene, TravelDestinationModel model) {
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		this.travelScene = travelScene;
		this.model = model;

		// Both groups read rootStage.assetManager in their field initializers, so rootStage has to
		// be assigned before they are constructed here.
		this.activeGroup = new ActiveGroup();
		this.waitGroup = new WaitingGroup();

		// Only the waiting group goes into the list; the active group itself is not disposed, but
		// its event balloon is added later.
		disposables.add(waitGroup);
	}

	@Override
	public void init() {
		// The tile takes the active card's size and then grows by 5%, so a scale of 1.0 becomes
		// 1.05.
		addActor(activeGroup);
		setSize(activeGroup.getWidth(), activeGroup.getHeight());
		setScale(getScaleX() * 1.05f);

		// addActorBefore puts the waiting card below the active card, so the active card draws on
		// top while both are visible during the pop-in animation.
		addActorBefore(activeGroup, waitGroup);

		// Only one card is shown at start, chosen by whether the model is already waiting.
		if (model.isWaiting()) {
			activeGroup.setVisible(false);
		} else {
			waitGroup.setVisible(false);
		}
	}

	@Override
	public void dispose() {
		Logger.debug("TravelDestination # dispose()");

		// Clearing the actions stops the endless polling runnables on both groups, so they no
		// longer call into the model after disposal.
		clearActions();
		activeGroup.clearActions();
		waitGroup.clearActions();

		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}

	/**
	 * A cancelled destination ignores selection; otherwise the blue event overlay is swapped for
	 * the selected frame and the select sound plays.
	 */
	private void activate() {
		if (model.isCanceled()) {
			return;
		}
		activeGroup.blue.setVisible(false);
		rootStage.seManager.play("se/select.mp3");
		activeGroup.selectedBase.setVisible(true);
	}

	/**
	 * Brings the blue overlay back only while the event balloon is shown, which ActiveGroup.update
	 * does for event types 0 and 1.
	 */
	public void deactivate() {
		activeGroup.selectedBase.setVisible(false);
		activeGroup.blue.setVisible(activeGroup.eventBalloon.isVisible());
	}

	public void onTap() {
		activate();
	}

	/**
	 * The block layer stops input until the animation ends. Resetting eventType to -2 makes the
	 * next active update reapply event styling even if the model's type has not changed. The card
	 * grows to 1.3 over 0.2 s, shrinks to 0 over 0.3 s, and is then hidden along with the block
	 * layer. It is left at scale 0, which showNewDestination later animates back up from.
	 */
	public void onCancel() {
		rootStage.blockLayer.setVisible(true);
		deactivate();
		model.startWaiting(rootStage.gameData);
		waitGroup.setVisible(true);
		waitGroup.update();

		activeGroup.eventType = -2;
		activeGroup.setOrigin(Align.center);
		activeGroup.addAction(Actions.sequence(//
				Actions.scaleTo(1.3f, 1.3f, 0.2f), //
				Actions.scaleTo(0f, 0f, 0.3f), //
				Actions.hide(), //
				Actions.addAction(Actions.visible(false), rootStage.blockLayer), //
				Actions.addAction(Actions.visible(false), activeGroup) //
		));
	}

	/**
	 * Video rewards pass a cost of 0, so no rubies are deducted. A cost of 5, for example, calls
	 * addRuby(-5) on the main status display.
	 */
	private void onForceUpdate(int rubyCost) {
		Logger.debug("Force activation index:" + model.index);
		model.forceUpdate(rubyCost);

		if (rubyCost != 0) {
			farmScene.mainStatus.addRuby(-rubyCost);
		}
	}

	/**
	 * The -2 marker forces the next ActiveGroup.update to restyle the event labels after the model
	 * reloads its exploration data.
	 */
	public void refresh() {
		activeGroup.eventType = -2;
		model.updateExplore();
	}

	public void updateReloadRequiredItemIcon() {
		waitGroup.updateRequiredItemDisplay();
	}

	/**
	 * The dialog displays the ruby cost at the moment it opens. A ruby click first checks for a
	 * shortage and, if short, opens the shortage dialog instead and silences the button. Otherwise
	 * it charges the cost recomputed at click time, starts the pop-in, mutes the close sound and
	 * plays the ruby sound.
	 */
	private void showSelectRubyOrVideoDialog() {
		new SelectRubyOrVideoDialog(rootStage, CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST, model.getCostRuby(model.getRestTime()),
				LocalizeHolder.INSTANCE.getText("ep_text18")) {

			@Override
			protected void onClickUseRubyButton(AbstractButton button) {
				int lackCount = model.getForceRubyShortCount();
				if (lackCount > 0) {
					ShortRubyDialog shortRubyDialog = new ShortRubyDialog(rootStage, farmScene, lackCount);
					shortRubyDialog.showScene(TravelLayoutUtil.getParentScene(this));
					button.se = null;
					return;
				}

				onForceUpdate(model.getCostRuby(model.getRestTime()));
				waitGroup.showNewDestination();

				closeSe = null;
				button.se = "se/ruby1.mp3";
				closeScene();
			}

			@Override
			protected void onClickWatchVideoButton() {
				forceUpdateByWatchingVideo();
			}
		}.showScene(TravelLayoutUtil.getParentScene(this));
	}

	/**
	 * Plays a limited reward video for reloading. On finish, the play count goes up, the
	 * destination is updated at no ruby cost and the save data is sent. The new-destination
	 * animation waits for the ad to close successfully.
	 */
	void forceUpdateByWatchingVideo() {
		CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.playVideo(rootStage, farmScene, this, new CountLimitedRewardVideoCallback() {

			@Override
			public void didFailToLoadRewardedVideo() {
				// A connection error dialog takes priority: the travel scene is closed rather than
				// stacking a network error dialog on top.
				if (closeSceneIfConnectionErrorOccured()) {
					return;
				}
				new NetworkErrorDialog(rootStage).showScene(travelScene);
			}

			@Override
			public void onFinish() {
				CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.increasePlayCount(rootStage);
				onForceUpdate(0);
				rootStage.saveDataManager.sendSaveData(rootStage);
			}

			@Override
			public void onAdCloseSuccessfully() {
				if (closeSceneIfConnectionErrorOccured()) {
					return;
				}
				// Wrapping the call in a run action defers the animation to this tile's next act
				// call instead of running it directly inside the ad callback.
				addAction(Actions.run(new Runnable() {

					@Override
					public void run() {
						waitGroup.showNewDestination();
					}
				}));
			}

			@Override
			public void onAdCloseWithFailure() {
				closeSceneIfConnectionErrorOccured();
			}

			// Returns true and closes the enclosing scene only when the connection manager
			// currently holds an error dialog.
			private boolean closeSceneIfConnectionErrorOccured() {
				if (rootStage.connectionManager.errorDialog != null) {
					TravelLayoutUtil.getParentScene(TravelDestination.this).closeScene();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Shared base for both cards. The atlases are fetched from the asset manager when the group is
	 * constructed. init sizes the group to frame 2 of the explore button and adds a hidden blue
	 * event overlay, enlarged 5% and offset 3 units up.
	 */
	private class AbstractGroup extends AbstractComponent {
		final TextureAtlas travelAtlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
		final TextureAtlas eventAtlas = rootStage.assetManager.get("image/explore_event.txt", TextureAtlas.class);
		final TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

		AtlasImage blue;

		@Override
		public void init() {
			AtlasImage atlasImage = new AtlasImage(travelAtlas.findRegion("explore_button", 2));
			setSize(atlasImage.getWidth(), atlasImage.getHeight());
			addActor(atlasImage);
			PositionUtil.setCenter(atlasImage, 0, 0);

			blue = new AtlasImage(eventAtlas.findRegion("explore_event_button_blue"));
			blue.setScale(1.05f);
			addActor(blue);
			PositionUtil.setCenter(blue, 0, 3);
			blue.setVisible(false);
		}
	}

	/**
	 * Active card state. Each cached value mirrors the model so update only rebuilds what changed.
	 * rewardItemType starts at -1 so the first update always builds the item icon, and eventType
	 * uses -2 as a reset marker that forces the event styling to be reapplied.
	 */
	private class ActiveGroup extends AbstractGroup {
		private AtlasImage selectedBase;
		private AtlasImage tick;
		private AtlasImage newIcon;
		private AtlasImage stampIcon;
		private AtlasImage newStampIcon;
		private LabelObject rewardText1;
		private LabelObject rewardText2;

		private Group rewardItemGroup;
		private int rewardItemType = -1;
		private int rewardItemId;
		private int reward1;
		private int reward2;

		private int eventType = -2;
		private int exploreId;
		private Group destCharaGroup;

		EventBalloon eventBalloon;
		private AtlasImage rubyIcon;
		private AtlasImage xpIcon;

		@Override
		public void init() {
			super.init();
			rewardText1 = new LabelObject(FontType.BOLD, 22);
			rewardText2 = new LabelObject(FontType.BOLD, 22);

			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Only the first pointer selects the tile; taps from extra fingers are
					// ignored.
					if (event.getPointer() > 0) {
						return;
					}
					if (model.isCanceled()) {
						return;
					}
					onTap();
				}
			});

			// 未選択/選択中表示
			selectedBase = new AtlasImage(travelAtlas.findRegion("explore_button", 1));
			// The selected frame stays hidden until activate shows it.
			selectedBase.setVisible(false);
			addActor(selectedBase);
			PositionUtil.setCenter(selectedBase, -2, 2);

			tick = new AtlasImage(commonAtlas.findRegion("common_icon_ok")) {
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			// The tick is shrunk to a third of its size, pinned to the top-right corner, and shown
			// only when the model can execute.
			tick.setScale(tick.getScaleX() * 0.33f);
			tick.setVisible(false);
			addActor(tick);
			PositionUtil.setAnchor(tick, Align.topRight, 0, 0);

			newIcon = new AtlasImage(commonAtlas.findRegion("common_icon_new")) {
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			newIcon.setScale(0.7f);
			newIcon.setVisible(false);
			// Blink cycle of 2.3 s: fade out 0.2 s, stay hidden 0.5 s, fade in 0.2 s, stay shown
			// 1.4 s.
			newIcon.addAction(Actions.forever(Actions.sequence(//
					Actions.fadeOut(0.2f), //
					Actions.delay(0.5f), //
					Actions.fadeIn(0.2f), //
					Actions.delay(1.4f) //
			)));
			addActor(newIcon);
			PositionUtil.setAnchor(newIcon, Align.topLeft, 0, 25);

			destCharaGroup = new Group();
			destCharaGroup.setSize(50, 50);
			addActor(destCharaGroup);
			PositionUtil.setAnchor(destCharaGroup, Align.top, 0, -10);

			stampIcon = new AtlasImage(commonAtlas.findRegion("stamp_icon"));
			stampIcon.setOrigin(Align.bottom);
			stampIcon.setScale(0.5f);
			stampIcon.setVisible(false);
			// With the origin at the bottom, the pulse between scale 0.5 and 0.525, 0.5 s each
			// way, grows the stamp upward only.
			stampIcon.addAction(Actions.forever(Actions.sequence(//
					Actions.scaleTo(0.525f, 0.525f, 0.5f, Interpolation.pow2), //
					Actions.scaleTo(0.5f, 0.5f, 0.5f, Interpolation.pow2) //
			)));
			addActor(stampIcon);
			PositionUtil.setAnchor(stampIcon, Align.topLeft, 10, 30);

			newStampIcon = new AtlasImage(commonAtlas.findRegion("common_icon_new")) {
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			newStampIcon.setScale(0.7f);
			addActor(newStampIcon);
			PositionUtil.setAnchor(newStampIcon, Align.topLeft, 0, 25);
			newStampIcon.setVisible(false);
			// Used when a destination is both new and stamped. Over a 3.8 s loop it shows the new
			// badge for 1.5 s, then swaps its region, scale and anchor to match the stamp icon for
			// 1.5 s, then swaps back. Each swap is hidden between a 0.2 s fade out and a 0.2 s
			// fade in.
			newStampIcon.addAction(Actions.forever(Actions.sequence(//
					Actions.fadeIn(0.2f), //
					Actions.delay(1.5f), //
					Actions.fadeOut(0.2f), //
					Actions.run(new Runnable() {
						@Override
						public void run() {
							newStampIcon.updateAtlasRegion(commonAtlas.findRegion("stamp_icon"));
							newStampIcon.setScale(0.5f);
							PositionUtil.setAnchor(newStampIcon, Align.topLeft, 10, 30);
						}
					}), //
					Actions.fadeIn(0.2f), //
					Actions.delay(1.5f), //
					Actions.fadeOut(0.2f), //
					Actions.run(new Runnable() {
						@Override
						public void run() {
							newStampIcon.updateAtlasRegion(commonAtlas.findRegion("common_icon_new"));
							newStampIcon.setScale(0.7f);
							PositionUtil.setAnchor(newStampIcon, Align.topLeft, 0, 25);
						}
					}) //
			)));

			// 中身
			AtlasImage coin = new AtlasImage(commonAtlas.findRegion("common_icon_money1")) {
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -1f);
					super.draw(batch, parentAlpha);
				}
			};
			coin.setScale(coin.getScaleX() * 0.38f);
			addActor(coin);
			PositionUtil.setAnchor(coin, Align.bottomLeft, 10, 45);

			rewardText1.setAlignment(Align.bottomLeft);
			addActor(rewardText1);
			PositionUtil.setAnchor(rewardText1, Align.bottomLeft, 45, 45);

			xpIcon = new AtlasImage(commonAtlas.findRegion("common_icon_XP")) {
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -1f);
					super.draw(batch, parentAlpha);
				}
			};
			xpIcon.setScale(xpIcon.getScaleX() * 0.35f);
			addActor(xpIcon);
			PositionUtil.setAnchor(xpIcon, Align.bottomLeft, 12, 20);

			rewardText2.setAlignment(Align.bottomLeft);
			addActor(rewardText2);
			PositionUtil.setAnchor(rewardText2, Align.bottomLeft, 45, 17);

			rewardItemGroup = new Group();
			addActor(rewardItemGroup);
			PositionUtil.setAnchor(rewardItemGroup, Align.bottomLeft, 95, 25);

			rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -1f);
					super.draw(batch, parentAlpha);
				}
			};
			rubyIcon.setOrigin(Align.bottomLeft);
			rubyIcon.setScale(rubyIcon.getScaleX() * 0.33f);
			addActor(rubyIcon);
			PositionUtil.setAnchor(rubyIcon, Align.topLeft, 15, -84.5f);
			rubyIcon.setVisible(false);

			// The balloon is owned by the outer tile's disposables. Its anchor offset of height
			// times scale minus 50 lifts it above the card's top-left corner.
			eventBalloon = new EventBalloon(rootStage, model.getEventPoint());
			disposables.add(eventBalloon);
			addActor(eventBalloon);
			eventBalloon.setScale(eventBalloon.getScaleX() * 0.7f);
			PositionUtil.setAnchor(eventBalloon, Align.topLeft, -10, eventBalloon.getHeight() * eventBalloon.getScaleY() - 50);
			eventBalloon.setVisible(false);

			// Runs on every act call. It skips cancelled destinations because update calls
			// setVisible(true), which would undo the cancel shrink. The event type is refreshed
			// before update so getEventType returns the current value.
			addAction(Actions.forever(Actions.run(new Runnable() {
				@Override
				public void run() {
					if (model.isCanceled()) {
						return;
					}
					model.updateEventType();
					update();
				}
			})));
		}

		/**
		 * Forces the card visible, then compares each model value with its cached copy and touches
		 * a label or icon only when it differs.
		 */
		private void update() {
			setVisible(true);

			int _reward1 = model.getReward1();
			if (reward1 != _reward1) {
				reward1 = _reward1;
				rewardText1.setText(Integer.toString(reward1));
				rewardText1.pack();
			}

			int _reward2 = model.getReward2();
			if (reward2 != _reward2) {
				reward2 = _reward2;
				rewardText2.setText(Integer.toString(reward2));
				rewardText2.pack();
			}

			int _rewardItemId = model.getRewardItemId();
			int _rewardItemType = model.getRewardItemType();
			// A change in either the item id or the item type rebuilds the whole item slot;
			// clearChildren drops the previous frame and icon.
			if (rewardItemId != _rewardItemId || rewardItemType != _rewardItemType) {
				rewardItemId = _rewardItemId;
				rewardItemType = _rewardItemType;

				rewardItemGroup.clearChildren();

				// アイテム背景
				String containerName;
				if (rewardItemType == REWARD_TYPE_DEFENCE) {
					containerName = "explore_itemwaku1";
				} else {
					containerName = "explore_itemwaku2";
				}
				AtlasImage containerIcon = new AtlasImage(travelAtlas.findRegion(containerName)) {
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -2f);
						super.draw(batch, parentAlpha);
					}
				};
				rewardItemGroup.setSize(containerIcon.getWidth(), containerIcon.getHeight());
				rewardItemGroup.addActor(containerIcon);
				PositionUtil.setCenter(containerIcon, 0, 0);

				// The region name is built from the id, so item 12 loads "item12". The icon is
				// scaled to 75% of the frame width: a frame 80 wide and an icon 64 wide give
				// 80/64*0.75 = 0.9375, so the icon is drawn 60 wide.
				String itemRegionName = "item" + rewardItemId;
				TextureAtlas.AtlasRegion itemRegion = itemAtlas.findRegion(itemRegionName);
				AtlasImage itemIcon = new AtlasImage(itemRegion);
				itemIcon.setScale(rewardItemGroup.getWidth() / itemIcon.getWidth() * 0.75f);
				rewardItemGroup.addActor(itemIcon);
				PositionUtil.setCenter(itemIcon, 0, 0);
			}

			// The three badges are mutually exclusive: new alone, stamp alone, or both through the
			// alternating badge; with neither flag set, all three stay hidden.
			newIcon.setVisible(!model.isStamp() && model.isNew());
			stampIcon.setVisible(model.isStamp() && !model.isNew());
			newStampIcon.setVisible(model.isStamp() && model.isNew());

			tick.setVisible(model.canExecute());

			TextureAtlas cityParts32Atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL32, TextureAtlas.class);
			// 目的地キャラ
			int _exploreId = model.getExploreId();
			// The face is replaced only when the explore id changes, for example id 3 loads
			// "explore_chara_kao3" from the TRAVEL32 atlas.
			if (exploreId != _exploreId) {
				exploreId = _exploreId;
				String regionName = String.format("explore_chara_kao%d", exploreId);
				AtlasImage cityImage = new AtlasImage(cityParts32Atlas.findRegion(regionName));
				destCharaGroup.clear();
				destCharaGroup.addActor(cityImage);
				PositionUtil.setCenter(cityImage, 0, 0);
			}

			int _eventType = model.getEventType();
			// The balloon point and the label styling are reapplied only when the event type
			// changes. Type 0 highlights the coin text; type 1 highlights the second label and
			// shows the ruby icon in place of the XP icon. Any other value restores the basic
			// colours and hides the balloon and the blue overlay.
			if (eventType != _eventType) {
				eventType = _eventType;

				eventBalloon.setPoint(model.getEventPoint());

				switch (eventType) {
				case 0: // coin event
					rewardText1.setColor(EVENT_TEXT_COLOR);
					rewardText2.setColor(ColorConstants.TEXT_BASIC);
					xpIcon.setVisible(true);
					rubyIcon.setVisible(false);
					eventBalloon.setVisible(true);
					blue.setVisible(true);

					rewardText1.setFontSize(22);
					rewardText1.setText(Integer.toString(reward1));
					rewardText1.pack();
					rewardText1.getWidth();
					break;
				case 1: // ruby event
					rewardText2.setColor(EVENT_TEXT_COLOR);
					rewardText1.setColor(ColorConstants.TEXT_BASIC);
					xpIcon.setVisible(false);
					rubyIcon.setVisible(true);
					eventBalloon.setVisible(true);
					blue.setVisible(true);

					rewardText2.setFontSize(22);
					rewardText2.setText(Integer.toString(reward2));
					rewardText2.pack();
					break;
				default:
					rewardText1.setColor(ColorConstants.TEXT_BASIC);
					rewardText2.setColor(ColorConstants.TEXT_BASIC);
					xpIcon.setVisible(true);
					rubyIcon.setVisible(false);
					eventBalloon.setVisible(false);
					blue.setVisible(false);
					break;
				}
			}
		}
	}

	/**
	 * Waiting card that shows the remaining time and the price of skipping the wait. restText and
	 * rubyAmount cache the last shown values so the labels are only rewritten on change.
	 */
	private class WaitingGroup extends AbstractGroup {
		private final Array<Disposable> autoDisposables = new Array<Disposable>(false, 16, Disposable.class);

		private final LabelObject rest = new LabelObject(FontType.DEFAULT, 22);
		private String restText = "";
		private final LabelObject ruby = new LabelObject(FontType.DEFAULT, 22);
		private int rubyAmount = 0;
		private AtlasImage rubyIcon;

		private AtlasImage videoIcon;

		@Override
		public void init() {
			super.init();

			// The remaining time is read once so the time string and the ruby cost describe the
			// same instant.
			long restTime = model.getRestTime();
			restText = model.getRestString(restTime);
			rubyAmount = model.getCostRuby(restTime);

			String explorText = LocalizeHolder.INSTANCE.getText("ep_text1", "");

			LabelObject time = new LabelObject(FontType.DEFAULT, 22);
			time.setAlignment(Align.top);
			time.setWidth(128);
			time.setWrap(true);
			time.setText(explorText);
			addActor(time);
			PositionUtil.setAnchor(time, Align.top, 0, -5);

			rest.setAlignment(Align.center);
			rest.setText(restText);
			addActor(rest);
			PositionUtil.setAnchor(rest, Align.top, 0, -40);

			Group dest = new Group();
			addActor(dest);
			final TextureAtlas cityParts1Atlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
			AtlasImage miniWindow = new AtlasImage(cityParts1Atlas.findRegion("product_window_mini")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			miniWindow.setScale(miniWindow.getScaleX() * 0.7f);
			miniWindow.setOrigin(Align.bottomLeft);
			dest.addActor(miniWindow);
			// The mini window is scaled by 0.7 from its bottom-left origin, so the holder group is
			// given the scaled size to anchor its contents correctly.
			dest.setSize(miniWindow.getWidth() * miniWindow.getScaleX(), miniWindow.getHeight() * miniWindow.getScaleY());
			PositionUtil.setAnchor(dest, Align.bottomLeft, -2, 30);
			{
				final TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

				rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -1f);
						super.draw(batch, parentAlpha);
					}
				};
				rubyIcon.setScale(rubyIcon.getScaleX() * 0.35f);
				dest.addActor(rubyIcon);
				PositionUtil.setAnchor(rubyIcon, Align.center, -18, 0);

				videoIcon = new AtlasImage(commonAtlas.findRegion("top_icon_movie")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -1f);
						super.draw(batch, parentAlpha);
					}
				};
				videoIcon.setScale(videoIcon.getScaleX() * 0.55f);
				dest.addActor(videoIcon);
				PositionUtil.setAnchor(videoIcon, Align.center, 15, 0);

				ruby.setText(Integer.toString(rubyAmount));
				ruby.pack();
				ruby.setColor(ColorConstants.TEXT_BASIC);
				dest.addActor(ruby);
				PositionUtil.setAnchor(ruby, Align.center, 16, -0.75f);

				// Chooses at start between the video icon and the ruby price, which share the mini
				// window.
				updateRequiredItemDisplay();
			}

			// 行き先変更ボタン
			AbstractButton changeButton = new AbstractButton(rootStage, commonAtlas.findRegion("common_button_plus")) {
				@Override
				public void onClick() {
					onClickShortenTimeButton();
				}
			};
			changeButton.setDefaultScale(0.5f);
			changeButton.se = null;
			addActor(changeButton);
			PositionUtil.setAnchor(changeButton, Align.bottomRight, 2, 10);
			final TextureAtlas cityParts1Atlas1 = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
			AtlasImage timeScaleIcon = new AtlasImage(cityParts1Atlas1.findRegion("product_icon_accelerate"));
			timeScaleIcon.setScale(timeScaleIcon.getScaleX() * 1.8f);
			changeButton.imageGroup.addActor(timeScaleIcon);
			PositionUtil.setCenter(timeScaleIcon, 0, 0);

			// The delay wraps the run, so the first refresh happens one second after init and
			// repeats every second after that.
			addAction(Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {
				@Override
				public void run() {
					update();
				}
			}))));
		}

		/**
		 * The video icon and the ruby count are never shown together; the model decides which one
		 * applies.
		 */
		void updateRequiredItemDisplay() {
			boolean showVideoButton = model.canUseRewardVideoForReloadDestination();
			videoIcon.setVisible(showVideoButton);
			ruby.setVisible(!showVideoButton);
		}

		/**
		 * Checked in order: an available video opens the ruby-or-video choice, then a ruby
		 * shortage opens the shortage dialog, and only otherwise the plain ruby confirmation
		 * opens.
		 */
		void onClickShortenTimeButton() {
			if (CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.isAvailable(rootStage)) {
				showSelectRubyOrVideoDialog();
				return;
			}

			int lackCount = model.getForceRubyShortCount();
			if (lackCount > 0) {
				ShortRubyDialog shortRubyDialog = new ShortRubyDialog(rootStage, farmScene, lackCount);
				shortRubyDialog.showScene(TravelLayoutUtil.getParentScene(this));
				return;
			}

			showRubyConfirmDialog();
		}

		@Override
		public void dispose() {
			for (Disposable disposable : autoDisposables) {
				disposable.dispose();
			}
		}

		/**
		 * While waiting, the time label changes only when its formatted string does, and the price
		 * only when the cost does. Once the model reports a cancelled destination instead, it is
		 * told to update and the new destination is animated in. In any other state nothing
		 * happens.
		 */
		private void update() {
			updateRequiredItemDisplay();

			if (model.isWaiting()) {
				long restTime = model.getRestTime();

				String _restText = model.getRestString(restTime);
				if (!_restText.equals(restText)) {
					restText = _restText;

					rest.setFontSize(22);
					rest.setAlignment(Align.center);
					rest.setText(restText);
				}

				int _rubyAmount = model.getCostRuby(restTime);
				if (_rubyAmount != rubyAmount) {
					rubyAmount = _rubyAmount;

					ruby.setFontSize(26);
					ruby.setAlignment(Align.center);
					ruby.setText(Integer.toString(rubyAmount));
				}
			} else if (model.isCanceled()) {
				model.updateCanceled();
				showNewDestination();
			}
		}

		/**
		 * The active card grows from the zero scale left by onCancel: a 0.1 s delay, growth to 1.3
		 * over 0.3 s, then settling to 1.0 over 0.2 s. After that the block layer and the waiting
		 * card are hidden. The active card's visibility itself comes from its per-frame update.
		 */
		private void showNewDestination() {
			rootStage.blockLayer.setVisible(true);
			activeGroup.setOrigin(Align.center);
			activeGroup.addAction(Actions.sequence(//
					Actions.delay(0.1f), //
					Actions.scaleTo(1.3f, 1.3f, 0.3f), //
					Actions.scaleTo(1.0f, 1.0f, 0.2f), //
					Actions.addAction(Actions.visible(false), rootStage.blockLayer), //
					Actions.addAction(Actions.visible(false), waitGroup) //
			));
		}

		/**
		 * The dialog lists the cached rubyAmount from the last refresh, but the confirm button
		 * recomputes the cost from the current remaining time when it is clicked.
		 */
		private void showRubyConfirmDialog() {
			String message = LocalizeHolder.INSTANCE.getText("ep_text18", "");
			ObjectMap<TextureAtlas.AtlasRegion, Integer> showNumMap = new ObjectMap<TextureAtlas.AtlasRegion, Integer>(1);
			TextureAtlas common8Atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
			showNumMap.put(common8Atlas.findRegion("common_icon_money2"), rubyAmount);

			IconNumDialog dialog = new IconNumDialog(rootStage, message, "", showNumMap) {
				@Override
				protected void init(Group window) {
					super.init(window);

					CommonButton confirmButton = new CommonButton(rootStage) {
						@Override
						public void onClick() {
							// Charges the cost at click time, starts the pop-in, and mutes the
							// close sound because the button's ruby sound plays instead.
							long restTime = model.getRestTime();
							onForceUpdate(model.getCostRuby(restTime));
							waitGroup.showNewDestination();

							closeSe = null;
							closeScene();
						}
					};
					confirmButton.se = "se/ruby1.mp3";
					window.addActor(confirmButton);
					PositionUtil.setCenter(confirmButton, 0, -130);
					confirmButton.setScale(confirmButton.getScaleX() * 1.5f);

					LabelObject label = new LabelObject(FontType.DEFAULT, 24);
					label.setAlignment(Align.center);
					String numString = LocalizeHolder.INSTANCE.getText("ep_text19", "");
					label.setText(numString);
					label.pack();

					confirmButton.imageGroup.addActor(label);
					PositionUtil.setCenter(label, 0, 0);
				}

				@Override
				protected void showTitle(String title) {
					this.title = new LabelObject(FontType.DEFAULT, 28);
					this.title.setText(title);
					this.title.pack();
					this.title.getColor().a = 0f;
					window.addActor(this.title);
					PositionUtil.setAnchor(this.title, Align.top, 0, -53);

					this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
				}
			};
			dialog.openSe = "se/ruby1.mp3";
			dialog.showScene(TravelLayoutUtil.getParentScene(this));
		}
	}
}
