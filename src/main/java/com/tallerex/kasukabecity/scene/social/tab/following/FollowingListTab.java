/*
 * Shows the users the player follows as a row list in a social scene tab, with a centered
 * localized prompt when the model has none. Unlike the follower tab, the list component is always
 * built and only hidden when empty, so a FOLLOW update can reveal it and load the newly followed
 * user. Rows are ordered by level, highest first, with ties broken by position in the model's
 * following list. The nested factory gives each row a friend list that merges model followings
 * with the rows currently shown. After a fetch, a pulsing balloon marks the first row until
 * someone's valley has been seen.
 */
package com.tallerex.kasukabecity.scene.social.tab.following;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.FollowExecutor;
import com.tallerex.kasukabecity.scene.social.FriendListFactory;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.Social2Scene;
import com.tallerex.kasukabecity.scene.social.Social2TabContent;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2UserComponent;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2UserComponentFactory;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2UserListComponent;
import com.tallerex.kasukabecity.scene.social.tab.component.TapPromptingBalloon;

import java.util.Comparator;

public class FollowingListTab extends Social2TabContent implements Comparator<Social2User> {

    final Social2Scene parent;
    Social2UserListComponent social2UserListComponent;
    /**
     * Created by init only when there are no followed users and null otherwise, which update
     * checks before swapping it for the list.
     */
    private LabelObject followPromptingText;
    TapPromptingBalloon tapPromptingBalloon;

    public FollowingListTab(Social2Scene parent) {
        this.parent = parent;
    }

    @Override
    public void init() {
        setSize(this.getParent().getWidth(), this.getParent().getHeight());

        final FollowingUserComponentFactory factory = new FollowingUserComponentFactory(this);

        addActor(this.social2UserListComponent = new Social2UserListComponent(parent.rootStage, factory) {
            @Override
            public int compare(Social2User user1, Social2User user2) {
                // Delegates to the tab's compare, so the list component itself can serve as a
                // comparator, as the factory's friend list does.
                return FollowingListTab.this.compare(user1, user2);
            }

            @Override
            protected Array<String> getTargetSocial2UsersCodes() {
                return getSortedFollowingUsersCodes();
            }

            @Override
            protected void onSuccessInFetchingUsers(ObjectMap<String, Social2User> result) {
                // After the base handling, fetched data is merged into the model, then the
                // scrollbar area and rows are refreshed. The balloon wait starts only if no
                // balloon exists and no valley has been seen.
                super.onSuccessInFetchingUsers(result);
                parent.model.updateExistingFollowingsData(result);

                social2UserListComponent.refreshScrollbarArea();
                social2UserListComponent.refreshUsers();
                if (!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData)) {
                    if (tapPromptingBalloon == null) {
                        startAddTapPromptingBalloonAction();
                    }
                }
            }
        });

        social2UserListComponent.setSize(this.getParent().getWidth(), this.getParent().getHeight());

        // The empty check runs after the list is built, so the list exists even when hidden,
        // letting update and dispose use it without a null check.
        if (getSortedFollowingUsersCodes().size == 0) {
            this.social2UserListComponent.setVisible(false);
            this.addActor(this.followPromptingText = new LabelObject(LabelObject.FontType.BOLD, 26));
            this.followPromptingText.setText(LocalizeHolder.INSTANCE.getText("s_text22"));
            this.followPromptingText.setAlignment(Align.center);
            PositionUtil.setAnchor(this.followPromptingText, Align.center, 0, 0);
        }
    }

    /**
     * フォロー中のユーザーをソートしてコードの一覧を返す
     */
    protected Array<String> getSortedFollowingUsersCodes() {
        Array<Social2User> usersSnapshot = parent.model.getFollowingUsers(false);
        // Sorts with this tab's compare: users at levels 12, 30 and 30 come out as the two
        // level-30 users first, in model order, then the 12.
        usersSnapshot.sort(this);
        Array<String> ret = new Array<String>();
        for (Social2User follower : usersSnapshot) {
            ret.add(follower.code);
        }
        return ret;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Showing only refreshes balloon visibility; unlike the follower tab, there is no
            // new-user snapshot to take.
            if (tapPromptingBalloon != null) {
                tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
            }
        }
    }

    Action addTapPromptingBalloonAction;

    void startAddTapPromptingBalloonAction() {
        if (addTapPromptingBalloonAction != null) return;
        // Runs every frame until the first row exists, then adds the balloon and removes itself,
        // since rows can appear frames after the fetch.
        addAction(addTapPromptingBalloonAction = Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (social2UserListComponent.getSocial2UserHorizontalGroup().getSocialUserComponents().size != 0) {
                    addTapPromptingBalloon();
                    removeAction(addTapPromptingBalloonAction);
                }
            }
        })));
    }


    void addTapPromptingBalloon() {
        // Initializeする
        Social2UserComponent c = social2UserListComponent.getSocial2UserHorizontalGroup().getSocialUserComponents().get(0);
        if (tapPromptingBalloon == null && c != null) {
            addActor(tapPromptingBalloon = new TapPromptingBalloon(parent.rootStage));
            float scale = calcBalloonScale(c);
            tapPromptingBalloon.setScale(scale);

            tapPromptingBalloon.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(scale * 1.1F, scale * 1.1F, 0.5F, Interpolation.pow2),
                    Actions.scaleTo(scale, scale, 0.5F, Interpolation.pow2))));
        }
        calcTapPromptingBalloonPosition();
    }

    private float calcBalloonScale(Social2UserComponent c) {
        // Divides 90% of the row width by the balloon's width: a 240-wide row and a 160-wide
        // balloon give 1.35, scaled again by RootStage.WIDE_SCALE when isIPhoneX is set.
        float scale = c.getWidth() * 0.9F / tapPromptingBalloon.getWidth();
        if (RootStage.isIPhoneX) {
            scale *= RootStage.WIDE_SCALE;
        }
        return scale;
    }


    private void calcTapPromptingBalloonPosition() {
        // Positioningする
        if (tapPromptingBalloon == null || social2UserListComponent.getSocial2UserHorizontalGroup().getSocialUserComponents().size == 0) {
            return;
        }
        Social2UserComponent c = social2UserListComponent.getSocial2UserHorizontalGroup().getSocialUserComponents().get(0);
        // The balloon's bottom-center goes to 46.125% across and 80% up the first row, in this
        // tab's coordinates; a 240 by 320 row gives (110.7, 256).
        Vector2 position = c.localToAscendantCoordinates(this, new Vector2(c.getWidth() * 0.46125F, c.getHeight() * 0.80F));
        tapPromptingBalloon.setPosition(position.x, position.y, Align.bottom);
    }

    @Override
    public void act(float delta) {
        calcTapPromptingBalloonPosition();
        super.act(delta);
    }

    @Override
    public void update(Social2Scene.UpdateEvent event, Social2User updatedUser) {
        // A FOLLOW event replaces the empty prompt with the list, then loads the followed user
        // only if that user is not already shown, so no duplicate row is added.
        if (event == Social2Scene.UpdateEvent.FOLLOW) {
            if (this.followPromptingText != null) {
                this.followPromptingText.setVisible(false);
                this.social2UserListComponent.setVisible(true);
            }
            if (!social2UserListComponent.isShowing(updatedUser.code)) {
                Array<String> targetCodes = Array.with(updatedUser.code);
                social2UserListComponent.loadUsers(targetCodes);
            }
        }
        // Every event, including ones other than FOLLOW, refreshes all rows.
        social2UserListComponent.refreshUsers();
        if (tapPromptingBalloon != null) {
            tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
        }
    }

    @Override
    public int compare(Social2User user1, Social2User user2) {
        // Higher level sorts first: level 10 against level 8 returns -1. Equal levels fall back to
        // the index in getFollowingUsers(true), where a missing code gets -1 and sorts ahead of
        // found ones.
        if (user1.level < user2.level) return 1;
        else if (user1.level > user2.level) return -1;

        int index1 = getIndexInModel(user1.code);
        int index2 = getIndexInModel(user2.code);
        if (index1 < index2) return -1;
        else if (index1 > index2) return 1;
        else return 0;
    }

    private int getIndexInModel(String targetCode) {
        // Linear scan by code, run twice per comparison during sorting.
        Array<Social2User> followers = parent.model.getFollowingUsers(true);
        for (int i = 0; i < followers.size; i++) {
            Social2User follower = followers.get(i);
            if (follower.code.equals(targetCode)) return i;
        }
        return -1;
    }

    @Override
    public void dispose() {
        super.dispose();
        // No null check on the list: it is created at the start of init, so dispose relies on init
        // having run.
        social2UserListComponent.dispose();
        if (tapPromptingBalloon != null) tapPromptingBalloon.dispose();
    }

    private static final class FollowingUserComponentFactory implements Social2UserComponentFactory {

        final FollowingListTab followingListTab;

        FollowingUserComponentFactory(FollowingListTab followingListTab) {
            this.followingListTab = followingListTab;
        }

        @Override
        public Social2UserComponent create(final Social2User user, int index) {
            FollowExecutor exec = new FollowExecutor() {
                @Override
                public void unfollow(Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
                    followingListTab.parent.unfollow(user, callback);
                }

                @Override
                public void follow(Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
                    followingListTab.parent.follow(user, callback);
                }
            };
            final FriendListFactory friendListFactory = new FriendListFactory() {
                @Override
                public Array<String> createFriendList(Social2Model model) {
                    // Starts from the model's followings and appends shown rows whose code is
                    // missing, so the friend list covers every user visible in this tab. It then
                    // sorts with the list component's comparator, level first.
                    Array<Social2User> followings = model.getFollowingUsers(false);
                    // 表示中のユーザーのうち、まだ含まれていないものを追加する
                    for (Social2User showingUser : followingListTab.social2UserListComponent.getSocial2UserHorizontalGroup().getShowingUsers()) {
                        if (!containsSameUser(followings, showingUser)) followings.add(showingUser);
                    }
                    followings.sort(followingListTab.social2UserListComponent);
                    Array<String> ret = new Array<String>();
                    for (Social2User following : followings) {
                        ret.add(following.code);
                    }
                    return ret;
                }

                private boolean containsSameUser(Array<Social2User> users, Social2User user) {
                    for (Social2User tmpUser : users) {
                        if (tmpUser.code.equals(user.code)) return true;
                    }
                    return false;
                }
            };
            return new Social2UserComponent(followingListTab.parent.rootStage, user, followingListTab.parent.model, index, friendListFactory, exec) {

                @Override
                protected void onTapFriendViewFarm() {
                    super.onTapFriendViewFarm();
                    // Tapping into a farm records the valley visit through the scene and hides the
                    // balloon right away.
                    followingListTab.parent.checkVisitedSomeonesValley();
                    if (followingListTab.tapPromptingBalloon != null) followingListTab.tapPromptingBalloon.setVisible(false);
                }

                // Farm viewing is turned off while a valley is shown and back on when it closes.
                @Override
                public void onShowValleyAnimationComplete() {
                    followingListTab.parent.disableFarmViewing();
                }

                @Override
                public void onCloseValleyAnimation() {
                    followingListTab.parent.enableFarmViewing();
                }

                @Override
                protected boolean isVFlipBackground(int index) {
                    // Here the parameter index shadows create's index, so flipping follows the
                    // value the base class passes; odd values get a flipped background.
                    return (index % 2) != 0;
                }
            };
        }
    }

}
