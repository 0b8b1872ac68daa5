/*
 * A paint frame record read by Jackson, holding an unlock id and cost and ordered by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** ペイントフレームタイプ */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaintFrame implements Comparable<PaintFrame> {

    public int id;
    public int unlock_id; //解放id
    public int unlock_cost; //解放費用

    @Override
    public int compareTo(PaintFrame o) {
        // Sorts ascending by id.
        return id - o.id;
    }

    @Override
    public String toString() {
        // Lists all three fields.
        return "PaintFrame{" +
                "id=" + id +
                ", unlock_id=" + unlock_id +
                ", unlock_cost=" + unlock_cost +
                '}';
    }
}
