/*
 * Jackson bean of quest progress: lists that start empty, and a map from quest id to progress.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Completed, running and newly opened quests.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestData {
    public List<Integer> quest_complete = new ArrayList<>();
    /** Quest id to progress. */
    public Map<Integer, Integer> quest_progress = new HashMap<>();
    /**
     * Jackson uses the field name as the JSON key, so renaming this camelCase field would stop old
     * saves from loading it.
     */
    public List<Integer> newQuest = new ArrayList<>();

    @Override
    public String toString() {
        return "quest_complete=" + quest_complete + " quest_progress=" + quest_progress + " newQuest=" + newQuest;
    }
}
