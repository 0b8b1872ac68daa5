/*
 * Drives the button that refreshes the ticket-trade lineup, showing either a ruby-only cost or a
 * ruby-or-video choice depending on whether a reward video is available today. init builds the
 * matching face and re-checks it every two seconds, building each face once and then only toggling
 * visibility. A click opens one of two nested confirmation dialogs, chosen again at click time.
 * Either path ends in updateLineup, which asks TicketTradeManager for a new lineup, reloads the
 * parent tab and re-evaluates the button face, and then in the shared "updated" message dialog.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.component.dialog.ShortRubyDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CountLimitedRewardVideoManager;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.logic.TicketTradeManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;
import com.tallerex.kasukabecity.scene.shop.freemarket.tab.TradeShopTabContent;

/**
 * Two lazily built overlay groups live in imageGroup; at most one is visible after any
 * refreshAppearance call, and a face that has never been needed is never created.
 */
public class TicketTradeLineupButton extends CommonButton {
    private Group updateByOnlyRubyLayer;
    private Group updateByRubyOrVideoLayer;
    private final FarmScene farmScene;
    private Array<Disposable> disposables = new Array<Disposable>();
    TradeShopTabContent parentTab;

    public TicketTradeLineupButton(TradeShopTabContent parentTab, RootStage rootStage,
            FarmScene farmScene) {
        super(rootStage);
        this.parentTab = parentTab;
        this.farmScene = farmScene;
    }

    /**
     * The ruby cost and the video availability can change without the player touching this button,
     * so a perpetual two-second polling action keeps the face current; removing it would leave a
     * stale face until the next click.
     */
    @Override
    public void init() {
        super.init();
        refreshAppearance();

        addAction(Actions.forever(Actions.delay(2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refreshAppearance();
            }
        }))));
    }

    /**
     * Checks video availability first; when available it shows the ruby-or-video face and hides
     * the ruby-only face if that was built earlier, otherwise it does the reverse. The early
     * return keeps the two branches from both running.
     */
    public void refreshAppearance() {
        if (CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.isAvailable(rootStage)) {
            if (updateByRubyOrVideoLayer == null) {
                initUpdateByRubyOrVideoLayer();
            }
            updateByRubyOrVideoLayer.setVisible(true);
            if (updateByOnlyRubyLayer != null) {
                updateByOnlyRubyLayer.setVisible(false);
            }
            return;
        }

        if (updateByOnlyRubyLayer == null) {
            initUpdateByOnlyRubyLayer();
        }
        updateByOnlyRubyLayer.setVisible(true);
        if (updateByRubyOrVideoLayer != null) {
            updateByRubyOrVideoLayer.setVisible(false);
        }
    }

    /**
     * Builds the face shown while a reward video is still available: the shared label on top, with
     * a ruby icon on the left and a movie icon on the right, each drawn over its own drop shadow.
     */
    private void initUpdateByRubyOrVideoLayer() {
        TextureAtlas common = rootStage.assetManager.get(TextureAtlasConstants.COMMON);

        updateByRubyOrVideoLayer = new Group();
        updateByRubyOrVideoLayer.setSize(imageGroup.getWidth(), imageGroup.getHeight());
        // Setting the y scale to scaleX/scaleY cancels the button's uneven scale for this layer.
        // For example, with the button at (0.8, 1.0) the layer's y scale becomes 0.8, so its
        // contents end up scaled 0.8 on both axes relative to the button. The ratio is read only
        // once, at creation time.
        updateByRubyOrVideoLayer.setScale(1, 1 * getScaleX() / getScaleY());

        imageGroup.addActor(updateByRubyOrVideoLayer);
        // Centring has to happen after the group is added to imageGroup and sized, because the
        // offset is worked out against that parent.
        PositionUtil.setCenter(updateByRubyOrVideoLayer, 0, 0);

        LabelObject exchangeLabel = new LabelObject(LabelObject.FontType.DEFAULT, 26,
                ColorConstants.TEXT_BASIC, Color.WHITE);
        exchangeLabel.setAlignment(Align.center);
        exchangeLabel.setText(LocalizeHolder.INSTANCE.getText("trade_text11"));
        updateByRubyOrVideoLayer.addActor(exchangeLabel);
        PositionUtil.setAnchor(exchangeLabel, Align.top, 5, -5);

        AtlasImage rubyImage = new AtlasImage(common.findRegion("common_icon_money2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1f);
                super.draw(batch, parentAlpha);
            }
        };

        AtlasImage rubyImage2 = new AtlasImage(common.findRegion("top_icon_movie")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1f);
                super.draw(batch, parentAlpha);
            }
        };

        rubyImage.setScale(0.92f);
        rubyImage2.setScale(1.15f);

        updateByRubyOrVideoLayer.addActor(rubyImage);
        updateByRubyOrVideoLayer.addActor(rubyImage2);
        // The left and right offsets are asymmetric so the differently scaled icons (0.92 and
        // 1.15) sit visually balanced around the centre.
        PositionUtil.setCenter(rubyImage, -52.5f, 0);
        PositionUtil.setCenter(rubyImage2, 57, -3);
    }

    /**
     * Builds the face shown when no video is left: the same label, plus a ruby icon followed by
     * the configured cost. The number is read from settings once, when the layer is built, and is
     * not updated afterwards.
     */
    private void initUpdateByOnlyRubyLayer() {
        TextureAtlas common = rootStage.assetManager.get(TextureAtlasConstants.COMMON);

        updateByOnlyRubyLayer = new Group();
        updateByOnlyRubyLayer.setSize(imageGroup.getWidth(), imageGroup.getHeight());
        updateByOnlyRubyLayer.setScale(1, 1 * getScaleX() / getScaleY());

        imageGroup.addActor(updateByOnlyRubyLayer);
        PositionUtil.setCenter(updateByOnlyRubyLayer, 0, 0);

        LabelObject exchangeLabel = new LabelObject(LabelObject.FontType.DEFAULT, 26,
                ColorConstants.TEXT_BASIC, Color.WHITE);
        exchangeLabel.setAlignment(Align.center);
        exchangeLabel.setText(LocalizeHolder.INSTANCE.getText("trade_text11"));
        updateByOnlyRubyLayer.addActor(exchangeLabel);
        PositionUtil.setAnchor(exchangeLabel, Align.top, 5, -5);

        AtlasImage rubyImage = new AtlasImage(common.findRegion("common_icon_money2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1f);
                super.draw(batch, parentAlpha);
            }
        };

        rubyImage.setScale(0.92f);
        updateByOnlyRubyLayer.addActor(rubyImage);
        PositionUtil.setCenter(rubyImage, -25, 0f);

        LabelObject numberLabel = new LabelObject(LabelObject.FontType.DEFAULT, 42);
        int changeTradeCardRubyCount = SettingHolder.INSTANCE.getSetting().change_trade_card;
        numberLabel.setText(String.valueOf(changeTradeCardRubyCount));
        numberLabel.setAlignment(Align.left);
        updateByOnlyRubyLayer.addActor(numberLabel);
        // The number is left-aligned and placed just right of the icon at -25, so longer costs
        // grow to the right instead of overlapping the icon.
        PositionUtil.setCenter(numberLabel, 20, -1.5f);
    }

    /**
     * The dialog is built fresh on every click, so video availability is checked again here rather
     * than trusting whichever face is currently shown.
     */
    @Override
    public void onClick() {
        CommonWindow dialog = createConfirmationDialog();
        dialog.showScene(parentTab.parentScene);
    }

    /**
     * Returns the two-choice dialog while videos remain, or else the plain ruby confirmation. Both
     * callbacks route into the methods below, so this method performs no charge itself.
     */
    private CommonWindow createConfirmationDialog() {
        if (CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.isAvailable(rootStage)) {
            return new SelectRubyOrVideoDialog(rootStage) {
                @Override
                protected void onClickUseRubyButton(AbstractButton callButton) {
                    updateLineupByUsingRuby();
                }

                @Override
                protected void onClickWatchVideoButton() {
                    updateLineupByWatchingVideo();
                }
            };
        }

        return new ConsumptionRubyConfirmationDialog(rootStage) {
            @Override
            protected void onClickOK() {
                updateLineupByUsingRuby();
            }
        };
    }

    /**
     * Plays a counted reward video and reacts to each outcome. Only onFinish grants the refresh:
     * it raises today's play count, updates the lineup at zero ruby cost and sends save data. The
     * close callbacks decide whether to show the result or report a network error.
     */
    void updateLineupByWatchingVideo() {
        // The field is copied into a final local so the anonymous callback captures it directly.
        final RootStage rootStage = this.rootStage;
        CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.playVideo(rootStage, farmScene, this, new CountLimitedRewardVideoManager.CountLimitedRewardVideoCallback() {
            @Override
            public void onFinish() {
                CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.increasePlayCount(rootStage);
                updateLineup(0);
                rootStage.saveDataManager.sendSaveData(rootStage);
            }

            @Override
            public void didFailToLoadRewardedVideo() {
                // A connection error dialog, when present, takes priority; the generic
                // network-error dialog is shown only when none is already pending.
                if (!notifyNetworkErrorIfOccured()) {
                    new NetworkErrorDialog(rootStage).showScene(parentTab.parentScene);
                }
            }

            @Override
            public void onAdCloseSuccessfully() {
                // The "updated" message appears only after the ad closes cleanly and no connection
                // error is pending, so it does not stack on top of an error dialog.
                if (notifyNetworkErrorIfOccured()) {
                    return;
                }
                showUpdatedDialog();
            }

            @Override
            public void onAdCloseWithFailure() {
                notifyNetworkErrorIfOccured();
            }

            // Returns true and delegates to the scene's network-error handling whenever the
            // connection manager holds an error dialog; callers use the result to suppress their
            // own follow-up.
            private boolean notifyNetworkErrorIfOccured() {
                if (rootStage.connectionManager.errorDialog != null) {
                    parentTab.parentScene.onNetworkError();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Charges the configured ruby cost, or opens the shortage dialog when the player cannot afford
     * it. For example, with a cost of 50 and 30 ruby the shortfall is 20, so the shortage dialog
     * opens with 20 and nothing is charged. With exactly 50 ruby the shortfall is 0, which falls
     * through to the charge.
     */
    void updateLineupByUsingRuby() {
        int changeTradeCard = SettingHolder.INSTANCE.getSetting().change_trade_card;
        int rubyInsufficiency = changeTradeCard - rootStage.gameData.coreData.ruby;
        if (rubyInsufficiency > 0) {
            new ShortRubyDialog(rootStage, farmScene, rubyInsufficiency) {
                @Override
                protected void onClick() {
                    // From the shortage dialog, the purchase scene opens on the parent scene and
                    // the shortage dialog closes itself.
                    new PurchaseScene(rootStage, parentTab.parentScene.farmScene).showScene(parentTab.parentScene);
                    closeScene();
                }
            }.showScene(parentTab);
            return;
        }
        // Ruby is deducted before the lineup update, and the same negative amount is passed as
        // gainedRuby, so the manager records the cost alongside the new lineup.
        farmScene.mainStatus.addRuby(-changeTradeCard);
        updateLineup(-changeTradeCard);
        showUpdatedDialog();
    }

    /**
     * gainedRuby is 0 for the video path and minus the cost for the ruby path. The tab reload and
     * refreshAppearance follow the manager call so that the new lineup and any change in video
     * availability show immediately.
     */
    void updateLineup(int gainedRuby) {
        TicketTradeManager.updateLineup(gainedRuby, rootStage.gameData);
        parentTab.parentScene.reloadCurrentTabContent();
        refreshAppearance();
    }

    /**
     * Shows the localized "updated" message on the parent scene, with the title moved 20 units
     * down from where MessageDialog would place it.
     */
    void showUpdatedDialog() {
        new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("trade_text12"), "", true) {
            @Override
            protected void showTitle(String text) {
                super.showTitle(text);
                title.moveBy(0, -20);
            }

            // The OK handler is overridden with an empty body, so pressing OK triggers no further
            // action from this class.
            @Override
            public void onOk() {
                // NOOP
            }
        }.showScene(parentTab.parentScene);
    }

    /**
     * The button's own resources are released first, then each entry held in disposables.
     */
    @Override
    public void dispose() {
        super.dispose();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /**
     * Two-column chooser: the ruby column sits at x -115 and the video column at +115, each with
     * an icon, a caption and a button scaled to 0.7. Subclasses supply what each button does.
     */
    private abstract static class SelectRubyOrVideoDialog extends CommonWindow {
        public SelectRubyOrVideoDialog(RootStage rootStage) {
            super(rootStage, true);
        }

        protected abstract void onClickUseRubyButton(AbstractButton callButton);

        protected abstract void onClickWatchVideoButton();

        @Override
        protected void init(Group contents) {
            super.init(contents);
            TextureAtlas common = rootStage.assetManager.get(TextureAtlasConstants.COMMON);

            LabelObject titleLabel = new LabelObject(LabelObject.FontType.DEFAULT, 28);
            titleLabel.setText(LocalizeHolder.INSTANCE.getText("trade_text15"));
            titleLabel.setAlignment(Align.center);
            window.addActor(titleLabel);
            PositionUtil.setAnchor(titleLabel, Align.top, 0, -80);
            // The title and the subtitle fade in together over 0.3 seconds.
            titleLabel.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

            LabelObject updateLabel = new LabelObject(LabelObject.FontType.DEFAULT, 19);
            updateLabel.setAlignment(Align.center);
            updateLabel.setText(LocalizeHolder.INSTANCE.getText("trade_text14"));
            window.addActor(updateLabel);
            PositionUtil.setAnchor(updateLabel, Align.top, 0, -150);
            updateLabel.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

            AtlasImage rubyImage = new AtlasImage(common.findRegion("common_icon_money2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1f);
                    super.draw(batch, parentAlpha);
                }
            };
            rubyImage.setScale(0.9f);
            window.addActor(rubyImage);
            PositionUtil.setCenter(rubyImage, -115, -8);

            LabelObject numberLabel = new LabelObject(LabelObject.FontType.BOLD, 23);
            int changeTradeCard = SettingHolder.INSTANCE.getSetting().change_trade_card;
            numberLabel.setText(String.valueOf(changeTradeCard));
            // Packing before centring gives the label its text size, so centring works on real
            // bounds instead of an empty size.
            numberLabel.pack();
            window.addActor(numberLabel);
            PositionUtil.setCenter(numberLabel, -115, -53);

            CommonButton updateByRubyButton = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    // Each button closes the dialog before running its callback, so any dialog the
                    // callback opens, such as the shortage or updated message, is not layered
                    // under this one.
                    closeScene();
                    onClickUseRubyButton(this);
                }
            };
            // Registering the buttons in autoDisposables hands their disposal to the window.
            autoDisposables.add(updateByRubyButton);
            window.addActor(updateByRubyButton);
            updateByRubyButton.setScale(0.7f);
            PositionUtil.setAnchor(updateByRubyButton, Align.bottom, -115, 50);

            LabelObject rubyButtonLabel = new LabelObject(LabelObject.FontType.BOLD, 21);
            rubyButtonLabel.setText(LocalizeHolder.INSTANCE.getText("trade_text16"));
            rubyButtonLabel.pack();
            updateByRubyButton.imageGroup.addActor(rubyButtonLabel);
            PositionUtil.setCenter(rubyButtonLabel, 0, 0);

            AtlasImage movieImage = new AtlasImage(common.findRegion("top_icon_movie")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1f);
                    super.draw(batch, parentAlpha);
                }
            };
            window.addActor(movieImage);
            PositionUtil.setCenter(movieImage, 115, -10);

            LabelObject movieNumberLabel = new LabelObject(LabelObject.FontType.BOLD, 17);
            // The remaining count is read once when the dialog is built; it is shown through the
            // trade_text18 template in the shop title edge colour.
            int todaysPlayableCounts = CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.getRemainingTodaysPlayableCounts(rootStage);
            movieNumberLabel.setText(LocalizeHolder.INSTANCE.getText("trade_text18", todaysPlayableCounts));
            movieNumberLabel.pack();
            movieNumberLabel.setColor(ColorConstants.SHOP_TITLE_EDGE);
            window.addActor(movieNumberLabel);
            // The extra 10 shifts the count text right of the movie icon's centre at 115.
            PositionUtil.setCenter(movieNumberLabel, 115 + 10, -55);

            CommonButton updateByMovieButton = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    closeScene();
                    onClickWatchVideoButton();
                }
            };
            autoDisposables.add(updateByMovieButton);
            window.addActor(updateByMovieButton);
            updateByMovieButton.setScale(0.7f);
            PositionUtil.setAnchor(updateByMovieButton, Align.bottom, 115, 50);

            LabelObject movieButtonLabel = new LabelObject(LabelObject.FontType.BOLD, 22);
            movieButtonLabel.setText(LocalizeHolder.INSTANCE.getText("trade_text17"));
            movieButtonLabel.pack();
            updateByMovieButton.imageGroup.addActor(movieButtonLabel);
            PositionUtil.setCenter(movieButtonLabel, 0, 0);
        }
    }

    /**
     * Single-choice confirmation used when no video is available; OK is forwarded to the
     * subclass's onClickOK, which performs the ruby charge.
     */
    private abstract static class ConsumptionRubyConfirmationDialog extends MessageDialog {
        public ConsumptionRubyConfirmationDialog(RootStage rootStage) {
            super(rootStage,
                    LocalizeHolder.INSTANCE.getText("trade_text10"),
                    LocalizeHolder.INSTANCE.getText("trade_text14"),
                    true
            );
        }

        @Override
        protected void init(final Group contents) {
            super.init(contents);
            // The text given to the superclass is replaced with trade_text11, centred, so the
            // inherited label carries the action caption.
            label.setAlignment(Align.center);
            label.setText(LocalizeHolder.INSTANCE.getText("trade_text11"));

            // ruby image
            TextureAtlas common = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
            AtlasImage rubyImage = new AtlasImage(common.findRegion("common_icon_money2"));
            window.addActor(rubyImage);
            PositionUtil.setAnchor(rubyImage, Align.center, 0, 50);
            // The ruby icon and the cost start fully transparent and fade in after a 0.35-second
            // delay. This lets them appear just after the 0.3-second title and content fades
            // finish.
            rubyImage.getColor().a = 0;
            rubyImage.addAction(Actions.delay(0.35f, Actions.fadeIn(0.3f, Interpolation.fade)));

            // ruby cost
            LabelObject numberLabel = new LabelObject(LabelObject.FontType.DEFAULT, 32);
            // The cost is read from settings when the dialog is built, so it matches the amount
            // updateLineupByUsingRuby deducts from the same setting.
            int changeTradeCardRubyCount = SettingHolder.INSTANCE.getSetting().change_trade_card;
            numberLabel.setText(String.valueOf(changeTradeCardRubyCount));
            numberLabel.getColor().a = 0;
            numberLabel.pack();
            window.addActor(numberLabel);
            PositionUtil.setCenter(numberLabel, 0, 7);
            numberLabel.addAction(Actions.delay(0.35f, Actions.fadeIn(0.3f, Interpolation.fade)));

        }

        /**
         * Replaces the inherited title with a 28-point centred label that fades in. A mini window
         * adds -10 to the top offset, so the title sits at -90 instead of -80.
         */
        @Override
        protected void showTitle(String title) {
            this.title = new LabelObject(LabelObject.FontType.DEFAULT, 28);
            this.title.setAlignment(Align.center);
            this.title.setText(title);
            this.title.getColor().a = 0;
            window.addActor(this.title);
            float titleLabelOffsetY = isMiniWindow ? -10 : 0;
            PositionUtil.setAnchor(this.title, Align.top, 0, titleLabelOffsetY + -80);
            this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        }

        /**
         * The content label is anchored 50 units below the window centre, leaving the space above
         * it for the ruby icon and cost added in init.
         */
        @Override
        protected void showContent(String text) {
            content = new LabelObject(LabelObject.FontType.DEFAULT, 19);
            content.setText(text);
            content.setAlignment(Align.center);
            content.getColor().a = 0;
            window.addActor(content);
            PositionUtil.setAnchor(content, Align.center, 0, -50);
            content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        }

        /**
         * Delegates straight to the abstract hook, so the subclass decides what confirming does.
         */
        @Override
        public void onOk() {
            onClickOK();
        }

        protected abstract void onClickOK();
    }
}
