/*
 * Shows a purchase panel for the default welcome-package product, with its localized price, a buy
 * button and a close button. Before the panel is shown, showQueue and showScene make sure price
 * strings are cached in session data. When they are not, these methods query the IAP manager for
 * every product id found by rubyHolder plus the package, and continue only from the query's
 * success callback. Pressing buy checks the network, waits half a second, uploads save data and
 * only then starts the store purchase. A save failure shows a network error on top of this dialog,
 * while a purchase failure closes it; init loads the welcome-package atlas set and dispose unloads
 * it.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.framework.iap.IapManager;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.logic.WelcomePackageManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.callback.IapWelcomePackageCallbackImpl;
import com.tallerex.kasukabecity.scene.purchase.callback.QueryCallbackImpl;

public class WelcomePackagePurchaseDialog extends SceneObject {
    /**
     * Kept so the purchase callback can be built with the farm scene when buy() starts a purchase.
     */
    private final FarmScene farmScene;

    public WelcomePackagePurchaseDialog(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
    }

    @Override
    protected void init(Group group) {
        // Queues the welcome-package atlas set, then blocks until the asset manager has finished
        // loading, so the get calls below find their atlases loaded instead of failing on assets
        // still in the queue.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_PURCHASE);
        rootStage.assetManager.finishLoading();
        TextureAtlas firstCampAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

        Group container = new Group();
        group.addActor(container);

        TextureAtlas atlas = rootStage.assetManager.get("image/sale_pop_welcomepack.txt", TextureAtlas.class);
        // The background is the first region of the sale atlas, with a shadow pass drawn before
        // the sprite so the shadow sits beneath it.
        AtlasImage background = new AtlasImage(atlas.getRegions().first()) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3.0f, -3.0f);
                super.draw(batch, parentAlpha);
            }
        };
        background.setScale(0.95f);
        // The container takes the scaled background size so later anchors are relative to the
        // visible panel. For example, a 600 by 400 region at scale 0.95 gives a 570 by 380
        // container, which is then centred 30 units below the middle.
        container.setSize(background.getWidth() * background.getScaleX(), background.getHeight() * background.getScaleY());
        PositionUtil.setCenter(container, 0, -30);
        container.addActor(background);
        PositionUtil.setCenter(background, 0, 0);

        String desc = LocalizeHolder.INSTANCE.getText("ad_text2");
        LabelObject descLabel = new LabelObject(LabelObject.FontType.BOLD, 13);
        descLabel.setAlignment(Align.left);
        descLabel.setText(desc);
        descLabel.pack();
        container.addActor(descLabel);
        PositionUtil.setAnchor(descLabel, Align.left, 70, -150);

        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        // The button's click only delegates to buy(), which runs the network and save steps before
        // any purchase.
        AbstractButton buyButton = new AbstractButton(rootStage, commonAtlas.findRegion("common_window_big")) {
            @Override
            public void onClick() {
                buy();
            }
        };
        container.addActor(buyButton);
        buyButton.setScale(0.74f);
        PositionUtil.setAnchor(buyButton, Align.bottom, 0, 45);

        // The price label is added to the button's imageGroup, so it is centred on the button
        // image and scaled with it.
        LabelObject priceLabel = new LabelObject(LabelObject.FontType.BOLD, 34);
        buyButton.imageGroup.addActor(priceLabel);
        priceLabel.setAlignment(Align.center);
        String productId = WelcomePackageManager.getDefaultProductId(rootStage.gameData);
        // Reads the price that the query in showQueue or showScene cached; the get default is used
        // when the product id has no cached entry.
        priceLabel.setText(rootStage.gameData.sessionData.priceStrings.get(productId, ""));
        priceLabel.pack();
        PositionUtil.setCenter(priceLabel, 0, 0);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }

        };
        // Multiplies the existing scale, so the close button keeps its own base scale and is
        // shrunk to 79 percent of it.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = null;
        container.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -20, 10);

    }

    /**
     * Empty hooks called from the purchase callback after its own success or failure handling, so
     * subclasses can override them to react to the outcome.
     */
    protected void onSuccess() {
    }

    protected void onFailure() {

    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_PURCHASE);
    }

    @Override
    public void showQueue() {
        // Queues immediately only if this product's price is already cached; otherwise it shows
        // the loading layer and queries prices first.
        String productId = WelcomePackageManager.getDefaultProductId(rootStage.gameData);
        if (rootStage.gameData.sessionData.priceStrings.containsKey(productId)) {
            super.showQueue();
        } else {
            rootStage.loadingLayer.setVisible(true);
            IapManager iapManager = rootStage.environment.getIapManager();
            QueryCallbackImpl callback = new QueryCallbackImpl(rootStage) {
                @Override
                protected void afterSuccess() {
                    // The qualified super call runs SceneObject's showQueue, so the deferred show
                    // does not re-enter this override and query again.
                    WelcomePackagePurchaseDialog.super.showQueue();
                }

                @Override
                protected void afterFail(NetworkErrorDialog networkErrorDialog) {
                    // On a failed query the dialog only logs, and it is never queued.
                    Logger.debug("Failed to query price strings in WelcomePackageDialog");
                }
            };
            // Asks for the package price together with the ruby product prices in one query, by
            // appending the package id to the array from findAllProductIds.
            Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
            productIds.add(WelcomePackageManager.getDefaultProductId(rootStage.gameData));
            iapManager.queryPriceStrings(productIds, callback);
        }
    }

    @Override
    public void showScene(Group parent) {
        // This checks only that some price is cached, not the package's own price. When nothing is
        // cached, the same query runs and showing waits for its success.
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            super.showScene(parent);
        } else {
            rootStage.loadingLayer.setVisible(true);
            IapManager iapManager = rootStage.environment.getIapManager();
            QueryCallbackImpl callback = new QueryCallbackImpl(rootStage) {
                @Override
                protected void afterSuccess() {
                    // The anonymous callback captures parent, so the deferred show attaches the
                    // dialog to the same parent that was passed in.
                    WelcomePackagePurchaseDialog.super.showScene(parent);
                }

                @Override
                protected void afterFail(NetworkErrorDialog networkErrorDialog) {
                    Logger.debug("Failed to query price strings in WelcomePackageDialog");
                }
            };
            Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
            productIds.add(WelcomePackageManager.getDefaultProductId(rootStage.gameData));
            iapManager.queryPriceStrings(productIds, callback);
        }
    }

    /**
     * The purchase runs in stages: network check, loading layer, a 0.5 second action delay on this
     * actor, save-data upload, then buyProduct. Each later stage starts only from the previous
     * stage's success path.
     */
    private void buy() {
        // 非同期通信可能の場合のみ
        if (rootStage.environment.isConnectedNetwork()) {
            // 通信開始
            rootStage.loadingLayer.showAndInitWaitMode();
            rootStage.loadingLayer.showNoTips();
            // 0.5秒待ってからセーブデータを送信し、成功したら購入する
            addAction(Actions.delay(0.5f,
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
                                @Override
                                public void onSuccess() {
                                    // The product id is read again at purchase time instead of
                                    // being reused from init.
                                    String productId = WelcomePackageManager.getDefaultProductId(rootStage.gameData);
                                    IapWelcomePackageCallbackImpl callback = new IapWelcomePackageCallbackImpl(farmScene, WelcomePackagePurchaseDialog.this) {
                                        @Override
                                        public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {
                                            // The base callback's handling runs first, then the
                                            // hook; this override does not close the dialog on
                                            // success.
                                            super.onSuccessWelcomePackage(productId, coupons);
                                            WelcomePackagePurchaseDialog.this.onSuccess();
                                        }

                                        @Override
                                        public void onFailure(String productId, int errorCode) {
                                            // On purchase failure the base handling runs first,
                                            // then the hook, and then this dialog closes.
                                            super.onFailure(productId, errorCode);
                                            WelcomePackagePurchaseDialog.this.onFailure();
                                            WelcomePackagePurchaseDialog.this.closeScene();
                                        }
                                    };
                                    rootStage.environment.getIapManager().buyProduct(productId, callback);
                                }

                                @Override
                                public void onFailure(int i) {
                                    // The UI work for a failed save is posted through
                                    // runGameThread, and the error dialog is created only once the
                                    // wait overlay has finished hiding.
                                    rootStage.environment.runGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                                @Override
                                                public void run() {
                                                    NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                                                    // 購入ボタンを押したダイアログを残したままにする
                                                    dialog.showScene(WelcomePackagePurchaseDialog.this);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    })));
        } else {
            // Without a network, no loading layer or save upload is started; the error dialog
            // opens over this one.
            NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
            dialog.showScene(this);
        }
    }
}
