/*
 * Filters ExploreTalk rows kept under the "explore_talk" key and returns a fresh array of the
 * lines for one exploration, or for one talk within it.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class ExploreTalkHolder extends AbstractHolder<ExploreTalk> {
    public static final ExploreTalkHolder INSTANCE = new ExploreTalkHolder();

    public ExploreTalkHolder() {
        super("explore_talk", ExploreTalk.class);
    }

    public Array<ExploreTalk> findByExploreId(int exploreId) {
        Array<ExploreTalk> exploreTalks = new Array<ExploreTalk>();
        for (ExploreTalk exp : findAll()) {
            if (exp.explore_id == exploreId) {
                exploreTalks.add(exp);
            }
        }
        return exploreTalks;
    }

    public Array<ExploreTalk> findByExploreIdAndTalkId(int exploreId, int talkId) {
        Array<ExploreTalk> exploreTalks = new Array<ExploreTalk>();
        for (ExploreTalk exp : findAll()) {
            // Both ids must match, so a row of the right exploration with another talk_id is left
            // out; no match gives an empty array.
            if (exp.explore_id == exploreId && exp.talk_id == talkId) {
                exploreTalks.add(exp);
            }
        }
        return exploreTalks;
    }

}
