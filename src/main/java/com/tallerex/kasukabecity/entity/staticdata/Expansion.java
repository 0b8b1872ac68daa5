/*
 * Land expansion record from JSON. It holds the level and prerequisite expansion needed, the start
 * and end corner positions, a board position, a display priority, and up to three required items
 * with counts. equals, hashCode and compareTo all read only id, so records with the same id count
 * as the same expansion in sets, maps and sorting.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Expansion implements Comparable<Expansion> {
    public int id;
    public int unlocked_lv; // 土地拡張可能レベル
    public int required_expansion_id; // 開放に必要な土地の前提ID

    /**
     * Holds two values, x then y, as does end_xy_position.
     */
    public int[] start_xy_position; // start_X,start_Y
    public int[] end_xy_position; // end_X,end_Y
    public int[] board_position;
    public int display_priority;

    /**
     * Items pair by number: required_item1_id with required_item1_number, and so on up to item 3.
     */
    public int required_item1_id; // 拡張に必要アイテムID1
    public int required_item1_number; // 拡張に必要アイテム数1
    public int required_item2_id;
    public int required_item2_number;
    public int required_item3_id;
    public int required_item3_number;

    @Override public int compareTo(Expansion o) {
        return this.id - o.id;
    }

    /**
     * Equal only to another Expansion with the same id; null and other types give false.
     */
    @Override public boolean equals(Object obj) {
        if (obj instanceof Expansion) {
            final Expansion other = (Expansion) obj;
            return this.id == other.id;
        }
        return false;
    }

    /**
     * The hash is 141 plus id, e.g. id 3 gives 144, so it agrees with the id-only equals.
     */
    @Override public int hashCode() {
        return 141 + id;
    }

    @Override
    public String toString() {
        return "Expansion{" +
                "id=" + id +
                ", unlocked_lv=" + unlocked_lv +
                ", required_expansion_id=" + required_expansion_id +
                ", start_xy_position=" + Arrays.toString(start_xy_position) +
                ", end_xy_position=" + Arrays.toString(end_xy_position) +
                ", board_position=" + Arrays.toString(board_position) +
                ", display_priority=" + display_priority +

                ", required_item1_id=" + required_item1_id +
                ", required_item1_number=" + required_item1_number +
                ", required_item2_id=" + required_item2_id +
                ", required_item2_number=" + required_item2_number +
                ", required_item3_id=" + required_item3_id +
                ", required_item3_number=" + required_item3_number +

                '}';
    }
}
