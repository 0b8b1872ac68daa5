/*
 * Daily explore reward row from JSON, tied to a DailyExploreGroup through group_id and ordered by
 * id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyExplore implements Comparable<DailyExplore> {
    public int id;

    public int group_id;
    public int reward_type; // 種類
    public int reward_id;
    public int reward_number; // 数量

    @Override public int compareTo(DailyExplore o) {
        return this.id - o.id;
    }

}
