/*
 * Turns defence-event ranking entries into one immutable row model for the ranking scene. Either
 * constructor copies the entry's code, name, level and points, resolves a nickname for the given
 * language through ProfileManager, and substitutes a fixed default icon id when the entry has
 * none.
 */
package com.tallerex.kasukabecity.scene.ranking.model;

import com.tallerex.kasukabecity.api.defenceevent.ranking.model.BorderRanker;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.Ranker;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingTitleUser;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.logic.ProfileManager;

public class PlayerRankingInfo {
    /**
     * All fields are final and set once, in whichever constructor built the row.
     */
    public final String code;
    public final String name;
    public final int point;
    public final int rank;
    public final int level;
    public final int iconId;
    public final String nickname;

    public PlayerRankingInfo(Ranker inStats, Lang lang) {
        this.code = inStats.code;

        // Border entries are ranked by their border value
        if(inStats instanceof BorderRanker){
            this.rank = ((BorderRanker)inStats).border;
        } else {
            this.rank = inStats.rank;
        }
        this.point = inStats.point;
        this.level = inStats.level;
        this.name = inStats.name;
        this.nickname = ProfileManager.getNickname(inStats.nicknameId, lang);
        // An icon id of 0 means none is set; use the default icon
        if (inStats.iconId == 0) {
            this.iconId = 100101;
        } else {
            this.iconId = inStats.iconId;
        }
    }

    /**
     * Builds a row from a title-ranking user: rank is filled from the user's level and point from
     * its score.
     */
    public PlayerRankingInfo(RankingTitleUser inStats, Lang lang) {
        this.code = inStats.code;
        this.rank = inStats.level;
        this.point = inStats.score;
        this.level = inStats.level;
        this.name = inStats.name;
        this.nickname = ProfileManager.getNickname(inStats.nicknameId, lang);
        // Same fallback as the Ranker constructor, so an icon id of 0 becomes the default icon id.
        if (inStats.iconId == 0) {
            this.iconId = 100101;
        } else {
            this.iconId = inStats.iconId;
        }
    }
}
