/*
 * Base for story listeners that keep a progress value per story id through UserDataManager.
 * onProgram saves each step's target_id before calling the subclass's onStep, so scenes polling
 * that progress already see the new step while the step's work runs. When onStep returns true, the
 * story advances at once. arrowOn places the story manager's arrow over a HUD button; its static
 * form is shared with MainTutorialScriptListener.
 */
package com.tallerex.kasukabecity.scene.farm.tutorial;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.TutorialArrow;

/**
 * Common part of the story listeners: each program step's target_id is the story progress that is
 * saved when the step starts, which the scenes involved poll; the scene that sees its progress
 * advances the story. A step that the listener finishes itself returns true from onStep. The story
 * counts as started (progress 1) in init and as done (100) on completion.
 */
public abstract class StoryProgressListener implements StoryManager.ScriptListener {
    protected final RootStage rootStage;
    protected final FarmScene farmScene;
    private final int storyId;

    protected StoryProgressListener(RootStage rootStage, FarmScene farmScene, int storyId) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.storyId = storyId;
    }

    @Override
    public void init() {
        // Set only when nothing is stored yet, so a resumed story keeps its saved step.
        if (UserDataManager.getStoryProgress(rootStage.gameData, storyId) <= 0) {
            UserDataManager.setStoryProgress(rootStage.gameData, storyId, 1);
        }
    }

    @Override
    public void onProgram(StoryScript script) {
        // Written before onStep, so anything onStep starts already sees this step.
        UserDataManager.setStoryProgress(rootStage.gameData, storyId, script.target_id);
        if (onStep(script.target_id)) {
            farmScene.storyManager.nextAction();
        }
    }

    /** Handles a step that was just saved; true when the story goes on at once. */
    protected abstract boolean onStep(int step);

    @Override
    public void onComplete() {
        UserDataManager.setStoryProgress(rootStage.gameData, storyId, 100);
        // Completion is both marked and saved, unlike the per-step writes above.
        rootStage.gameData.sessionData.requestSave();
    }

    protected void arrowOn(Group button) {
        arrowOn(farmScene.storyManager, button);
    }

    /** Points the story arrow down at a HUD button. */
    static void arrowOn(StoryManager storyManager, Group button) {
        // addArrow makes the arrow that currentArrow then returns, so this read must follow the
        // call.
        storyManager.addArrow(button);
        TutorialArrow arrow = storyManager.currentArrow;
        PositionUtil.setAnchor(arrow, Align.top, 0, arrow.getHeight());
    }
}
