/*
 * Drives the expedition-house tutorial on the farm. StoryManager calls onProgram with a script
 * step, and each target_id case either acts at once or schedules scene2d actions. Several cases
 * advance the story only when saved progress matches, while polling actions on storyTalkLayer
 * advance it when game state changes. Progress is saved under StoryId.EXPEDITION_HOUSE using the
 * ordered values of ExpeditionHouseTutorialStatus. Farm touch input is disabled during scripted
 * effects and enabled again once the player is expected to tap.
 */
package com.tallerex.kasukabecity.scene.expedition.house.tutorial;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.FarmBgDeco;
import com.tallerex.kasukabecity.entity.FarmBgDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.Expansion;
import com.tallerex.kasukabecity.entity.staticdata.ExpansionHolder;
import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.StoryTalkLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.bg.FarmBgDownLeft;
import com.tallerex.kasukabecity.scene.farm.farmlayer.chara.FarmChara;
import com.tallerex.kasukabecity.scene.farm.farmlayer.chara.RandomWalkChara;

public class ExpeditionHouseTutorialListener implements StoryManager.ScriptListener {

    private final RootStage rootStage;
    private final FarmScene farmScene;
    /**
     * Its required items are granted in the first step, and its board_position is scrolled to and
     * marked with an arrow.
     */
    public static final int EXPANSION_ID = 2;
    /**
     * Id of the farm character the tutorial looks for among farmScene.farmLayer.farmCharas.
     */
    public static final int TUTORIAL_CHARA_ID = 200601;
    private final StoryTalkLayer storyTalkLayer;
    /**
     * Kept so that the TAPPED_DOOR step can remove the sequence from farmScene if it is still
     * running.
     */
    private Action unlockAction;
    public ExpeditionHouseTutorialListener(final RootStage rootStage, FarmScene farmScene, StoryTalkLayer storyTalkLayer) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.storyTalkLayer = storyTalkLayer;
    }


    @Override
    public void init() {
    }

    @Override
    public void onProgram(StoryScript storyScript) {
        // Read once per call, so the runnables scheduled below compare against this snapshot and
        // not against progress saved later.
        final int currentProgress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE);
        Logger.debug("script.target_id = " + storyScript.target_id);
        // Only the GOT_EXPANSION_ITEM and RELEASE_AREA_2 cases dereference this record.
        final Expansion expansion = ExpansionHolder.INSTANCE.findById(EXPANSION_ID);
        switch (storyScript.target_id) {
            case ExpeditionHouseTutorialStatus.GOT_EXPANSION_ITEM: {
                farmScene.setTouchable(Touchable.disabled);
                int popupX = RootStage.GAME_WIDTH / 2;
                int popupY = RootStage.GAME_HEIGHT / 2;
                // Shows the expansion's three required items at screen centre with indices 0, 1
                // and 2, then adds the same items to the warehouse.
                rootStage.effectLayer.showGetItem(farmScene, expansion.required_item1_id, expansion.required_item1_number, popupX, popupY, 0);
                rootStage.effectLayer.showGetItem(farmScene, expansion.required_item2_id, expansion.required_item2_number, popupX, popupY, 1);
                rootStage.effectLayer.showGetItem(farmScene, expansion.required_item3_id, expansion.required_item3_number, popupX, popupY, 2);

                WarehouseManager.addWarehouse(rootStage.gameData, expansion.required_item1_id, expansion.required_item1_number);
                WarehouseManager.addWarehouse(rootStage.gameData, expansion.required_item2_id, expansion.required_item2_number);
                WarehouseManager.addWarehouse(rootStage.gameData, expansion.required_item3_id, expansion.required_item3_number);
                // After 4 seconds the story advances and GOT_EXPANSION_ITEM is saved. Until the
                // delay runs, the saved progress is unchanged.
                rootStage.effectLayer.addAction(Actions.delay(4.0f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        farmScene.storyManager.nextAction();
						UserDataManager.setStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE, ExpeditionHouseTutorialStatus.GOT_EXPANSION_ITEM);
                    }
                })));
                break;
            }
            case ExpeditionHouseTutorialStatus.RELEASE_AREA_2: {
                scrollToExpansionArea(expansion);
                observeExpansionEvent(expansion.id);
                break;
            }
            // Sequence: wait 3.5 s, then sparkle and sound; wait 0.2 s, then refresh the
            // background from game data; wait 0.2 s, then place an arrow on the expedition image.
            // The story advances only if the snapshot already equals TAPPED_EXPEDTION_HOUSE.
            case ExpeditionHouseTutorialStatus.TAPPED_EXPEDTION_HOUSE: {
                unlockAction = Actions.sequence(
                    Actions.delay(3.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                FarmBgDeco expedition = FarmBgDecoHolder.INSTANCE.findById(1);
                                // The point is the image's horizontal centre at half of tileSize *
                                // 40. It is mapped from the image's local space to the stage and
                                // then into effectLayer space, so the sparkle lands on the house.
                                Vector2 point = new Vector2(farmScene.farmLayer.bgLayer.downLeft.expeditionImage.getWidth() / 2, (float) (expedition.tileSize * 40) / 2);
                                farmScene.farmLayer.bgLayer.downLeft.expeditionImage.localToStageCoordinates(point);
                                rootStage.effectLayer.stageToLocalCoordinates(point);
                                rootStage.effectLayer.showKirakira(point.x, point.y, 0.9f);
                                rootStage.seManager.play("se/success2.mp3");
                            }
                        }),
                    Actions.delay(0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                farmScene.farmLayer.bgLayer.refresh(rootStage.gameData);
                            }
                        }),


                    Actions.delay(0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                FarmBgDownLeft bgExpedition = farmScene.farmLayer.bgLayer.downLeft;
                                bgExpedition.tutorial.showArrowOnDeco(bgExpedition.expeditionImage);

                                if (currentProgress == ExpeditionHouseTutorialStatus.TAPPED_EXPEDTION_HOUSE) {
                                    farmScene.storyManager.nextAction();
                                }
                            }
                        })
                );

                farmScene.addAction(unlockAction);
                break;
            }
            case ExpeditionHouseTutorialStatus.TAPPED_DOOR: {
                // Stops any remaining steps of the unlock sequence before the arrow is hidden and
                // the story moves on.
                farmScene.removeAction(unlockAction);
                FarmBgDownLeft bgExpeditionTmp = farmScene.farmLayer.bgLayer.downLeft;
                bgExpeditionTmp.tutorial.hideArrowOnDeco();
                farmScene.storyManager.nextAction();
                break;
            }
            case ExpeditionHouseTutorialStatus.TAPPED_OK:{
                // Advances only when saved progress already equals TAPPED_OK; otherwise this step
                // waits.
                if (currentProgress == ExpeditionHouseTutorialStatus.TAPPED_OK) {
                    farmScene.storyManager.nextAction();
                }
                break;
            }
            case ExpeditionHouseTutorialStatus.MOVED_TO_FARM: {
                // Touch stays disabled until the TAPPED_FARM_CHARA fade-in finishes and re-enables
                // it.
                farmScene.setTouchable(Touchable.disabled);
                break;
            }
            case ExpeditionHouseTutorialStatus.TAPPED_FARM_CHARA: {
                storyTalkLayer.fadeIn(new Runnable() {
                    @Override
                    public void run() {
                        farmScene.startTutorial();
                        Array<RandomWalkChara> characters = findCharacter();
                        // If no matching walking character is on the farm, the story is ended
                        // instead of advanced.
                        if(characters.size == 0) {
                            farmScene.storyManager.end();
                            return;
                        }
                        RandomWalkChara farmChara = characters.first();

                        //使用キャラ固定
                        prepareTutorialCharaStatus(farmChara);
                        scrollToTutorialCharacter(farmChara);
                        observeCharaTapEvent();
                        farmScene.setTouchable(Touchable.enabled);
                    }
                });
                break;
            }
            // COMPLETE is also saved in onComplete, so finishing by either path stores the same
            // value.
            case ExpeditionHouseTutorialStatus.COMPLETE: {
                UserDataManager.setStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE, ExpeditionHouseTutorialStatus.COMPLETE);
                farmScene.storyManager.nextAction();
                break;
            }
        }
    }

    /**
     * Collects every RandomWalkChara whose chara id is TUTORIAL_CHARA_ID; the array starts with
     * capacity 1 but grows as needed.
     */
    private Array<RandomWalkChara> findCharacter() {
        Array<RandomWalkChara> charas = new Array<RandomWalkChara>(1);
        for(FarmChara farmChara: farmScene.farmLayer.farmCharas) {
            if(farmChara.chara.id == TUTORIAL_CHARA_ID && farmChara instanceof RandomWalkChara) {
                RandomWalkChara randomWalkChara = (RandomWalkChara) farmChara;
                charas.add(randomWalkChara);
            }
        }
        return charas;
    }

    @Override
    public void onComplete() {
        Logger.debug("onComplete");
		UserDataManager.setStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE, ExpeditionHouseTutorialStatus.COMPLETE);

    }

    /**
     * Scrolls to the expansion's tile, refreshes the visual scroll after 1 s, then adds an arrow
     * and enables touch.
     */
    private void scrollToExpansionArea(final Expansion expansion) {
        int positionX = expansion.board_position[0];
        int positionY = expansion.board_position[1];
        farmScene.scrollTo(positionX, positionY, 2);
        Action action = Actions.sequence(
                Actions.delay(1.0f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        farmScene.scroll.updateVisualScroll();
                    }
                })),


                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        final int[] boardPositions = expansion.board_position;
                        int tileX = boardPositions[0];
                        int tileY = boardPositions[1];
                        farmScene.storyManager.addArrow(farmScene.farmLayer);
                        final float[] farmPosition = PositionUtil.getFarmPosition(tileX, tileY);
                        // Farm position times farmScale, centred on the arrow's width and raised
                        // by half its height plus 42. For example, farm position (300, 200), scale
                        // 0.5 and a 40 by 60 arrow give x = 150 - 20 = 130 and y = 100 + 30 + 42 =
                        // 172.
                        float x = farmPosition[0] * rootStage.gameData.sessionData.farmScale;
                        float y = farmPosition[1] * rootStage.gameData.sessionData.farmScale;

                        x -= farmScene.storyManager.currentArrow.getWidth() / 2;
                        y += farmScene.storyManager.currentArrow.getHeight() / 2;
                        farmScene.storyManager.currentArrow.setPosition(x, y + 42);
                        farmScene.setTouchable(Touchable.enabled);

                    }
                })
        );
        storyTalkLayer.addAction(action);

    }


    /**
     * Polls every frame for as long as storyTalkLayer acts. It fires once, when the expansion
     * appears in coreData and saved progress is below RELEASE_AREA_2. Saving RELEASE_AREA_2 right
     * after nextAction stops later frames from firing again.
     */
    private void observeExpansionEvent(final int expansionId) {

        storyTalkLayer.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                boolean contains = rootStage.gameData.coreData.expansion.contains(expansionId);
                int currentProgress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE);
                if (contains && currentProgress < ExpeditionHouseTutorialStatus.RELEASE_AREA_2) {
                    farmScene.storyManager.nextAction();
					UserDataManager.setStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE, ExpeditionHouseTutorialStatus.RELEASE_AREA_2);

                }
            }
        })));

    }

    /**
     * Scrolls to the character's tile offset by +2 in x and -8 in y. After 1 s it saves
     * MOVED_TO_EXPEDITION_CHARA. That value is 70, below TAPPED_FARM_CHARA at 75, so the tap poll
     * below can still fire.
     */
    private void scrollToTutorialCharacter(RandomWalkChara tutorialChara) {
        final int[] position = PositionUtil.getTilePosition(tutorialChara.getX(), tutorialChara.getY(), 1);
        int positionX = position[0] + 2;
        int positionY = position[1] - 8;
        farmScene.scrollTo(positionX, positionY, 1);
        DelayAction action = Actions.delay(1.0f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
						UserDataManager.setStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE, ExpeditionHouseTutorialStatus.MOVED_TO_EXPEDITION_CHARA);
                        farmScene.scroll.updateVisualScroll();
                    }
                })
        );
        storyTalkLayer.addAction(action);
    }

    /**
     * Each frame checks whether the tutorial character's reward is enabled at the current time.
     * Once it is not and saved progress is below 75, the poll saves TAPPED_FARM_CHARA and
     * advances; the saved value stops any repeat.
     */
    private void observeCharaTapEvent() {
        RepeatAction action = Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                long now = TimeUtils.millis();
                boolean isRewardEnable = ExpeditionLogic.isRewardEnable(rootStage.gameData, TUTORIAL_CHARA_ID, now);
                int currentProgress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE);
                if (isRewardEnable == false && currentProgress < ExpeditionHouseTutorialStatus.TAPPED_FARM_CHARA) {
					UserDataManager.setStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE, ExpeditionHouseTutorialStatus.TAPPED_FARM_CHARA);
                    farmScene.storyManager.nextAction();
                }
            }
        }));

        storyTalkLayer.addAction(action);
    }


    /**
     * Calls initReward with Long.MAX_VALUE for the character, centres a story arrow on it, and
     * switches it to waiting so it stays in place for the tap.
     */
    private void prepareTutorialCharaStatus(RandomWalkChara tutorialChara) {
        ExpeditionLogic.initReward(rootStage.gameData, TUTORIAL_CHARA_ID, Long.MAX_VALUE);
        farmScene.storyManager.addArrow(tutorialChara);
        PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 0);

        tutorialChara.waitMode();
        tutorialChara.emoWait();
    }

}
