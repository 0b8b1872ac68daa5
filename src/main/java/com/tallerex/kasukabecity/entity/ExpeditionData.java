/*
 * Jackson bean of the expedition state. Its maps are keyed by chara id for growth, and by house id
 * for favourites, receipt times and waiting rewards. Every collection starts empty, so keys
 * missing from a save load as empty.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Search characters, their growth, the expedition house rooms and the rewards waiting there.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpeditionData {
    /**
     * A set, so adding an owned chara twice keeps one entry.
     */
    public Set<Integer> acquired_chara_set = new HashSet<>();
    /** Chara id to level. */
    public Map<Integer, Integer> chara_levels = new HashMap<>();
    /** Chara id to EX level. */
    public Map<Integer, Integer> chara_ex_levels = new HashMap<>();
    /** Chara id to level cap. */
    public Map<Integer, Integer> chara_level_limits = new HashMap<>();
    /** House id to chara id. */
    public Map<Integer, Integer> favorite_chara_map = new HashMap<>();
    public Set<Integer> unlocked_favorite_chara_space = new HashSet<>();
    /** House id to epoch milliseconds. */
    public Map<Integer, Long> reward_last_received_at = new HashMap<>();
    /** House id to the reward waiting there. */
    public Map<Integer, SearchCharaReward> rewards = new HashMap<>();

    /**
     * Reward a search character has gathered.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SearchCharaReward {
        /**
         * A new reward has all four amounts at zero.
         */
        public int xp;
        public int shell;
        public int item_id;
        public int item_number;
    }
}
