/*
 * Handles in-app purchase results for welcome packages, doing its UI and save work inside tasks
 * posted through rootStage.environment.runGameThread. A plain onSuccess is not treated as a
 * purchase; it goes to onFailure with code 1002, so only onSuccessWelcomePackage grants anything.
 * That path records the product in WelcomePackageManager, stamps last_charge and saves local data.
 * It also posts a second task that hides the loading layer's wait display and opens a
 * WelcomePackageReceiveDialog over the given scene. Cancel, failure and recover only log and hide
 * the wait display, and pending does nothing.
 */
package com.tallerex.kasukabecity.scene.purchase.callback;

import com.tallerex.kasukabecity.api.campaign.model.BonusItem;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.framework.iap.IapCallback;
import com.tallerex.kasukabecity.logic.WelcomePackageManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.WelcomePackageReceiveDialog;

public class IapWelcomePackageCallbackImpl implements IapCallback {
    private final RootStage rootStage;
    /**
     * Used only as an argument to the receive dialog.
     */
    private FarmScene farmScene;
    private final SceneObject scene;

    public IapWelcomePackageCallbackImpl(FarmScene farmScene, SceneObject scene) {
        this.farmScene = farmScene;
        this.scene = scene;
        rootStage = scene.rootStage;
    }

    @Override
    public void onSuccess(String productId, Coupon coupon, BonusItem[] bonusItems) {
        // Coupon and bonus arguments are dropped, so this product type ends like any failed
        // purchase.
        onFailure(productId, 1002);
    }

    @Override
    public void onSuccessWelcomePackage(final String productId, final Coupon[] coupons) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase success product_id:" + productId);
                WelcomePackageManager.addPurchased(rootStage.gameData, productId);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                // The anonymous subclass ties the dialog's lifetime to the scene
                                // that showed it.
                                SceneObject imageDialogView = new WelcomePackageReceiveDialog(rootStage, farmScene, coupons) {
                                    @Override
                                    public void closeScene() {
                                        // Turning useAnimation off before the base close makes the
                                        // dialog close without its animation.
                                        useAnimation = false;
                                        super.closeScene();
                                    }

                                    @Override
                                    public void dispose() {
                                        super.dispose();
                                        // Disposing the dialog also closes the scene it was shown
                                        // over, so both leave together.
                                        scene.closeScene();
                                    }
                                };
                                imageDialogView.showScene(scene);
                            }
                        });
                    }
                });
                // Stored in whole seconds; for example, 5250 ms becomes 5.
                rootStage.gameData.localSaveData.last_charge = System.currentTimeMillis() / 1000;
                // Written right after the timestamp so the purchase record and last_charge are
                // saved together.
                rootStage.saveDataManager.saveLocalData(rootStage.gameData);
            }
        });
    }

    @Override
    public void onPending() {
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
    public void onFailure(String productId, int resultCode) {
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
}
