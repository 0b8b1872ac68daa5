/*
 * Handles store purchase results when a purchase can start from either the farm scene or the
 * purchase screen, so every dialog is shown on a generic SceneObject. A normal purchase asks
 * InfoManager to grant the coupon, records the charge time and runs the first-purchase check.
 * After a successful grant it loads the purchase atlases and shows a receive dialog. At
 * construction, that dialog decides whether the host scene is exactly a FarmScene or a
 * PurchaseScene, and this choice drives its voice, gain effect and bonus dialog. Welcome-package
 * purchases are registered with WelcomePackageManager and also record the charge time. Cancel,
 * failure and recover only hide the wait indicator on the game thread.
 */
package com.tallerex.kasukabecity.scene.purchase.callback;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.api.campaign.model.BonusItem;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.component.dialog.IconNumDialog;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.remotedata.Ruby;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.framework.iap.IapCallback;
import com.tallerex.kasukabecity.logic.FirstPurchaseCampaignManager;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.logic.WelcomePackageManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.PurchaseBonusReceiveDialog;
import com.tallerex.kasukabecity.scene.purchase.PurchaseIconNumDialog;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;
import com.tallerex.kasukabecity.scene.purchase.WelcomePackageReceiveDialog;
import com.tallerex.kasukabecity.scene.purchase.layout.PurchaseItem;

public class IapDefaultCallbackImpl implements IapCallback {
    /**
     * farmScene is used by the welcome-package dialog and by RubyReceiveDialog's effects. scene is
     * where dialogs are shown and what the receive dialog inspects to pick its behaviour.
     */
    private final FarmScene farmScene;
    private final SceneObject scene;
    private final RootStage rootStage;

    private PurchaseItem item;

    public IapDefaultCallbackImpl(FarmScene farmScene, SceneObject scene, RootStage rootStage) {
        this.farmScene = farmScene;
        this.scene = scene;
        this.rootStage = rootStage;
    }

    /**
     * Returns null when no Ruby matches productId. The money atlas must already be loaded, because
     * libGDX's AssetManager.get throws for assets that are not loaded.
     */
    private TextureAtlas.AtlasRegion createMoneyTextureAtlas(String productId) {
        // ルビーデータを取得
        Ruby ruby = rootStage.gameData.sessionData.rubyHolder.findByProductId(productId);
        String imageStr;
        if (ruby != null) {
            // image_id is capped at 6, so image_id 3 gives goldcard-3 and image_id 9 gives
            // goldcard-6.
            imageStr = "goldcard-" + (ruby.image_id < 6 ? ruby.image_id : 6);
            // 購入アイコン
            return rootStage.assetManager.get("image/money.txt", TextureAtlas.class).findRegion(imageStr);
        }

        return null;
    }

    @Override
    public void onSuccess(final String productId, final Coupon coupon, final BonusItem[] bonusItems) {
        Logger.debug("IapDefaultCallbackImpl onSuccess call");

        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase success product_id:" + productId);
                // The grant is asynchronous. The timestamp, local save and first-purchase check
                // below run right away in this game-thread pass, whatever InfoManager later
                // reports.
                InfoManager.receivePurchasedRuby(rootStage, coupon, new InfoManager.InfoCallback() {
                    @Override
                    public void onSuccess() {
                        // Posts back onto the game thread before loading assets and building UI.
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // Queues the purchase atlas set, and finishLoading blocks until
                                // the queued assets are loaded. This ordering lets the region
                                // lookup in createMoneyTextureAtlas read loaded assets.
                                ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_ANDROID);
                                rootStage.assetManager.finishLoading();
                                // ルビーデータを取得
                                Ruby ruby = rootStage.gameData.sessionData.rubyHolder.findByProductId(productId);
                                // ダイアログ
                                final PurchaseIconNumDialog dialog = new ActionCardReceiveDialog(ruby, coupon, bonusItems, createMoneyTextureAtlas(productId));
                                // The dialog is shown on the stored scene only after the wait
                                // indicator has been hidden.
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.showScene(scene);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // A failed grant is reported through this class's onFailure with code
                        // 1001, which only hides the wait indicator.
                        IapDefaultCallbackImpl.this.onFailure(productId, 1001);
                    }
                });

                // Stores the charge time in whole seconds; integer division drops the
                // milliseconds, so 12,345 ms becomes 12.
                rootStage.gameData.localSaveData.last_charge = System.currentTimeMillis() / 1000L;
                rootStage.saveDataManager.saveLocalData(rootStage.gameData);

                FirstPurchaseCampaignManager.checkFirstPurchase(rootStage.gameData);
            }
        });
    }

    @Override
    public void onSuccessWelcomePackage(final String productId, final Coupon[] coupons) {
        Logger.debug("IapDefaultCallbackImpl onSuccessWelcomePackage call");

        // Registration runs immediately on the calling thread, before anything is posted to the
        // game thread.
        WelcomePackageManager.addPurchased(rootStage.gameData, productId);

        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("IapDefaultCallbackImpl purchase success product_id:" + productId);
                Runnable showReceiveDialog = new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                WelcomePackageReceiveDialog dialog = new WelcomePackageReceiveDialog(rootStage, farmScene, coupons) {
                                    @Override
                                    public void closeScene() {
                                        // Turns off useAnimation before delegating the close, then
                                        // resets the popup layer through closePopupLayer.
                                        useAnimation = false;
                                        super.closeScene();
                                        closePopupLayer();
                                    }

                                    @Override
                                    public void dispose() {
                                        super.dispose();
                                        // checkUnlock runs against game data only after
                                        // super.dispose has finished.
                                        WelcomePackageManager.checkUnlock(rootStage.gameData);
                                    }
                                };
                                dialog.showScene(scene);
                            }
                        });
                    }
                };

                // As in onSuccess, the charge time is stored in seconds and local data is saved.
                // No first-purchase check is made for welcome packages.
                rootStage.gameData.localSaveData.last_charge = System.currentTimeMillis() / 1000L;
                rootStage.saveDataManager.saveLocalData(rootStage.gameData);
            }
        });
    }

    @Override
    public void onCancel() {
        Logger.debug("IapDefaultCallbackImpl onCancel call");

        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase cancel");
                rootStage.loadingLayer.hideWaitTime(null);
            }
        });
    }

    @Override
    public void onPending() {

    }

    @Override
    public void onFailure(String productId, int errorCode) {
        // The product id and error code are ignored; the only effect is hiding the wait indicator
        // on the game thread.
        Logger.debug("IapDefaultCallbackImpl onFailure call");

        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase failure");
                rootStage.loadingLayer.hideWaitTime(null);
            }
        });
    }

    @Override
    public void onRecover() {
        Logger.debug("IapDefaultCallbackImpl onRecover call");

        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase recover");
                rootStage.loadingLayer.hideWaitTime(null);
            }
        });
    }

    /**
     * Receive dialog whose behaviour depends on the host scene. At most one of farmScene and
     * purchaseScene is set. With neither set, the dialog still shows and still uploads any bonus,
     * but it plays no voice, shows no gain effect and opens no bonus dialog.
     */
    private class ActionCardReceiveDialog extends PurchaseIconNumDialog {
        private final int value;
        private final BonusItem[] bonusItems;
        /**
         * This field shadows the outer farmScene. Inside this class, farmScene means this field,
         * and it stays null unless the host scene is exactly a FarmScene.
         */
        private FarmScene farmScene = null;
        private PurchaseScene purchaseScene = null;

        public ActionCardReceiveDialog(Ruby ruby, Coupon coupon, BonusItem[] bonusItems, TextureAtlas.AtlasRegion region) {
            super(IapDefaultCallbackImpl.this.rootStage,
                    LocalizeHolder.INSTANCE.getText("n6title", ""),
                    LocalizeHolder.INSTANCE.getText("n6content", ""),
                    region,
                    ruby.virtual_currency_free,
                    ruby.virtual_currency_paid);
            value = (int) coupon.value;
            this.bonusItems = bonusItems;
            openSe = null;

            try {
                //downCast
                if (scene.getClass() == this.getClass().getClassLoader().loadClass("com.tallerex.kasukabecity.scene.farm.FarmScene")) {
                    farmScene = (FarmScene) scene;
                }
                if (scene.getClass() == this.getClass().getClassLoader().loadClass("com.tallerex.kasukabecity.scene.purchase.PurchaseScene")) {
                    purchaseScene = (PurchaseScene) scene;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // The voice clip plays only when the host is the purchase screen.
            if (purchaseScene != null) {
                purchaseScene.playVoice("voice/shinchan_1006.mp3");
            }
        }

        @Override
        public void onCloseAnimation() {
            super.onCloseAnimation();
            // On a farm host the gain effect plays on that scene; on the purchase screen it plays
            // on the purchase scene's farmScene.
            if (farmScene != null) {
                rootStage.effectLayer.showGetRuby(farmScene, value, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
            }
            if (purchaseScene != null) {
                rootStage.effectLayer.showGetRuby(purchaseScene.farmScene, value, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
            }
        }

        @Override
        public void closeScene() {
            // With null or empty bonus items the dialog just closes. Otherwise closing uploads
            // save data, and the bonus dialog waits for that upload to succeed.
            if (bonusItems == null || bonusItems.length <= 0) {
                super.closeScene();
                return;
            }
            super.closeScene();

            rootStage.loadingLayer.showAndInitWaitMode();
            rootStage.loadingLayer.showNoTips();
            // On success the purchase bonus is cleared, and icons are refreshed only on the
            // purchase screen. On failure only the wait indicator is hidden and the bonus stays in
            // session data.
            rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
                @Override
                public void onSuccess() {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    rootStage.gameData.sessionData.clearPurchaseBonus();
                                    if (purchaseScene != null) {
                                        purchaseScene.refreshItemIcons();
                                    }
                                    showBonusReceiveDialog();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(null);
                        }
                    });
                }
            });
        }

        /**
         * On a farm host this does nothing, so the bonus is uploaded and cleared there without a
         * bonus dialog being shown.
         */
        private void showBonusReceiveDialog() {
            if (purchaseScene != null) {
                PurchaseBonusReceiveDialog dialog =
                        new PurchaseBonusReceiveDialog(rootStage, purchaseScene.farmScene, bonusItems) {
                            @Override
                            public void onGoToInbox() {
                                super.onGoToInbox();
                                if (purchaseScene != null) {
                                    purchaseScene.onGoToInbox();
                                }
                            }

                            @Override
                            protected void onClickedCloseButton() {
                                super.onClickedCloseButton();
                                if (purchaseScene != null) {
                                    purchaseScene.refreshItemIcons();
                                    // Closing the bonus dialog refreshes the purchase screen's
                                    // item icons and removes its sale button.
                                    purchaseScene.removeSaleButton();
                                }
                            }
                        };
                dialog.showScene(scene);
            }
        }
    }

    /**
     * ルビーダイアログ
     */
    private class RubyReceiveDialog extends IconNumDialog {
        /**
         * value is the coupon amount cast to int and is used for the gain effect; bonusItems
         * decides whether closing uploads save data.
         */
        private final int value;
        private final BonusItem[] bonusItems;

        public RubyReceiveDialog(final Coupon coupon, BonusItem[] bonusItems, final String productID) {
            // The icon map is filled inside an instance initializer of an anonymous ObjectMap with
            // capacity 1. It holds at most one region, mapped to the coupon amount.
            super(
                    IapDefaultCallbackImpl.this.rootStage,
                    LocalizeHolder.INSTANCE.getText("n6title", ""),
                    LocalizeHolder.INSTANCE.getText("n6content", ""),
                    new ObjectMap<TextureAtlas.AtlasRegion, Integer>(1) {
                        {
                            // ルビーデータセットを取得
                            Ruby ruby = IapDefaultCallbackImpl.this.rootStage.gameData.sessionData.rubyHolder.findByProductId(productID);
                            // ルビーデータが存在すれば
                            if (ruby != null) {
                                String imageStr;
                                String pathStr;
                                // A Ruby with id 1 uses the common atlas icon. Any other Ruby uses
                                // a region from image/money.txt with image_id capped at 6, so
                                // image_id 7 gives ruby-6. If no Ruby matches, the map passed to
                                // the dialog stays empty.
                                if (ruby.id == 1) {
                                    imageStr = "common_icon_money2";
                                    pathStr = TextureAtlasConstants.COMMON;
                                } else {
                                    imageStr = "ruby-" + (ruby.image_id < 6 ? ruby.image_id : 6);
                                    pathStr = "image/money.txt";
                                }
                                put(IapDefaultCallbackImpl.this.rootStage.assetManager.get(pathStr, TextureAtlas.class).findRegion(imageStr), (int) coupon.value);
                            }
                        }
                    }
            );
            value = (int) coupon.value;
            this.bonusItems = bonusItems;
        }

        @Override
        public void onCloseAnimation() {
            // The gain effect follows the superclass close animation and uses the outer farmScene,
            // because this class has no farmScene field of its own.
            super.onCloseAnimation();
            // 獲得表現
            rootStage.effectLayer.showGetRuby(farmScene, value, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
        }

        @Override
        public void closeScene() {
            // With null or empty bonus items the dialog just closes. Otherwise closing uploads
            // save data before any bonus dialog.
            if (bonusItems == null || bonusItems.length <= 0) {
                super.closeScene();
                return;
            }
            super.closeScene();

            rootStage.loadingLayer.showAndInitWaitMode();
            rootStage.loadingLayer.showNoTips();
            // On success the bonus is cleared, but unlike ActionCardReceiveDialog no item icons
            // are refreshed. On failure only the wait indicator is hidden.
            rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
                @Override
                public void onSuccess() {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    rootStage.gameData.sessionData.clearPurchaseBonus();
                                    showBonusReceiveDialog();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(null);
                        }
                    });
                }
            });
        }

        private void showBonusReceiveDialog() {
            try {
                //downcast
                if (scene.getClass() == this.getClass().getClassLoader().loadClass("com.tallerex.kasukabecity.scene.purchase.PurchaseScene")) {
                    PurchaseBonusReceiveDialog dialog = new PurchaseBonusReceiveDialog(rootStage, farmScene, bonusItems);
                    dialog.showScene(scene);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void closePopupLayer() {
        // Resets the popup layer via initForReturnToTitle; this is called from the welcome-package
        // dialog's closeScene.
        rootStage.popupLayer.initForReturnToTitle();
    }

}
