/*
 * Holds one achievement line for the ranking event reward display: its reward type, text and
 * highlight flag, plus a reward list filled through addReward after construction.
 */
package com.tallerex.kasukabecity.scene.ranking.model;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.scene.ranking.reward.RankingEventRewardModel;

public class RankingAchievement {

    public final RankingEventRewardType type;
    public final String content;
    public final Array<RankingEventRewardModel> rewards;
    public final boolean shouldBeHighlighted;

    public RankingAchievement(RankingEventRewardType inType, String inContent, boolean shouldBeHighlighted) {
        this.type = inType;
        this.content = inContent;
        this.shouldBeHighlighted = shouldBeHighlighted;
        // Starts empty, so an achievement has no rewards until addReward is called.
        this.rewards = new Array<RankingEventRewardModel>();
    }

    public void addReward(RankingEventRewardModel reward) {
        this.rewards.add(reward);
    }
}
