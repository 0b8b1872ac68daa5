/*
 * Drives the first defence battle story from the saved step. Most steps return false and wait for
 * the defence scenes, which poll the progress, to advance the story. The tap steps mark a cell in
 * the battle through guideTap. Three callbacks the battle hands over through the setters are run
 * at their steps, each at most once because runOnce's null result is stored back. The battle steps
 * depend on setBattleScene having been called; with no battle scene they only wait. LEAVE_BATTLE
 * sends the battle back to the map and drops the reference.
 */
package com.tallerex.kasukabecity.scene.farm.tutorial;

import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.defence.battle.BattleScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

/**
 * Story 9, the first defence battle. The defence scenes poll the saved progress: boss select
 * (11), battle confirmation (15, 29, 30), organisation (20, 23, 26), the battle (40-70) and the
 * result (90, 95). The battle hands itself over when it starts and defers the weak-point reset,
 * the stun and the fever to the story, which runs them at the steps after.
 */
public class DefenceScriptListener extends StoryProgressListener {
    static final int OPEN_BOSS_SELECT = 11;
    /** Talk over the battle: taps are blocked, the story goes on by itself. */
    static final int BATTLE_EXPLAIN = 40;
    /** Taps guided to a hittable cell, a semi-weak cell and the weak point; the battle advances on the hit. */
    static final int TAP_HITTABLE = 50;
    static final int TAP_SEMI_WEAK = 52;
    static final int TAP_WEAK = 54;
    static final int RUN_WEAK_POINT_RESET = 55;
    /** Arrow on the second character: choosing it, then firing its skill, advances the battle. */
    static final int SELECT_SKILL_CHARA = 64;
    static final int FIRE_SKILL = 65;
    static final int RUN_STUN = 66;
    static final int RUN_FEVER = 71;
    /** After the victory talk, back to the map; the result dialog seen there advances. */
    static final int LEAVE_BATTLE = 90;

    /**
     * Null before the battle registers and after LEAVE_BATTLE; the battle steps check it and do
     * nothing while it is null.
     */
    private BattleScene battleScene;
    /**
     * Callbacks set by the battle; each is run at its step and then cleared, so reaching that step
     * again runs nothing.
     */
    private Runnable fireRunnable;
    private Runnable weekRunnable;
    private Runnable feverRunnable;

    public DefenceScriptListener(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, farmScene, StoryId.RAID);
    }

    public void setBattleScene(BattleScene battleScene) {
        this.battleScene = battleScene;
    }

    public void setFireRunnable(Runnable fireRunnable) {
        this.fireRunnable = fireRunnable;
    }

    public void setWeekRunnable(Runnable weekRunnable) {
        this.weekRunnable = weekRunnable;
    }

    public void setFeverRunnable(Runnable feverRunnable) {
        this.feverRunnable = feverRunnable;
    }

    @Override
    protected boolean onStep(int step) {
        switch (step) {
            case OPEN_BOSS_SELECT:
                // The story starts with the level up, before the farm's polling could make the
                // first boss: the check makes it (and the tutorial's local battle) now.
                DefenceManager.check(rootStage, farmScene);
                // Boss select then waits for the defence scene to advance the story.
                arrowOn(farmScene.iconLayer.farmIconLayer.defenceButton);
                return false;
            case BATTLE_EXPLAIN:
                return true;
            case TAP_HITTABLE:
                return guideTap(1);
            case TAP_SEMI_WEAK:
                return guideTap(2);
            case TAP_WEAK:
                return guideTap(3);
            case RUN_WEAK_POINT_RESET:
                // runOnce returns null, so storing its result clears the field and a repeated step
                // cannot run the reset twice.
                weekRunnable = runOnce(weekRunnable);
                return true;
            case SELECT_SKILL_CHARA:
            case FIRE_SKILL:
                // Both steps show the same skill arrow in the battle; the battle itself advances
                // on the choice and on the firing.
                if (battleScene != null) {
                    battleScene.skillTutorialArraowVisible(true);
                }
                return false;
            case RUN_STUN:
                fireRunnable = runOnce(fireRunnable);
                return true;
            case RUN_FEVER:
                feverRunnable = runOnce(feverRunnable);
                return true;
            case LEAVE_BATTLE:
                if (battleScene != null) {
                    // Saving is suspended while a story runs, so the battle is left unsaved; the
                    // story saves when it completes.
                    battleScene.gotoMainMap(true);
                    // Cleared so a later LEAVE_BATTLE finds nothing and cannot return to the map a
                    // second time.
                    battleScene = null;
                }
                return false;
            default:
                // Every other step waits for the scene that polls it.
                return false;
        }
    }

    /** Marks the first cell of the type (BattleLogic: 1 hittable, 2 semi-weak, 3 weak) for the tap. */
    private boolean guideTap(int cellType) {
        if (battleScene != null) {
            // One type code per cell index; the first matching index gets the assist. For example,
            // codes {0,2,1,3} with cellType 1 mark index 2. When nothing matches, no cell is
            // marked and the step still waits.
            int[] cells = battleScene.battleLogic.getWeakPointCell();
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] == cellType) {
                    battleScene.tutorialTapAssist(i);
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Runs r when present and always returns null for the caller to store back.
     */
    private static Runnable runOnce(Runnable r) {
        if (r != null) {
            r.run();
        }
        return null;
    }
}
