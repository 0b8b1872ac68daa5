/*
 * Holds one exploration row read by Jackson from static data, with up to three item rewards, a
 * paint reward, an unlock level and required item kinds. ExploreHolder scans these public fields
 * to find explorations by reward item or by paint, and compareTo gives them an ascending id order.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * JSON keys that match no field are skipped, so deserialization does not fail on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Explore implements Comparable<Explore> {
    public int id;
    public String name_ja;
    public String name_en;
    public int type;
    public int adult_flag;
    public int reward_type;
    /**
     * ExploreHolder.findByItemId checks all three reward_item_id slots, so an item in any slot
     * makes the row a match.
     */
    public int reward_item_id1;
    public int reward_amount1;
    public int reward_item_id2;
    public int reward_amount2;
    public int reward_item_id3;
    public int reward_amount3;
    public int paint_id;
    public int paint_amount;
    public int unlocked_lv;
    public int item_slot;
    public int must_item_id;
    public int xp_range;
    public int[] required_item_kind;
    public int reward_chance_ruby;

    /**
     * Only Lang.JA picks the Japanese name; every other value, null included, falls through to
     * name_en.
     */
    public String getName(Lang lang) {
        if (lang == Lang.JA) {
            return name_ja;
        }
        return name_en;
    }

    @Override
    public int compareTo(Explore o) {
        // Sorts by ascending id: ids 3 and 7 give -4, so 3 comes first.
        return this.id - o.id;
    }

    @Override
    public String toString() {
        // required_item_kind goes through Arrays.toString, so its elements are printed rather than
        // an array reference.
        return "Explore{" +
                "id=" + id +
                ", name_ja='" + name_ja + '\'' +
                ", name_en='" + name_en + '\'' +
                ", type=" + type +
                ", adult_flag='" + adult_flag + '\'' +
                ", reward_type=" + reward_type +
                ", reward_item_id1=" + reward_item_id1 +
                ", reward_amount1=" + reward_amount1 +
                ", reward_item_id2=" + reward_item_id2 +
                ", reward_amount2=" + reward_amount2 +
                ", reward_item_id3=" + reward_item_id3 +
                ", reward_amount3=" + reward_amount3 +
                ", paint_id=" + paint_id +
                ", paint_amount=" + paint_amount +
                ", unlocked_lv=" + unlocked_lv +
                ", item_slot=" + item_slot +
                ", must_item_id=" + must_item_id +
                ", xp_range=" + xp_range +
                ", required_item_kind=" + Arrays.toString(required_item_kind) +
                ", reward_chance_ruby=" + reward_chance_ruby +
                '}';
    }
}
