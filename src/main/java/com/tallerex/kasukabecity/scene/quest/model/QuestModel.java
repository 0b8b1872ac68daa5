/*
 * Holds an initially empty, publicly mutable list of quest detail models, together with the root
 * stage passed in.
 */
package com.tallerex.kasukabecity.scene.quest.model;

import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.mission.quest.QuestDetailModel;

import java.util.ArrayList;
import java.util.List;

public class QuestModel {
    private final RootStage rootStage;

    /**
     * Callers fill and read this list directly.
     */
    public List<QuestDetailModel> questList = new ArrayList<>();

    public QuestModel(RootStage rootStage) {
        this.rootStage = rootStage;
    }
}
