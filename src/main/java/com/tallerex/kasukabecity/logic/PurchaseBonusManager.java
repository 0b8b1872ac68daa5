/*
 * Fetches the current purchase bonus campaign from the server, keeps it in session data along with
 * its banner image, and decides when its dialog may be shown. fetch posts a request with the
 * player code, OS and app version. On success the response is stored on the game thread and, when
 * its id is above 0, the image for the session language is downloaded into memory. The stored
 * startDate and endDate, in seconds, define the active window that hasPurchaseBonus checks, and
 * the update methods record which bonus id was last shown in the shop or the farm.
 */
package com.tallerex.kasukabecity.logic;

import com.tallerex.kasukabecity.api.OnMemoryDownloader;
import com.tallerex.kasukabecity.api.campaign.Bonus;
import com.tallerex.kasukabecity.api.campaign.model.BonusReq;
import com.tallerex.kasukabecity.api.campaign.model.BonusRes;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PurchaseBonusManager {
    public static boolean hasPurchaseBonus(GameData gameData, long serverTime) {
        // Both bounds are inclusive and are converted from seconds to milliseconds to compare with
        // serverTime; for example, an endDate of 100 allows serverTime up to 100000.
        long startAt = TimeUnit.SECONDS.toMillis(gameData.sessionData.purchaseBonus.startDate);
        long endAt = TimeUnit.SECONDS.toMillis(gameData.sessionData.purchaseBonus.endDate);
        return startAt <= serverTime && serverTime <= endAt;
    }

    public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        BonusReq req = new BonusReq();
        req.code = rootStage.gameData.coreData.code;
        req.targetType = rootStage.environment.getOS();
        req.clientVersion = rootStage.environment.getAppVersion();

        Bonus bonus = new Bonus("https://api.example/c/campaign/bonus", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final BonusRes response) {
                super.onSuccess(response);

                // Session state is changed only on the game thread, and onSuccess runs after the
                // response is stored, so the callback can read it.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.purchaseBonus = response;
                        if (response.id > 0) {
                            String url = response.getImgUrl(rootStage.gameData.sessionData.lang);
                            PurchaseBonusManager.downloadImage(rootStage, url);
                        }
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int status, byte[] responseBody) {
                super.onFailure(status, responseBody);
                // Unlike the success path, the failure callback runs on the thread that reported
                // the failure, without switching to the game thread.
                onFailure.run();
            }
        };
        rootStage.connectionManager.post(bonus);
    }
    private static void downloadImage(final RootStage rootStage, final String url) {
        // An invalid URL ends the download quietly, leaving any image already held as it is.
        if (!HttpUtil.isValidUrl(url)) {
            return;
        }
        OnMemoryDownloader downloader = new OnMemoryDownloader(url) {
            @Override
            public void onSuccess(final byte[] bytes) {

                // A null or empty body counts as a failure with status -1001, which clears the
                // held image.
                if (bytes == null || bytes.length == 0) {
                    Logger.debug("PurchaseBonus: Content is empty. " + url);
                    onFailure(-1001, null);
                    return;
                }

                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Hold purchase bonus image " + url);
                        rootStage.gameData.sessionData.purchaceBonusImage = bytes;
                    }
                });
            }

            @Override
            public void onFailure(final int statusCode, byte[] body) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(String.format("Failed to download purchase bonus image. from %s status:%d", url, statusCode));
                        // A failed download clears the image, so no leftover image from an earlier
                        // bonus remains.
                        rootStage.gameData.sessionData.purchaceBonusImage = null;
                    }
                });
            }
        };
        rootStage.connectionManager.post(downloader);
    }

    public static boolean shouldShowPurchaseBonusDialogInFarm(GameData gameData, long currentServerTime, TimeZone currentTimezone) {
        // The farm dialog needs a finished tutorial, an active bonus window, and a true result
        // from UserDataManager.isAnnouncement for kind 3 and the current date in the given time
        // zone.
        if (gameData.coreData.tutorial_progress < 100) {
            return false;
        }
        if (!hasPurchaseBonus(gameData, currentServerTime)) {
            return false;
        }
        return UserDataManager.isAnnouncement(gameData, 3, DatetimeUtils.formatDateInt(currentTimezone, currentServerTime));
    }

    public static void updateLastShowDialogInShop(GameData gameData, long lastShowDialogInShop) {
        // Records the session bonus id together with the time, so later checks can tell which
        // bonus was shown.
        gameData.userData.purchaseBonus.lastShowIdInShop = gameData.sessionData.purchaseBonus.id;
        gameData.userData.purchaseBonus.lastShowDialogInShop = lastShowDialogInShop;
        gameData.sessionData.requestSave();
    }

    public static void updateLastShowDialogInFarm(GameData gameData, long lastShowDialogInFarm) {
        gameData.userData.purchaseBonus.lastShowIdInFarm = gameData.sessionData.purchaseBonus.id;
        gameData.userData.purchaseBonus.lastShowDialogInFarm = lastShowDialogInFarm;
        gameData.sessionData.requestSave();
    }
}
