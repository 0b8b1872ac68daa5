/*
 * Shows the development-score ranking in the social scene and, until the player has visited
 * someone's valley, a pulsing tap-prompt balloon over the first ranking entry. init adds the
 * ranker list and, for a player who has not visited yet, starts a repeating action that waits
 * until the list holds at least one entry before creating the balloon. act then re-aligns the
 * balloon to that entry every frame. The tab also builds each ranking entry, delegating follow and
 * unfollow to the parent scene. Its no-argument update callback records a visit and hides the
 * balloon. init sizes everything from the parent, so it must run after the tab has been added to
 * one.
 */
package com.tallerex.kasukabecity.scene.social.tab.ranking;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.social.model.DevelopmentScoreRanker;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.FollowExecutor;
import com.tallerex.kasukabecity.scene.social.FriendListFactory;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.Social2Scene;
import com.tallerex.kasukabecity.scene.social.Social2TabContent;
import com.tallerex.kasukabecity.scene.social.model.Social2DevelopmentRanker;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2DevelopmentRankerComponent;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2DevelopmentRankerComponentFactory;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2DevelopmentRankerListComponent;
import com.tallerex.kasukabecity.scene.social.tab.component.TapPromptingBalloon;

public class RankingTab extends Social2TabContent implements Social2DevelopmentRankerComponentFactory, Social2DevelopmentRankerComponent.PostVisitedSomeonesValleyListener {
    private final Social2Scene parent;
    private Social2DevelopmentRankerListComponent social2RankerListComponent;
    private TapPromptingBalloon tapPromptingBalloon;
    /**
     * Kept so the polling action can remove itself, and so a second start is ignored while it is
     * set; nothing clears it, so the balloon polling runs at most once per tab.
     */
    private Action addTapPromptingBalloonAction;

    public RankingTab(Social2Scene parent) {
        this.parent = parent;
        // This tab is passed as the list's entry factory, so entries come from create() below.
        social2RankerListComponent = new Social2DevelopmentRankerListComponent(parent.rootStage, this);
    }

    public void init() {
        setSize(getParent().getWidth(), getParent().getHeight());
        addActor(social2RankerListComponent);
        social2RankerListComponent.setSize(getParent().getWidth(), getParent().getHeight());

        // The balloon is only scheduled for players whose saved data says they have not yet seen
        // someone's valley.
        if (!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData)) {
            startAddTapPromptingBalloonAction();
        }
    }

    private void startAddTapPromptingBalloonAction() {
        if (addTapPromptingBalloonAction != null) {
            return;
        }
        // forever(run) runs the runnable on every act until it is removed; it keeps returning
        // early while the rankings are still loading.
        addAction(addTapPromptingBalloonAction = Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (social2RankerListComponent.getComponentCount() == 0) {
                    //まだ開発ランキングが取得中の場合は表示しない
                    return;
                }
                addTapPromptingBalloon();
                // Removing the action ends the polling once the balloon exists; without it the
                // runnable would run again every frame.
                removeAction(addTapPromptingBalloonAction);
            }
        })));
    }

    private void addTapPromptingBalloon() {
        Social2DevelopmentRankerComponent social2DevelopmentRankerComponent = social2RankerListComponent.getComponent(0);

        // The null check keeps a single balloon, but the position is still recalculated on every
        // call.
        if (tapPromptingBalloon == null && social2DevelopmentRankerComponent != null) {
            tapPromptingBalloon = new TapPromptingBalloon(parent.rootStage);
            addActor(tapPromptingBalloon);
            //吹き出しのサイズを一定の値にする
            float scale = calcBalloonScale(social2DevelopmentRankerComponent);
            tapPromptingBalloon.setScale(scale);
            // Pulses between the base scale and 1.1 times it, 0.5 s each way, so one full cycle
            // takes a second; for example, scale 0.8 grows to 0.88 and back.
            tapPromptingBalloon.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(scale * 1.1f, scale * 1.1f, 0.5f, Interpolation.pow2), Actions.scaleTo(scale, scale, 0.5f, Interpolation.pow2))));
        }

        //吹き出しの表示位置を先頭のコンポーネントの位置に合わせる設定
        calcTapPromptingBalloonPosition();
    }

    private float calcBalloonScale(Social2DevelopmentRankerComponent social2DevelopmentRankerComponent) {
        // Sizes the balloon to 90% of the entry width. For example, an entry 400 wide and a
        // balloon 300 wide give 400 * 0.9 / 300 = 1.2. This reads the balloon's own width, so it
        // must only be called after the balloon is created.
        float scale = social2DevelopmentRankerComponent.getWidth() * 0.9f / tapPromptingBalloon.getWidth();
        if (RootStage.isIPhoneX) {
            scale *= RootStage.WIDE_SCALE;
        }
        return scale;
    }

    private void calcTapPromptingBalloonPosition() {
        if (tapPromptingBalloon != null) {
            if (social2RankerListComponent.getComponentCount() != 0) {
                Social2DevelopmentRankerComponent social2DevelopmentRankerComponent = social2RankerListComponent.getComponent(0);
                // The anchor sits 46.125% across and 80% up the first entry, converted into this
                // tab's coordinates; a 400x100 entry gives (184.5, 80). The balloon's bottom
                // centre is placed there.
                Vector2 tap2ValleyPosition = social2DevelopmentRankerComponent.localToAscendantCoordinates(this, new Vector2(social2DevelopmentRankerComponent.getWidth() * 0.46125f, social2DevelopmentRankerComponent.getHeight() * 0.80f));
                tapPromptingBalloon.setPosition(tap2ValleyPosition.x, tap2ValleyPosition.y, Align.bottom);
            }
        }
    }

    @Override
    public void act(float delta) {
        // Repositioning every frame keeps the balloon on the first entry while that entry moves.
        calcTapPromptingBalloonPosition();
        super.act(delta);
    }

    public void update(Social2Scene.UpdateEvent event, Social2User social2User) {
        if (social2RankerListComponent != null) {
            social2RankerListComponent.refreshUsers();
        }
        if (tapPromptingBalloon != null) {
            // Visibility is re-read from the saved seen flag, so a visit recorded elsewhere hides
            // the balloon.
            tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // When the tab is shown again, the seen flag is re-applied so that a visit made while the
        // tab was hidden takes effect.
        if (visible) {
            if (tapPromptingBalloon != null) {
                tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        social2RankerListComponent.dispose();
        if (tapPromptingBalloon != null) {
            tapPromptingBalloon.dispose();
        }
    }

    @Override
    public Social2DevelopmentRankerComponent create(Social2DevelopmentRanker social2DevelopmentRanker) {

        FollowExecutor followExecutor = new FollowExecutor() {
            @Override
            public void unfollow(Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
                parent.unfollow(user, callback);
            }

            @Override
            public void follow(Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
                parent.follow(user, callback);

            }
        };
        FriendListFactory friendListFactory = new FriendListFactory() {
            @Override
            public Array<String> createFriendList(Social2Model social2) {
                // Friends are the codes of every ranker in the session data except the player's
                // own; rankers A, self, B give [A, B]. The social2 argument is not used.
                Array<DevelopmentScoreRanker> developmentScoreRankers = parent.rootStage.gameData.sessionData.developmentScoreRankerArray;
                Array<String> socialCodeList = new Array<>();
                for (DevelopmentScoreRanker developmentScoreRanker: developmentScoreRankers) {
                    //自分は除外
                    if (developmentScoreRanker.code.equals(parent.rootStage.gameData.coreData.code)) {
                        continue;
                    }
                    socialCodeList.add(developmentScoreRanker.code);
                }
                return socialCodeList;
            }
        };
        return Social2DevelopmentRankerComponent.create(parent.rootStage, parent, social2DevelopmentRanker, parent.model, friendListFactory, this, followExecutor);
    }

    @Override
    public void update() {
        // Called when an entry reports a visit: the scene rechecks the visited state and the
        // balloon is hidden at once rather than at the next update.
        parent.checkVisitedSomeonesValley();
        if (tapPromptingBalloon != null) {
            tapPromptingBalloon.setVisible(false);
        }
    }
}
