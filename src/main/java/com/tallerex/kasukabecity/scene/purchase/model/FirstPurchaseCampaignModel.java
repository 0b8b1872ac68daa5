/*
 * Holds the reward deco id of the first purchase campaign, read once from settings, and looks that
 * deco's name up in shop data in the session language.
 */
package com.tallerex.kasukabecity.scene.purchase.model;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;

/**
 * The reward deco of the first purchase campaign.
 */
public class FirstPurchaseCampaignModel {

    private final GameData gameData;
    public final int decoId;

    public FirstPurchaseCampaignModel(GameData gameData) {
        this.gameData = gameData;
        // Read once at construction; the field is final, so a later settings change isn't picked
        // up.
        this.decoId = SettingHolder.INSTANCE.getSetting().first_buy_reward_deco_id;
    }

    public String getDecoName() {
        // Resolved on every call from the current session language.
        return ShopHolder.INSTANCE.findById(decoId).getName(gameData.sessionData.lang);
    }
}
