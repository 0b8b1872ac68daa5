/*
 * Shows the level-up popup over the farm scene and applies the level-up when `run` is called.
 * `init` loads the level-up atlas, dims the screen and builds the main component at scale 0 behind
 * a curtain. When the curtain opens, the component grows in with sparkle, halo and sound. `run`
 * updates save data, deducts the level's XP, plays reward fly-out effects, updates the shop badge
 * and closes the scene. `dispose` then adds quests for the current level and may queue follow-up
 * scenes, reading the `welcomePackageUnlocked` flag that only `run` sets.
 */
package com.tallerex.kasukabecity.scene.levelup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Predicate;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.curtain.ShiroCurtainAnimation;
import com.tallerex.kasukabecity.component.effect.HaloEffectObject;
import com.tallerex.kasukabecity.component.effect.KiraKiraEffectObject;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.entity.staticdata.Quest;
import com.tallerex.kasukabecity.entity.staticdata.QuestHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.EventManager;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WelcomePackageManager;
import com.tallerex.kasukabecity.scene.event.EventScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.IconLayer;
import com.tallerex.kasukabecity.scene.levelup.model.LevelUp;
import com.tallerex.kasukabecity.scene.levelup.model.Reward;
import com.tallerex.kasukabecity.scene.levelup.script.LevelUpStoryDispatcher;
import com.tallerex.kasukabecity.scene.purchase.model.WelcomePackageAnnounceDialog;
import com.tallerex.kasukabecity.scene.review.ReviewManager;
import com.tallerex.kasukabecity.scene.shop.model.ShopTabModel;

public class LevelUpScene extends SceneObject implements Runnable{
	private final LevelUp levelUp;
	final FarmScene farmScene;
	/**
	 * Assigned in `init`. Both `run` and the open animation read it, so it must exist before
	 * either happens.
	 */
	LevelUpMainComponent mainComponent;
	/**
	 * Stays false unless `run` reached `updateSaveData`, so a scene disposed without `run` never
	 * queues the welcome package dialog.
	 */
	private boolean welcomePackageUnlocked;

	public LevelUpScene(RootStage rootStage, FarmScene farmScene, LevelUp levelUp) {
		super(rootStage, false);
		this.farmScene = farmScene;
		this.levelUp = levelUp;
	}
	
	public LevelUp getLevelUp() {
		return levelUp;
	}
	
	@Override
	protected void init(Group contentLayer) {
		// Marks this scene in the suspension save data for as long as it is open; `dispose` clears
		// the same flag.
		rootStage.gameData.sessionData.setSuspensionSaveData(rootStage, this, true);
		// Hides the farm XP display while the popup is up; `onCloseAnimation` turns it back on.
		farmScene.mainStatus.showXp = (false);
		
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LEVELUP);
		// Blocks until the level-up atlas is loaded, because the components built just below need
		// its textures right away.
		rootStage.assetManager.finishLoading();
		
		FillRectObject background = new FillRectObject(0, 0, 0, 0.5f);
		background.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		contentLayer.addActor(background);
		PositionUtil.setCenter(background, 0, 0);

		contentLayer.addActor(mainComponent = new LevelUpMainComponent(rootStage, levelUp, this));
		PositionUtil.setCenter(mainComponent, 0, 0);
		// Starts at scale 0, so the panel stays invisible until the curtain opens and `onOpen`
		// scales it to 0.9 of `WIDE_SCALE` over 1.2 seconds.
		mainComponent.setScale(0);
		autoDisposables.add(mainComponent);

		final KiraKiraEffectObject kirakira = new KiraKiraEffectObject(rootStage);
		final HaloEffectObject haloEffect = new HaloEffectObject(rootStage);
		haloEffect.setScale(1.4f);
		// Inserted before the main component so the halo draws underneath it; it stays hidden
		// until the opening runs.
		contentLayer.addActorBefore(mainComponent, haloEffect);
		PositionUtil.setAnchor(haloEffect, Align.center, 0, 0);
		autoDisposables.add(haloEffect);
		haloEffect.setVisible(false);
		
		Runnable onOpen = new Runnable() {
			@Override
			public void run() {
				mainComponent.addAction(Actions.scaleTo(RootStage.WIDE_SCALE * 0.9f, RootStage.WIDE_SCALE * 0.9f,
						1.2f, Interpolation.fade));
				contentLayer.addActor(kirakira);
				PositionUtil.setCenter(kirakira, 0, 0);
				mainComponent.startStretchAnimation(1.5f);
				haloEffect.setVisible(true);
				rootStage.seManager.play("se/curtain2.mp3");
				
				// At tutorial progress 51, touch is disabled and the story manager is advanced
				// after a 1 second delay. Touch comes back on only after that step in the same
				// sequence, so taps cannot get ahead of the story.
				if (rootStage.gameData.coreData.tutorial_progress == 51) {
					setTouchable(Touchable.disabled);
					addAction(Actions.sequence(
							Actions.delay(1.0f, Actions.run(new Runnable() {
								@Override
								public void run() {
									farmScene.storyManager.next();
								}
							})),
							Actions.touchable(Touchable.enabled)
						));
				}
			}
		};
		// Appends `onOpen` after the base class's opening action, or runs it alone when the base
		// returns null, so the reveal always starts once the curtain opens.
		ShiroCurtainAnimation curtain = new ShiroCurtainAnimation(rootStage, 4) {
			@Override
			protected Action onStartToOpen() {
				Action action = super.onStartToOpen();
				if (action != null) {
					return Actions.sequence(action, Actions.run(onOpen));
				} else {
					return Actions.run(onOpen);
				}
			}
		};
		contentLayer.addActor(curtain);
		PositionUtil.setCenter(curtain, 0, 0);
	}
	
	@Override
	protected void dispose() {
		rootStage.gameData.sessionData.setSuspensionSaveData(rootStage, this, false);

		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LEVELUP);

		boolean isShowQuestBlink = false;
		// Picks every quest whose `unlocked_lv` equals the current level and registers each with
		// `QuestManager`. The blink check runs only for the first match, and the blink is set only
		// when the icon layer is in FARM mode.
		for (Quest quest : QuestHolder.INSTANCE.findAll().select(new Predicate<Quest>() {
			@Override public boolean evaluate(Quest quest) {
				return quest.unlocked_lv == rootStage.gameData.coreData.lv;
			}
		})) {
			if (!isShowQuestBlink) {
				if (farmScene.iconLayer.getMode() == IconLayer.Mode.FARM) {
					farmScene.iconLayer.farmIconLayer.questButton.setBlink(true);
				}
				isShowQuestBlink = true;
			}
			QuestManager.addNewQuest(rootStage.gameData, quest.id);
		}
		ReviewManager.check(rootStage);
		Level level = (Level) LevelHolder.INSTANCE.findById(rootStage.gameData.coreData.lv);
		// Level-up events and the welcome package dialog are queued only when the current level
		// has no tutorial story (`tutorial_story_id` is 0).
		if (level.tutorial_story_id == 0) {
			long now = System.currentTimeMillis();
			boolean result = EventManager.checkLvUp(rootStage.gameData, now);
			if (result) {
				new EventScene(rootStage, farmScene).showQueue();
			}
			if (welcomePackageUnlocked) {
				new WelcomePackageAnnounceDialog(rootStage, farmScene).showQueue();
			}
		}
	}

	@Override
	public void run() {
		// During the tutorial, the tap is ignored unless progress is exactly 53; at 53 the story
		// advances before the reward is applied.
		if (farmScene.isTutorial() && rootStage.gameData.coreData.tutorial_progress != 53) return;
		if (rootStage.gameData.coreData.tutorial_progress == 53) {
			farmScene.storyManager.nextAction();
		}
		Logger.debug("受け取るボタンタップ");
		Level level = (Level) LevelHolder.INSTANCE.findById(levelUp.getLevel());
		// Save data is updated first, so the new level, story and unlock state are in place before
		// the XP deduction and reward effects.
		updateSaveData();
		// Subtracts the XP this level required by passing its negative, for example `required_xp`
		// 120 becomes `addXp(-120)`.
		farmScene.mainStatus.addXp(-level.required_xp);
		farmScene.farmLayer.refresh();

		// 獲得報酬表示
		for (Actor target : mainComponent.getEffectTarget()) {
			// Only targets that carry a `Reward` as user object produce an effect; other types
			// fall through the switch with no effect.
			if (target.getUserObject() instanceof Reward == false) continue;
			// Converts the target's local center to stage coordinates for the effect origin; a
			// 200x100 target starts as local (100, 50) before conversion.
			Vector2 center = new Vector2(target.getWidth() / 2, target.getHeight() / 2);
			target.localToStageCoordinates(center);
			
			Reward reward = (Reward) target.getUserObject();
			switch (reward.getType()) {
			case ITEM:
				rootStage.effectLayer.showGetItem(farmScene, reward.getId(),
						reward.getAmount(), center.x, center.y, 0);
				break;
			case RUBY:
				rootStage.effectLayer.showGetRuby(farmScene, reward.getAmount(),
						(int)center.x, (int)center.y, 0);
				break;
			default:
				break;
			}
		}

		// ショップタブ更新
		farmScene.iconLayer.showShopBadge(rootStage.gameData.userData.new_decos.size());
		if (level.given_hateke > 0) {
			// Levels that hand out `given_hateke` preselect the STORAGE tab for the next shop
			// opening.
			rootStage.gameData.sessionData.shopTab = ShopTabModel.TabType.STORAGE.index;
		}
		closeScene();
	}
	
	private void updateSaveData() {
		UserDataManager.lvUp(rootStage.gameData, levelUp.getLevel());
		processStory();
		rootStage.getEnvironment().getPlatformServiceManager().enableCheck();
		welcomePackageUnlocked = WelcomePackageManager.checkUnlock(rootStage.gameData);
	}
	
	private void processStory() {
		new LevelUpStoryDispatcher(farmScene).dispatch(levelUp.getLevel());
	}

	@Override
	protected void onBack() {}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		// Restores the XP display that `init` hid.
		farmScene.mainStatus.showXp = true;
	}
}
