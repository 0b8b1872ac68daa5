/*
 * Jackson-serialised defence state with two parallel boss records. Only the normal record has
 * boss_cycle_id, boss_change_time and reward_item_id, and only the event record has event_id.
 * Their helper lists hold Help models from two different API packages. Both records and
 * displayed_help have no initialiser, so they load as null when a save lacks them and must be
 * checked before use.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defence battle state: the normal boss, the event boss and the help notices already shown.
 * A null info means no boss has been made yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefenceData {
    public DefenceDataInfo defence_data_info;
    public EventDefenceDataInfo event_defence_data_info;
    /** Help id to reachedAt; made when first needed. */
    public Map<Long, Long> displayed_help;

    /**
     * The normal boss.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DefenceDataInfo {
        public DefenceManager.DefenceType type;
        public boolean is_displayed;
        public boolean is_popup_displayed;
        public long create_boss_millis;
        public int boss_cycle_id;
        public long boss_change_time;
        public int boss_lv;
        public int reward_item_id;
        /** Item id to requested count. */
        public Map<Integer, Integer> request_item = new HashMap<>();
        public long change_item_time;
        public long end_cool_time;
        public boolean helped;
        public boolean lose;
        public int tmp_damage;
        /**
         * Holds the battle API's Help type, so entries from the event API cannot go here; the list
         * starts empty, not null.
         */
        public List<com.tallerex.kasukabecity.api.battle.defence.model.Help> tmp_helper_list = new ArrayList<>();
        public boolean tmp_used_help_skill;
        public boolean used_free_help_skill;

        @Override
        public String toString() {
            // Logs only identity and request fields; timers, flags and helper lists are left out.
            return "DefenceDataInfo{type=" + type + ", boss_cycle_id=" + boss_cycle_id + ", boss_lv=" + boss_lv
                    + ", reward_item_id=" + reward_item_id + ", request_item=" + request_item + "}";
        }
    }

    /**
     * The event boss.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EventDefenceDataInfo {
        public DefenceManager.DefenceType type;
        /**
         * Starts null, unlike EventData.id, which starts as a non-null string.
         */
        public String event_id;
        public boolean is_displayed;
        public boolean is_popup_displayed;
        public long create_boss_millis;
        public int boss_lv;
        /** Item id to requested count. */
        public Map<Integer, Integer> request_item = new HashMap<>();
        public long change_item_time;
        public long end_cool_time;
        public boolean helped;
        public boolean lose;
        public int tmp_damage;
        /**
         * Holds the event API's Help type, so a helper cannot move between the two records without
         * conversion.
         */
        public List<com.tallerex.kasukabecity.api.defenceevent.defence.model.Help> tmp_helper_list = new ArrayList<>();
        public boolean tmp_used_help_skill;
        public boolean used_free_help_skill;

        @Override
        public String toString() {
            // Same shape as the normal record's log line, with event_id in place of the cycle and
            // reward ids.
            return "EventDefenceDataInfo{type=" + type + ", event_id=" + event_id + ", boss_lv=" + boss_lv
                    + ", request_item=" + request_item + "}";
        }
    }
}
