/*
 * Builds the rewarded-video popup for the farm scene in two modes. In offer mode it shows the
 * upcoming ruby and item rewards with a watch button. In result mode, created after a video
 * completes, it shows the reward just granted with a Get button. refresh clears and rebuilds the
 * middle group from isFinish, getReward and the remaining watch count, so every visibility rule is
 * recomputed on each rebuild. Pressing watch closes this dialog and starts the video with a
 * RewardedVideoCallbackImpl, whose onFinish grants the reward, updates the RewardedVideoManager
 * counters, saves and queues a new result-mode dialog.
 */
package com.tallerex.kasukabecity.framework.ad;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.BorderType;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.effect.KiraEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.Setting;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.framework.ad.RewardedVideoManager.RewardedVideoCallback;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;

public class RewardedVideoDialog extends SceneObject {
    /**
     * Passed to the effect layer and the daily mission counter, and handed on to the result dialog
     * that onFinish queues.
     */
    private final FarmScene farmScene;
    /**
     * Icon of the reward already granted; null in offer mode, and only added to the layout while
     * isFinish is true and the reward is unclaimed.
     */
    private final GeneralIcon reward;
    /**
     * True for a result-mode dialog; fixed at construction.
     */
    private boolean isFinish;
    private CloseButton closeButton;
    /**
     * While true, onBack ignores the back key and the close button is hidden; only the Get button
     * clears it.
     */
    private boolean killBackKey;
    /**
     * Set once Get is pressed; after that refresh shows the post-claim text and the watch button
     * again.
     */
    private boolean getReward;

    /**
     * Offer mode: nothing granted yet, so the back key and close button work normally.
     */
    public RewardedVideoDialog(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        isFinish = false;
        getReward = false;
        reward = null;
        killBackKey = false;
    }

    /**
     * Result mode: reward must be non-null, because refresh adds it to the layout and the Get
     * button reads its iconType and id.
     */
    public RewardedVideoDialog(RootStage rootStage, FarmScene farmScene, GeneralIcon reward) {
        super(rootStage);
        this.farmScene = farmScene;
        isFinish = true;
        getReward = false;
        this.reward = reward;
        killBackKey = true;
    }

    @Override
    protected void init(Group content) {
        Group contentTop = new Group();
        content.addActor(contentTop);

        TextureAtlas missionTextureAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

        AtlasImage top = new AtlasImage(missionTextureAtlas.findRegion("top_cm_pop"));
        top.setScale(top.getScaleX() * 0.630f);
        // The scale is set on the image, so the group's size multiplies width and height by it to
        // match what is drawn.
        contentTop.setSize(top.getWidth() * top.getScaleX(), top.getHeight() * top.getScaleY());

        PositionUtil.setAnchor(contentTop, Align.center, 0, -40);

        contentTop.addActor(top);
        PositionUtil.setAnchor(top, Align.center, 0, 5);

        AtlasImage title = new AtlasImage(missionTextureAtlas.findRegion("top_font_cm"));
        title.setScale(title.getScaleX() * 0.75f);

        contentTop.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, 15);

        Group contentMiddle = new Group();
        // Copies contentTop's scaled size so anchors inside refresh use the same frame as the
        // popup image.
        contentMiddle.setSize(contentTop.getWidth() * contentTop.getScaleX(), contentTop.getHeight() * contentTop.getScaleY());

        content.addActor(contentMiddle);
        PositionUtil.setAnchor(contentMiddle, Align.center, 0, -40);
        // Lets taps reach the buttons inside while the group itself catches no input.
        contentMiddle.setTouchable(Touchable.childrenOnly);
        // Content is built in refresh rather than inline so the Get button can rebuild it in
        // place.
        refresh(contentMiddle);

        // Created after the first refresh; refresh reaches closeButton only from the Get click, by
        // which time it is assigned.
        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.7f);
        contentTop.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 10, 10);

        closeButton.setVisible(!killBackKey);
    }

    /**
     * Removes every child of the group and lays it out again; called once from init and again
     * after each Get click.
     */
    private void refresh(final Group content) {
        content.clear();

        // Read on every rebuild, so a rebuild reflects the watch count stored at that moment.
        boolean isThereWatchCount = RewardedVideoManager.isThereWatchCount(rootStage);

        LabelObject labelMessage = new LabelObject(FontType.BOLD, 28, Color.WHITE, ColorConstants.TEXT_BASIC);
        labelMessage.setWidth(content.getWidth() - 110F);
        labelMessage.setWrap(true);
        labelMessage.setAlignment(Align.center);
        content.addActor(labelMessage);
        PositionUtil.setAnchor(labelMessage, Align.center, 0, 135);

        String key;
        // Message key, checked in order: no watches left gives rw_text12, offer mode gives
        // rw_text2, a claimed result gives rw_text7, an unclaimed result gives rw_text6. getReward
        // is tested before isFinish so the claimed text wins once Get is pressed.
        if (!isThereWatchCount) {
            key = "rw_text12";
        } else if (isThereWatchCount && !isFinish) {
            key = "rw_text2";
        } else if (isThereWatchCount && getReward) {
            key = "rw_text7";
        } else if (isThereWatchCount && isFinish) {
            key = "rw_text6";
        } else {
            key = "";
        }
        labelMessage.setText(LocalizeHolder.INSTANCE.getText(key));

        Group contentMessage = new Group();
        content.addActor(contentMessage);
        PositionUtil.setAnchor(contentMessage, Align.center, 0, 25);

        // After the last allowed watch is claimed, the reward row is hidden.
        if (!isThereWatchCount && getReward) {
            contentMessage.setVisible(false);
        }

        // Unclaimed result: show the granted icon with its amount from settings, the ruby amount
        // when the icon is RUBY and the item amount otherwise.
        if (isFinish && !getReward) {
            contentMessage.addActor(reward);
            PositionUtil.setAnchor(reward, Align.center, 0, 0);

            KiraEffectObject kiraEffect = new KiraEffectObject(rootStage.assetManager);
            kiraEffect.setScale(0.63f);
            contentMessage.addActor(kiraEffect);
            PositionUtil.setAnchor(kiraEffect, Align.center, 0, 0);

            LabelObject rewardCount = new LabelObject(FontType.BOLD, 24, ColorConstants.TEXT_BASIC, Color.WHITE, BorderType.THIN);
            contentMessage.addActor(rewardCount);
            // Count label sits 100 units right of the icon's x and 20 below centre.
            PositionUtil.setAnchor(rewardCount, Align.left, reward.getX() + 100f, -20F);
            final Setting setting = SettingHolder.INSTANCE.getSetting();
            rewardCount.setText("x" + (reward.iconType == GeneralIcon.IconType.RUBY ? setting.reward_video_ruby : setting.reward_video_item));
        } else {
            // Offer mode or a claimed result: preview the next reward, always a ruby plus the item
            // stored in reward_item_id when that id resolves.
            final Item item = ItemHolder.INSTANCE.findById(rootStage.gameData.userData.reward_video_data.reward_item_id);

            final Setting setting = SettingHolder.INSTANCE.getSetting();

            if (item != null) {
                // A fixed width lets the left and right anchors below spread the ruby and the item
                // apart; without an item the group keeps its default size.
                contentMessage.setSize(290F, 15F);
            }
            content.addActor(contentMessage);
            PositionUtil.setAnchor(contentMessage, Align.center, 0, 25);

            GeneralIcon rubyReward = new GeneralIcon(rootStage, IconType.RUBY, 0, 1.25F, true);
            contentMessage.addActor(rubyReward);
            PositionUtil.setAnchor(rubyReward, Align.left, -15, 0F);

            KiraEffectObject kiraEffect = new KiraEffectObject(rootStage.assetManager);
            kiraEffect.setScale(0.63f);
            contentMessage.addActor(kiraEffect);
            PositionUtil.setAnchor(kiraEffect, Align.left, -65, 0);

            if (item == null) {
                // With no item, the ruby and its sparkle are recentred instead of sitting on the
                // left.
                PositionUtil.setAnchor(rubyReward, Align.center, 0, 0);
                PositionUtil.setAnchor(kiraEffect, Align.center, 0, 0);
            }

            LabelObject rubyRewardCount = new LabelObject(FontType.BOLD, 24, ColorConstants.TEXT_BASIC, Color.WHITE, BorderType.THIN);
            contentMessage.addActor(rubyRewardCount);
            PositionUtil.setAnchor(rubyRewardCount, Align.left, rubyReward.getX() + 100f, -20F);
            rubyRewardCount.setText("x" + setting.reward_video_ruby);

            // Item half: the rw_text9 label centred between the two icons, then the item icon, its
            // sparkle and its count on the right.
            if (item != null) {
                LabelObject getLabel = new LabelObject(FontType.BOLD, 30);
                getLabel.setAlignment(Align.center);
                contentMessage.addActor(getLabel);
                PositionUtil.setAnchor(getLabel, Align.center, 0, 0);
                getLabel.setText(LocalizeHolder.INSTANCE.getText("rw_text9"));

                GeneralIcon itemIcon = new GeneralIcon(rootStage, IconType.ITEM, item.id, 1.25F, true);
                contentMessage.addActor(itemIcon);
                PositionUtil.setAnchor(itemIcon, Align.right, -20F, 0);

                KiraEffectObject itemKira = new KiraEffectObject(rootStage.assetManager);
                itemKira.setScale(0.63f);
                contentMessage.addActor(itemKira);
                PositionUtil.setAnchor(itemKira, Align.right, 40, 0);

                LabelObject itemRewardCount = new LabelObject(FontType.BOLD, 24, ColorConstants.TEXT_BASIC, Color.WHITE, BorderType.THIN);
                contentMessage.addActor(itemRewardCount);
                PositionUtil.setAnchor(itemRewardCount, Align.left, itemIcon.getX() + 100f, -20F);
                itemRewardCount.setText("x" + setting.reward_video_item);
            }
        }

        LabelObject watchCount = new LabelObject(FontType.BOLD, 20);
        watchCount.setAlignment(Align.center);
        content.addActor(watchCount);
        String watchCountText;
        // Remaining watches as rw_text8 with the count, or rw_text13 when none are left.
        if (isThereWatchCount) {
            int restWatchCount = RewardedVideoManager.restWatchCount(rootStage.gameData);
            watchCountText = LocalizeHolder.INSTANCE.getText("rw_text8", restWatchCount);
        } else {
            watchCountText = LocalizeHolder.INSTANCE.getText("rw_text13");
        }
        watchCount.setText(watchCountText);

        PositionUtil.setAnchor(watchCount, Align.center, 0, -55);
        // Same as !isFinish || getReward: hidden only while a granted reward waits to be claimed.
        watchCount.setVisible((isFinish && getReward) || !isFinish);

        CommonButton watchButton = new CommonButton(rootStage, 2) {
            @Override
            public void onClick() {
                // The loading layer and stopped music cover the gap before the video; onFinish,
                // didFailToLoadRewardedVideo and onStopPlaying each hide the layer and restart the
                // home music.
                rootStage.loadingLayer.setVisible(true);
                rootStage.bgmManager.stop();
                // After a 0.1 second delay the dialog is closed and the video requested, both on
                // the game thread.
                addAction(Actions.delay(0.1F, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                closeScene();
                                rootStage.environment.getRewardedVideoManager().showRewardedVideo(new RewardedVideoCallbackImpl());
                            }
                        });
                    }
                })));
            }
        };
        content.addActor(watchButton);
        PositionUtil.setCenter(watchButton, 0, -105);
        watchButton.setScale(watchButton.getScaleX() * 1.1f);
        watchButton.se = "";
        // Visible when watches remain and the dialog is an offer or a claimed result; for example,
        // a result with watches left shows it only after Get is pressed.
        watchButton.setVisible((isFinish && isThereWatchCount && getReward) || (!isFinish && isThereWatchCount));

        LabelObject watch = new LabelObject(FontType.BOLD, 36);
        watch.setAlignment(Align.center);
        watchButton.imageGroup.addActor(watch);
        // rw_text10 after a claim, rw_text4 for an offer.
        String watchLabel = getReward ? "rw_text10" : "rw_text4";
        watch.setText(LocalizeHolder.INSTANCE.getText(watchLabel));
        PositionUtil.setCenter(watch, 0, 0);

        // Only visible for an unclaimed result, so reward here is the icon given to the second
        // constructor.
        CommonButton getButton = new CommonButton(rootStage, 2) {
            @Override
            public void onClick() {
                int x = RootStage.GAME_WIDTH / 2;
                int y = RootStage.GAME_HEIGHT / 2;
                final Setting setting = SettingHolder.INSTANCE.getSetting();
                // The ruby or warehouse item was already added in onFinish; here the effect layer
                // gets the same setting amounts at screen centre.
                if (reward.iconType == GeneralIcon.IconType.ITEM) {
                    rootStage.effectLayer.showGetItem(farmScene, reward.id, setting.reward_video_item, x, y, 0);
                } else {
                    rootStage.effectLayer.showGetRuby(farmScene, setting.reward_video_ruby, x, y, 0);
                }

                // Unlocks the back key and close button, marks the claim, and rebuilds so the
                // text, watch button and error line switch to the claimed state.
                killBackKey = false;

                closeButton.setVisible(true);

                getReward = true;
                refresh(content);
            }
        };
        content.addActor(getButton);
        PositionUtil.setCenter(getButton, 0, -105);
        getButton.setScale(getButton.getScaleX() * 1.1f);
        getButton.se = "";
        getButton.setVisible(isFinish && !getReward);

        LabelObject get = new LabelObject(FontType.BOLD, 36);
        get.setAlignment(Align.center);
        getButton.imageGroup.addActor(get);
        get.setText(LocalizeHolder.INSTANCE.getText("in_text2"));
        PositionUtil.setCenter(get, 0, 0);

        LabelObject error = new LabelObject(FontType.BOLD, 20);
        error.setAlignment(Align.center);
        content.addActor(error);
        PositionUtil.setAnchor(error, Align.bottom, 0, 95);

        String errorText = LocalizeHolder.INSTANCE.getText("rw_text14");
        error.setText(errorText);
        // Shrinks the font to fit the content width minus 200; for example, width 600 gives a 400
        // limit, and a preferred width of 500 scales the font by 400/500 = 0.8.
        float errorTextWidth = content.getWidth() - 200f;
        if (errorTextWidth < error.getPrefWidth()) {
            error.setFontScale(error.getFontScaleX() * errorTextWidth / error.getPrefWidth());
        }
        // Shown only alongside the Get button, while the reward is unclaimed.
        boolean errorVisible = isFinish && !getReward;
        error.setVisible(errorVisible);
    }

    @Override
    public void onBack() {
        // Back is ignored until the reward is claimed.
        if (killBackKey) {
            return;
        }

        super.onBack();
    }

    @Override
    protected void dispose() {
    }

    /**
     * Ad SDK callbacks; each non-empty body is posted to the game thread through runGameThread
     * before it touches UI or game data.
     */
    public class RewardedVideoCallbackImpl implements RewardedVideoCallback {
        @Override
        public void onFinish(final String adNetworkName) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Complete rewarded video. Receive rewards on a client.");

                    GeneralIcon recvReward;
                    // Ruby or item is chosen at random by the configured weights; the ruby grant
                    // records REWARDED_VIDEO with the ad network name as its cause.
                    if (RewardedVideoManager.rewardIsRuby()) {
                        final int ruby = SettingHolder.INSTANCE.getSetting().reward_video_ruby;
                        UserDataManager.addRuby(rootStage.gameData, ruby, new ApiCause(ApiCause.CauseType.REWARDED_VIDEO, adNetworkName));
                        recvReward = new GeneralIcon(rootStage, IconType.RUBY, 0, 1.25F, true);
                    } else {
                        final int getItemCount = SettingHolder.INSTANCE.getSetting().reward_video_item;
                        // reward_item_id must be read here, before calcRewardItem below replaces
                        // it with the next item.
                        int itemId = rootStage.gameData.userData.reward_video_data.reward_item_id;
                        WarehouseManager.addWarehouse(rootStage.gameData, itemId, getItemCount);
                        recvReward = new GeneralIcon(rootStage, IconType.ITEM, itemId, 1.25F, true);
                    }

                    // Counters update before the result dialog is built, so its refresh sees the
                    // new count; for example, with a cap of 10, the 10th watch leaves none and the
                    // dialog shows rw_text12.
                    RewardedVideoManager.calcRewardItem(rootStage.gameData);
                    RewardedVideoManager.updateLastWatchRewardedVideo(rootStage.gameData);
                    RewardedVideoManager.updateWatchCount(rootStage.gameData);
                    // Counts one toward the CM daily mission.
                    DailyMissionManager.addCount(farmScene, rootStage.gameData, DailyMission.MissionType.CM, 0, 1);

                    // Sent after every change above so one save carries the reward and the
                    // counters.
                    rootStage.saveDataManager.sendSaveData(rootStage);

                    rootStage.loadingLayer.setVisible(false);
                    rootStage.bgmManager.play("home");

                    // A new result-mode dialog is queued, because this one was closed before the
                    // video started.
                    new RewardedVideoDialog(rootStage, farmScene, recvReward).showQueue();
                    rootStage.environment.getAdjustManager().trackVideoComplete();
                }
            });
        }

        @Override
        public void didFailToLoadRewardedVideo() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Failed to load rewarded video");
                    rootStage.loadingLayer.setVisible(false);
                    rootStage.bgmManager.play("home");
                    // A load failure leaves every counter untouched; only the rw_text15 message is
                    // queued.
                    new MessageDialog(rootStage, "", LocalizeHolder.INSTANCE.getText("rw_text15"), true) {
                        @Override
                        public void onOk() {

                        }
                    }.showQueue();
                }
            });
        }

        @Override
        public void onAdClose() {
        }

        @Override
        public void onStopPlaying() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    // Stopped playback restores the screen and music but grants nothing and
                    // changes no counters.
                    Logger.debug("stop playing reward video");

                    rootStage.loadingLayer.setVisible(false);
                    rootStage.bgmManager.play("home");
                }
            });
        }
    }
}
