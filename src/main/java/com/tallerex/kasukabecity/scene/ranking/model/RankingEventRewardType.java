/*
 * Reward categories for the ranking event screen, each with a localized label that is resolved
 * once when the enum initializes; getAchievements chooses its list builder by this value.
 */
package com.tallerex.kasukabecity.scene.ranking.model;

import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;

/**
 * ランキングイベントの報酬タイプを表す列挙型です。
 */
public enum RankingEventRewardType {
    RANKING(LocalizeHolder.INSTANCE.getText("ranking_event43")),
    POINT(LocalizeHolder.INSTANCE.getText("ranking_event44")),
    TITLE(LocalizeHolder.INSTANCE.getText("ranking_event42")),
    ;

    public final String rewardTypeName;

    private RankingEventRewardType(String rewardTypeName) {
        this.rewardTypeName = rewardTypeName;
    }
}
