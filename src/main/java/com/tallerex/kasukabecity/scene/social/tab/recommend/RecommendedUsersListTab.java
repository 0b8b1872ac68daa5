/*
 * Shows recommended users as a horizontally scrolling list beside a featured-valley panel. Entries
 * get a new mark when the recommended set has been updated, and a pulsing tap-prompt balloon sits
 * over the first user until the player has visited someone's valley. The list keeps the model's
 * recommended order through compare. After each successful fetch it writes the fetched data back
 * into the model and, for a player who has not visited yet, starts polling for a first entry so
 * the balloon can be placed. setVisible reads and clears the saved updated-recommendations flag.
 * The nested factory builds each entry with follow and unfollow delegated to the scene.
 */
package com.tallerex.kasukabecity.scene.social.tab.recommend;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.FollowExecutor;
import com.tallerex.kasukabecity.scene.social.FriendListFactory;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.Social2Scene;
import com.tallerex.kasukabecity.scene.social.Social2TabContent;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;
import com.tallerex.kasukabecity.scene.social.tab.component.FeaturedValleyComponent;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2UserComponent;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2UserComponentFactory;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2UserListComponent;
import com.tallerex.kasukabecity.scene.social.tab.component.TapPromptingBalloon;

import java.util.Comparator;

public class RecommendedUsersListTab extends Social2TabContent implements Comparator<Social2User> {
    /**
     * Container that holds both the user list and the featured-valley panel.
     */
    Group base;

    TapPromptingBalloon tapPromptingBalloon;
    Social2UserListComponent social2UserListComponent;
    /**
     * Copied from the saved updated-recommendations flag whenever the tab is shown; refreshUsers
     * and the entry factory both read it to decide whether to show the new mark.
     */
    boolean showNewMarkForUsers = false;
    private FeaturedValleyComponent featuredValleyComponent;
    final Social2Scene parent;

    public RecommendedUsersListTab(final Social2Scene parent) {
        this.parent = parent;
    }

    @Override
    public void init() {
        setSize(getParent().getWidth(), getParent().getHeight());
        addActor(base = new Group());
        base.setSize(getWidth(), getHeight());

        featuredValleyComponent = new FeaturedValleyComponent(parent.rootStage) {
            @Override
            protected void onShowValleyAnimationComplete() {
                super.onShowValleyAnimationComplete();
                // Farm viewing on the scene is switched off while a valley is shown and switched
                // back on when it closes.
                parent.disableFarmViewing();
            }

            @Override
            protected void onCloseValleyAnimation() {
                super.onCloseValleyAnimation();
                parent.enableFarmViewing();
            }
        };

        final RecommendedUserComponentFactory recommendedUserComponentFactory = new RecommendedUserComponentFactory(RecommendedUsersListTab.this);

        social2UserListComponent = new Social2UserListComponent(parent.rootStage, recommendedUserComponentFactory) {
            @Override
            protected Array<String> getTargetSocial2UsersCodes() {
                return getRecommendedUsersCodes();
            }

            @Override
            public void refreshUsers() {
                // Marks are set or cleared on the existing components before the base refresh
                // runs, so they follow the current value of showNewMarkForUsers.
                for (Social2UserComponent socialUserComponent : getSocial2UserHorizontalGroup().getSocialUserComponents()) {
                    //showNewMarkForUsersがtrueの場合
                    if (showNewMarkForUsers) {
                        socialUserComponent.enableNewMark();
                    } else {
                        socialUserComponent.disableNewMark();
                    }
                }
                super.refreshUsers();
            }

            @Override
            public int compare(final Social2User o1, final Social2User o2) {
                // Ordering is delegated to the tab, so the list keeps the model's recommended
                // order.
                return RecommendedUsersListTab.this.compare(o1, o2);
            }

            @Override
            protected void onSuccessInFetchingUsers(ObjectMap<String, Social2User> social2Users) {
                super.onSuccessInFetchingUsers(social2Users);
                //更新されたユーザデータからモデルの情報を更新する
                parent.model.updateExistingRecommendedUsersData(social2Users);

                if (!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData)) {
                    startAddTapPromptingBalloonAction();
                }
            }
        };
        base.addActor(social2UserListComponent);

        // The panel is enlarged by 5%, moved right past the notch offset and lowered by 15.
        featuredValleyComponent.setScale(featuredValleyComponent.getScaleX() * 1.05f);
        featuredValleyComponent.setX(PositionUtil.IPhoneX.getNotchOffset());
        featuredValleyComponent.setY(featuredValleyComponent.getY() - 15.f);
        // The panel is only added after a 0.1 s delay and is then sized 220 wide by the tab's
        // height.
        addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                base.addActor(featuredValleyComponent);
                featuredValleyComponent.setSize(220, getHeight());
            }
        })));

        // 110 is reserved at the left for the panel. With a tab 1000 wide and no notch offset, the
        // list starts at x = 110 and is 890 wide. Its inner group is padded by a further 110 on
        // the left, and by twice the notch offset on the right.
        final float padLeft = 110;
        final float social2UserListComponentWidth = getWidth() - padLeft;
        social2UserListComponent.setSize(social2UserListComponentWidth, getHeight());
        social2UserListComponent.setX(PositionUtil.IPhoneX.getNotchOffset() + padLeft);

        social2UserListComponent.getSocial2UserHorizontalGroup().padLeft(padLeft);
        social2UserListComponent.getSocial2UserHorizontalGroup().padRight(PositionUtil.IPhoneX.getNotchOffset() * 2);
        // The scrollbar area is rebuilt after the padding change so it matches the new layout.
        social2UserListComponent.refreshScrollbarArea();

        // The knob is a custom drawable that draws the common_bar_scroll region at 77% of its
        // size, first as a translucent shadow and then in the batch colour.
        social2UserListComponent.getScrollPaneH().getStyle().hScrollKnob = new BaseDrawable() {
            private TextureAtlas.AtlasRegion region = parent.rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_bar_scroll");
            private Sprite sprite = new Sprite(region);
            private float scale = 0.77f;

            {
                sprite.setSize(region.getRegionWidth() * scale, region.getRegionHeight() * scale);
            }

            @Override
            public float getMinWidth() {
                return sprite.getWidth();
            }

            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                Color c = batch.getColor();
                sprite.setColor(new Color(0, 0, 0, 0.6f).mul(c));
                // Maps the knob's x into the padded track as padLeft + x * (W - padLeft) / W,
                // where W is the list width. With W = 890 and x = 445: 110 + 445 * 780 / 890 =
                // 500. The shadow is also shifted 3 right and 2 down, and tinted black at 60%
                // alpha multiplied by the batch colour.
                sprite.setPosition(padLeft + ((x + 3) * (social2UserListComponentWidth - padLeft) / social2UserListComponentWidth), y - 2.f);
                sprite.draw(batch);

                // Restores the batch colour for the main knob after the shadow tint.
                sprite.setColor(c);
                sprite.setPosition(padLeft + (x * (social2UserListComponentWidth - padLeft) / (social2UserListComponentWidth)), y);
                sprite.draw(batch);
            }
        };
    }

    protected Array<String> getRecommendedUsersCodes() {
        Array<String> codes = new Array<>();
        // Codes come in the model's order from getRecommendedUsers(true); this order is used both
        // to choose which users the list shows and to sort them.
        for (Social2User user: parent.model.getRecommendedUsers(true)) {
            codes.add(user.code);
        }
        return codes;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // The flag is copied and then cleared in saved data, so the next showing marks nothing
            // unless the recommendations are updated again in between.
            showNewMarkForUsers = Social2DataManager.isUpdatedRecommendedUsers(parent.rootStage.gameData);
            Social2DataManager.setRecommendedUsersAreUpdated(false, parent.rootStage.gameData);

            if (tapPromptingBalloon != null) {
                tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
            }

        } else {
            //新着状態が変わっていれば表示を更新する
            if (showNewMarkForUsers != Social2DataManager.isUpdatedRecommendedUsers(parent.rootStage.gameData) ) {
                showNewMarkForUsers = Social2DataManager.isUpdatedRecommendedUsers(parent.rootStage.gameData);
                //リストを再表示し表示をリフレッシュする
                social2UserListComponent.refreshUsers();
            }
        }
    }

    /**
     * Same role as in the ranking tab: it lets the polling remove itself and blocks a second
     * start. Nothing clears it.
     */
    Action addTapPromptingBalloonAction;

    void startAddTapPromptingBalloonAction() {
        if (addTapPromptingBalloonAction != null) {
            return;
        }
        addAction(addTapPromptingBalloonAction = Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Polling continues until the horizontal group holds at least one user component.
                if (social2UserListComponent.getSocial2UserHorizontalGroup().getSocialUserComponents().size == 0) {
                    //ユーザ一覧がまだ表示されていない間は表示しない
                    return;
                }
                addTapPromptingBalloon();
                removeAction(addTapPromptingBalloonAction);
            }
        })));
    }

    void addTapPromptingBalloon() {
        // Only called once the group holds at least one component, since get(0) on an empty libGDX
        // Array throws.
        Social2UserComponent social2UserComponent = social2UserListComponent.getSocial2UserHorizontalGroup().getSocialUserComponents().get(0);

        if (tapPromptingBalloon == null && social2UserComponent != null) {
            tapPromptingBalloon = new TapPromptingBalloon(parent.rootStage, true, false);
            addActor(tapPromptingBalloon);
            //吹き出しのサイズを一定の値にする
            float scale = calcBalloonScale(social2UserComponent);
            tapPromptingBalloon.setScale(scale);
            // Pulses between the base scale and 1.1 times it, 0.5 s each way.
            tapPromptingBalloon.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(scale * 1.1f, scale * 1.1f, 0.5f, Interpolation.pow2), Actions.scaleTo(scale, scale, 0.5f, Interpolation.pow2))));
        }

        //吹き出しの表示位置を先頭のユーザコンポーネントの位置に合わせる設定
        calcTapPromptingBalloonPosition();
    }

    private float calcBalloonScale(Social2UserComponent social2UserComponent) {
        float scale = social2UserComponent.getWidth() * 0.9f / tapPromptingBalloon.getWidth();
        if (RootStage.isIPhoneX) {
            scale *= RootStage.WIDE_SCALE;
        }
        return scale;
    }

    private void calcTapPromptingBalloonPosition() {
        if (tapPromptingBalloon != null) {
            if (social2UserListComponent.getSocial2UserHorizontalGroup().getSocialUserComponents().size != 0) {
                Social2UserComponent social2UserComponent = social2UserListComponent.getSocial2UserHorizontalGroup().getSocialUserComponents().get(0);
                // The anchor is 10 left of the first user's left edge and 80% up its height; a
                // component 200 high gives (-10, 160). The balloon's bottom centre is placed
                // there.
                Vector2 tap2ValleyPosition = social2UserComponent.localToAscendantCoordinates(this, new Vector2(-10, social2UserComponent.getHeight() * 0.8f));
                tapPromptingBalloon.setPosition(tap2ValleyPosition.x, tap2ValleyPosition.y, Align.bottom);
            }
        }
    }

    @Override
    public void act(float delta) {
        // Re-aligned every frame so the balloon stays on the first user as the list moves.
        calcTapPromptingBalloonPosition();
        super.act(delta);
    }

    @Override
    public void update(Social2Scene.UpdateEvent updateEvent, Social2User social2UserData) {
        // A scene update refreshes the list, which also re-applies the new marks.
        social2UserListComponent.refreshUsers();
        if (tapPromptingBalloon != null) {
            // Visibility is re-read from the saved seen flag on each update.
            tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
        }
    }

    @Override
    public int compare(final Social2User o1, final Social2User o2) {
        //レコメンドユーザの並び順を維持する
        final Array<String> recommendedUsersCodes = getRecommendedUsersCodes();

        // Each user's position in the recommended order is compared. With codes [A, B, C],
        // compare(C, A) gives 2 > 0, so 1. A code that is not in the list gets -1 and sorts first,
        // and two missing codes compare equal.
        int o1Index = recommendedUsersCodes.indexOf(o1.code, false);
        int o2Index = recommendedUsersCodes.indexOf(o2.code, false);
        if (o1Index < o2Index) {
            return -1;
        } else if (o1Index > o2Index) {
            return 1;
        }
        return 0;
    }

    @Override
    public void dispose() {
        super.dispose();
        social2UserListComponent.dispose();

        // The featured panel is created in init, so dispose is only reached safely after init has
        // run.
        featuredValleyComponent.dispose();
        if (tapPromptingBalloon != null) {
            tapPromptingBalloon.dispose();
        }
    }

    /**
     * A static nested factory holding an explicit tab reference. It reads the scene, the balloon
     * and showNewMarkForUsers through that reference.
     */
    private static final class RecommendedUserComponentFactory implements Social2UserComponentFactory {
        final RecommendedUsersListTab recommendedTab;

        RecommendedUserComponentFactory(RecommendedUsersListTab recommendedTab) {
            this.recommendedTab = recommendedTab;
        }

        @Override
        public Social2UserComponent create(final Social2User socialUser, final int index) {
            FollowExecutor followExecutor = new FollowExecutor() {
                @Override
                public void follow(Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
                    recommendedTab.parent.follow(user, callback);
                }

                @Override
                public void unfollow(Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
                    recommendedTab.parent.unfollow(user, callback);

                }
            };
            FriendListFactory friendListFactory = new FriendListFactory() {
                //socialUserComponentで使う用
                @Override
                public Array<String> createFriendList(Social2Model social2) {
                    Array<String> codes = new Array<>();
                    // Unlike the ranking tab, the friend list here comes from the model passed in:
                    // the recommended users' codes, in order.
                    for (Social2User user: social2.getRecommendedUsers(true)) {
                        codes.add(user.code);
                    }
                    return codes;
                }
            };
            Social2UserComponent component = new Social2UserComponent(recommendedTab.parent.rootStage, socialUser, recommendedTab.parent.model, index, friendListFactory, followExecutor) {
                //レコメンドの訪問に関するイベント
                @Override
                protected void onTapFriendViewFarm() {
                    super.onTapFriendViewFarm();

                    // Tapping to view a farm records the visit with the scene and hides this tab's
                    // balloon straight away.
                    recommendedTab.parent.checkVisitedSomeonesValley();

                    //RecommendedUsersListTabだけがもつデータ、ここでアクセスを行う
                    if (recommendedTab.tapPromptingBalloon != null) {
                        recommendedTab.tapPromptingBalloon.setVisible(false);
                    }
                }

                @Override
                public void onShowValleyAnimationComplete() {
                    recommendedTab.parent.disableFarmViewing();
                }

                @Override
                public void onCloseValleyAnimation() {
                    recommendedTab.parent.enableFarmViewing();
                }

                @Override
                protected boolean isVFlipBackground(int backgroundIndex) {
                    // Flipping depends on the entry index, not the backgroundIndex argument, so
                    // entries 0 and 2 are flipped and 1 and 3 are not.
                    return index % 2 == 0;
                }
            };
            // New entries get the mark from the current flag, while existing entries are updated
            // in refreshUsers.
            if (recommendedTab.showNewMarkForUsers) {
                component.enableNewMark();
            }
            return component;
        }
    }
}
