/*
 * Listener for the deco gacha story. Steps 10 and 50 put the arrow on the gacha and shop buttons.
 * Steps 20 to 40 are finished by the gacha scene and its dialog. Step 60 makes sure one tutorial
 * deco is in storage, then polls storage until the count falls, which is taken as the deco having
 * been placed. Any step not listed continues immediately.
 */
package com.tallerex.kasukabecity.scene.farm.tutorial;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

/**
 * Story 8, after the gacha unlocks: open the gacha, receive rubies for one run, run the deco
 * gacha, leave it, open the shop, take the won deco out of storage and place it.
 */
public class GachaDecoScriptListener extends StoryProgressListener {
    /** Arrow on the gacha button; the tutorial gacha's detail dialog advances when it opens. */
    public static final int OPEN_GACHA_SCENE = 10;
    /** The detail dialog grants one run and advances. */
    public static final int GIVE_ACTION_CARD_PROGRESS = 20;
    /** Arrow on the single run; the result closing advances. */
    public static final int WAITING_EXECUTE_DECO_GACHA = 30;
    /** The dialog closes itself and the gacha scene, then advances. */
    public static final int CLOSE_GACHA_SCENE = 40;
    /** Arrow on the shop button; the shop opening advances. */
    public static final int WAITING_FOR_SHOP_SCENE_OPENED = 50;
    /** The shop arrows its storage tab and the deco; placing it advances. */
    public static final int CHOOSE_DECO = 60;
    /** The deco the tutorial gacha gives. */
    static final int TUTORIAL_DECO_ID = 5056;

    /**
     * Held so the poll can remove itself from the farm scene.
     */
    private Action placeWatcher;

    public GachaDecoScriptListener(FarmScene farmScene) {
        // The root stage is taken from the farm scene, so only the scene is passed in.
        super(farmScene.rootStage, farmScene, 8);
    }

    @Override
    protected boolean onStep(int step) {
        switch (step) {
            case OPEN_GACHA_SCENE:
                arrowOn(farmScene.iconLayer.farmIconLayer.gachaButton);
                return false;
            case WAITING_FOR_SHOP_SCENE_OPENED:
                arrowOn(farmScene.iconLayer.farmIconLayer.shopButton);
                return false;
            case CHOOSE_DECO:
                watchPlacement();
                return false;
            // These steps are advanced by the gacha scene and dialog, so they must not reach
            // default.
            case GIVE_ACTION_CARD_PROGRESS:
            case WAITING_EXECUTE_DECO_GACHA:
            case CLOSE_GACHA_SCENE:
                return false;
            default:
                return true;
        }
    }

    /** Placing from storage takes the deco out of it; that is the signal to go on. */
    private void watchPlacement() {
        // The storage tab only offers what is stored, so the deco must be there to choose.
        if (UserDataManager.getStorage(rootStage.gameData, TUTORIAL_DECO_ID) <= 0) {
            // Adds exactly one only when the stock is zero or less; an existing stock is left as
            // it is.
            UserDataManager.addStorage(rootStage.gameData, TUTORIAL_DECO_ID, 1);
        }
        // Baseline read after the top-up. With 1 stored, the story goes on when storage reads 0.
        final int stored = UserDataManager.getStorage(rootStage.gameData, TUTORIAL_DECO_ID);
        // Checked every 0.2 seconds; once the count is below the baseline it stops itself, clears
        // the arrow and advances.
        placeWatcher = Actions.forever(Actions.delay(0.2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (UserDataManager.getStorage(rootStage.gameData, TUTORIAL_DECO_ID) < stored) {
                    farmScene.removeAction(placeWatcher);
                    farmScene.storyManager.removeArrow();
                    farmScene.storyManager.nextAction();
                }
            }
        })));
        farmScene.addAction(placeWatcher);
    }
}
