/*
 * Maps a social-scene tab index to that tab's content object, image name and localized label. The
 * two arrays and the switch must keep the same index order. `createTabContent` builds a new
 * content object on each call and passes the tab the parent scene, and also `rootStage` and the
 * parent's model where it needs them.
 */
package com.tallerex.kasukabecity.scene.social;

import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.social.tab.follower.FollowerListTab;
import com.tallerex.kasukabecity.scene.social.tab.following.FollowingListTab;
import com.tallerex.kasukabecity.scene.social.tab.invitation.InvitationTab;
import com.tallerex.kasukabecity.scene.social.tab.ranking.RankingTab;
import com.tallerex.kasukabecity.scene.social.tab.recommend.RecommendedUsersListTab;
import com.tallerex.kasukabecity.scene.social.tab.search.SearchTab;

/**
 * The six tabs of the social scene by index: 0 recommended, 1 ranking, 2 following,
 * 3 followers (the tab with the new-follower badge), 4 search, 5 invitation.
 */
public final class Social2TabManager {

    /** Per index: the tab image in image/social.txt (with a "_gray" twin) and the label key. */
    private static final String[] TAB_IMAGES = {"social_tab_recommend", "social_tab_ranking",
            "social_tab_following", "social_tab_follower", "social_tab_search", "social_tab_invitation"};
    /**
     * These keys are indexed in parallel with `TAB_IMAGES`; a new tab needs an entry at the same
     * position in both arrays and a case in the switch.
     */
    private static final String[] TAB_NAME_KEYS = {"s_tab_recommend", "s_tab_ranking",
            "s_tab_following", "s_tab_follower", "s_tab_search", "s_tab_invitation"};

    private Social2TabManager() {
    }

    /**
     * A new content object is created on every call. Indexes outside 0–5 throw
     * `IllegalArgumentException`.
     */
    public static Social2TabContent createTabContent(RootStage rootStage, FarmScene farmScene, Social2Scene parent, int tabIndex) {
        switch (tabIndex) {
            case 0:
                return new RecommendedUsersListTab(parent);
            case 1:
                return new RankingTab(parent);
            case 2:
                return new FollowingListTab(parent);
            case 3:
                return new FollowerListTab(parent);
            case 4:
                // Unlike the first four tabs, search and invitation also receive `rootStage` and
                // the parent's model.
                return new SearchTab(rootStage, parent.model, parent);
            case 5:
                return new InvitationTab(rootStage, parent.model);
            default:
                throw new IllegalArgumentException("social tab index " + tabIndex);
        }
    }

    public static String getTabImageName(RootStage rootStage, int index) {
        // An index outside 0–5 throws `ArrayIndexOutOfBoundsException`; the `rootStage` parameter
        // is not read.
        return TAB_IMAGES[index];
    }

    public static String getTabName(RootStage rootStage, int index) {
        // The key is resolved through `LocalizeHolder` on each call; an out-of-range index throws
        // as in `getTabImageName`.
        return LocalizeHolder.INSTANCE.getText(TAB_NAME_KEYS[index]);
    }
}
