/*
 * Builds the profile panel shown under a friend's farm: avatar, level, name, nickname, a
 * follow-status control and, until the player has followed anyone, a pulsing hint balloon. init
 * must run first to create the actors. update then fills them from a GameData, and refresh
 * re-reads only the follow status of the last user shown. Tapping the follow control opens a
 * confirmation dialog, then looks the user up through the social DB proxy and calls the follow
 * executor. The loading layer blocks input until a result or error dialog appears.
 */
package com.tallerex.kasukabecity.scene.social.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.InfoIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ProfileManager;
import com.tallerex.kasukabecity.scene.menu.ProfileEditScene;
import com.tallerex.kasukabecity.scene.social.FollowExecutor;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.Social2UserDBProxy;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2FollowStatusComponent;
import com.tallerex.kasukabecity.scene.social.tab.component.SocialUserInfoObject;

public class FriendStatus extends AbstractComponent {
    private final RootStage rootStage;
    /**
     * Owning scene; its currentData is what the info icon opens for editing.
     */
    private final FriendViewFarmScene parent;
    private LabelObject lvLabelObject;
    private LabelObject nameLabelObject;
    private Group baloonGroup;
    private AtlasImage windowInfo;
    private LabelObject windowText;
    private SocialUserInfoObject chara;
    private LabelObject nickname;
    private Group nickNameWrapper;
    private Social2FollowStatusComponent followStatusComponent;
    private final FollowExecutor followExecutor;
    /**
     * Code of the last user passed to update with non-null data; refresh and both tap flows act on
     * it.
     */
    private String currentCode;
    /**
     * Source of follow status per user code and of the list of followed users.
     */
    private final Social2Model model;
    private DialogHandler dialog = new DialogHandler();

    FriendStatus(RootStage rootStage, final FriendViewFarmScene parent, Social2Model model, FollowExecutor followExecutor) {
        this.rootStage = rootStage;
        this.parent = parent;
        this.model = model;
        this.followExecutor = followExecutor;
    }

    @Override
    public void init() {
        AtlasRegion background = rootStage.assetManager.get("image/social.txt", TextureAtlas.class).findRegion("social_profile");
        AtlasImage backgroundImage = new AtlasImage(background);
        backgroundImage.setOrigin(Align.left);
        backgroundImage.setScale(0.8f);
        addActor(backgroundImage);
        PositionUtil.setCenter(backgroundImage, 200, 50);
        // Sizes the component to the scaled background, so the anchors used for later children are
        // measured against the visible panel. For example, a 400 by 100 region at scale 0.8 gives
        // 320 by 80.
        this.setSize(backgroundImage.getWidth() * backgroundImage.getScaleX(), backgroundImage.getHeight() * backgroundImage.getScaleY());

        // Starts with a default icon id; update replaces it once user data arrives.
        chara = new SocialUserInfoObject(rootStage.assetManager, 100101, 0);
        addActor(chara);
        chara.setScale(0.7f);
        PositionUtil.setCenter(chara, -30, 0);

        // Caption label; the field is rebound below to the level number label, so only the
        // caption's text is set here.
        lvLabelObject = new LabelObject(LabelObject.FontType.BOLD, 18);
        lvLabelObject.setText(LocalizeHolder.INSTANCE.getText("w_level"));
        this.addActor(lvLabelObject);
        PositionUtil.setCenter(lvLabelObject, -80, 15);

        // This second label is the one that update and the null case write the level into.
        lvLabelObject = new LabelObject(LabelObject.FontType.BOLD, 35);
        lvLabelObject.setAlignment(Align.center);
        this.addActor(lvLabelObject);
        PositionUtil.setCenter(lvLabelObject, -50, -10);

        nickname = new LabelObject(LabelObject.FontType.BOLD, 18);
        nickname.setAlignment(Align.center);
        // Placeholder nickname until update supplies the user's own nickname id.
        nickname.setText(ProfileManager.getNickname(10101, rootStage.gameData.sessionData.lang));
        nickname.pack();

        // The nickname sits inside its own group so that update can shrink long nicknames by
        // scaling the group instead of the label.
        this.nickNameWrapper = new Group();
        this.nickNameWrapper.addActor(nickname);
        this.addActor(nickNameWrapper);
        PositionUtil.setCenter(nickname, 0, 0);
        PositionUtil.setCenter(nickNameWrapper, 80, 20);

        TextureAtlas commonAtlas = this.rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasSprite line = new AtlasSprite(commonAtlas.findRegion("common_line"));
        AtlasImage lineImage = new AtlasImage(line);
        this.addActor(lineImage);
        lineImage.setScale(0.55f);
        PositionUtil.setCenter(lineImage, 75, 0);

        this.nameLabelObject = new LabelObject(LabelObject.FontType.BOLD, 20);
        nameLabelObject.setAlignment(Align.center);
        this.addActor(nameLabelObject);
        PositionUtil.setCenter(nameLabelObject, 70, -15);

        final TextureAtlas atlas = this.rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

        AtlasImage badge = new AtlasImage(atlas.findRegion("common_icon_masu1"));
        this.addActor(badge);
        badge.setScale(0.4f);
        PositionUtil.setAnchor(badge, Align.left, -40, 0);

        // Forwards the tapped area code to tapAction, which picks follow or unfollow from it.
        followStatusComponent = new Social2FollowStatusComponent(rootStage, 0) {
            @Override
            public void onTap(int area) {
                tapAction(area);
            }
        };
        this.addActor(followStatusComponent);
        followStatusComponent.setScale(0.65f);
        PositionUtil.setAnchor(followStatusComponent, Align.left, -30, 0);

        // must init status
        {
            // This must run before the check below: if the model already lists followed users, it
            // marks the player as having followed someone, so no balloon is built.
            if (model.getFollowingUsers(true).size != 0) Social2DataManager.checkFollowedSomeone(rootStage.gameData);
        }

        if (! Social2DataManager.hasFollowedSomeone(rootStage.gameData)) {
            // follow balloon
            {
                // The balloon and its parts are created only on this branch, so these fields stay
                // null otherwise and the follow-success handler checks for that.
                this.baloonGroup = new Group();
                final TextureAtlas commonAtlas1 = this.rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

                // -- infomatin window
                windowInfo = new AtlasImage(commonAtlas1.findRegion("common_window_info"));
                windowInfo.setScale(0.55f);
                // The group gets a fixed size derived from the unscaled window image, which the
                // bottom-left anchor below uses for placement.
                baloonGroup.setSize(windowInfo.getWidth() / 2f, windowInfo.getHeight() / 2.5f);

                windowText = new LabelObject(LabelObject.FontType.DEFAULT, 16);
                windowText.setAlignment(Align.center);
                windowText.setWidth(160f);
                windowText.setWrap(true);
                String balloonText = LocalizeHolder.INSTANCE.getText("s_text14");
                // Only JA and EN set the text; for any other language the label is left without
                // text.
                switch (rootStage.getEnvironment().getLang()) {
                    case JA: {
                        windowText.setText(balloonText);
                        break;
                    }
                    case EN: {
                        windowText.setText(balloonText);
                        break;
                    }
                }
                baloonGroup.addActor(windowInfo);
                baloonGroup.addActor(windowText);
                addActor(baloonGroup);

                // -- balloon itself
                PositionUtil.setAnchor(baloonGroup, Align.bottomLeft, -60, followStatusComponent.getHeight() + 15);

                // -- inner of information window
                PositionUtil.setCenter(windowInfo, 0, 10);
                PositionUtil.setCenter(windowText, 0, 20);

                // -- move balloon action
                baloonGroup.addAction(Actions.forever(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.5f, Interpolation.pow2),
                        Actions.scaleTo(1f, 1f, 0.5f, Interpolation.pow2))));
            }
        }

        // Opens the profile edit scene for the farm data the parent scene currently holds, shown
        // over that scene.
        InfoIcon infoIcon = new InfoIcon(rootStage) {
            @Override
            public void onClick() {
                new ProfileEditScene(rootStage, FriendStatus.this.parent.currentData).showScene(FriendStatus.this.parent);
            }
        };
        addActor(infoIcon);
        PositionUtil.setAnchor(infoIcon, Align.topRight, 0, 0);

        // Starts every label in its empty "-" state until real data arrives.
        update(null);
    }

    /**
     * Fills the panel from a user's data; null shows dashes for level and name and leaves the
     * other widgets, and currentCode, as they were.
     */
    public void update(GameData gameData) {
        if (gameData == null) {
            lvLabelObject.setText("-");
            nameLabelObject.setText("-");
            return;
        }

        currentCode = gameData.coreData.code;

        String level = Integer.toString(gameData.coreData.lv);
        lvLabelObject.setText(level);

        String name = gameData.coreData.user_name;
        nameLabelObject.setText(name);

        // The same status value drives both the follow control and the avatar's look.
        int currentFollowStatus = model.getStatusOf(gameData.coreData.code);
        followStatusComponent.update(currentFollowStatus);

        int icon_id = gameData.coreData.icon_id;
        // An icon id of 0 falls back to the default id used when the avatar was created in init.
        if (icon_id == 0) icon_id = 100101;
        chara.updateIcon(icon_id);
        chara.applyStatus(currentFollowStatus);

        int nicknameId = gameData.coreData.nickname_id;
        nickname.setText(ProfileManager.getNickname(nicknameId, this.rootStage.getEnvironment().getLang()));
        nickname.pack();
        // Long nicknames are scaled down to fit 180 units. For example, a packed width of 360
        // gives scale 0.5 and a wrapper size of 180 by half the label height; anything up to 180
        // keeps scale 1.
        if (nickname.getWidth() > 180f) {
            float scale = 180f / nickname.getWidth();
            this.nickNameWrapper.setScale(scale);
            this.nickNameWrapper.setSize(180f, nickname.getHeight() * scale);
        } else {
            this.nickNameWrapper.setScale(1f);
            this.nickNameWrapper.setSize(nickname.getWidth(), nickname.getHeight());
        }
        // Re-centres after resizing; the wrapper is placed at 70, while init used 80.
        PositionUtil.setCenter(nickname, 0, 0);
        PositionUtil.setCenter(nickNameWrapper, 70, 20);
    }

    /**
     * Updates only the follow status from the model for the last user, without new GameData; it
     * does nothing before the first non-null update.
     */
    public void refresh() {
        String code = currentCode;
        if (code == null) return;
        int currentFollowStatus = model.getStatusOf(code);
        followStatusComponent.update(currentFollowStatus);
        chara.applyStatus(currentFollowStatus);
    }

    @Override
    public void dispose() {
        Logger.debug("FriendStatus#dispose");
    }

    /**
     * Area codes 0 and 2 lead to a follow confirmation and 1 and 3 to an unfollow confirmation;
     * any other value is ignored.
     */
    private void tapAction(int followColor) {
        Logger.debug("followArea tap");
        switch (followColor) {
            case 0:
            case 2: {
                // follow
                String followTitle = "";
                String followMessage = LocalizeHolder.INSTANCE.getText("s_text18");
                new MessageDialog(rootStage, followTitle, followMessage, true) {
                    @Override
                    public void onOk() {
                        // The wait mode without tips stays up across both network calls and is
                        // hidden in every callback before any dialog opens.
                        rootStage.loadingLayer.showAndInitWaitMode();
                        rootStage.loadingLayer.showNoTips();

                        // The user is fetched fresh through the DB proxy for the single current
                        // code, and the result is looked up by that same code before it goes to
                        // the executor.
                        Social2DataManager.queryDBProxy(rootStage.gameData, Array.with(currentCode), new Social2UserDBProxy.Social2UserDBProxyCallback() {
                            @Override
                            public void onSuccess(ObjectMap<String, Social2User> queried) {
                                Social2User target = queried.get(currentCode);

                                followExecutor.follow(target, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
                                    @Override
                                    public void onSuccess(Social2DataManager.Social2Response response) {
                                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The balloon exists only if the player had not
                                                // followed anyone when init ran, hence the null
                                                // check before hiding it.
                                                if (baloonGroup != null) {
                                                    baloonGroup.setVisible(false);
                                                    windowInfo.setVisible(false);
                                                    windowText.setVisible(false);
                                                }
                                                dialog.completeFollow();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(final int status, final Social2DataManager.Social2Response response) {
                                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A status of Integer.MIN_VALUE is handled first and
                                                // means the daily follow limit, so the response is
                                                // not inspected.
                                                if (status == Integer.MIN_VALUE) {
                                                    dialog.showErrorFollowMaxPerDay();
                                                    return;
                                                }
                                                // The server error code arrives as a string and is
                                                // compared against the two follow-limit constants;
                                                // any other error, or none, ends in the generic
                                                // network error dialog.
                                                if (response.errorResponse != null && response.errorResponse.code != null) {
                                                    int statusCode = Integer.parseInt(response.errorResponse.code);
                                                    if (statusCode == ApiConstants.SOCIAL_FOLLOW_MAX) {
                                                        // already following the maximum number of users
                                                        dialog.showErrorFollowMax();
                                                        return;
                                                    }
                                                    if (statusCode == ApiConstants.SOCIAL_FOLLOWER_MAX) {
                                                        // target user already has the maximum number of followers
                                                        dialog.showErrorFollowerMax();
                                                        return;
                                                    }
                                                }
                                                new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
                                            }
                                        });
                                    }
                                });
                            }

                            // Failure of the user lookup itself skips the follow call and shows
                            // the network error dialog.
                            @Override
                            public void onFailure(int status) {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
                                    }
                                });
                            }
                        });
                    }
                }.showScene(rootStage.popupLayer);
                break;
            }
            case 1:
            case 3: {
                // un-follow
                String unfollowTitle = "";
                String unfollowMessage = LocalizeHolder.INSTANCE.getText("s_text19");
                new MessageDialog(rootStage, unfollowTitle, unfollowMessage, true) {
                    @Override
                    public void onOk() {
                        rootStage.loadingLayer.showAndInitWaitMode();
                        rootStage.loadingLayer.showNoTips();
                        Social2DataManager.queryDBProxy(rootStage.gameData, Array.with(currentCode), new Social2UserDBProxy.Social2UserDBProxyCallback() {
                            @Override
                            public void onSuccess(ObjectMap<String, Social2User> queried) {
                                Social2User target = queried.get(currentCode);

                                // Unfollow mirrors the follow flow but has no limit checks: any
                                // failure shows the network error dialog.
                                followExecutor.unfollow(target, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
                                    @Override
                                    public void onSuccess(Social2DataManager.Social2Response response) {
                                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.completeFollow();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int status, Social2DataManager.Social2Response response) {
                                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                            @Override
                                            public void run() {
                                                new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int status) {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
                                    }
                                });
                            }
                        });
                    }
                }.showScene(rootStage.popupLayer);
                break;
            }
            default:
                return;
        }
    }

    /**
     * Groups the follow result messages; each error opens a localized message dialog whose OK does
     * nothing beyond closing.
     */
    private class DialogHandler {
        void showErrorFollowMaxPerDay() {
            showMessage(LocalizeHolder.INSTANCE.getText("s_text4"));
        }

        void showErrorFollowMax() {
            showMessage(LocalizeHolder.INSTANCE.getText("s_text1"));
        }

        void showErrorFollowerMax() {
            showMessage(LocalizeHolder.INSTANCE.getText("s_text2"));
        }

        void completeFollow() {
        }

        private void showMessage(String message) {
            new MessageDialog(rootStage, "", message, true) {
                @Override
                public void onOk() {

                }
            }.showScene(rootStage.popupLayer);
        }
    }

}
