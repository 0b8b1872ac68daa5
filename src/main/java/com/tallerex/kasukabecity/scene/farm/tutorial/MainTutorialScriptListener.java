/*
 * Listener for one chapter of the main tutorial. onProgram saves each step below 100 as
 * tutorial_progress and requests a save. It then arrows a HUD button, tops up storage, forces a
 * level up, waits for the scene that polls the step, or advances at once. When a chapter
 * completes, finishChapter raises the progress to the next chapter's start, and the farm scene
 * restarts the tutorial so that storyIdOf picks the following chapter. Reaching 100 also reports
 * the tutorial clear and tells the farm scene the tutorial is over.
 */
package com.tallerex.kasukabecity.scene.farm.tutorial;

import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmIconLayer;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.levelup.LevelUpScene;
import com.tallerex.kasukabecity.scene.levelup.model.LevelUp;

/**
 * One chapter of the main tutorial (stories 1-7). A chapter covers tutorial_progress
 * (story - 1) * 10 up to the next ten; the last one ends at 100. A program step's target_id is the
 * progress saved when it starts, which the scenes poll: travel 31-39, missions 41/43, shop 45/47
 * (48: the deco placed), level up 51/53. The step is then finished by that scene.
 */
public class MainTutorialScriptListener implements StoryManager.ScriptListener {
    /**
     * Chapters run 1 to this number; any progress of 60 or more maps here.
     */
    static final int LAST_CHAPTER = 7;
    /** The deco the shop step has the player place from storage. */
    static final int TUTORIAL_DECO_ID = 10001;

    private final RootStage rootStage;
    private final FarmScene farmScene;
    /**
     * Chapter number, used only by finishChapter.
     */
    private final int storyId;

    public MainTutorialScriptListener(RootStage rootStage, FarmScene farmScene, int storyId) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.storyId = storyId;
    }

    /** The chapter that holds the given progress. */
    public static int storyIdOf(int tutorialProgress) {
        // Negative progress counts as 0, and the result is capped at the last chapter: 0 gives 1,
        // 37 gives 4, 85 gives 9 capped to 7.
        return Math.min(Math.max(tutorialProgress, 0) / 10 + 1, LAST_CHAPTER);
    }

    @Override
    public void init() {
    }

    @Override
    public void onProgram(StoryScript script) {
        int step = script.target_id;
        CoreData coreData = rootStage.gameData.coreData;
        // Only steps below 100 are stored, so this path never marks the tutorial as cleared;
        // finishChapter does that.
        if (step < 100) {
            coreData.tutorial_progress = step;
            rootStage.gameData.sessionData.requestSave();
        }
        FarmIconLayer buttons = farmScene.iconLayer.farmIconLayer;
        switch (step) {
            // The travel scene, which polls this progress, advances the story.
            case 31:
                StoryProgressListener.arrowOn(farmScene.storyManager, buttons.travelButton);
                return;
            case 41:
                StoryProgressListener.arrowOn(farmScene.storyManager, buttons.questButton);
                return;
            case 45:
                // The shop opens on its storage tab, where this deco waits to be placed.
                if (UserDataManager.getStorage(rootStage.gameData, TUTORIAL_DECO_ID) <= 0) {
                    UserDataManager.addStorage(rootStage.gameData, TUTORIAL_DECO_ID, 1);
                }
                StoryProgressListener.arrowOn(farmScene.storyManager, buttons.shopButton);
                return;
            case 51:
                showLevelUp();
                return;
            // These steps are finished by the scenes that poll them, so nothing advances here.
            case 33:
            case 35:
            case 37:
            case 39:
            case 43:
            case 47:
            case 48:
            case 53:
                return;
            default:
                // Any other step has nothing to wait for and continues at once.
                farmScene.storyManager.nextAction();
        }
    }

    /** The level-up scene advances the story itself once its curtain has opened. */
    private void showLevelUp() {
        CoreData coreData = rootStage.gameData.coreData;
        // One level above the current one; when none exists the step is skipped and the story
        // advances.
        Level next = LevelHolder.INSTANCE.findById(coreData.lv + 1);
        if (next == null) {
            farmScene.storyManager.nextAction();
            return;
        }
        // The tutorial's level up happens whatever XP the earlier steps gave.
        if (coreData.xp < next.required_xp) {
            // Tops XP up to the exact threshold: xp 120 with required 200 adds 80.
            int missing = next.required_xp - coreData.xp;
            UserDataManager.addXp(rootStage.gameData, missing, new ApiCause(ApiCause.CauseType.IN_STORY, ""));
            // The same amount goes to the on-screen status, so the display matches the saved XP.
            farmScene.mainStatus.addXp(missing);
        }
        new LevelUpScene(rootStage, farmScene, LevelUp.to(rootStage, next.id)).showQueue();
    }

    @Override
    public void onComplete() {
        // Runs before startTutorial so the restarted tutorial reads the raised progress and picks
        // the next chapter.
        finishChapter();
        farmScene.startTutorial();
    }

    /** Moves the progress to the start of the next chapter, or to 100 after the last one. */
    public void finishChapter() {
        CoreData coreData = rootStage.gameData.coreData;
        // Chapter 3 ends at 30, the start of chapter 4; chapter 7 ends at 100.
        int next = storyId >= LAST_CHAPTER ? 100 : storyId * 10;
        // Max keeps a progress that is already further on from being lowered.
        coreData.tutorial_progress = Math.max(coreData.tutorial_progress, next);
        rootStage.gameData.sessionData.requestSave();
        if (coreData.tutorial_progress >= 100) {
            rootStage.environment.getAdjustManager().trackTutorialClear();
            farmScene.onTutorialFinished();
        }
    }
}
