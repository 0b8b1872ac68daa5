/*
 * Handles script events for the FREE_MARKET story. onProgram branches on target_id: targets 10, 20
 * and 100 save that number as story progress, and other ids are only logged. Target 100 marks the
 * tutorial as finished. It also closes the free market scene if one was set, closes the shop
 * scene, hides the ticket status and moves the story on.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket;

import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.shop.ShopScene;

public class FreeMarketScriptListener implements StoryManager.ScriptListener {
    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final ShopScene shopScene;
    /**
     * Null until setFreeMarketScene is called, which is why script100 checks it before closing.
     */
    private FreeMarketScene freeMarketScene;

    public FreeMarketScriptListener(RootStage rootStage, FarmScene farmScene, ShopScene shopScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.shopScene = shopScene;
    }

    @Override
    public void init() {
        Logger.debug("storyId=18 story init");
    }

    @Override
    public void onProgram(StoryScript e) {
        switch (e.target_id) {
            case 10:
                script10();
                break;
            case 20:
                script20();
                break;
            case 100:
                script100();
                break;
            default:
                Logger.debug("unknown target_id is caught in StoryId = 18");
        }
    }

    private void script10() {
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.FREE_MARKET, 10);
    }

    private void script20() {
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.FREE_MARKET, 20);
    }

    private void script100() {
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.FREE_MARKET, 100);
        if (freeMarketScene != null) {
            freeMarketScene.closeScene();
        }
        shopScene.closeScene();
        farmScene.mainStatus.hideTicketStatus();
        // The story moves on only after both scenes have been closed.
        farmScene.storyManager.nextAction();
    }

    @Override
    public void onComplete() {
        Logger.debug("storyId=18 story complete");
    }

    public void setFreeMarketScene(FreeMarketScene freeMarketScene) {
        this.freeMarketScene = freeMarketScene;
    }
}
