/*
 * Presents one static shop record as a purchasable farm shop item, handing its id, tab, price,
 * stored count, unlock level and order to the generic shop item model. The name, popup text and
 * new flag are read from the shop record or the player's data. Sold-out and in-storage checks look
 * up the player's deco and storage counts each time they are called.
 */
package com.tallerex.kasukabecity.scene.shop.model;

import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.logic.UserDataManager;

public class FarmShopItemModel extends ShopItemModel {
    public final Shop shop;

    public FarmShopItemModel(GameData gameData, final Shop shop, boolean debug) {
        super(gameData, debug, shop.id, shop.tab_number, shop.price, UserDataManager.getStorage(gameData, shop.id), shop.unlocked_lv, shop.orders);
        this.shop = shop;
        // Status is worked out once here, after the shop record is assigned, from its currency
        // type and always-sell flag.
        this.status = getStatus(shop.currency_type, shop.always_sell_flag);
    }

    FarmShopItemModel(GameData gameData, final Shop shop) {
        // Package-level shortcut that always builds a non-debug item.
        this(gameData, shop, false);
    }

    @Override
    public String getName(Lang lang) {
        return shop.getName(lang);
    }

    @Override
    public String getPopupText(Lang lang) {
        return shop.getPopupText(lang);
    }

    @Override
    public boolean isNew() {
        // An item counts as new while its id is still in the player's new deco set.
        return gameData.userData.new_decos.contains(shop.id);
    }

    @Override
    protected boolean isSoldOut() {
        boolean soldOut = false;
        // a purchase limit of 0 means unlimited
        if (shop.purchase_limit != 0) {
            // Example: with a limit of 3 and 3 decos owned, the item is sold out; with 2 owned it
            // is not.
            final int count = UserDataManager.getDecoCount(gameData, shop.id);
            if (count >= shop.purchase_limit) {
                soldOut = true;
            }
        }
        return soldOut;
    }

    @Override
    protected boolean isStorage() {
        // Asked live rather than reusing the storage count given to the constructor, so it
        // reflects later changes.
        return UserDataManager.getStorage(gameData, shop.id) > 0;
    }
}
