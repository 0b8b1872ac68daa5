/*
 * Static checks for the free market. It is open once the player's level reaches the configured
 * recycle_unlock_lv. Its tutorial is ready while it is open and FREE_MARKET story progress is not
 * yet 100.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket;

import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.logic.UserDataManager;

public class FreeMarketDataManager {
    private FreeMarketDataManager() {
    }

    public static boolean isReadyToStartFreeMarketTutorial(GameData g) {
        return canUseFreeMarket(g) && !hasFinishedFreeMarketTutorial(g);
    }
    //フリーマーケットを開放できるか
    public static boolean canUseFreeMarket(GameData g) {
        return g.coreData.lv >= SettingHolder.INSTANCE.getSetting().recycle_unlock_lv;
    }

    private static boolean hasFinishedFreeMarketTutorial(GameData g) {
        // 100 is the progress value that FreeMarketScriptListener.script100 writes at the end of
        // the tutorial.
        return UserDataManager.getStoryProgress(g, StoryId.FREE_MARKET) == 100;
    }
}
