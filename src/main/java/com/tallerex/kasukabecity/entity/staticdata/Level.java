/*
 * Describes one level row: its XP range, the spots and resources granted on reaching it, upgrade
 * limits, and a list of shell prices. LevelHolder sums the per-level added_hamabe_spot,
 * added_ohana_spot and unlocked_valley_size_id values and the takibi, diy and knit upgrade limits
 * across levels.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Level implements Comparable<Level> {
    public int id;
    public int unlocked_lv;
    public int min_range;
    public int max_range;
    public String next_rank_text;
    public int added_hamabe_spot;
    public int added_ohana_spot;
    public int given_hateke;
    public int adv2_item_ratio;
    public int defence_range_min;
    public int defence_range_max;
    public int given_defence_character;
    public int unlocked_valley_size_id;
    public int defence_item_slot;
    public int up_takibi_lv_limit;
    public int up_diy_lv_limit;
    public int up_knit_lv_limit;
    public int tutorial_story_id;
    public int given_ruby;
    public int given_search_character;
    public int required_xp;
    public int[] shell_price;

    @Override
    public int compareTo(Level o) {
        // Ascending id order.
        return this.id - o.id;
    }

}
