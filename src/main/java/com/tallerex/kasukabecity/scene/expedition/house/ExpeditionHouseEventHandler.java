/*
 * Opens the expedition house and its character-selection screen from the farm, and restores the
 * farm characters when the house closes. While EXPEDITION_HOUSE is the active story, it uses the
 * tutorial scene variants. show() queues the house scene as a popup, while
 * showSelectionFavoriteCharacter() shows the selection scene directly inside an open house scene.
 * Each anonymous subclass hides the farm once its show animation ends and turns animation off for
 * the showScene call only. The house scenes also hide the XP display until their close animation,
 * which then runs onCloseExpeditionHouse.
 */
package com.tallerex.kasukabecity.scene.expedition.house;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.expedition.house.layout.house.ExpeditionOpenDoorComponent;
import com.tallerex.kasukabecity.scene.expedition.house.tutorial.ExpeditionHouseTutorialListener;
import com.tallerex.kasukabecity.scene.expedition.house.tutorial.TutorialExpeditionHouseScene;
import com.tallerex.kasukabecity.scene.expedition.house.tutorial.TutorialSelectionCharacterScene;
import com.tallerex.kasukabecity.scene.expedition.house.view.ExpeditionHouseScene;
import com.tallerex.kasukabecity.scene.expedition.house.view.SelectionCharacterScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.chara.FarmChara;
import com.tallerex.kasukabecity.scene.farm.farmlayer.chara.RandomWalkChara;

public class ExpeditionHouseEventHandler {

    private ExpeditionHouseEventHandler() {

    }

    public static void show(final RootStage rootStage, final FarmScene farmScene, final FarmLayer farmLayer) {
        // Does nothing while any popup is still queued.
        if (rootStage.popupLayer.getQueueSize() > 0) {
            return;
        }

        final StoryManager storyManager = farmScene.storyManager;
        // ストーリー13はチュートリアル
        if (storyManager.isActive() && storyManager.story_id == StoryId.EXPEDITION_HOUSE) {
            // Only progress of 30 or below starts the tutorial house, e.g. 0 or 30; at 40 the
            // outer else-if is skipped as well, so nothing opens.
            if (30 >= UserDataManager.getStoryProgress(rootStage.gameData, storyManager.story_id)) {
                UserDataManager.setStoryProgress(rootStage.gameData, storyManager.story_id, 30);
                // Progress is pinned to 30 and the story is advanced before the tutorial scene is
                // queued.
                storyManager.next();
                new TutorialExpeditionHouseScene(rootStage, farmScene) {
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        farmScene.setVisible(false);
                    }

                    @Override
                    public void showScene(Group parentScene) {
                        // Animation is off only for this showScene call and is switched back on
                        // afterwards, so later animations still run.
                        useAnimation = false;
                        farmScene.mainStatus.showXp = false;
                        super.showScene(parentScene);
                        useAnimation = true;
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        farmScene.mainStatus.showXp = true;
                        // Farm characters are rebuilt after the close animation, once the house is
                        // gone.
                        ExpeditionHouseEventHandler.onCloseExpeditionHouse(rootStage, farmLayer);
                    }

                    @Override
                    public void closeScene() {
                        super.closeScene();
                    }
                }.showQueue();
                return;
            }
        } else if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE) == 100) {
            new ExpeditionHouseScene(rootStage, farmScene) {
                @Override
                public void onShowAnimationComplete() {
                    super.onShowAnimationComplete();
                    farmScene.setVisible(false);
                }

                @Override
                public void showScene(Group parentScene) {
                    useAnimation = false;
                    farmScene.mainStatus.showXp = false;
                    super.showScene(parentScene);
                    useAnimation = true;
                }

                @Override
                public void onCloseAnimation() {
                    super.onCloseAnimation();
                    farmScene.mainStatus.showXp = true;
                    ExpeditionHouseEventHandler.onCloseExpeditionHouse(rootStage, farmLayer);
                }

                @Override
                public void closeScene() {
                    super.closeScene();
                }
            }.showQueue();
            return;
        }

    }

    public static void showSelectionFavoriteCharacter(final RootStage rootStage, final FarmScene farmScene, final ExpeditionHouseScene parent, final ExpeditionOpenDoorComponent component) {
        final StoryManager storyManager = farmScene.storyManager;
        // ストーリー13はチュートリアル
        if (storyManager.isActive() && storyManager.story_id == StoryId.EXPEDITION_HOUSE) {
            // Progress is set to 40 whenever the tutorial story is active, without checking its
            // current value.
            UserDataManager.setStoryProgress(rootStage.gameData, storyManager.story_id, 40);
            new TutorialSelectionCharacterScene(rootStage, farmScene, component) {
                @Override
                public void onShowAnimationComplete() {
                    super.onShowAnimationComplete();
                    farmScene.setVisible(false);
                }

                @Override
                public void showScene(Group parentScene) {
                    useAnimation = false;
                    super.showScene(parentScene);
                    useAnimation = true;
                }

                @Override
                public void closeScene() {
                    super.closeScene();
                    // Closing returns to the house scene this was shown inside, so the farm is
                    // kept hidden.
                    farmScene.setVisible(false);
                }
            }.showScene(parent);
            return;
        }
        new SelectionCharacterScene(rootStage, farmScene, component) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                farmScene.setVisible(false);
            }

            @Override
            public void showScene(Group parentScene) {
                useAnimation = false;
                super.showScene(parentScene);
                useAnimation = true;
            }

            @Override
            public void closeScene() {
                super.closeScene();
                farmScene.setVisible(false);
            }
        }.showScene(parent);
    }

    private static void onCloseExpeditionHouse(final RootStage rootStage, final FarmLayer farmLayer) {
        // Each current farm character is detached and cleared before setupFarmChara and refresh
        // run.
        for (final FarmChara chara : farmLayer.farmCharas) {
            chara.remove();
            chara.clear();
        }
        farmLayer.setupFarmChara();
        farmLayer.refresh();

        // While the tutorial is unfinished, the tutorial character, if it is a RandomWalkChara, is
        // placed at 58, 74 after the rebuild.
        if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE) != 100) {
            for (final FarmChara chara : farmLayer.farmCharas) {
                if (chara instanceof FarmChara && chara.chara.id == ExpeditionHouseTutorialListener.TUTORIAL_CHARA_ID) {
                    if (chara instanceof RandomWalkChara) {
                        final RandomWalkChara shiro = (RandomWalkChara) chara;
                        shiro.positionAt(58, 74);
                    }
                }
            }
        }

    }
}
