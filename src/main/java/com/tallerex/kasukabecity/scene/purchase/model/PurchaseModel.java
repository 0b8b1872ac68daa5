/*
 * Builds the purchase scene's model in one pass of the constructor. It creates one
 * `PurchaseTabModel` per `TabType` and picks the one matching the requested initial tab as
 * `currentTab`. It then fixes, once for the model's lifetime, which campaign is running.
 * `shouldShowFirstPurchaseDialog` both answers and records, so each call that returns true also
 * updates the stored show time.
 */
package com.tallerex.kasukabecity.scene.purchase.model;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.logic.FirstPurchaseCampaignManager;
import com.tallerex.kasukabecity.logic.PurchaseBonusManager;
import com.tallerex.kasukabecity.logic.SaleManager;

/**
 * Model of the purchase scene: the tabs (ruby first), the current tab and the running campaign.
 */
public class PurchaseModel {

    /** 開催中のキャンペーン */
    public enum Campaign {
        none, sale, bonus
    }

    private final Environment environment;
    private final GameData gameData;
    public final Array<PurchaseTabModel> tabs = new Array<PurchaseTabModel>();
    public PurchaseTabModel currentTab;
    public final Campaign campaign;

    public PurchaseModel(Environment environment, GameData gameData, PurchaseTabModel.TabType initial) {
        this.environment = environment;
        this.gameData = gameData;
        // Tabs are added in enum declaration order, so a tab's position in `tabs` equals its
        // `TabType.index` (0 for ruby, 1 for shell).
        for (PurchaseTabModel.TabType type : PurchaseTabModel.TabType.values()) {
            PurchaseTabModel tab = new PurchaseTabModel(environment, gameData, type);
            tabs.add(tab);
            // If `initial` matches no type (for example, null), `currentTab` stays null.
            if (type == initial) {
                currentTab = tab;
            }
        }
        long now = System.currentTimeMillis();
        // A sale takes priority over a purchase bonus when both hold. The result is read from the
        // clock only here, so the campaign does not change while the model lives.
        if (SaleManager.hasSale(gameData, now)) {
            campaign = Campaign.sale;
        } else if (PurchaseBonusManager.hasPurchaseBonus(gameData, now)) {
            campaign = Campaign.bonus;
        } else {
            campaign = Campaign.none;
        }
    }

    /** 初回購入キャンペーンのダイアログを出すか。出す場合は表示日を記録する。 */
    public boolean shouldShowFirstPurchaseDialog() {
        long now = System.currentTimeMillis();
        if (!FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInShop(gameData, environment.getTimeZone(), now)) {
            return false;
        }
        // The show time is recorded before returning true, so the manager's later checks see this
        // showing.
        FirstPurchaseCampaignManager.updateLastShowDialogInShop(gameData, now);
        return true;
    }
}
