/*
 * Map placement record from JSON: a block position, an asset number and the area kind in set_area,
 * whose values Area names. Records are ordered by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpansionMap implements Comparable<ExpansionMap> {
    public int id;
    /**
     * ExpansionMapHolder reads index 0 as block x and index 1 as block y, so rows in the expansion
     * area need at least two entries.
     */
    public int[] set_position;
    public int set_asset;
    public int set_area; // 1: 拡張エリア, 2:固定地点

    /**
     * set_areaの値を(1:拡張エリア,2:固定地点)で表します。
     *
     */
    public static class Area {
        /** 拡張エリア */
        public static final int EXPANSION = 1;
        /** 固定地点 */
        public static final int GROUND = 2;
    }

    @Override public int compareTo(ExpansionMap o) {
        return this.id - o.id;
    }

    @Override public String toString() {
        return "ExpansionMap{" +
                "id=" + id +
                ", set_position=" + Arrays.toString(set_position) +
                ", set_asset=" + set_asset +
                ", set_area=" + set_area +
                '}';
    }
}
