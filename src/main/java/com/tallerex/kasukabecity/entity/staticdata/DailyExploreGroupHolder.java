/*
 * Holds DailyExploreGroup records from "daily_explore_group"; the private constructor leaves
 * INSTANCE as the only instance.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class DailyExploreGroupHolder extends AbstractHolder<DailyExploreGroup> {
    public static final DailyExploreGroupHolder INSTANCE = new DailyExploreGroupHolder();

    private DailyExploreGroupHolder() {
        super("daily_explore_group", DailyExploreGroup.class);
    }
}
