/*
 * Shows the award tab's star rewards as a scene and, when asked to animate, plays each newly
 * earned star in order. The constructor builds one RewardItemModel per star position, and
 * RewardWindow reads those models to build its RewardComponent. init adds the window, then a
 * blocking layer, and queues one long action sequence: page scrolls, per-star sparkle effects,
 * bonus-star highlights and a BonusDialog. The last step saves the shown star count and unlocks
 * input. While the sequence runs, back presses are ignored and the blocking layer covers the
 * window.
 */
package com.tallerex.kasukabecity.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneV;
import com.tallerex.kasukabecity.component.effect.KiraKiraEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.CollectionData;
import com.tallerex.kasukabecity.entity.staticdata.CollectionDataHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.collection.CollectionLogic;
import com.tallerex.kasukabecity.scene.collection.CollectionModel;
import com.tallerex.kasukabecity.scene.collection.CollectionScene;
import com.tallerex.kasukabecity.scene.collection.layout.CollectionTab;

import java.util.HashMap;
import java.util.Map;

public class RewardScene extends SceneObject {
	public RewardWindow window;
	/**
	 * True from when the animation is queued until its last step runs; onBack does nothing while
	 * it is set.
	 */
	private boolean killBackButton;
	/**
	 * Full-screen group added above the window; while visible, its input listener sits over the
	 * window during the animation.
	 */
	private final Group blockLayer;
	/**
	 * Shared with RewardWindow, which places it in the title bar; the star actions rewrite its
	 * text as each star appears.
	 */
	public LabelObject starNumberText;
	private final Array<RewardItem> bonusItems;
	/**
	 * Filled by initModels in the constructor, before init runs, because RewardWindow's
	 * constructor reads these models to build its component.
	 */
	public final Array<RewardItemModel> models;
	private final CollectionScene collectionScene;
	private final CollectionLogic logic;
	public final CollectionModel model;
	private final boolean animation;

	public RewardScene(CollectionScene collectionScene, CollectionModel model, boolean animation) {
		super(collectionScene.rootStage);
		killBackButton = false;
		blockLayer = new Group();
		starNumberText = new LabelObject(LabelObject.FontType.DEFAULT, 24, Color.WHITE, ColorConstants.TEXT_BASIC);
		bonusItems = new Array<>();
		models = new Array<>();
		this.collectionScene = collectionScene;
		this.logic = new CollectionLogic(rootStage);
		this.model = model;
		this.animation = animation;
		this.initModels();
	}

	protected void init(Group layer) {
		final CollectionTab.Type type = CollectionTab.Type.AWARD;
		window = new RewardWindow(rootStage, type, this);
		autoDisposables.add(window);
		layer.addActor(window);
		PositionUtil.setCenter(window, 0.0F, 0.0F);
		blockLayer.setVisible(false);
		blockLayer.addListener(new InputListener() {
		});
		blockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		layer.addActor(blockLayer);
		PositionUtil.setCenter(blockLayer, 0.0F, 0.0F);
		// Without animation the scene is hidden for 0.05 seconds and then shown.
		if(animation) {
			initAnimation();
		} else {
			this.setVisible(false);
			this.addAction(Actions.delay(0.05F, Actions.visible(true)));
		}

		rootStage.voiceManager.play("voice/shinchan_1134.mp3");
	}

	private void initAnimation() {
		// Holds the steps of one sequence: a short delay, the star effects, a pause, an optional
		// bonus dialog, then the final update step.
		Array<Action> actions = Array.of(true, 64, Action.class);
		actions.add(Actions.delay(0.1F));
		final CollectionTab.Type type = CollectionTab.Type.AWARD;
		int totalStar = type.getStarCount(rootStage.gameData);
		int nowStar = type.getStarDisplayCount(rootStage.gameData);
		// Nothing is queued when the shown count has caught up with the earned count.
		if(nowStar < totalStar) {
			RewardComponent component = window.getComponent();
			Array<RewardItem> animeItems = component.getAnimeItems();
			int completeCount = type.getStarDisplayCount(rootStage.gameData);
			// From 15 shown stars the list is scrolled first so the current row is on screen. With
			// 17 shown, nowPage is 3 and scrollY is (3 - 2) * 180 = 180.
			if(15 <= completeCount) {
				int nowPage = completeCount / 5;
				ScrollPaneV scroll = component.getScroll();
				scroll.layout();
				scroll.setScrollY((nowPage - 2) * 180);
				scroll.updateVisualScroll();
				actions.add(this.getStarActionsOverOnePage(animeItems, type));
			} else {
				actions.add(this.getStarActions(animeItems, type));
			}

			actions.add(Actions.delay(1.0F));
			Array<Integer> bonuses = new Array<>();
			for(CollectionData collectionData : CollectionDataHolder.INSTANCE.findAll()) {
				bonuses.add(collectionData.star_number);
			}

			// Only stars earned since the last shown count are checked, so bonuses that were
			// already shown do not open the dialog again.
			for(int i = nowStar + 1; i <= totalStar; ++i) {
				int position = i;
				if(bonuses.contains(position, false)) {
					RewardItem item = component.getItemWithPosition(position);
					this.bonusItems.add(item);
				}
			}

			// Set at once, not inside the sequence, so input is blocked from the first delay
			// onwards.
			blockLayer.setVisible(true);
			this.killBackButton = true;
			if(bonusItems.size > 0) {
				actions.add(this.getBonusDialogAction());
			}

			// Runs last: saves the shown star count, refreshes the farm status window and restores
			// input.
			actions.add(Actions.run(new Runnable() {
				@Override
				public void run() {
					logic.updateStarDisplay();
					collectionScene.farmScene.iconLayer.refreshStatusWindow();
					blockLayer.setVisible(false);
					killBackButton = false;
				}
			}));
			this.addAction(Actions.sequence(actions.toArray()));
		}
	}

	/**
	 * Back is ignored while the animation runs and while the farm scene is in its tutorial.
	 */
	protected void onBack() {
		if(!this.killBackButton) {
			if(!collectionScene.farmScene.isTutorial()) {
				super.onBack();
			}
		}
	}

	/**
	 * Makes one model for each position from 1 to maxStar; a position with no collection entry
	 * gets a model with null data.
	 */
	private void initModels() {
		CollectionTab.Type type = CollectionTab.Type.AWARD;
		Map<Integer, CollectionData> collectionDataList = getCollectionDataByTabId(type.index);
		int maxStar = type.getMaxStar(model);

		for(int i = 1; i <= maxStar; ++i) {
			if(collectionDataList.containsKey(i)) {
				models.add(new RewardItemModel(collectionDataList.get(i), rootStage.gameData, type, i));
			} else {
				models.add(new RewardItemModel((CollectionData)null, rootStage.gameData, type, i));
			}
		}

	}

	/**
	 * Keys every collection entry by star_number; if two entries share a star number, the later
	 * one replaces the earlier.
	 */
	private Map<Integer, CollectionData> getCollectionDataByTabId(int tabId) {
		Map<Integer, CollectionData> collectionDataList = new HashMap<>();
		for(CollectionData collectionData : CollectionDataHolder.INSTANCE.findAll()) {
			collectionDataList.put(collectionData.star_number, collectionData);
		}

		return collectionDataList;
	}

	/**
	 * Used when the list starts scrolled. The first page scroll comes once the current row of five
	 * is finished, and after that every 15 items. With nowStar 17, 17 % 5 = 2, so the scroll is
	 * queued before the fourth item (pageCount 3), then the counter restarts.
	 */
	private Action getStarActionsOverOnePage(Array<RewardItem> aniemItems, CollectionTab.Type type) {
		Array<Action> actions = Array.of(true, 128, Action.class);
		int nowStar = type.getStarDisplayCount(rootStage.gameData);
		actions.add(Actions.delay(0.4F));
		int pageCount = 0;
		boolean pageMove = false;

		for(RewardItem item : aniemItems) {
			if(nowStar % 5 + pageCount == 5 && !pageMove) {
				actions.add(window.getComponent().getOnePageScrollAction());
				pageMove = true;
				pageCount = 0;
			}

			if(pageCount > 0 && pageCount % 15 == 0 && pageMove) {
				actions.add(window.getComponent().getOnePageScrollAction());
			}

			// A bonus item's action already has its own delays, so only normal stars get the extra
			// 0.15 seconds.
			if(item.getModel().isReward()) {
				actions.add(this.getBonusStarAction(type, item));
			} else {
				actions.add(this.getNormalStarAction(type, item));
				actions.add(Actions.delay(0.15F));
			}

			++pageCount;
		}

		return Actions.sequence(actions.toArray());
	}

	/**
	 * Queues a scroll to the item whenever the star count about to be shown is a positive multiple
	 * of 15. With nowStar 10, that happens before the sixth item, since 10 + 5 = 15.
	 */
	private Action getStarActions(Array<RewardItem> aniemItems, CollectionTab.Type type) {
		Array<Action> actions = Array.of(true, 128, Action.class);
		int nowStar = type.getStarDisplayCount(rootStage.gameData);
		actions.add(Actions.delay(0.4F));
		int pageCount = 0;

		for(RewardItem item : aniemItems) {
			int displayCount = nowStar + pageCount;
			if(displayCount > 0 && displayCount % 15 == 0) {
				actions.add(window.getComponent().getScrollAction(item));
			}

			if(item.getModel().isReward()) {
				actions.add(this.getBonusStarAction(type, item));
			} else {
				actions.add(this.getNormalStarAction(type, item));
				actions.add(Actions.delay(0.15F));
			}

			++pageCount;
		}

		return Actions.sequence(actions.toArray());
	}

	private Action getNormalStarAction(final CollectionTab.Type type, final RewardItem item) {
		// Created when the action is built, but attached to the item only when the action runs.
		final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
		kira.setScale(0.5F);
		return Actions.run(new Runnable() {
			public void run() {
				starNumberText.setColor(Color.WHITE);
				int maxStar = type.getMaxStar(model);
				// Shows "position/max", for example "12/30"; LIMITED_DECO shows only the position.
				String text = String.format("%d/%d", Integer.valueOf(item.getPosition()), Integer.valueOf(maxStar));
				String displayText = type == CollectionTab.Type.LIMITED_DECO ? String.format("%d", Integer.valueOf(item.getPosition())) : text;
				starNumberText.setText(displayText);
				rootStage.seManager.play("se/kira.mp3");
				item.addActor(kira);
				PositionUtil.setCenter(kira, 0.0F, 0.0F);
				AtlasImage flowerIcon = item.getFlowerIcon();
				flowerIcon.setScale(1.5F);
				// The flower starts at 1.5 scale and bounces down to normal size over 0.7 seconds.
				flowerIcon.addAction(Actions.sequence(Actions.show(), Actions.scaleTo(1.0F, 1.0F, 0.7F, new Interpolation.BounceOut(3))));
			}
		});
	}

	/**
	 * Shows a bonus star as a copy of the item over a half-transparent dark layer, then removes
	 * both layers after about 2.5 seconds. The layers are added to the window, hidden, when the
	 * action is built.
	 */
	private Action getBonusStarAction(final CollectionTab.Type type, final RewardItem item) {
		final RewardItem bonusItem = item.copy();
		RewardComponent component = window.getComponent();
		// Matches the component's scale so the copy has the same size as the item in the scaled
		// list.
		bonusItem.setScale(component.getScaleX(), component.getScaleY());
		final FillRectObject fillLayer = new FillRectObject(0.0F, 0.0F, 0.0F, 0.5F);
		fillLayer.setSize(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE, RootStage.GAME_HEIGHT / RootStage.WIDE_SCALE);
		window.addActor(fillLayer);
		fillLayer.setVisible(false);
		PositionUtil.setCenter(fillLayer, 0.0F, 0.0F);
		final Group bonusItemLayer = new Group();
		bonusItemLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		window.addActor(bonusItemLayer);
		bonusItemLayer.setVisible(false);
		PositionUtil.setCenter(bonusItemLayer, 0.0F, 0.0F);
		final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
		kira.setScale(0.5F);
		return Actions.sequence(Actions.delay(0.5F), Actions.run(new Runnable() {
			public void run() {
				fillLayer.setVisible(true);
				bonusItemLayer.setVisible(true);
			}
		}), Actions.delay(0.5F), Actions.parallel(Actions.run(new Runnable() {
			public void run() {
				bonusItem.addActor(kira);
				PositionUtil.setCenter(kira, 0.0F, 0.0F);
				rootStage.seManager.play("se/success2.mp3");
				int maxStar = type.getMaxStar(model);
				String text = String.format("%d/%d", Integer.valueOf(item.getPosition()), Integer.valueOf(maxStar));
				String displayText = type == CollectionTab.Type.LIMITED_DECO ? String.format("%d", Integer.valueOf(item.getPosition())) : text;
				starNumberText.setText(displayText);
			}
		}), Actions.run(new Runnable() {
			public void run() {
				Vector2 pos = new Vector2(0.0F, 0.0F);
				// Converts the item's origin through stage coordinates into window space, so the
				// copy sits exactly over the original.
				item.localToStageCoordinates(pos);
				window.stageToLocalCoordinates(pos);
				bonusItemLayer.addActor(bonusItem);
				bonusItem.setPosition(pos.x, pos.y);
				AtlasImage flowerIcon = bonusItem.getFlowerIcon();
				flowerIcon.setScale(1.7F);
				flowerIcon.addAction(Actions.sequence(Actions.show(), Actions.scaleTo(1.0F, 1.0F, 0.5F, new Interpolation.BounceOut(3))));
				// Reveals the real item's flower under the copy so it stays shown after the
				// overlay is removed.
				item.getFlowerIcon().setVisible(true);
			}
		})), Actions.delay(1.0F), Actions.run(new Runnable() {
			public void run() {
				fillLayer.remove();
				bonusItemLayer.remove();
			}
		}));
	}

	private Action getBonusDialogAction() {
		// Models are collected when the action is built, after bonusItems has been filled in
		// initAnimation.
		final Array<RewardItemModel> bonusItemModels = new Array<>();
		for(RewardItem item : bonusItems) {
			bonusItemModels.add(item.getModel());
		}

		return Actions.sequence(Actions.delay(1.0F), Actions.run(new Runnable() {
			public void run() {
				(new BonusDialog(rootStage, bonusItemModels, collectionScene.farmScene) {
					public void closeScene() {
						super.closeScene();
					}

					protected void onGotoMailBox() {
						super.onGotoMailBox();
						RewardScene.this.onGotoMailBox();
					}
				}).showScene(RewardScene.this);
				// Runs right after the dialog is shown, in the same step, passing the same bonus
				// models.
				logic.updateInfoData(bonusItemModels);
			}
		}));
	}

	/**
	 * Hook called after BonusDialog's mailbox navigation; empty here.
	 */
	protected void onGotoMailBox() {
	}

	public void dispose() {
	}
}
