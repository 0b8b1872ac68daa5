/*
 * Holds CompleteReward records from "complete_reward" and selects those granted on a given
 * weekday; the private constructor leaves INSTANCE as the only instance.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class CompleteRewardHolder extends AbstractHolder<CompleteReward> {
    public static final CompleteRewardHolder INSTANCE = new CompleteRewardHolder();

    private CompleteRewardHolder() {
        super("complete_reward", CompleteReward.class);
    }

    /**
     * week runs from 1 = Sunday to 7 = Saturday, the numbering of java.util.Calendar.DAY_OF_WEEK.
     * A reward is kept when that day's give_ field is above 0, e.g. week 2 keeps rewards with
     * give_mon > 0. Any other week matches no case and gives an empty array, and a reward positive
     * on several days appears in each of those days' results.
     */
    public Array<CompleteReward> getWeekly(int week) {
        Array<CompleteReward> rewards = new Array<CompleteReward>();
        for (CompleteReward reward : findAll()) {
            switch (week) {
                case 1:
                    if (reward.give_sun > 0) rewards.add(reward);
                    break;
                case 2:
                    if (reward.give_mon > 0) rewards.add(reward);
                    break;
                case 3:
                    if (reward.give_tue > 0) rewards.add(reward);
                    break;
                case 4:
                    if (reward.give_wed > 0) rewards.add(reward);
                    break;
                case 5:
                    if (reward.give_thu > 0) rewards.add(reward);
                    break;
                case 6:
                    if (reward.give_fri > 0) rewards.add(reward);
                    break;
                case 7:
                    if (reward.give_sat > 0) rewards.add(reward);
                    break;
            }
        }
        return rewards;
    }
}
