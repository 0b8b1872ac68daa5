/*
 * Holds DailyExplore records from "daily_explore" behind a single INSTANCE and looks them up by
 * group.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class DailyExploreHolder extends AbstractHolder<DailyExplore> {
    public static final DailyExploreHolder INSTANCE = new DailyExploreHolder();

    private DailyExploreHolder() {
        super("daily_explore", DailyExplore.class);
    }

    /**
     * Keeps the records whose group_id matches, in findAll order; an unknown group gives an empty
     * array.
     */
    public Array<DailyExplore> findByGroupId(int group_id) {
        Array<DailyExplore> ret = new Array<>();
        for (DailyExplore dailyExplore : findAll()) {
            if (dailyExplore.group_id == group_id) {
                ret.add(dailyExplore);
            }
        }
        return ret;
    }
}
