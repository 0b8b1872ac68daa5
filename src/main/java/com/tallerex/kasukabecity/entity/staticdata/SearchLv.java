/*
 * One level row for a rarity, read by Jackson. It carries three numbered item id and cost slots
 * for a level-up and three for a max-up, plus a count to the next level and a reward kind. Rows
 * order by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchLv implements Comparable<SearchLv> {
    public int id;
    public int rarity;
    public int search_lv; //現在のキャラのレベル
    /**
     * Slots are numbered 1 to 3, and an id and a cost with the same number belong together by
     * name.
     */
    public int lvup_item_id1;
    public int lvup_item_cost1;
    public int lvup_item_id2;
    public int lvup_item_cost2;
    public int lvup_item_id3;
    public int lvup_item_cost3;
    /**
     * The maxup slots follow the same numbering as the lvup slots.
     */
    public int maxup_item_id1;
    public int maxup_item_cost1;
    public int maxup_item_id2;
    public int maxup_item_cost2;
    public int maxup_item_id3;
    public int maxup_item_cost3;
    public int bonus_lvup; //次のレベルまでに必要なログ数
    public int unlock_item_kind; //依頼報酬の種類を解放する

    @Override
    public String toString() {
        // Lists every field, so it grows with any field added above.
        return "SearchLv{" +
                "id=" + id +
                ", rarity=" + rarity +
                ", search_lv=" + search_lv +
                ", lvup_item_id1=" + lvup_item_id1 +
                ", lvup_item_cost1=" + lvup_item_cost1 +
                ", lvup_item_id2=" + lvup_item_id2 +
                ", lvup_item_cost2=" + lvup_item_cost2 +
                ", lvup_item_id3=" + lvup_item_id3 +
                ", lvup_item_cost3=" + lvup_item_cost3 +
                ", maxup_item_id1=" + maxup_item_id1 +
                ", maxup_item_cost1=" + maxup_item_cost1 +
                ", maxup_item_id2=" + maxup_item_id2 +
                ", maxup_item_cost2=" + maxup_item_cost2 +
                ", maxup_item_id3=" + maxup_item_id3 +
                ", maxup_item_cost3=" + maxup_item_cost3 +
                ", bonus_lvup=" + bonus_lvup +
                ", unlock_item_kind=" + unlock_item_kind +
                '}';
    }

    @Override
    public int compareTo(SearchLv o) {
        // Sorts ascending by id, which is unrelated to rarity or search_lv.
        return this.id - o.id;
    }
}
