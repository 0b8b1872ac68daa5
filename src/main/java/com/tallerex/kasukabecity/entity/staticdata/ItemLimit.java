/*
 * Holds one item-limit row with two limit values and six required item ids, plus a fixed list of
 * six item ids that requiredItems hands out in order. compareTo sorts rows by id, and toString
 * prints every field.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.IntArray;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemLimit implements Comparable<ItemLimit> {

    public int id;
    public int max_limit;
    public int required_item1_id;
    public int required_item2_id;
    public int required_item3_id;
    public int max_limit2;
    public int required_item4_id;
    public int required_item5_id;
    public int required_item6_id;


    /**
     * Fixed ids that requiredItems returns in the order 1 to 6; they do not depend on the instance
     * fields above them.
     */
    public static final int REQUIRED_ITEM1_ID = 30004;
    public static final int REQUIRED_ITEM2_ID = 30005;
    public static final int REQUIRED_ITEM3_ID = 30006;
    public static final int REQUIRED_ITEM4_ID = 30007;
    public static final int REQUIRED_ITEM5_ID = 30008;
    public static final int REQUIRED_ITEM6_ID = 30009;

    public static IntArray requiredItems() {
        // Sized for the six ids. A new IntArray is built on each call, so a caller may change its
        // copy without affecting later calls.
        IntArray ids = new IntArray(6);
        ids.add(REQUIRED_ITEM1_ID);
        ids.add(REQUIRED_ITEM2_ID);
        ids.add(REQUIRED_ITEM3_ID);
        ids.add(REQUIRED_ITEM4_ID);
        ids.add(REQUIRED_ITEM5_ID);
        ids.add(REQUIRED_ITEM6_ID);
        return ids;
    }

    @Override
    public String toString() {
        return "ItemLimit{" +
                "id=" + id +
                ", max_limit=" + max_limit +
                ", required_item1_id=" + required_item1_id +
                ", required_item2_id=" + required_item2_id +
                ", required_item3_id=" + required_item3_id +
                ", max_limit2=" + max_limit2 +
                ", required_item4_id=" + required_item4_id +
                ", required_item5_id=" + required_item5_id +
                ", required_item6_id=" + required_item6_id +
                '}';
    }

    @Override
    public int compareTo(ItemLimit o) {
        // Ascending id order.
        return this.id - o.id;
    }
}
