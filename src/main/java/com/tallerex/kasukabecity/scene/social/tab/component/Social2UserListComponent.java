/*
 * Shows a horizontally scrolling list of users whose codes a subclass supplies, fetching their
 * data in batches of 20 as the player scrolls toward the end. init builds the row and its scroll
 * pane, then loads the first batch. Each load picks codes not yet shown and queries
 * Social2DataManager; the result comes back on the game thread, where the users go to the row and
 * their codes are recorded. The isUpdating flag allows only one query at a time and is cleared on
 * both success and failure. The subclass's compare method orders users both here and inside the
 * row.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.Social2UserDBProxy;
import com.tallerex.kasukabecity.scene.social.model.Social2User;

import java.util.Comparator;

public abstract class Social2UserListComponent extends AbstractComponent implements Comparator<Social2User> {
    private static final int NUMBER_OF_FETCHED_USERS_AT_A_TIME = 20;
    final RootStage rootStage;
    Social2UserHorizontalGroup social2UserHorizontalGroup;
    private final Social2UserComponentFactory userComponentFactory;
    /**
     * Codes already received from the server. It decides which codes the next batch fetches, and
     * it grows only on a successful fetch.
     */
    private final ObjectSet<String> showingUsersCodes;
    ScrollPaneH scrollPaneH;
    private boolean isUpdating;

    protected Social2UserListComponent(RootStage stage, Social2UserComponentFactory userComponentFactory) {
        rootStage = stage;
        showingUsersCodes = new ObjectSet<>();
        this.userComponentFactory = userComponentFactory;
    }

    public Social2UserHorizontalGroup getSocial2UserHorizontalGroup() {
        return social2UserHorizontalGroup;
    }

    public ScrollPaneH getScrollPaneH() {
        return scrollPaneH;
    }

    public boolean isShowing(String userId) {
        for (String item : showingUsersCodes) {
            if (userId.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public ObjectSet<String> getShowingUsersCodes() {
        // Returns a copy so that callers cannot change which codes count as shown.
        return new ObjectSet<>(showingUsersCodes);
    }

    @Override
    public void init() {
        social2UserHorizontalGroup = new Social2UserHorizontalGroup(rootStage, userComponentFactory, this);
        // Side padding equal to the notch offset replaces the row's default left padding of 10.
        float notchOffset = PositionUtil.IPhoneX.getNotchOffset();
        social2UserHorizontalGroup.padLeft(notchOffset);
        social2UserHorizontalGroup.padRight(notchOffset);

        scrollPaneH = new ScrollPaneH(rootStage, social2UserHorizontalGroup) {
            @Override
            protected void visualScrollX(float value) {
                super.visualScrollX(value);
                // Fires on every scroll position past the row width minus the pane width; for a
                // 2000 wide row in an 800 wide pane, that means any value over 1200. Calls made
                // while a query is running return at once because of isUpdating.
                if (isBeyondUserList(value)) {
                    loadUsers(NUMBER_OF_FETCHED_USERS_AT_A_TIME);
                }
            }

            private boolean isBeyondUserList(float value) {
                return value > social2UserHorizontalGroup.getWidth() - scrollPaneH.getWidth();
            }
        };

        scrollPaneH.setScrollBarPositions(true, false);
        addActor(scrollPaneH);
        refreshScrollbarArea();
        loadUsers(NUMBER_OF_FETCHED_USERS_AT_A_TIME);
    }

    public void refreshScrollbarArea() {
        // With the row's spacing of -10, each user takes 200 pixels. The width covers the larger
        // of the target code count and the shown user count, so 30 targets with a left pad of 0
        // make the row 6000 wide.
        float userWidth = 200 + social2UserHorizontalGroup.getSpace() + 10;
        float scrollWidth = Math.max(getTargetSocial2UsersCodes().size, social2UserHorizontalGroup.getShowingUsers().size) * userWidth + social2UserHorizontalGroup.getPadLeft();

        social2UserHorizontalGroup.setSize(scrollWidth, social2UserHorizontalGroup.getHeight());
    }

    public void refreshUsers() {
        social2UserHorizontalGroup.refreshComponents();
    }

    public void loadUsers(int numberOfUsers) {
        // A request made while a query is running is dropped, not queued.
        if (isUpdating) {
            return;
        }

        Array<String> usersCodesToFetch = getNotShownUsersCodes(numberOfUsers);
        // No query is sent once every target code is shown.
        if (usersCodesToFetch.size == 0) {
            return;
        }

        loadUsers(usersCodesToFetch);
    }

    public void loadUsers(Array<String> userCodes) {
        if (isUpdating) {
            return;
        }

        Social2UserDBProxy.Social2UserDBProxyCallback callback = new Social2UserDBProxy.Social2UserDBProxyCallback() {
            @Override
            public void onSuccess(final ObjectMap<String, Social2User> response) {
                // Both callbacks move their work onto the game thread before touching actors or
                // the flag.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onSuccessInFetchingUsers(response);
                    }
                });
            }

            @Override
            public void onFailure(int status) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailureToFetchUsers();
                    }
                });
            }
        };

        // Set before the query is sent so that scroll events during the request start no second
        // query.
        isUpdating = true;
        Social2DataManager.queryDBProxy(rootStage.gameData, userCodes, callback);
    }

    protected void onSuccessInFetchingUsers(ObjectMap<String, Social2User> response) {
        Array<Social2User> values = response.values().toArray();
        values.sort(this);

        social2UserHorizontalGroup.addUsers(values);
        // Records only the codes the response actually contains. Requested codes missing from it
        // stay unshown and are asked for again in a later batch.
        showingUsersCodes.addAll(response.keys().toArray());
        isUpdating = false;
    }

    protected void onFailureToFetchUsers() {
        // Clears the flag after showing the error, so the next scroll or call retries.
        new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
        isUpdating = false;
    }

    private Array<String> getNotShownUsersCodes(int n) {
        Array<String> usersCodesToFetch = new Array<>();
        Array<String> allCodes = getTargetSocial2UsersCodes();
        // When the counts are equal, every code is treated as shown and nothing is fetched.
        // Otherwise codes are taken in target order until n are found: for targets a, b, c and d
        // with a shown and n of 2, the result is b and c.
        if (showingUsersCodes.size != allCodes.size) {
            for (String code : allCodes) {
                if (!showingUsersCodes.contains(code)) {
                    usersCodesToFetch.add(code);

                    if (usersCodesToFetch.size >= n) {
                        break;
                    }
                }
            }
        }
        return usersCodesToFetch;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The pane takes this component's width and the row's height.
        scrollPaneH.setSize(getWidth(), social2UserHorizontalGroup.getHeight());
    }

    /**
     * Supplies every user code this list may show, in the order batches request them.
     */
    protected abstract Array<String> getTargetSocial2UsersCodes();

    @Override
    public void dispose() {
        super.dispose();
        // Disposing the row disposes every user component it still holds.
        social2UserHorizontalGroup.dispose();
    }
}
