/*
 * Listener for the defence character gacha story. It opens the defence house scene at step 3 and
 * closes that same scene at step 6. It then points at the gacha button at step 10 and leaves steps
 * 20 and 30 for the gacha scene and its dialog to advance. Any other step, including 40, continues
 * at once. On completion the base class saves progress 100 before the optional onFinish callback
 * runs.
 */
package com.tallerex.kasukabecity.scene.farm.tutorial;

import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

/**
 * Story 10, after the first defence: the defence house is shown, then one run of the defence
 * character gacha. Started by FarmScene.startDefenceCharaGachaTutorialIfAllowed.
 */
public class GachaCharacterScriptListener extends StoryProgressListener {
    /** The defence house opens; it advances the story once shown. */
    static final int SHOW_DEFENCE_HOUSE = 3;
    /** The house closes again (its own buttons are locked during this story). */
    static final int CLOSE_DEFENCE_HOUSE = 6;
    /** Arrow on the gacha button; the tutorial gacha's detail dialog advances when it opens. */
    static final int OPEN_GACHA_SCENE = 10;
    /** The detail dialog grants one run and advances. */
    public static final int GIVE_ACTION_CARD_PROGRESS = 20;
    /** Arrow on the single run; the result closing advances. */
    public static final int WAITING_EXECUTE_CHARA_GACHA = 30;
    /** The dialog closes itself and the gacha scene; the story goes on at once. */
    public static final int CLOSE_GACHA_SCENE = 40;

    private final Runnable onFinish;
    /**
     * Kept from step 3 to step 6 so the scene that was opened is the one closed. If step 6 runs
     * with none open, it closes nothing and the story still goes on.
     */
    private DefenceHouseScene houseScene;

    /** onFinish (may be null) runs when the story completes. */
    public GachaCharacterScriptListener(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        super(rootStage, farmScene, StoryId.GACHA_CHARA);
        this.onFinish = onFinish;
    }

    @Override
    protected boolean onStep(int step) {
        switch (step) {
            case SHOW_DEFENCE_HOUSE:
                houseScene = new DefenceHouseScene(rootStage, farmScene);
                // Returns false because the house scene advances the story once shown.
                houseScene.showQueue();
                return false;
            case CLOSE_DEFENCE_HOUSE:
                if (houseScene != null) {
                    houseScene.closeScene();
                    houseScene = null;
                }
                return true;
            case OPEN_GACHA_SCENE:
                arrowOn(farmScene.iconLayer.farmIconLayer.gachaButton);
                return false;
            case GIVE_ACTION_CARD_PROGRESS:
            // Listed so these waiting steps don't fall into default, which would advance past
            // them.
            case WAITING_EXECUTE_CHARA_GACHA:
                return false;
            default:
                return true;
        }
    }

    @Override
    public void onComplete() {
        // Runs first, so onFinish sees this story already saved as done.
        super.onComplete();
        if (onFinish != null) {
            onFinish.run();
        }
    }
}
