/*
 * Runs the travel screen, where the character walks off through a door to a chosen destination and
 * comes back with a reward. The constructor loads the travel atlas synchronously and builds the
 * model, the info window and one tappable button per destination model. init then stacks the
 * backdrop, door, character, foreground, window, buttons and close button. Tapping a destination
 * fills the window, and executing it hides the UI and walks the character off-screen. The flow
 * then passes through a talk scene and a result scene, and controlResultScene either closes the
 * screen, shows an event, or restores the idle state via afterReceive. The killBackButton and
 * isKeepingShinchanWaiting flags are shared across these steps to block Back and the idle voice
 * while a trip is running.
 */
package com.tallerex.kasukabecity.scene.travel;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.AnimationChara;
import com.tallerex.kasukabecity.entity.staticdata.AnimationCharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.Explore;
import com.tallerex.kasukabecity.entity.staticdata.ExploreHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.logic.CountLimitedRewardVideoManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.mission.AbstractMissionTabContent;
import com.tallerex.kasukabecity.scene.mission.MissionScene;
import com.tallerex.kasukabecity.scene.mission.MissionTab;
import com.tallerex.kasukabecity.scene.mission.daily_explore.DailyExploreManager;
import com.tallerex.kasukabecity.scene.travel.layout.TravelDestination;
import com.tallerex.kasukabecity.scene.travel.layout.TravelWindow;
import com.tallerex.kasukabecity.scene.travel.logic.TravelReward;
import com.tallerex.kasukabecity.scene.travel.model.TravelDestinationModel;
import com.tallerex.kasukabecity.scene.travel.model.TravelModel;
import com.tallerex.kasukabecity.scene.travel.model.TravelWindowModel;

public class TravelScene extends SceneObject {
	public static final int CHARA_ID = 200101;
	public static final int CHARA_ANIMATION_ID = 1;

	private final Array<TravelDestination> destinations = new Array<TravelDestination>(true, 6, TravelDestination.class);

	private final TravelModel model;
	private final TravelWindow window;

	private final Group dstGroup;
	private final Group iconLayer = new Group();
	private final Group charaLayer = new Group();

	private final FarmScene farmScene;
	private TravelCharaImage charaImage;
	private AtlasImage openDoorImage;
	private AtlasImage closeDoorImage;
	private CloseButton closeButton;

	private boolean killBackButton;
	private boolean isKeepingShinchanWaiting = true;

	private final Actor touchArea = new Actor();
	private final String backupBgm;

	public TravelScene(RootStage root, final FarmScene farmScene) {
		super(root, false);
		this.farmScene = farmScene;

		// Remembers the music to restore when the screen closes: a playing "home_b" is mapped to
		// "home", and anything else is kept as is.
		backupBgm = "home_b".equals(root.bgmManager.getPlayingBgm()) ? "home" : root.bgmManager.getPlayingBgm();
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TRAVEL);
		// Blocks until the queued atlas is loaded, because TravelCharaImage and init fetch atlases
		// with assetManager.get, which fails on assets that are not yet loaded.
		root.assetManager.finishLoading();

		// Runs before the model is created, so TravelModel reads game data after this check.
		DailyExploreManager.checkReset(root.gameData);

		model = new TravelModel(root.gameData, farmScene.isTutorial(), root.environment.getTimeZone(), farmScene);
		// At this point destinations is still empty, so this call only sets the model flag; the
		// buttons pick it up when the repeating action below calls it again.
		this.updateAvailabilityOfrewardVideForReloadDestination();

		charaImage = new TravelCharaImage();

		TravelWindowModel windowModel = new TravelWindowModel(root.gameData);
		// Routes the window's execute and cancel buttons to this scene by destination index, and
		// the index also selects the matching TravelDestination in destinations.
		window = new TravelWindow(root, farmScene, this, windowModel) {
			@Override
			public void onClickExecuteButton(TravelDestinationModel model) {
				TravelScene.this.onExecute(model.index);
			}

			@Override
			public void onClickCancelButton(TravelDestinationModel model) {
				TravelScene.this.onCancel(model.index);
			}
		};

		dstGroup = new Group();
		dstGroup.setSize(RootStage.GAME_WIDTH, 140f);
		// The destination row shrinks to 90% on iPhone X layouts.
		float scale = RootStage.isIPhoneX ? 0.9f : 1.0f;
		dstGroup.setScale(dstGroup.getScaleX() * scale);
		int size = model.destinations.size;
		for (int i = 0; i < size; i++) {
			final TravelDestinationModel dstModel2 = model.destinations.get(i);
			TravelDestination dst = new TravelDestination(root, farmScene, this, dstModel2) {
				@Override
				public void onTap() {
					super.onTap();
					if (farmScene.isTutorial() && root.gameData.coreData.tutorial_progress == 33) {
						farmScene.storyManager.removeArrow();
						farmScene.storyManager.nextAction();
					}
					TravelScene.this.onTapDestination(dstModel2);
				}
			};
			autoDisposables.add(dst);
			destinations.add(dst);
			dstGroup.addActor(dst);

			// Centres the row of buttons on the group, one slot being the scaled button width plus
			// a 5-pixel gap. With size 3, i=0 gives (0 - 1.5 + 0.5) = -1 slot, i=1 gives 0, and
			// i=2 gives +1; with size 6 the offsets run from -2.5 to +2.5 slots.
			PositionUtil.setAnchor(dst, Align.center, (i - size / 2f + 0.5f) * (dst.getWidth() * dst.getScaleX() + 5), 0f);

			// At tutorial step 31 each destination gets a non-touchable, rotated group that serves
			// as the anchor for a story arrow placed 160 pixels above it.
			if (farmScene.isTutorial() && root.gameData.coreData.tutorial_progress == 31) {
				Group parallelogram = new Group();
				float scaler = 0.9f;
				parallelogram.setTouchable(Touchable.disabled);
				parallelogram.setSize(dst.getWidth() - 10, dst.getHeight() - 10);
				dst.addActor(parallelogram);
				PositionUtil.setCenter(parallelogram, 0, 0);
				parallelogram.setScale(scaler);
				farmScene.storyManager.addArrow(parallelogram);
				PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 160f);
				parallelogram.setRotation(90);
			}
		}
		// The story advances once after all buttons are built, not once per button.
		if (farmScene.isTutorial() && root.gameData.coreData.tutorial_progress == 31) {
			farmScene.storyManager.nextAction();
		}

		// Re-checks every 2 seconds, for as long as the scene acts, whether the reload reward
		// video can still be watched.
		addAction(Actions.forever(Actions.delay(2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                updateAvailabilityOfrewardVideForReloadDestination();
            }
        }))));
	}

	/**
	 * 再抽選の広告視聴不可の更新
	 */
	void updateAvailabilityOfrewardVideForReloadDestination() {
		// Asks the count-limited video manager whether a reload video is available and stores the
		// answer in the model, then has each destination refresh its reload icon from it.
		this.model.setAvailabilityOfRewardVideoForReloadDestination(CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.isAvailable(rootStage));
		if (this.destinations != null) {
			for (final TravelDestination d : this.destinations) {
				if (d == null) {
					continue;
				}
				d.updateReloadRequiredItemIcon();
			}
		}
	}

	@Override
	protected void init(final Group group) {

		// Forces the XP status on during the tutorial; onCloseAnimation clears it again.
		if(farmScene.isTutorial()) {
			farmScene.mainStatus.forceShowXpStatus = true;
		}

		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);

		AtlasImage backImage = new AtlasImage(atlas.findRegion("explore_illust_back0", -1));
		float scaleHorizontal = RootStage.GAME_WIDTH / backImage.getWidth();
		float scaleVertical = RootStage.GAME_HEIGHT / backImage.getHeight();
		// Takes the larger of the two ratios so the backdrop covers the whole screen and crops the
		// overflow. For a 100x50 image on a 200x200 screen, the ratios are 2 and 4, and 4 is used.
		float scale = scaleHorizontal > scaleVertical ? scaleHorizontal : scaleVertical;
		backImage.setScale(scale);
		group.addActor(backImage);
		PositionUtil.setCenter(backImage, 0, 0);

		// Open and closed doors are stacked in one group, with the closed one added last so it
		// draws on top. onExecute and afterReceive switch between them by visibility.
		Group doorGroup = new Group();
		openDoorImage = new AtlasImage(atlas.findRegion("explore_illust_back_0", 0));
		closeDoorImage = new AtlasImage(atlas.findRegion("explore_illust_back_0", 1));
		doorGroup.setSize(openDoorImage.getWidth(), openDoorImage.getHeight());
		doorGroup.setScale(scale);
		doorGroup.addActor(openDoorImage);
		doorGroup.addActor(closeDoorImage);
		group.addActor(doorGroup);
		// The offset is multiplied by the backdrop scale so the door stays aligned with the scaled
		// illustration.
		PositionUtil.setAnchor(doorGroup, Align.center, 353f * scale, 95f * scale);

		// The add order sets the draw order: the character layer sits above the door and below the
		// foreground image, so the foreground can cover the walking character.
		charaLayer.setSize(RootStage.GAME_WIDTH, 200f);
		group.addActor(charaLayer);
		PositionUtil.setCenter(charaLayer, 0f, -40f);

		AtlasImage foreImage = new AtlasImage(atlas.findRegion("explore_illust_back0", 2));
		foreImage.setScale(scale);
		group.addActor(foreImage);
		PositionUtil.setCenter(foreImage, 0, 0);

		AtlasImage underImage = new AtlasImage(atlas.findRegion("explore_under"));
		underImage.setScale(RootStage.GAME_WIDTH / underImage.getWidth());
		group.addActor(underImage);
		PositionUtil.setAnchor(underImage, Align.bottom, 0, 0);

		charaImage.setFlip(true);
		charaImage.setScale(0.75f);
		charaLayer.addActor(charaImage);
		PositionUtil.setAnchor(charaImage, Align.bottomLeft, 80, -10);

		// An empty, full-screen actor on which onExecute attaches its skip-on-click listener.
		touchArea.setSize(getWidth(), getHeight());
		group.addActor(touchArea);

		group.addActor(window);
		PositionUtil.setAnchor(window, Align.center, 150f, RootStage.WIDE_SCALE * 50f);

		group.addActor(dstGroup);
		PositionUtil.setAnchor(dstGroup, Align.bottom, 0, 0);

		iconLayer.setSize(getWidth(), getHeight());
		// With childrenOnly, the full-screen icon layer lets touches through except where a child,
		// such as the close button, is hit.
		iconLayer.setTouchable(Touchable.childrenOnly);
		group.addActor(iconLayer);

		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				if (TravelScene.this.farmScene.isTutorial() && rootStage.gameData.coreData.tutorial_progress == 39) {
					TravelScene.this.farmScene.storyManager.removeArrow();
					TravelScene.this.farmScene.storyManager.nextAction();
				}
				TravelScene.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 3f / 4f);
		iconLayer.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);

		if (farmScene.isTutorial()) {
			closeButton.setVisible(false);
		}

		// Creates an invisible hit box over part of the character, measured from the character's
		// local origin converted into the scene group's coordinates. Its voice line plays only
		// while the character is idle.
		Group tapGroup = new Group();
		tapGroup.setSize(charaImage.getWidth() / 2f, charaImage.getHeight() / 3f);
		group.addActor(tapGroup);
		Vector2 position = new Vector2();
		charaImage.localToAscendantCoordinates(tapGroup, position);
		tapGroup.setPosition(position.x + 80f, position.y + 20f);
		tapGroup.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				super.tap(event, x, y, count, button);
				if (isKeepingShinchanWaiting()) {
					rootStage.voiceManager.play("voice/shinchan_1096.mp3");
				}
			}
		});
	}

	/**
	 * The return value is always false and onBack ignores it.
	 */
	private boolean closeTravel() {
		closeScene();
		return false;
	}

	@Override
	protected void dispose() {
		// Releases the atlas loaded in the constructor, stops any voice, and drops the destination
		// models and any pending row actions.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TRAVEL);

		rootStage.voiceManager.stop();
		model.destinations.clear();
		dstGroup.clearActions();
	}

	@Override
	protected void onBack() {
		// Back is ignored in the tutorial and while a trip is in progress; afterReceive clears
		// killBackButton.
		if (farmScene.isTutorial()) {
			return;
		}

		if (killBackButton) {
			return;
		}

		closeTravel();
	}

	/**
	 * Starts a trip. It hides the UI, opens the door after 2.5 s, and slides the character right
	 * over 6 s. The slide distance is the screen width plus the character's scaled width plus 1,
	 * so the character ends fully off-screen.
	 */
	public void onExecute(final int index) {
		killBackButton = true;
		isKeepingShinchanWaiting = false;

		farmScene.mainStatus.setVisible(false);
		iconLayer.setVisible(false);
		dstGroup.setVisible(false);
		window.setVisible(false);
		rootStage.voiceManager.play("voice/shinchan_1097.mp3");

		final Action openDoorAction = Actions.delay(2.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				closeDoorImage.setVisible(false);
				openDoorImage.setVisible(true);
			}
		}));
		addAction(openDoorAction);

		charaImage.clearActions();
		charaImage.setFlip(true);
		final float charaWidth = charaImage.getWidth() * charaImage.getScaleX();
		charaImage.addAction(Actions.moveBy(RootStage.GAME_WIDTH + charaWidth + 1f, 0f, 6f, Interpolation.fade));

		// Polls every frame. Once the character's x reaches the screen width, it clears the
		// character's actions (this poll included) and opens the talk scene exactly once.
		final RepeatAction showNextSceneAction = Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				if (charaImage.getX() >= RootStage.GAME_WIDTH) {
					Logger.debug("Go next scene");
					charaImage.clearActions();
					showTalkScene(index);
				}
			}
		}));
		charaImage.addAction(showNextSceneAction);

		// Tapping during the walk skips it. The tap cancels the door and the poll, and the talk
		// scene opens at once unless the character is already past the edge, in which case the
		// poll has already opened it.
		touchArea.clearListeners();
		touchArea.setSize(getWidth(), getHeight());
		ClickListener l = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only the first pointer counts, so a second finger cannot trigger the skip.
				if (event.getPointer() > 0) {
					return;
				}

				removeAction(openDoorAction);
				charaImage.removeAction(showNextSceneAction);
				charaImage.setVisible(false);
				if (charaImage.getX() >= RootStage.GAME_WIDTH) {
					return;
				}

				showTalkScene(index);
			}
		};
		touchArea.addListener(l);
	}

	boolean isKeepingShinchanWaiting() {
		return isKeepingShinchanWaiting;
	}

	public void onCancel(int index) {
		TravelDestination dst = destinations.get(index);
		TravelWindowModel windowModel = model.window;
		// Opens the cancel confirmation dialog for the chosen destination on top of this scene.
		new TravelCancelDialog(rootStage, window, dst, windowModel).showScene(this);
	}

	private void showTalkScene(final int index) {
		charaImage.setVisible(false);
		// The tutorial always gets its scripted reward; otherwise the model draws one.
		final TravelReward reward = farmScene.isTutorial() ? model.createTutorialReward() : model.determineReward();
		new TravelTalkScene(rootStage, model.destinations.get(index), reward) {

			// Guards onFinish so that a second call cannot open a second result scene.
			private boolean hasShownResult = false;

			@Override
			public void onFinish() {
				if(hasShownResult) {
					return;
				}
				hasShownResult = true;

				// Whether a daily-explore stamp applies is decided when the talk ends, from the
				// explore entry of the chosen destination.
				TravelScene.this.showResultScene(index, reward, this,
				        DailyExploreManager.canStamp(TravelScene.this.farmScene, rootStage.gameData, ExploreHolder.INSTANCE.findById(TravelScene.this.model.destinations.get(index).getExploreId())));
			}

		}.showScene(this);
	}

	private void showResultScene(final int index, TravelReward reward, final TravelTalkScene talkScene, final boolean isStamp) {
		new TravelResultScene(rootStage, farmScene, index, reward) {
			@Override
			public void onCloseAnimation() {
				super.onCloseAnimation();

				// The talk scene stays open under the result until the result's close animation,
				// and it is closed here.
				talkScene.closeScene();
				boolean isTutorialStep = TravelScene.this.farmScene.isTutorial() && rootStage.gameData.coreData.tutorial_progress == 37;

				// isCloseScene() is called for its return value, and it also shows the main status
				// as a side effect.
				TravelScene.this.controlResultScene(this, isTutorialStep, TravelScene.this.isCloseScene(), isStamp, eventScene != null, resultModel.explore);
			}

			@Override
			public void closeScene() {
				super.closeScene();
				// Any close of the result scene shows the main status bar again.
				TravelScene.this.farmScene.mainStatus.setVisible(true);
			}
		}.showScene(this);
	}

	/**
	 * リザルト演出をコントロールする
	 */
	private void controlResultScene(final TravelResultScene scene, boolean isTutorialStep, final boolean isClose, final boolean isStamp, final boolean event, final Explore explore) {
		// Picks what follows the result. With no stamp, an event goes first, then an immediate
		// close without animation. Otherwise the idle state is restored, and then either the
		// tutorial arrow is placed (which skips stamping) or, if stamping, the mission scene is
		// shown. Example: isStamp false, event false, isClose false leads only to afterReceive.
		if(!isStamp && event) {
			showEventScene(scene);
		} else if(!isStamp && isClose) {
			scene.useAnimation = false;
			closeScene();
		} else {
			afterReceive();
			if (isTutorialStep) {
				closeButton.setVisible(true);

				// In this tutorial step every destination is disabled, so the close button is the
				// only target.
				for (TravelDestination d : destinations) {
					d.setTouchable(Touchable.disabled);
				}

				Group parallelogram = new Group();
				parallelogram.setTouchable(Touchable.disabled);
				parallelogram.setSize(closeButton.getWidth(), closeButton.getHeight());
				closeButton.addActor(parallelogram);
				PositionUtil.setCenter(parallelogram, 0, 0);
				parallelogram.setScale(1.2f);
				farmScene.storyManager.addArrow(parallelogram);
				PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 140f);
				// The arrow anchor points differently on iPhone X (90°) than elsewhere (180°).
				parallelogram.setRotation(RootStage.isIPhoneX ? 90 : 180);
			} else
			if (isStamp) {
				int stampDayCount = DailyExploreManager.stampDailyExplore(rootStage.gameData);
				// When an event follows, the day count given to the mission animation comes from
				// nextDailyExplore, not from the stamp result.
				int dayCount = event ? DailyExploreManager.nextDailyExplore(rootStage.gameData) : stampDayCount;
				new MissionScene(rootStage, farmScene, MissionTab.MissionTabType.DAILY_EXPLORE, true, new AbstractMissionTabContent.AnimationListener(dayCount, explore.id, !event)) {
					@Override
					public void onCloseAnimation() {
						super.onCloseAnimation();
						// After the stamp animation, the same order as above applies: the event
						// comes first, and otherwise the screen closes only when isClose is set.
						if(event) {
							TravelScene.this.showEventScene(scene);
						} else {
							if(isClose) {
								scene.useAnimation = false;
								TravelScene.this.closeScene();
							}
						}
					}
				}.showScene(this);
			}
		}
	}

	private void showEventScene(final TravelResultScene resultScene) {
		// Turns off the result's close animation and drops touch listeners so the walk-skip tap
		// cannot fire.
		resultScene.useAnimation = false;

		touchArea.clearListeners();

		// Queues the event, swaps the view back to the farm with the block layer on, and closes
		// this scene 2.5 s later.
		addAction(Actions.sequence(Actions.run(new Runnable() {
			@Override
			public void run() {
				resultScene.eventScene.showQueue();
			}
		}), Actions.run(new Runnable() {
			@Override
			public void run() {
				setVisible(false);
				farmScene.setVisible(true);
				farmScene.mainStatus.setVisible(true);
				rootStage.blockLayer.setVisible(true);
			}

		}), Actions.delay(2.5f), Actions.run(new Runnable() {
			@Override
			public void run() {
				closeScene();
			}
		})));
	}

	private void onTapDestination(TravelDestinationModel dstModel) {
		// Tapping the already-selected destination does nothing; otherwise the window model moves
		// to the new index, and every other button is deactivated before the window redraws.
		if (dstModel.index == model.window.getIndex()) {
			Logger.debug("Already selected");
			return;
		}
		model.window.update(dstModel.index);

		for (int i = 0; i < destinations.size; i++) {
			if (i == dstModel.index) {
				continue;
			}
			destinations.get(i).deactivate();
		}

		window.update(model.window, dstModel);

	}

	/**
	 * Returns true when the player can level up or when the award found by findByType(3, 0) exists
	 * and is cleared. The main status is shown before either check, whatever the result.
	 */
	private boolean isCloseScene() {
		farmScene.mainStatus.setVisible(true);

		// レベルが上げられるなら即開放
		if (UserDataManager.canLvUp(rootStage.gameData)) {
			return true;
		}

		Award preAward = AwardHolder.INSTANCE.findByType(3, 0);
		if (preAward != null && CollectionManager.isAwardClear(rootStage.gameData, preAward.id)) {
			return true;
		}

		return false;
	}

	/**
	 * Restores the idle state after a trip, showing the UI again, closing the door and refreshing
	 * the buttons.
	 */
	private void afterReceive() {
		iconLayer.setVisible(true);
		dstGroup.setVisible(true);
		window.setVisible(true);
		window.showInit();

		openDoorImage.setVisible(false);
		closeDoorImage.setVisible(true);
		for (TravelDestination d : destinations) {
			d.deactivate();
			d.refresh();
		}
		// -1 matches no destination index, so the next tap on any destination is treated as a new
		// selection.
		model.window.update(-1);

		killBackButton = false;

		touchArea.clearListeners();

		charaImage.setVisible(true);
		// Puts the character just off the left edge, then walks it to x=100 over 3 s and only then
		// re-enables the idle voice.
		charaImage.setX((0f - charaImage.getWidth() * charaImage.getScaleX()));
		charaImage.clearActions();
		charaImage.addAction(Actions.sequence(Actions.moveTo(100, 0F, 3f, Interpolation.fade), Actions.run(new Runnable() {
			@Override
			public void run() {
				isKeepingShinchanWaiting = true;
			}
		})));

	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();

		// Music and greeting start only after the show animation completes.
		rootStage.bgmManager.play("odekake");
		rootStage.voiceManager.play("voice/shinchan_1065.mp3");
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		// Restores the music saved in the constructor and ends the tutorial XP override.
		rootStage.bgmManager.play(backupBgm);
		if (farmScene.isTutorial()) {
			farmScene.mainStatus.forceShowXpStatus = false;
		}
	}

	/**
	 * Draws the walking character from five atlas frames plus horizontally flipped copies. act
	 * picks a looping frame index by elapsed time, and draw renders that frame with the actor's
	 * color, position and scale.
	 */
	private class TravelCharaImage extends Actor {
		private final Array<TextureAtlas.AtlasSprite> sprites = new Array<TextureAtlas.AtlasSprite>(5);
		/**
		 * Holds flipped copies of the same regions, used when the animation type is greater than
		 * 1.
		 */
		Array<TextureAtlas.AtlasSprite> flipSprites = new Array<TextureAtlas.AtlasSprite>(5);

		private Array<TextureAtlas.AtlasSprite> currentSprite;
		public TextureAtlas.AtlasSprite layer1;
		private Animation<TextureRegion> anime;
		private float time;
		private boolean isFlip;
		AnimationChara animationChara;

		private TravelCharaImage() {
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL32, TextureAtlas.class);
			sprites.add(new TextureAtlas.AtlasSprite(atlas.findRegion("travel_200101-1-1")));
			sprites.add(new TextureAtlas.AtlasSprite(atlas.findRegion("travel_200101-1-2")));
			sprites.add(new TextureAtlas.AtlasSprite(atlas.findRegion("travel_200101-1-3")));
			sprites.add(new TextureAtlas.AtlasSprite(atlas.findRegion("travel_200101-1-4")));
			sprites.add(new TextureAtlas.AtlasSprite(atlas.findRegion("travel_200101-1-5")));
			for (TextureAtlas.AtlasSprite s : sprites) {
				TextureAtlas.AtlasSprite f = new TextureAtlas.AtlasSprite(s.getAtlasRegion());
				f.flip(true, false);
				flipSprites.add(f);
			}
			currentSprite = sprites;
			initComponent();
		}

		private void initComponent() {
			TextureAtlas.AtlasSprite sprite = sprites.first();
			setSize(sprite.getWidth(), sprite.getHeight());
			animationChara = AnimationCharaHolder.INSTANCE.findAnimation(CHARA_ID, CHARA_ANIMATION_ID);
			// The animation speed is in milliseconds per frame. A speed of 100 gives 0.1 s per
			// frame, or a 0.5 s loop over the five frames.
			anime = new Animation<TextureRegion>(animationChara.speed / 1000f, sprites);
			anime.setPlayMode(Animation.PlayMode.LOOP);
		}

		/**
		 * This is a no-op when nothing changes or no animation data was found. Type values above 1
		 * swap between the two arrays, while others flip the original sprites in place.
		 */
		public void setFlip(boolean flip) {
			if (animationChara == null) {
				return;
			}
			if (isFlip == flip) {
				return;
			}
			isFlip = flip;
			if(animationChara.animation_type > 1) {
				currentSprite = currentSprite == sprites ? flipSprites : sprites;
			} else {
				for(Sprite s : sprites) {
					s.flip(true, false);
				}
			}
		}

		@Override
		public void act(float delta) {
			super.act(delta);

			if (anime != null) {
				time += delta;

				// The animation is used only for its frame index, which LOOP mode wraps. At 0.1 s
				// per frame, time 0.75 s gives index 2, and that index picks from whichever array
				// is current.
				int index = anime.getKeyFrameIndex(time);
				layer1 = currentSprite.get(index);
			} else {
				return;
			}
		}

		public boolean isFlip() {
			return isFlip;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			if (layer1 != null) {
				// The sprite takes the actor's color, so color and alpha actions on the actor
				// apply to it.
				layer1.setColor(this.getColor());
				float originX = getOriginX();
				float originY = getOriginY();
				// The sprite's origin is reduced to 6/7 and its scale raised to 7/6, and the
				// position moves by origin/7. With origin (0,0) and actor scale 0.75, the sprite
				// is drawn at the actor's position at scale 0.875.
				layer1.setPosition(getX() + originX * 1f / 7f, getY() + originY * 1f / 7f);
				layer1.setOrigin(originX / 7f * 6f, originY / 7f * 6f);
				layer1.setScale(getScaleX() / 6f * 7f, getScaleY() / 6f * 7f);
				layer1.draw(batch, parentAlpha);
			}
		}
	}
}
