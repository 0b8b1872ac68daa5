/*
 * Level row keyed by rarity and defence_lv. It flags a bonus level and lists up to three items
 * with costs for a level-up and up to three for a limit break. Rows are ordered by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/**
 * レアリティレベルアップマスター
 *
 *
 */
public class DefenceLv implements Comparable<DefenceLv> {
    public int id; // NO
    public int defence_lv;
    public int rarity;
    public int bonus_lvup;

    /**
     * Costs pair by number with the item ids below, e.g. lvup_item_cost1 with lvup_item_id1 and
     * maxup_item_cost2 with maxup_item_id2.
     */
    public int lvup_item_cost1;
    public int lvup_item_cost2;
    public int lvup_item_cost3;
    public int maxup_item_cost1;
    public int maxup_item_cost2;
    public int maxup_item_cost3;
    public int lvup_item_id1;
    public int lvup_item_id2;
    public int lvup_item_id3;
    public int maxup_item_id1; // 限界突破_アイテムID1
    public int maxup_item_id2; // 限界突破_アイテムID2
    public int maxup_item_id3; // 限界突破_アイテムID3


    @Override public int compareTo(DefenceLv o) {
        return this.id - o.id;
    }
}
