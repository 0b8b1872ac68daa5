/*
 * Completion reward record from JSON with one give_ field per weekday, Sunday through Saturday,
 * ordered by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CompleteReward implements Comparable<CompleteReward> {
    public int id;
    public int reward_code;
    public int give_sun;
    public int give_mon;
    public int give_tue;
    public int give_wed;
    public int give_thu;
    public int give_fri;
    public int give_sat;

    /**
     * MON is declared first, so ordinal 0 is Monday, while getWeekly numbers Sunday as 1.
     */
    public static enum Week {
        MON, TUE, WED, THU, FRI, SAT, SUN;
    }

    @Override public int compareTo(CompleteReward o) {
        return this.id - o.id;
    }
}
