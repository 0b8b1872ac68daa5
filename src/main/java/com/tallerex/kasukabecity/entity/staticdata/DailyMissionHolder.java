/*
 * Holds DailyMission records from "daily_mission" behind a single INSTANCE. It groups them by
 * group_id or filters them by mission type.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

public class DailyMissionHolder extends AbstractHolder<DailyMission> {
    public static final DailyMissionHolder INSTANCE = new DailyMissionHolder();

    private DailyMissionHolder() {
        super("daily_mission", DailyMission.class);
    }

    /**
     * Builds a new HashMap on each call in which each group_id maps to its missions in findAll
     * order. The first mission of a group creates that group's Array, and no records gives an
     * empty map.
     */
    public Map<Integer, Array<DailyMission>> getGroup() {
        final Map<Integer, Array<DailyMission>> ret = new HashMap<>();
        for (DailyMission dailyMission : findAll()) {
            if (ret.containsKey(dailyMission.group_id)) {
                ret.get(dailyMission.group_id).add(dailyMission);
            } else {
                Array<DailyMission> group = new Array<>();
                group.add(dailyMission);
                ret.put(dailyMission.group_id, group);
            }
        }
        return ret;
    }

    /**
     * Compares the raw int against the same codes as the MissionType ids; no match gives an empty
     * array.
     */
    public Array<DailyMission> findByMissionType(int missionType) {
        Array<DailyMission> ret = new Array<>();
        for (DailyMission dailyMission : findAll()) {
            if(dailyMission.mission_type == missionType) ret.add(dailyMission);
        }
        return ret;
    }
}
