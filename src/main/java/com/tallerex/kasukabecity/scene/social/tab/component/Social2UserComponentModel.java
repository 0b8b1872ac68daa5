/*
 * Backs a single user entry in the social tab: it builds the pair of character images for the
 * entry, opens the chosen user's farm scene, and runs the follow and unfollow flows. Each flow
 * runs in the same order: a confirmation MessageDialog, then the loading layer shown as a wait
 * blocker, then a FollowExecutor call. Only once the blocker's hide callback runs does the shared
 * FollowStatusDialogHandler show the result or error popup. Every method reads the user from the
 * owning Social2UserComponentLayer at call time, so it acts on whatever user that layer holds at
 * that moment.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.component.LoadingLayer;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.FollowExecutor;
import com.tallerex.kasukabecity.scene.social.FriendListFactory;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.view.FriendViewFarmScene;

class Social2UserComponentModel {
    private final Social2UserComponentLayer componentLayer;
    private final RootStage rootStage;

    FriendListFactory friendListFactory;
    /**
     * Shared handler for every result and error popup of the follow flows, built once per model on
     * the same RootStage.
     */
    private FollowStatusDialogHandler dialog;

    private FollowExecutor followExecutor;

    Social2UserComponentModel(final Social2UserComponentLayer componentLayer, RootStage rootStage, FriendListFactory friendListFactory, FollowExecutor followExecutor) {
        this.componentLayer = componentLayer;
        this.rootStage = rootStage;
        this.friendListFactory = friendListFactory;
        this.followExecutor = followExecutor;
        dialog = new FollowStatusDialogHandler(rootStage);
    }

    CharacterPair initializeUserObject() {
        final int iconId = componentLayer.getUser().iconId;
        // An icon id of 0 falls back to 100101, the same value SocialUserInfoObject uses as its
        // default icon id. The idle object is built with follow status 0, which
        // SocialUserInfoObject maps to no status label.
        final SocialUserInfoObject idleObject = new SocialUserInfoObject(rootStage.assetManager, iconId == 0 ? 100101 : iconId, 0);
        // Same icon as the idle object but with follow status 3, which SocialUserInfoObject maps
        // to the friend label, so the two images differ only in that label.
        final SocialUserInfoObject smileObject = new SocialUserInfoObject(rootStage.assetManager, iconId == 0 ? 100101 : iconId, 3);
        idleObject.setScale(0.8f);
        smileObject.setScale(0.8f);
        return new CharacterPair(idleObject, smileObject);
    }

    void initCharacterImage() {
        componentLayer.lazyLoad(componentLayer.getUser());
    }

    protected void onTapFriendViewFarm() {
        // The tap is ignored without a current user or without a factory to build the friend list,
        // before any sound plays.
        if (componentLayer.getUser() == null || friendListFactory == null) {
            return;
        }

        rootStage.seManager.play("se/ok.mp3");
        // The scene gets a friend list built from the layer's model plus the user's code, and the
        // anonymous subclass forwards its show, close and dispose events back to the layer.
        FriendViewFarmScene scene = new FriendViewFarmScene(rootStage, friendListFactory.createFriendList(componentLayer.getModel()), componentLayer.getUser().code, componentLayer.getModel(), followExecutor) {

            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete(); componentLayer.onShowValleyAnimationComplete();
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                componentLayer.onCloseValleyAnimation();
            }

            @Override
            protected void dispose() {
                super.dispose();
                // Clearing the layer's reference here keeps it from holding a disposed scene. The
                // reference is set before showScene, so the layer knows about the scene from the
                // moment it opens.
                componentLayer.setFriendScene(null);
            }
        };

        componentLayer.setFriendScene(scene);
        scene.showScene(rootStage.popupLayer);
    }

    /**
     * Puts the loading layer into wait mode with no tips while a server call runs. Every follow
     * and unfollow request calls this before the executor, and hideWaitBlocker runs in both its
     * success and failure callbacks.
     */
    private void showWaitBlocker() {
        LoadingLayer loadingLayer = rootStage.loadingLayer;
        loadingLayer.showAndInitWaitMode();
        loadingLayer.showNoTips();
    }

    /**
     * Hides the wait layer and passes it a runnable that calls onHide, so a null onHide just hides
     * the layer. Results are shown from inside this runnable so that each popup comes after the
     * blocker is removed.
     */
    private void hideWaitBlocker(final Runnable onHide) {
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                if (onHide != null) {
                    onHide.run();
                }
            }
        });
    }

    void onTapFollowStatus(int status) {
        // Returns before the sound and log when no user is set.
        if (componentLayer.getUser() == null) {
            return;
        }

        rootStage.seManager.play("se/ok_mes.mp3");
        Logger.debug("user status = " + status);

        // Status follows the mapping in SocialUserInfoObject. Statuses 0 and 2 lead to the follow
        // flow and statuses 1 and 3 to the unfollow flow. Any other value plays the sound and
        // logs, then opens nothing.
        switch (status) {
            case 0: {
                String text = LocalizeHolder.INSTANCE.getText("s_text18");
                // The request starts only when the player presses OK on this confirmation;
                // cancelling sends nothing.
                new MessageDialog(rootStage, "", text, true) {
                    @Override
                    public void onOk() {
                        showWaitBlocker();
                        followExecutor.follow(componentLayer.getUser(), new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {

                            @Override
                            public void onSuccess(Social2DataManager.Social2Response response) {
                                hideWaitBlocker(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On each successful follow, game data goes to
                                        // Social2DataManager.checkFollowedSomeone before the
                                        // completion popup is shown.
                                        Social2DataManager.checkFollowedSomeone(rootStage.gameData);
                                        dialog.completeFollow();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final int status, final Social2DataManager.Social2Response response) {
                                hideWaitBlocker(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (status == Integer.MIN_VALUE) { // 1日のフォロー上限回数を超えた
                                            dialog.showErrorFollowMaxPerDay();
                                        } else if (response.errorResponse != null && response.errorResponse.code != null) {
                                            int errorCode = Integer.parseInt(response.errorResponse.code);
                                            if (errorCode == ApiConstants.SOCIAL_FOLLOW_MAX) { // フォロー中相手が上限に達した
                                                dialog.showErrorFollowMax();
                                            } else if (errorCode == ApiConstants.SOCIAL_FOLLOWER_MAX) { // フォローされている自分が上限に達した
                                                dialog.showErrorFollowerMax();
                                            } else {
                                                dialog.showErrorDialog();
                                            }
                                        } else {
                                            dialog.showErrorDialog();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }.showScene(rootStage.popupLayer);
                break;
            }
            case 3:
            case 1: {
                String text = LocalizeHolder.INSTANCE.getText("s_text19");
                // Unfollow uses its own prompt text. Success shows the unfollow popup, and every
                // failure shows the generic error dialog without looking at the code.
                new MessageDialog(rootStage, "", text, true) {
                    @Override
                    public void onOk() {
                        showWaitBlocker();
                        followExecutor.unfollow(componentLayer.getUser(), new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {

                            @Override
                            public void onSuccess(Social2DataManager.Social2Response response) {
                                hideWaitBlocker(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.showUnfollowDialog();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final int status, Social2DataManager.Social2Response response) {
                                hideWaitBlocker(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                }.showScene(rootStage.popupLayer);
                break;
            }
            case 2: {
                // Status 2 runs the same follow flow as status 0, with the same daily cap and
                // limit error handling.
                String text = LocalizeHolder.INSTANCE.getText("s_text18");
                new MessageDialog(rootStage, "", text, true) {
                    @Override
                    public void onOk() {
                        showWaitBlocker();
                        followExecutor.follow(componentLayer.getUser(), new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {

                            @Override
                            public void onSuccess(Social2DataManager.Social2Response response) {
                                hideWaitBlocker(new Runnable() {
                                    @Override
                                    public void run() {
                                        Social2DataManager.checkFollowedSomeone(rootStage.gameData);
                                        dialog.completeFollow();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final int status, final Social2DataManager.Social2Response response) {
                                hideWaitBlocker(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (status == Integer.MIN_VALUE) { // 1日のフォロー上限回数を超えた
                                            dialog.showErrorFollowMaxPerDay();
                                        } else if (response.errorResponse != null && response.errorResponse.code != null) {
                                            int errorCode = Integer.parseInt(response.errorResponse.code);
                                            if (errorCode == ApiConstants.SOCIAL_FOLLOW_MAX) { // フォロー中相手が上限に達した
                                                dialog.showErrorFollowMax();
                                            } else if (errorCode == ApiConstants.SOCIAL_FOLLOWER_MAX) { // フォローされている自分が上限に達した
                                                dialog.showErrorFollowerMax();
                                            } else {
                                                dialog.showErrorDialog();
                                            }
                                        } else {
                                            dialog.showErrorDialog();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }.showScene(rootStage.popupLayer);
                break;
            }
        }
    }

    /**
     * Holds the two images built by initializeUserObject: normal has follow status 0 and shows no
     * label, while smile has status 3 and shows the friend label.
     */
    static class CharacterPair {
        final SocialUserInfoObject normal;
        final SocialUserInfoObject smile;

        CharacterPair(SocialUserInfoObject normal, SocialUserInfoObject smile) {
            this.normal = normal;
            this.smile = smile;
        }
    }
}
