/*
 * Handles store purchase results for the purchase screen, turning each platform callback into
 * game-thread UI work. On success it asks InfoManager to grant the purchased coupon, records the
 * charge time locally and runs the first-purchase check. Once the grant succeeds, it shows a
 * receive dialog built from the product's Ruby entry. Closing that dialog plays a ruby-gain
 * effect; when bonus items came with the purchase, it also uploads save data before showing a
 * bonus dialog. Cancel, failure, recover and welcome-package results only hide the loading layer's
 * wait indicator, posted through environment.runGameThread.
 */
package com.tallerex.kasukabecity.scene.purchase.callback;

import com.tallerex.kasukabecity.api.campaign.model.BonusItem;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.entity.remotedata.Ruby;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.framework.iap.IapCallback;
import com.tallerex.kasukabecity.logic.FirstPurchaseCampaignManager;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.scene.purchase.PurchaseBonusReceiveDialog;
import com.tallerex.kasukabecity.scene.purchase.PurchaseIconNumDialog;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;
import com.tallerex.kasukabecity.scene.purchase.layout.PurchaseItem;

public class IapCallbackImpl implements IapCallback {
    /**
     * The scene is the parent for every dialog shown here, and it also supplies rootStage and the
     * farmScene used for the gain effect.
     */
    private final PurchaseScene scene;
    private final RootStage rootStage;
    /**
     * Only the item's imageRegion is read; it becomes the icon of the receive dialog.
     */
    private final PurchaseItem item;

    public IapCallbackImpl(PurchaseScene scene, PurchaseItem item) {
        this.scene = scene;
        rootStage = scene.rootStage;
        this.item = item;
    }

    @Override
    public void onSuccess(final String productId, final Coupon coupon, final BonusItem[] bonusItems) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase success product_id:" + productId);
                // The grant is asynchronous. The steps after this call (timestamp, local save,
                // first-purchase check) run at once in the same game-thread pass, without waiting
                // for InfoManager's answer.
                InfoManager.receivePurchasedRuby(rootStage, coupon, new InfoManager.InfoCallback() {
                    @Override
                    public void onSuccess() {
                        // Posts back onto the game thread before it reads session data and builds
                        // the dialog.
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Ruby ruby = rootStage.gameData.sessionData.rubyHolder.findByProductId(productId);
                                // Wrapping closeScene refreshes the item icons as soon as the
                                // dialog closes. This is in addition to the refresh that follows a
                                // successful bonus upload.
                                final PurchaseIconNumDialog dialog = new ActionCardReceiveDialog(ruby, coupon, bonusItems) {
                                    @Override
                                    public void closeScene() {
                                        super.closeScene();
                                        scene.refreshItemIcons();
                                    }
                                };
                                // The dialog is shown only from hideWaitTime's completion
                                // runnable, so it appears after the wait indicator is gone.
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
                        // A failed grant goes through this class's own onFailure with code 1001,
                        // which only hides the wait indicator.
                        IapCallbackImpl.this.onFailure(productId, 1001);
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
        // Welcome-package results are not handled on this screen; they go straight to onFailure
        // with code 1003.
        onFailure(productId, 1003);
    }


    @Override
    public void onCancel() {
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
    public void onFailure(final String productId, final int errorCode) {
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
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase recover");
                rootStage.loadingLayer.hideWaitTime(null);
            }
        });
    }

    /**
     * Receive dialog for the purchased rubies. It keeps the coupon amount for the gain effect and
     * the bonus items that decide what closing does.
     */
    private class ActionCardReceiveDialog extends PurchaseIconNumDialog {
        private final int value;
        private final BonusItem[] bonusItems;

        public ActionCardReceiveDialog(Ruby ruby, Coupon coupon, BonusItem[] bonusItems) {
            super(IapCallbackImpl.this.rootStage,
                    LocalizeHolder.INSTANCE.getText("n6title", ""),
                    LocalizeHolder.INSTANCE.getText("n6content", ""),
                    item.imageRegion,
                    ruby.virtual_currency_free,
                    ruby.virtual_currency_paid);
            // The coupon value is cast to int, and this is the amount handed to the gain effect.
            value = (int) coupon.value;
            this.bonusItems = bonusItems;
            openSe = null;

            scene.playVoice("voice/shinchan_1006.mp3");
        }

        @Override
        public void onCloseAnimation() {
            super.onCloseAnimation();
            // After the close animation, the ruby-gain effect plays at the screen centre on the
            // purchase scene's farmScene.
            rootStage.effectLayer.showGetRuby(scene.farmScene, value, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
        }

        @Override
        public void closeScene() {
            // With null or empty bonus items the dialog just closes. Otherwise closing starts a
            // save-data upload, and that upload must succeed before the bonus dialog appears.
            if (bonusItems == null || bonusItems.length <= 0) {
                super.closeScene();
                return;
            }
            super.closeScene();

            rootStage.loadingLayer.showAndInitWaitMode();
            rootStage.loadingLayer.showNoTips();
            // On success the purchase bonus is cleared from session data and the icons are
            // refreshed, and only then is the bonus dialog shown. On failure only the wait
            // indicator is hidden, so no bonus dialog appears and the bonus stays in session data.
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
                                    scene.refreshItemIcons();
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
            PurchaseBonusReceiveDialog dialog = new PurchaseBonusReceiveDialog(rootStage, scene.farmScene, bonusItems) {
                @Override
                public void onGoToInbox() {
                    super.onGoToInbox();
                    // Going to the inbox is forwarded to the purchase scene after the dialog's own
                    // handling.
                    scene.onGoToInbox();
                }

                @Override
                protected void onClickedCloseButton() {
                    super.onClickedCloseButton();
                    scene.refreshItemIcons();
                    // Closing the bonus dialog refreshes the item icons and removes the sale
                    // button from the purchase scene.
                    scene.removeSaleButton();
                }
            };
            dialog.showScene(scene);
        }
    }
}
