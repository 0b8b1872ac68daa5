/*
 * A paint type record read by Jackson, ordered by id. Besides scalar unlock, time and ingredient
 * fields, it holds two int arrays of ingredient data.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** ペイントタイプ */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Paint implements Comparable<Paint> {

    public int id;
    public int shop_id; //完成図ID
    public int unlock_lv; //解放レベル
    public int required_sec; //必要時間
    public int ingredient_shop_id; //必要な素材のショップID
    public int ingredient_shop_number; //必要な素材数
    /**
     * The two ingredient arrays are filled from the data as read. No code here checks that they
     * have the same length.
     */
    public int[] ingredient_item_id; //素材の装飾タイプ配列
    public int[] ingredient_item_number; //素材数の装飾タイプ配列

    @Override
    public int compareTo(Paint o) {
        // Sorts ascending by id.
        return id - o.id;
    }

    @Override
    public String toString() {
        // Prints only element 0 of each ingredient array, so both arrays must be non-null and hold
        // at least one element.
        return "Paint{" +
                "id=" + id +
                ", shop_id=" + shop_id +
                ", unlock_lv=" + unlock_lv +
                ", required_sec=" + required_sec +
                ", ingredient_shop_id=" + ingredient_shop_id +
                ", ingredient_shop_number=" + ingredient_shop_number +
                ", ingredient_item_id[0]=" + ingredient_item_id[0] +
                ", ingredient_item_number[0]=" + ingredient_item_number[0] +
                '}';
    }
}
