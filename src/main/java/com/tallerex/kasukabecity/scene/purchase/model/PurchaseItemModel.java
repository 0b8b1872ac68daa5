/*
 * Represents one card on a purchase tab: its kind (welcome package, ruby or shell), its
 * `PurchaseEntity` and the shared `GameData` that its checks read at call time. The enum's
 * `getName` looks up the localized label for the kind. The two methods answer the card's campaign
 * and affordability questions from the current game state rather than from values stored at
 * construction.
 */
package com.tallerex.kasukabecity.scene.purchase.model;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.logic.FirstPurchaseCampaignManager;

/**
 * One card of a purchase tab.
 */
public class PurchaseItemModel {

    public enum Type {
        /**
         * Each constant carries a localization key, and `getName` resolves that key through
         * `LocalizeHolder` on every call.
         */
        ruby("w_ruby"), shell("w_shell"), welcome("sh_welcome_package");

        private final String nameKey;

        Type(String nameKey) {
            this.nameKey = nameKey;
        }

        public String getName() {
            return LocalizeHolder.INSTANCE.getText(nameKey);
        }
    }

    private final GameData gameData;
    public final Type type;
    public final PurchaseEntity entity;

    PurchaseItemModel(GameData gameData, Type type, PurchaseEntity entity) {
        this.gameData = gameData;
        this.type = type;
        this.entity = entity;
    }

    /** 初回購入キャンペーンの対象か(ルビー商品のみ) */
    public boolean hasFirstPurchaseCampaign() {
        return type == Type.ruby && FirstPurchaseCampaignManager.hasCampaign(gameData);
    }

    /** 購入に足りないルビーの数 */
    public int calcShortRubyCount() {
        // The price minus the rubies held, floored at zero. For example, a price of 500 with 320
        // rubies gives 180, and 600 rubies gives 0.
        return Math.max(0, entity.getPrice() - gameData.coreData.ruby);
    }
}
