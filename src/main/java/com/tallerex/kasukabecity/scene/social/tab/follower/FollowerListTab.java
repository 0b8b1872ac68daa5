/*
 * Shows the player's followers as a row list inside a social scene tab, or a centered localized
 * message when the model has none. init builds a Social2UserListComponent whose codes follow the
 * model's follower order and whose comparator ranks users by index in that order. The nested
 * factory builds each row and routes follow and unfollow to the parent scene. setVisible(true)
 * snapshots the stored new-follower ids and then clears them, and rows whose code is in that
 * snapshot get a new mark. After a successful fetch, a pulsing balloon sits on the first row until
 * the player has viewed someone's valley.
 */
package com.tallerex.kasukabecity.scene.social.tab.follower;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.entity.GameData;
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

public class FollowerListTab extends Social2TabContent implements Comparator<Social2User> {

    final Social2Scene parent;
    /**
     * Stays null when init took the no-followers path, which is why update and dispose test it
     * first.
     */
    Social2UserListComponent social2UserListComponent;

    /**
     * Created once by addTapPromptingBalloon and null until the first row exists after a fetch, so
     * every visibility change checks it.
     */
    TapPromptingBalloon tapPromptingBalloon;

    /**
     * 新しいフォロアー一覧（画面表示時に取得。一覧表示の時に必要になるので）
     */
    Array<String> newFollowersSnapshot;

    public FollowerListTab(Social2Scene parent) {
        this.parent = parent;
    }

    @Override
    public void init() {
        setSize(this.getParent().getWidth(), this.getParent().getHeight());

        // With zero followers no list component is built, and the early return leaves
        // social2UserListComponent null.
        if (getSortedFollowersCodes().size == 0) {
            LabelObject noFollowers = new LabelObject(LabelObject.FontType.BOLD, 26);
            addActor(noFollowers);
            noFollowers.setAlignment(Align.center);
            noFollowers.setText(LocalizeHolder.INSTANCE.getText("s_text23"));
            PositionUtil.setAnchor(noFollowers, Align.center, 0, 0);
            return;
        }

        final FollowerUserComponentFactory factory = new FollowerUserComponentFactory(this);

        addActor(social2UserListComponent = new Social2UserListComponent(parent.rootStage, factory) {

            @Override
            protected Array<String> getTargetSocial2UsersCodes() {
                return getSortedFollowersCodes();
            }

            @Override
            public int compare(Social2User user1, Social2User user2) {
                return FollowerListTab.this.compare(user1, user2);
            }

            @Override
            public void refreshUsers() {
                GameData gd = parent.rootStage.gameData;
                for (Social2UserComponent c : getSocial2UserHorizontalGroup().getSocialUserComponents()) {
                    if (Social2DataManager.isNewFollower(gd, c.getShowingUser().code)) c.enableNewMark();
                    else c.disableNewMark();
                }
                super.refreshUsers();
            }

            @Override
            protected void onSuccessInFetchingUsers(ObjectMap<String, Social2User> result) {
                // The base handling runs first, then the fetched users are merged into the model.
                // The balloon wait starts only while the player has not yet seen someone's valley.
                super.onSuccessInFetchingUsers(result);
                parent.model.updateExistingFollowersData(result);
                if (!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData)) startAddTapPromptingBalloonAction();
            }

        });

        social2UserListComponent.setSize(this.getParent().getWidth(), this.getParent().getHeight());
    }


    /**
     * Keeps the order returned by getFollowers(false) and copies just the codes; no sort is
     * applied here. Returns an empty array when there are no followers.
     */
    protected Array<String> getSortedFollowersCodes() {
        Array<Social2User> followersSnapshot = parent.model.getFollowers(false);
        Array<String> ret = new Array<String>();
        for (Social2User follower : followersSnapshot) ret.add(follower.code);
        return ret;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The snapshot is taken before clearNewFollowers so the ids survive for rows built while
        // this tab is shown. FollowerUserComponentFactory.create reads it, so this must run before
        // rows are created.
        if (visible) {
            newFollowersSnapshot = Social2DataManager.getNewFollowersIdsSnapshot(parent.rootStage.gameData);
            Social2DataManager.clearNewFollowers(parent.rootStage.gameData);
            if (tapPromptingBalloon != null)
                tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));

        } else {
            // On hide, the scene refreshes its tabs. Rows are refreshed only if this showing had
            // new followers, so their marks follow the now-cleared stored state.
            parent.refreshTabs();
            if (newFollowersSnapshot.size != 0) social2UserListComponent.refreshUsers();
        }
    }

    /**
     * Set on the first start and never reset, so the balloon wait runs at most once per tab, even
     * after the action removes itself.
     */
    Action addTapPromptingBalloonAction;

    void startAddTapPromptingBalloonAction() {
        if (addTapPromptingBalloonAction != null) return;
        // The forever-run action checks every frame because rows may appear frames after the
        // fetch. Once at least one row exists, it adds the balloon and removes itself.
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

    /**
     * Only called once a row exists, so get(0) has an element. The balloon is built once and
     * pulses between scale and 1.1 times scale, 0.5 seconds each way; later calls only reposition
     * it.
     */
    protected void addTapPromptingBalloon() {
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
        // Sizes the balloon to 90% of the row width. A 200-wide row and a 120-wide balloon give
        // 200 * 0.9 / 120 = 1.5, which is then multiplied by RootStage.WIDE_SCALE when isIPhoneX
        // is set.
        float scale = c.getWidth() * 0.9F / tapPromptingBalloon.getWidth();
        if (RootStage.isIPhoneX) scale *= RootStage.WIDE_SCALE;
        return scale;
    }

    private void calcTapPromptingBalloonPosition() {
        // Positioningする
        if (tapPromptingBalloon == null || social2UserListComponent.getSocial2UserHorizontalGroup().getSocialUserComponents().size == 0) return;
        Social2UserComponent c = social2UserListComponent.getSocial2UserHorizontalGroup().getSocialUserComponents().get(0);
        // Anchors the balloon's bottom-center at 46.125% across and 80% up the first row,
        // converted into this tab's coordinates; a 200 by 300 row gives the local point (92.25,
        // 240).
        Vector2 position = c.localToAscendantCoordinates(this, new Vector2(c.getWidth() * 0.46125F, c.getHeight() * 0.80F));
        tapPromptingBalloon.setPosition(position.x, position.y, Align.bottom);
    }

    @Override
    public void act(float delta) {
        calcTapPromptingBalloonPosition();
        super.act(delta);
    }

    @Override
    public void update(Social2Scene.UpdateEvent event, Social2User operatedUser) {
        if (social2UserListComponent != null) social2UserListComponent.refreshUsers();
        if (tapPromptingBalloon != null) tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
    }

    @Override
    public int compare(Social2User user1, Social2User user2) {
        // Orders users by their index in getFollowers(true). Codes missing from that list get -1
        // and sort ahead of every found user. Each call scans the list linearly twice.
        int index1 = getIndexInModel(user1.code);
        int index2 = getIndexInModel(user2.code);

        if (index1 < index2) return -1;
        else if (index1 > index2) return 1;
        else return 0;
    }

    private int getIndexInModel(String targetCode) {
        Array<Social2User> followers = parent.model.getFollowers(true);
        for (int i = 0; i < followers.size; i++) {
            Social2User follower = followers.get(i);
            if (follower.code.equals(targetCode)) return i;
        }
        return -1;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (social2UserListComponent != null) social2UserListComponent.dispose();
        if (tapPromptingBalloon != null) tapPromptingBalloon.dispose();
    }

    private static final class FollowerUserComponentFactory implements Social2UserComponentFactory {

        final FollowerListTab followerTab;

        public FollowerUserComponentFactory(FollowerListTab followerTab) {
            this.followerTab = followerTab;
        }

        @Override
        public Social2UserComponent create(final Social2User user, final int index) {
            FollowExecutor exec = new FollowExecutor() {
                @Override
                public void unfollow(Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
                    followerTab.parent.unfollow(user, callback);
                }

                @Override
                public void follow(Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
                    followerTab.parent.follow(user, callback);
                }
            };
            FriendListFactory friendListFactory = new FriendListFactory() {
                @Override
                public Array<String> createFriendList(Social2Model model) {
                    return followerTab.getSortedFollowersCodes();
                }
            };
            Social2UserComponent ret = new Social2UserComponent(followerTab.parent.rootStage, user, followerTab.parent.model, index, friendListFactory, exec) {

                @Override
                protected void onTapFriendViewFarm() {
                    super.onTapFriendViewFarm();
                    // Tapping into a farm records the valley visit through the scene and hides
                    // this tab's balloon at once.
                    followerTab.parent.checkVisitedSomeonesValley();
                    if (followerTab.tapPromptingBalloon != null) followerTab.tapPromptingBalloon.setVisible(false);
                }

                @Override
                public void onShowValleyAnimationComplete() {
                    followerTab.parent.disableFarmViewing();
                }

                @Override
                public void onCloseValleyAnimation() {
                    followerTab.parent.enableFarmViewing();
                }

                @Override
                protected boolean isVFlipBackground(int i) {
                    // Ignores i and uses the index passed to create, so rows at odd indexes get a
                    // flipped background.
                    return (index % 2) != 0;
                }
            };
            // Requires setVisible(true) to have set newFollowersSnapshot; users in it start with
            // the new mark.
            if (followerTab.newFollowersSnapshot.contains(user.code, false)) ret.enableNewMark();
            return ret;
        }
    }

}
