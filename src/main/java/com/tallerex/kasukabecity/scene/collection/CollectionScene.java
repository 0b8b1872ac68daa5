/*
 * Runs the collection screen over the farm scene. It hides the farm status bar and loads the
 * collection atlas, then lays out a background, a reward button, a help button, a row of tabs, a
 * header with a star count and the active tab's content. Tab contents are built lazily from one
 * CollectionModel made in the constructor, cached per tab and registered for auto-disposal. After
 * layout, either the collection story tutorial runs or entry animations queue a reward page when
 * award stars exceed the displayed count. While those play, a full-screen block layer and a
 * back-button flag stop input.
 */
package com.tallerex.kasukabecity.scene.collection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.PlayGameServiceButton;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.collection.component.AbstractDecoItemModel;
import com.tallerex.kasukabecity.scene.collection.component.award.AwardComponent;
import com.tallerex.kasukabecity.scene.collection.component.deco.DecoComponent;
import com.tallerex.kasukabecity.scene.collection.component.deco.DecoWindow;
import com.tallerex.kasukabecity.scene.collection.component.defencechara.DefenceCharaComponent;
import com.tallerex.kasukabecity.scene.collection.component.expeditionchara.ExpeditionCharaComponent;
import com.tallerex.kasukabecity.scene.collection.component.limited.LimitedDecoComponent;
import com.tallerex.kasukabecity.scene.collection.component.reward.RewardScene;
import com.tallerex.kasukabecity.scene.collection.layout.CollectionBackground;
import com.tallerex.kasukabecity.scene.collection.layout.CollectionTab;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.StoryTalkLayer;

import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionScene extends SceneObject {

	// widget
	// base
	private final Group headerGroup = new Group();
	/**
	 * Per-tab cache of built content components, so returning to a tab reuses its component
	 * instead of building a new one.
	 */
	private final ObjectMap<CollectionTab.Type, AbstractComponent> mainComponents = new ObjectMap<CollectionTab.Type, AbstractComponent>(4);
	/**
	 * Full-screen layer with an empty input listener, added last to the main layer. While visible
	 * it swallows touches, so nothing beneath can be tapped during animations or reward scene
	 * transitions.
	 */
	private final Group blockLayer = new Group();
	/**
	 * True while the entry sequence runs; onBack ignores back presses until the sequence's last
	 * step resets it.
	 */
	private boolean killBackButton = false;
	private PlayGameServiceButton googlePlayService = null;
	// header
	private LabelObject headerCount;
	// main
	public static final float EDGE_HEIGHT = 80f;
	/**
	 * Content component currently attached to base; switchComponent detaches it before attaching
	 * the next one.
	 */
	private AbstractComponent main;
	// tab

	public final Map<CollectionTab.Type, CollectionTab> tabs = new LinkedHashMap<CollectionTab.Type, CollectionTab>();
	private QuestionButton questionButton;
	private CommonButton rewardButton;

	private final Group base = new Group();
	private final CollectionModel model;
	/**
	 * Entry actions, created in init and played as one sequence by initAnimations, either at once
	 * or after the tutorial completes.
	 */
	private Array<Action> actions;
	private CollectionTab.Type currentType;
	public final FarmScene farmScene;
	private CloseButton closeButton;

	/**
	 * コンス
	 * @param rootStage
	 */
	public CollectionScene(RootStage rootStage, CollectionTab.Type type, FarmScene farmScene) {
		super(rootStage, false);
		// currentType must be set before init, which selects this tab and builds its content
		// first.
		this.currentType = type;
		this.farmScene = farmScene;
		// init model
		model = new CollectionModel(rootStage.gameData);

	}

	/**
	 * Always opens on the defence character tab and turns the show animation off.
	 */
	public CollectionScene(RootStage rootStage, Array<Chara> charas, FarmScene farmScene) {
		this(rootStage, CollectionTab.Type.DEFENCE_CHARA, farmScene);
		useAnimation = false;
	}

	/**
	 * Init
	 */
	@Override
	protected void init(Group mainLayer) {
		// The farm status bar stays hidden while this scene is up and is shown again in
		// onCloseAnimation.
		farmScene.mainStatus.setVisible(false);
		// The atlas queued here is forced to finish loading below, before the background, buttons
		// and tabs are built; dispose unloads it.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.COLLECTION);

		// header
		headerCount = new LabelObject(LabelObject.FontType.BOLD, 30, Color.WHITE, ColorConstants.TEXT_BASIC);
		farmScene.iconLayer.showMenuBadge(false);
		// clear loading
		rootStage.assetManager.finishLoading();

		base.setSize(mainLayer.getWidth(), mainLayer.getHeight());
		mainLayer.addActor(base);
		PositionUtil.setCenter(base, 0, 0);

		// 背景
		CollectionBackground background = new CollectionBackground(rootStage);
		base.addActor(background);
		PositionUtil.setCenter(background, 0, 0);

		topLeftButton(base);

		// 疑問ボタン
		questionButton = new QuestionButton(this, QuestionButton.PageType.COLLECTION);
		base.addActor(questionButton);
		PositionUtil.setAnchor(questionButton, Align.topLeft, 220, -25);

		// tab
		final HorizontalGroup tabGroup = new HorizontalGroup();

		// Tabs are added by their order index rather than enum declaration order. findByOrders
		// must therefore return a type for every index from zero to the type count minus one.
		for (int i = 0; i < CollectionTab.Type.values().length; i++) {
			CollectionTab.Type type = CollectionTab.Type.findByOrders(i);
			CollectionTab tab = new CollectionTab(rootStage, type, this);
			tabGroup.addActor(tab);
			tabs.put(type, tab);
		}
		// 現在のタブを選択状態にする
		tabs.get(currentType).select();

		// Negative spacing makes neighbouring tabs overlap. The group is then sized to its
		// preferred size so the bottom anchor can place it.
		tabGroup.space(-145);
		tabGroup.setSize(tabGroup.getPrefWidth(), tabGroup.getPrefHeight());
		base.addActor(tabGroup);
		PositionUtil.setAnchor(tabGroup, Align.bottom, 0, -10);

		// main
		switchComponent(currentType);

		setHeaderGroup(currentType);

		// The play-service button is built only when the environment reports OS code 1. Otherwise
		// googlePlayService stays null and updateGooglePlayService does nothing.
		if (rootStage.environment.getOS() == 1) {
			// googlePlayServiceBtn
			googlePlayService = new PlayGameServiceButton(rootStage);
			autoDisposables.add(googlePlayService);
			updateGooglePlayService();

			mainLayer.addActor(googlePlayService);
			PositionUtil.setAnchor(googlePlayService, Align.topRight, -100, -5);
		}

		// Re-adding the close button puts it above the header group, which was moved to the top
		// again just before.
		closeButton(base);
		blockLayer.setVisible(false);
		blockLayer.addListener(new InputListener());
		blockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		mainLayer.addActor(blockLayer);
		PositionUtil.setCenter(blockLayer, 0, 0);

		// Ordered array with capacity 64, typed so that toArray returns an Action array that
		// Actions.sequence accepts.
		actions = Array.<Action> of(true, //
				64, Action.class);

		QuestManager.progressQuestType26(rootStage.gameData);

		// The tutorial is skipped while the farm scene runs its own tutorial or once collection
		// story progress reaches 100. In either case the entry animations start right away.
		if (farmScene.isTutorial() == false && shouldStartTutorial()) {
			startTutorial();
		} else {
			initAnimations(actions);
		}

		rootStage.voiceManager.play("voice/shinchan_1057.mp3");
	}

	private boolean shouldStartTutorial() {

		// Any progress below 100 means the collection story still has to run.
		return UserDataManager.getStoryProgress(rootStage.gameData, StoryId.COLLECTION) < 100;

	}

	private void startTutorial() {
		// If another story is active, nothing starts here. initAnimations is also not called on
		// this path, so no reward page is queued this time.
		if (farmScene.storyManager.isActive()) {
			return;
		}
		StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
		rootStage.helpLayer.addActor(storyTalkLayer);
		farmScene.storyManager.start(storyTalkLayer, StoryId.COLLECTION, new StoryManager.ScriptListener() {

			@Override
			public void init() {
				Logger.debug("story init");
			}

			@Override
			public void onProgram(StoryScript script) {
				// Progress is saved as soon as a program step is reached, so the next
				// shouldStartTutorial check returns false even if the story is left unfinished.
				UserDataManager.setStoryProgress(rootStage.gameData, StoryId.COLLECTION, 100);
				farmScene.storyManager.nextAction();
			}

			@Override
			public void onComplete() {
				Logger.debug("story onComplete");
				UserDataManager.setStoryProgress(rootStage.gameData, StoryId.COLLECTION, 100);
				// Entry animations start only after the story ends, so the reward page never opens
				// during the dialogue.
				initAnimations(actions);
			}
		});
	}

	/**
	 * Only the award tab is checked. For example, with 5 stars earned and 3 displayed, one reward
	 * action is queued, followed by an unblock action. With 3 and 3 nothing is queued and the
	 * block layer stays hidden.
	 */
	private void initAnimations(Array<Action> actions) {
		CollectionTab.Type type = CollectionTab.Type.AWARD;

		int starCount = type.getStarCount(rootStage.gameData);
		int displayCount = type.getStarDisplayCount(rootStage.gameData);

		if (displayCount < starCount) {
			actions.add(getRewardPageAction(type));

		}
		if (actions.size > 0) {

			blockLayer.setVisible(true);
			killBackButton = true;
			actions.add(Actions.run(new Runnable() {

				@Override
				public void run() {
					blockLayer.setVisible(false);
					killBackButton = false;
				}
			}));
			addAction(Actions.sequence(actions.toArray()));
		}
	}

	private void closeButton(Group group) {
		// The old button is removed first, so repeated calls leave exactly one close button, on
		// top of the group.
		if (closeButton != null) {
			closeButton.remove();
		}
		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				// The farm scene is made visible again before this scene closes, just as onBack
				// does.
				CollectionScene.this.farmScene.setVisible(true);
				CollectionScene.this.closeScene();
			}
		};
		// Multiplies the current scale by three quarters and the wide-screen factor; a scale of
		// 1.0 with a factor of 1.0 gives 0.75.
		closeButton.setScale(closeButton.getScaleX() * 3f / 4f * RootStage.WIDE_SCALE);
		group.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
	}

	private void topLeftButton(Group mainGroup) {
		rewardButton = new CommonButton(rootStage, 2) {

			@Override
			public void init() {
				super.init();

				LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 28, Color.WHITE, ColorConstants.TEXT_BASIC);
				label.setAlignment(Align.center);
				label.setText(LocalizeHolder.INSTANCE.getText("in_award", ""));
				imageGroup.addActor(label);
				PositionUtil.setCenter(label, 0, 0);

			}

			@Override
			public void onClick() {
				// The block layer stays up from the tap until the reward scene's close animation.
				// Repeated taps during the 0.3 second delay therefore cannot open a second reward
				// scene.
				CollectionScene.this.blockLayer.setVisible(true);
				addAction(Actions.delay(0.3f, Actions.run(new Runnable() {

					@Override
					public void run() {
						RewardScene rewardScene = new RewardScene(CollectionScene.this, model, false) {
							@Override
							public void onCloseAnimation() {
								CollectionScene.this.blockLayer.setVisible(false);
							};

							@Override
							protected void onGotoMailBox() {
								super.onGotoMailBox();
								CollectionScene.this.onGotoMailBox();
							};
						};
						// Opened from this button, the reward scene is built with false and shows
						// without animation, while the entry sequence builds it with true.
						rewardScene.useAnimation=false;
						rewardScene.showScene(CollectionScene.this);
					}
				})));
			}
		};
		rewardButton.setScale(0.6f);
		mainGroup.addActor(rewardButton);
		PositionUtil.setAnchor(rewardButton, Align.topLeft, 10, -10);
	}

	// tab
	public void switchComponent(CollectionTab.Type type) {
		// Removing only detaches the component; it stays cached in mainComponents.
		if (main != null) {
			main.remove();
		}

		setHeaderGroup(type);

		// On the first call from init, type equals currentType, so the same tab is unselected and
		// then selected again.
		tabs.get(currentType).unselect();
		currentType = type;
		tabs.get(currentType).select();
		updateGooglePlayService();

		// 疑問ボタンはアワードタブだけ表示
		questionButton.setVisible(currentType == CollectionTab.Type.AWARD);

		main = createMainComponent(currentType);

		base.addActor(main);
		PositionUtil.setCenter(main, 0, 0);

		// The close button is rebuilt after the new content is added so that it stays above it.
		closeButton(base);
	}

	private AbstractComponent createMainComponent(CollectionTab.Type type) {
		// A cached component is returned as is; otherwise the switch builds and caches one, and
		// the final get returns it.
		if (mainComponents.containsKey(type)) {
			return mainComponents.get(type);
		}

		switch (type) {
			case DEFENCE_CHARA:
				cacheComponent(type, new DefenceCharaComponent(rootStage, model.defenceCharaModels));
				break;
			case EXPEDITION_CHARA:
				cacheComponent(type, new ExpeditionCharaComponent(rootStage, model.expeditionCharaModels));
				break;
			case DECO:
				// デコレーションタブ
				cacheComponent(type, new DecoComponent(rootStage, model.decoModels, new CollectionCallback() {
					@Override
					public void onDecoItemTapped(int index) {
						// Only the regular deco tab plays a tap sound; limited deco taps open the
						// window without one.
						rootStage.seManager.play("se/ok.mp3");
						showDecoWindow(model.decoModels, index);
					}
				}));
				break;
			case AWARD:
				cacheComponent(type, new AwardComponent(rootStage, model.awardModels));
				break;
			case LIMITED_DECO:
				cacheComponent(type, new LimitedDecoComponent(rootStage, model.limitedDecoModels, new CollectionCallback() {
					@Override
					public void onDecoItemTapped(int index) {
						showDecoWindow(model.limitedDecoModels, index);
					}
				}));
				break;
		}

		return mainComponents.get(type);
	}

	private void cacheComponent(CollectionTab.Type type, AbstractComponent component) {
		mainComponents.put(type, component);
		// Added to autoDisposables once, at creation, because the cache prevents a second build
		// for the same type.
		autoDisposables.add(component);
	}

	@Override
	public void dispose() {
		// Stops the voice started in init and unloads the atlas loaded there.
		rootStage.voiceManager.stop();
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.COLLECTION);
		tabs.clear();
	}

	@Override
	protected void onBack() {

		// Back is ignored while the entry sequence or any farm story runs. Otherwise the farm is
		// shown again before the default back handling.
		if (killBackButton || farmScene.storyManager.isActive()) {
			return;
		}

		farmScene.setVisible(true);

		super.onBack();
	}

	// header
	private void setHeaderGroup(CollectionTab.Type type) {
		// Clears the previous title image and count. The group is then added to base again, which
		// moves it to the top of base's children.
		if (headerGroup != null) {
			headerGroup.clear();
		}

		TextureAtlas.AtlasRegion region = type.getTitleImage(rootStage);
		Actor image = new Image(region);
		// The image keeps its packed size and is scaled by 0.6. The group's width is the scaled
		// title width plus the count label width and a 20 pixel gap. For example, a 300 by 100
		// title with a 60 wide label gives a 260 by 60 group.
		image.setSize(region.packedWidth, region.packedHeight);
		image.setScale(0.6f);
		headerGroup.setSize(region.packedWidth * 0.6f, region.packedHeight * 0.6f);
		headerGroup.addActor(image);
		PositionUtil.setAnchor(image, Align.left, 0, 0);
		image.setOrigin(Align.left);

		int starCount = type.getStarCount(rootStage.gameData);
		int maxStarCount = type.getMaxStar(model);

		// For example, 4 of 10 stars shows 4/10, while the limited tab shows only 4.
		String countText = String.format("%d/%d", starCount, maxStarCount);
		if (type == CollectionTab.Type.LIMITED_DECO) {
			// 期間限定デコのみ、分子分母ではなく分子だけ表示
			countText = String.format("%d", starCount);
		}

		headerCount.setAlignment(Align.left);
		headerCount.setText(countText);
		headerCount.pack();
		headerGroup.sizeBy(headerCount.getWidth() + 20, 0);
		headerGroup.addActor(headerCount);
		PositionUtil.setAnchor(headerCount, Align.right, 0, 0);

		base.addActor(headerGroup);
		PositionUtil.setAnchor(headerGroup, Align.top, 0, -5);
	}

	// deco
	private void showDecoWindow(Array<? extends AbstractDecoItemModel> models, int index) {
		DecoWindow deco = new DecoWindow(rootStage, models, index);
		deco.showScene(this);
	}

	// reward
	private Action getRewardPageAction(final CollectionTab.Type type) {
		// One second after the sequence reaches this step, the reward scene opens with true. Once
		// it has finished showing, the content switches to the given tab, which is the award tab
		// when called from initAnimations.
		return Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {
			@Override
			public void run() {
				// reward
				CollectionModel model1 = model;
				RewardScene rewardScene = new RewardScene(CollectionScene.this, model1, true) {
					@Override
					public void onShowAnimationComplete() {
						super.onShowAnimationComplete();
						CollectionScene.this.switchComponent(type);
					}

					@Override
					protected void onGotoMailBox() {
						super.onGotoMailBox();
						CollectionScene.this.onGotoMailBox();
					}

				};
				rewardScene.showScene(CollectionScene.this);
			}
		}));
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		farmScene.mainStatus.setVisible(false);
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		// Shows the farm status bar with XP again, undoing the hiding done in init and
		// onShowAnimationComplete.
		this.farmScene.mainStatus.showXp = true;
		this.farmScene.mainStatus.setVisible(true);

	}

	/**
	 * Shows the play-service button only on the award tab. init calls this again after creating
	 * the button, because the first switchComponent runs while the button is still null.
	 */
	public void updateGooglePlayService() {
		if (googlePlayService != null) {
			googlePlayService.setVisible(currentType == CollectionTab.Type.AWARD);
		}
	}

	/**
	 * Empty hook that both reward scenes call after their own mailbox handling; subclasses can
	 * override it.
	 */
	protected void onGotoMailBox() {

	}

	/**
	 * Lets the deco components report the index of the tapped item, so the scene can open the deco
	 * window on the matching list.
	 */
	public interface CollectionCallback {
		public void onDecoItemTapped(int index);
	}

}
