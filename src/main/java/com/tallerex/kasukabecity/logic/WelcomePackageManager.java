/*
 * Manages a time-limited purchase offer. fetch loads the offer data from the server into session
 * data. checkUnlock starts the offer window once the player reaches the level set in Setting, and
 * canPurchase and shouldShowDialogInFarm decide whether the offer can still be bought.
 * getDefaultProductId, canPurchase and addPurchased read welcomePackageData, so a successful fetch
 * has to come first.
 */
package com.tallerex.kasukabecity.logic;

import com.tallerex.kasukabecity.api.mailbox.model.Mailbox;
import com.tallerex.kasukabecity.api.user.WelcomePackage;
import com.tallerex.kasukabecity.api.user.model.WelcomePackageReq;
import com.tallerex.kasukabecity.api.user.model.WelcomePackageRes;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.Receipt;
import com.tallerex.kasukabecity.entity.staticdata.Setting;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.iap.IapManager;

import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class WelcomePackageManager {
    private WelcomePackageManager() {
    }

    /**
     * On success, the response is stored and onSuccess runs only after moving to the game thread,
     * so session data is written there. On failure, onFailure runs without a thread switch.
     */
    public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        WelcomePackageReq welcomePackageReq = new WelcomePackageReq();
        welcomePackageReq.code = rootStage.gameData.coreData.code;
        WelcomePackage welcomePackageApi = new WelcomePackage("https://game-server.example/c/user/welcome_package", welcomePackageReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final WelcomePackageRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.welcomePackageData = response;
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                super.onFailure(statusCode, errorResponse);
                onFailure.run();
            }
        };
        rootStage.connectionManager.post(welcomePackageApi);
    }

    /**
     * The product id of the first listed package is the one offered.
     */
    public static String getDefaultProductId(GameData gameData) {
        if (gameData.sessionData.welcomePackageData.welcomePackageItems.length == 0) {
            return "";
        }
        return gameData.sessionData.welcomePackageData.welcomePackageItems[0].product_id;
    }

    /**
     * Returns true only on the call that records the start time; later calls see a start time
     * above 0 and return false. The result marks the moment of unlocking, not whether the offer is
     * unlocked.
     */
    public static boolean checkUnlock(GameData gameData) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        if (gameData.coreData.lv < setting.specialpack1_start_lv) {
            return false;
        }
        if (gameData.userData.welcome_package_start > 0) {
            return false;
        }
        gameData.userData.welcome_package_start = System.currentTimeMillis();
        gameData.sessionData.requestSave();
        return true;
    }

    /**
     * Every check must pass: a price is known, the server list does not show the product as
     * bought, the window has started and not expired, no local receipt exists, no mail has reason
     * code 8 and no purchase of it is in progress. Example: a 48-hour limit starting at T allows
     * purchase up to T + 172,800,000 ms inclusive.
     */
    public static boolean canPurchase(GameData gameData, IapManager iapManager, long currentTimeMillis) {
        String productId = getDefaultProductId(gameData);
        if (!gameData.sessionData.priceStrings.containsKey(productId)) {
            return false;
        }
        for (String purchasedProductId : gameData.sessionData.welcomePackageData.purchasedPackages) {
            if (productId.equals(purchasedProductId)) {
                return false;
            }
        }
        if (gameData.userData.welcome_package_start == 0) {
            return false;
        }
        Setting setting = SettingHolder.INSTANCE.getSetting();
        long packageDuration = TimeUnit.HOURS.toMillis(setting.specialpack1_limit_time);
        long packageEndMillis = gameData.userData.welcome_package_start + packageDuration;
        if (currentTimeMillis > packageEndMillis) {
            return false;
        }
        for (Receipt receipt : gameData.localSaveData.receipts) {
            if (productId.equals(receipt.productId)) {
                return false;
            }
        }
        for (Mailbox mailbox : gameData.sessionData.mailList) {
            if (mailbox.coupon.reasonCode == 8) {
                return false;
            }
        }
        if (iapManager.isProcessing(productId)) {
            return false;
        }
        return true;
    }

    /**
     * Needs the announcement check for key 2 on the current date in timeZone, and canPurchase as
     * well.
     */
    public static boolean shouldShowDialogInFarm(GameData gameData, IapManager iapManager, TimeZone timeZone, long currentTimeMillis) {
        if (!UserDataManager.isAnnouncement(gameData, 2, DatetimeUtils.formatDateInt(timeZone, currentTimeMillis))) {
            return false;
        }
        if (!canPurchase(gameData, iapManager, currentTimeMillis)) {
            return false;
        }
        return true;
    }

    /**
     * Grows the array by one and appends the product, so canPurchase rejects it at once without
     * another fetch.
     */
    public static void addPurchased(GameData gameData, String productId) {
        int length = gameData.sessionData.welcomePackageData.purchasedPackages.length;
        gameData.sessionData.welcomePackageData.purchasedPackages = Arrays.copyOf(gameData.sessionData.welcomePackageData.purchasedPackages, length + 1);
        gameData.sessionData.welcomePackageData.purchasedPackages[length] = productId;
    }
}
