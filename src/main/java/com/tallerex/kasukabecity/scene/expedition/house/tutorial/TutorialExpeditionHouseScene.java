/*
 * Runs the expedition house as a guided tutorial step. After the base layout is built, init locks
 * every door and the gacha, collection and close buttons, leaves only the first door tappable with
 * the story arrow on it, and grants the tutorial character if the player lacks it. draw then
 * checks the expedition-house story progress each frame. Once it reads 55, which
 * TutorialSelectionCharacterScene.closeScene writes, it advances to 65, moves the story on and
 * closes after one second, showing the farm again.
 */
package com.tallerex.kasukabecity.scene.expedition.house.tutorial;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.expedition.house.layout.house.ExpeditionOpenDoorComponent;
import com.tallerex.kasukabecity.scene.expedition.house.view.ExpeditionHouseScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class TutorialExpeditionHouseScene extends ExpeditionHouseScene {
    public TutorialExpeditionHouseScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, farmScene);
    }

    /**
     * Left empty so the base scene's back handling does nothing during the tutorial.
     */
    @Override
    protected void onBack() {
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        // The doors' group is the scroll content, or stands without the pane when the doors fit
        // on screen (the pane then has no actor); without doors nothing is disabled.
        if (doors.size > 0 && doors.first().getParent() != null) {
            Group group = doors.first().getParent();
            for (Actor actor : group.getChildren()) {
                actor.setTouchable(Touchable.disabled);
            }

            gachaButton.setTouchable(Touchable.disabled);
            collectionButton.setTouchable(Touchable.disabled);
            closeButton.setTouchable(Touchable.disabled);

            // Re-enabled after the loop above, which had disabled it along with every other child
            // of the group.
            ExpeditionOpenDoorComponent door = doors.get(0);
            door.setTouchable(Touchable.enabled);
            farmScene.storyManager.addArrow(door);
            farmScene.storyManager.currentArrow.setScale(0.5f);
            // The arrow is centered at x 35 and a quarter of the door's height, so a 200-high door
            // puts it at y 50.
            PositionUtil.setCenter(farmScene.storyManager.currentArrow, 35, door.getHeight() / 4);

            // The check keeps a replay of this step from adding the character twice.
            if (!ExpeditionLogic.isAcquiredChara(rootStage.gameData, ExpeditionHouseTutorialListener.TUTORIAL_CHARA_ID)) {
                ExpeditionLogic.addChara(rootStage.gameData, ExpeditionHouseTutorialListener.TUTORIAL_CHARA_ID);
            }

        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        int progress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE);
        if (progress == 55 && progress != 65) {
            // Writing 65 first makes this branch run once; otherwise every frame would queue
            // another close and advance the story again.
            UserDataManager.setStoryProgress(rootStage.gameData, StoryId.EXPEDITION_HOUSE, 65);

            farmScene.storyManager.nextAction();

            addAction(Actions.delay(1, Actions.run(new Runnable() {
                @Override
                public void run() {
                    closeScene();
                    farmScene.setVisible(true);
                }
            })));

        }

    }
}
