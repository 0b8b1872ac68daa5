/*
 * Card model for the purchase shop with three factories. of(Ruby) makes store products priced by
 * the store's price strings, of(Shell) makes packs priced in rubies, and welcomePackage makes the
 * welcome package product. Each factory returns an anonymous subclass that reads the wrapped data
 * on every call. The base defaults cover what a kind lacks: price 0, no product id and no sale.
 * isPurchaseBonus works for any card that has a product id.
 */
package com.tallerex.kasukabecity.scene.purchase.model;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.remotedata.Ruby;
import com.tallerex.kasukabecity.entity.staticdata.Shell;
import com.tallerex.kasukabecity.logic.PurchaseBonusManager;
import com.tallerex.kasukabecity.logic.SaleManager;
import com.tallerex.kasukabecity.logic.WelcomePackageManager;

/**
 * What one shop card sells: a ruby product of the store, a shell pack bought with rubies, or the
 * welcome package. Sale and bonus state is read at call time, as it changes while the shop is open.
 */
public abstract class PurchaseEntity {

    /**
     * The one atlas for all card images; none of the factories here override getAtlasName.
     */
    private static final String MONEY_ATLAS = "image/money.txt";

    protected final GameData gameData;

    /**
     * Package-private, so outside this package cards come only from the factories.
     */
    PurchaseEntity(GameData gameData) {
        this.gameData = gameData;
    }

    public String getAtlasName() {
        return MONEY_ATLAS;
    }

    public abstract String getImageName();

    public abstract int getId();

    /** 購入で得られる数 */
    public abstract int getAmount();

    /** ルビーでの価格(ストア商品は0) */
    public int getPrice() {
        return 0;
    }

    public abstract String getPriceText();

    /** ストアの商品ID(シェルはnull) */
    public String getProductId() {
        return null;
    }

    public boolean isSale() {
        return false;
    }

    public boolean isPurchaseBonus() {
        // Shell cards have no product id and so never show a bonus.
        String productId = getProductId();
        // Any missing bonus data, or no bonus active at the current time, means no bonus.
        if (productId == null || gameData.sessionData.purchaseBonus == null
                || gameData.sessionData.purchaseBonus.bonusItemMap == null
                || !PurchaseBonusManager.hasPurchaseBonus(gameData, System.currentTimeMillis())) {
            return false;
        }
        Object[] items = gameData.sessionData.purchaseBonus.bonusItemMap.get(productId);
        // The product must list at least one bonus item; an empty array counts as none.
        return items != null && items.length > 0;
    }

    static PurchaseEntity of(GameData gameData, final Ruby ruby) {
        return new PurchaseEntity(gameData) {
            @Override
            public String getImageName() {
                // Image ids above 6 reuse the last card art: image_id 9 gives goldcard-6.
                return "goldcard-" + Math.min(ruby.image_id, 6);
            }

            @Override
            public int getId() {
                return ruby.id;
            }

            @Override
            public int getAmount() {
                // Paid and free currency summed: 100 paid and 20 free shows 120.
                return ruby.virtual_currency_paid + ruby.virtual_currency_free;
            }

            @Override
            public String getPriceText() {
                // Empty text when no price string is stored for this product.
                return gameData.sessionData.priceStrings.get(ruby.product_id, "");
            }

            @Override
            public String getProductId() {
                return ruby.product_id;
            }

            @Override
            public boolean isSale() {
                // Needs both a sale_id on the product and a sale active at call time.
                return ruby.sale_id > 0 && SaleManager.hasSale(gameData, System.currentTimeMillis());
            }
        };
    }

    static PurchaseEntity of(GameData gameData, final Shell shell) {
        return new PurchaseEntity(gameData) {
            @Override
            public String getImageName() {
                // Capped at 6 the same way, but keyed on the shell id.
                return "shellcard-" + Math.min(shell.id, 6);
            }

            @Override
            public int getId() {
                return shell.id;
            }

            @Override
            public int getAmount() {
                return shell.amount;
            }

            @Override
            public int getPrice() {
                return shell.price;
            }

            @Override
            public String getPriceText() {
                // The ruby price shown as a plain number.
                return String.valueOf(shell.price);
            }
        };
    }

    static PurchaseEntity welcomePackage(GameData gameData) {
        return new PurchaseEntity(gameData) {
            @Override
            public String getImageName() {
                return "goldcard-welcome";
            }

            @Override
            public int getId() {
                // The package has no single id or amount, so both are 0.
                return 0;
            }

            @Override
            public int getAmount() {
                return 0;
            }

            @Override
            public String getPriceText() {
                // Keyed on the same product id getProductId works out, on every call.
                return gameData.sessionData.priceStrings.get(getProductId(), "");
            }

            @Override
            public String getProductId() {
                return WelcomePackageManager.getDefaultProductId(gameData);
            }
        };
    }
}
