package com.tallerex.kasukabecity.scene.farm.tutorial;

import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

/**
 * Story 19, the house reform, started by CustomScene. Every step waits for the custom and reform
 * scenes, which poll the progress: the help opens by itself at 10 and its closing advances at 20,
 * the reform button works at 30, the reform help at 40, and its closing rewards and advances at 50.
 */
public class ReformScriptListener extends StoryProgressListener {

    public ReformScriptListener(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, farmScene, StoryId.REFORM);
    }

    @Override
    protected boolean onStep(int step) {
        switch (step) {
            case 10:
            case 20:
            case 30:
            case 40:
            case 50:
                return false;
            default:
                return true;
        }
    }
}
