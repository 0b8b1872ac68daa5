/*
 * Jackson bean of mission progress. complete and complete_reward are lists, so they keep insertion
 * order but do not reject a repeated id the way a set would.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Today's daily missions and their progress.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyMissionData {
    /** Daily mission id to count. */
    public Map<Integer, Integer> mission = new HashMap<>();
    public List<Integer> complete = new ArrayList<>();
    public List<Integer> complete_reward = new ArrayList<>();
    public boolean get_complete_reward;
    public boolean is_displayed;
    /** Epoch milliseconds. */
    public long update_time;
}
