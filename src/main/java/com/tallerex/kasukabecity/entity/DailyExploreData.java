/*
 * Jackson bean of the explore state. progress and stamped_explore start empty, so a save without
 * them loads them as empty, and update_time starts at zero.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Current daily explore group and its stamps.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyExploreData {
    public int group_id;
    public boolean is_displayed;
    /** Daily explore id to explore id. */
    public Map<Integer, Integer> progress = new HashMap<>();
    public Set<Integer> stamped_explore = new HashSet<>();
    /** Epoch milliseconds. */
    public long update_time;
}
