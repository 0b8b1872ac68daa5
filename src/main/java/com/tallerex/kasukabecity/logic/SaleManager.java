/*
 * Fetches the current sale campaign from the server and answers questions about it. fetch posts a
 * SaleReq carrying the player code and the OS. On success it stores the SaleRes in
 * sessionData.sale on the game thread before running the caller's onSuccess. hasSale,
 * shouldShowSaleDialogInFarm and both update methods read sessionData.sale, so they depend on a
 * fetch having stored one.
 */
package com.tallerex.kasukabecity.logic;

import com.tallerex.kasukabecity.api.campaign.Sale;
import com.tallerex.kasukabecity.api.campaign.model.SaleReq;
import com.tallerex.kasukabecity.api.campaign.model.SaleRes;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.RootStage;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

// セールマネージャ
public class SaleManager {

    /**
     * The private constructor keeps this a static-only holder.
     */
    private SaleManager() {
    }

    // APIからセール情報取得
    public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        SaleReq saleReq = new SaleReq();
        saleReq.code = rootStage.gameData.coreData.code;
        saleReq.targetType = rootStage.environment.getOS();
        Sale saleApi = new Sale("https://app.example/c/campaign/sale", saleReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final SaleRes res) {
                super.onSuccess(res);
                // The response is stored on the game thread before onSuccess runs, so the callback
                // sees the new sale. onFailure is run directly on whatever thread delivers the
                // failure.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.sale = res;
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
                onFailure.run();
            }
        };
        rootStage.connectionManager.post(saleApi);
    }

    public static boolean hasSale(GameData gameData, long now) {
        // Dates are stored in seconds and converted to milliseconds to match now. Both ends are
        // inclusive.
        long startDate = TimeUnit.SECONDS.toMillis(gameData.sessionData.sale.startDate);
        long endDate = TimeUnit.SECONDS.toMillis(gameData.sessionData.sale.endDate);
        return startDate <= now && now <= endDate;
    }

    // セール開催中かつアナウンス未表示の場合表示(farmシーン)
    public static boolean shouldShowSaleDialogInFarm(GameData gameData, long now, TimeZone timeZone) {
        // Any tutorial_progress below 100, including 0, suppresses the dialog, which is unlike
        // isTutorial where 0 counts as outside the tutorial.
        if (gameData.coreData.tutorial_progress < 100) {
            return false;
        }
        if (!hasSale(gameData, now)) {
            return false;
        }
        // The final decision comes from isAnnouncement, called with 4 and today's date in the
        // given zone.
        return UserDataManager.isAnnouncement(gameData, 4, DatetimeUtils.formatDateInt(timeZone, now));
    }

    public static void updateLastShowDialogInShop(GameData gameData, long lastShowDialogInShop) {
        // Records which sale the dialog was shown for, along with the time, so both are saved
        // together.
        gameData.userData.saleData.lastShowIdInShop = gameData.sessionData.sale.saleId;
        gameData.userData.saleData.lastShowDialogInShop = lastShowDialogInShop;
        gameData.sessionData.requestSave();
    }

    public static void updateLastShowDialogInFarm(GameData gameData, long lastShowDialogInFarm) {
        // Records the farm-scene counterpart of the shop fields.
        gameData.userData.saleData.lastShowIdInFarm = gameData.sessionData.sale.saleId;
        gameData.userData.saleData.lastShowDialogInFarm = lastShowDialogInFarm;
        gameData.sessionData.requestSave();
    }
}
