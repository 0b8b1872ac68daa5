/*
 * Pages through users by code and loads each user's farm from the server on demand, with a
 * FriendStatus panel beneath. showFarm first fills the panel from the cached social data and
 * blocks input with the loading layer. A successful fetch then draws the farm, stores it as
 * currentData and refreshes the panel with the full data, while a failed fetch shows a network
 * error once the loading layer hides. refresh re-reads only the follow status.
 */
package com.tallerex.kasukabecity.scene.social.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.LoadingLayer;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.FollowExecutor;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;

public class FriendViewFarmScene extends ViewFarmScene {
    public FriendStatus friendStatus;
    private final Social2Model model;
    private final FollowExecutor followExecutor;

    private static final String NETWORK_ERR_TITLE = "";
    private static final String NETWORK_ERR_CONTENT = "w_network_error";

    public FriendViewFarmScene(RootStage rootStage, Array<String> friendList, String checkId, Social2Model model, FollowExecutor followExecutor) {
        super(rootStage, friendList, checkId);
        this.model = model;
        this.followExecutor = followExecutor;
    }

    @Override
    protected void init(Group currentGroup) {
        super.init(currentGroup);

        // The panel must exist before showFarm runs below, because showFarm updates it straight
        // away.
        friendStatus = new FriendStatus(rootStage, this, model, followExecutor);
        // Registered so the panel is disposed together with the scene.
        autoDisposables.add(friendStatus);
        currentGroup.addActor(friendStatus);
        PositionUtil.setAnchor(friendStatus, Align.bottom,  0, 5);

        if (this.friendList.size > 0) {
            this.showFarm();
        }
    }

    public void refresh() {
        friendStatus.refresh();
    }

    @Override
    public void showFarm() {
        // The list holds user codes; the same value serves as the cache key and the fetch key.
        String email = this.friendList.get(this.currentIndex);

        Logger.debug("loading..." + email);

        // show cached basic info while the farm is loading
        friendStatus.update(createDummyGameDataOfCurrentCodeUser(email));

        showWaitBlocker();

        Social2DataManager.fetchFriendValley(rootStage, email, new Social2DataManager.SocialCallback<GameData>() {
            @Override
            public void onSuccess(final GameData response) {
                // The fetch result is handed to the game thread before it touches the farm layer,
                // currentData or the panel.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitBlocker(null);
                        farmLayer.showUserData(response);
                        currentData = response;
                        // The second update replaces the cached placeholder with the full data,
                        // including icon and nickname.
                        friendStatus.update(currentData); // reset status with detailed data
                    }
                });
            }

            @Override
            public void onFailure(int status, GameData response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error dialog opens only after the loading layer has finished hiding.
                        hideWaitBlocker(new Runnable() {
                            @Override
                            public void run() {
                                showErrorDialog();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Builds a partial GameData holding only code, level and name from the social cache, so the
     * panel has something to show while the farm loads. The other parts are null, and a cache miss
     * returns null, which update renders as dashes.
     */
    private GameData createDummyGameDataOfCurrentCodeUser(String code) {
        Social2User user = Social2DataManager.getUserFromCache(rootStage.gameData, code);
        if (user == null) return null;
        CoreData modifiedCoreData = new CoreData();
        modifiedCoreData.code = user.code;
        modifiedCoreData.lv = user.level;
        modifiedCoreData.user_name = user.name;
        return new GameData(modifiedCoreData, null, null, null, null, null);
    }

    private void showErrorDialog() {
        String title = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_TITLE, "");
        String content = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_CONTENT, "");
        new MessageDialog(rootStage, title, content, true) {
            @Override
            public void onOk() {

            }
        }.showScene(this);
    }

    private void showWaitBlocker() {
        LoadingLayer ll = rootStage.loadingLayer;
        ll.showAndInitWaitMode();
        ll.showNoTips();
    }

    /**
     * Wraps the optional follow-up so that callers can pass null.
     */
    private void hideWaitBlocker(final Runnable onHide) {
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                if (onHide != null) onHide.run();
            }
        });
    }

    @Override
    protected void dispose() {
        super.dispose();
        // Drops the reference to the last fetched farm after the base cleanup.
        currentData = null;
    }
}
