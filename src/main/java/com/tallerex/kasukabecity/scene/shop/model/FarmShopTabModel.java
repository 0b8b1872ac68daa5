/*
 * Fills a farm shop tab with item models built from static shop records and the player's per-id
 * storage counts. The normal load first adds always-sold decos for this tab that pass the display
 * check, then adds stored items from the same tab that are not always sold. The storage load
 * instead adds every stored item, whatever its tab. Every item goes through createShopItemModel,
 * which drops ids already in the list and wires the new-icon callback back to the shop model. Ids
 * of new items are collected once each in the tab's newCount.
 */
package com.tallerex.kasukabecity.scene.shop.model;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.constant.Constants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.logic.DebugLogic;

import java.util.Map;

public class FarmShopTabModel extends ShopTabModel {

    public FarmShopTabModel(GameData gameData, TabType type, ShopModel shopModel) {
        super(gameData, type, shopModel);
    }

    @Override
    protected void loadStorageItemModel(final GameData gameData, ShopTabModel tabModel, final Map<Integer, Integer> shopStorageMap) {
        for (final Map.Entry<Integer, Integer> entry : shopStorageMap.entrySet()) {
            final int id = entry.getKey();
            final int storageCount = entry.getValue();
            if (storageCount > 0) {
                // Stored ids with no static shop record are skipped.
                final Shop shop = ShopHolder.INSTANCE.findById(id);
                if (shop == null) {
                    continue;
                }
                // A null result means the id is already listed, so duplicates are dropped.
                final ShopItemModel model = createShopItemModel(gameData, tabModel, tabModel.items, shop);
                if (model == null) {
                    continue;
                }
                // Passing false makes contains compare with equals, which the boxed Integer ids
                // need.
                if (model.isNew() && !tabModel.newCount.contains(shop.id, false)) {
                    tabModel.newCount.add(id);
                }
                tabModel.items.add(model);
            }
        }
    }

    @Override
    protected void loadItemModel(final GameData gameData, ShopTabModel tabModel, final Map<Integer, Integer> shopStorageMap) {
        for (final Shop shop : ShopHolder.INSTANCE.findAll()) {
            // Only records for this tab that pass the always-sell display check are added in this
            // first pass.
            if (tabModel.type.tabNumber == shop.tab_number && isDisplayAlwaysSellDeco(gameData, shop)) {
                final ShopItemModel model = createShopItemModel(gameData, tabModel, tabModel.items, shop);
                if (model == null) {
                    continue;
                }
                tabModel.items.add(model);
                if (model.isNew() && !tabModel.newCount.contains(shop.id, false)) {
                    tabModel.newCount.add(shop.id);
                }
            }
        }
        for (final Map.Entry<Integer, Integer> entry : shopStorageMap.entrySet()) {
            final int id = entry.getKey();
            final int storageCount = entry.getValue();
            if (storageCount > 0) {
                final Shop shop = ShopHolder.INSTANCE.findById(id);
                if (shop == null) {
                    continue;
                }
                // Stored items that belong to other tabs are left out of this tab.
                if (tabModel.type.tabNumber != shop.tab_number) {
                    continue;
                }
                // always-sold decos were already added above
                if (shop.always_sell_flag == 1) {
                    continue;
                }
                final ShopItemModel model = createShopItemModel(gameData, tabModel, tabModel.items, shop);
                if (model == null) {
                    continue;
                }
                tabModel.items.add(model);
            }
        }
    }

    @Override
    protected void loadDebugItemModel(GameData gameData, ShopTabModel tabModel) {
        // The debug tab's contents are built entirely by DebugLogic.
        DebugLogic.setupShopDebugTab(gameData, tabModel);
    }

    @Override
    protected ShopItemModel createShopItemModel(GameData gameData, ShopTabModel tabModel, Array<ShopItemModel> items, final Shop shop) {
        // returns null when the item is already in the list
        for (ShopItemModel model : items) {
            if (model.id == shop.id) {
                return null;
            }
        }
        // Removing an item's new icon makes the owning shop model recount its new items.
        return new FarmShopItemModel(gameData, shop) {
            @Override
            public void onRemoveNewIcon() {
                super.onRemoveNewIcon();
                FarmShopTabModel.this.shopModel.refreshNewCount(this);
            }
        };
    }

    @Override
    protected boolean isDisplayAlwaysSellDeco(GameData gameData, Shop shop) {
        return checkDisplayAlwaysSellDeco(gameData, shop);
    }

    /**
     * Shows an always-sold deco only if its unlock level is within MAX_LV and at most one above
     * the player's level, and its purchase limit is not -1; at level 5, a deco unlocking at 6
     * shows but one at 7 does not.
     */
    public static boolean checkDisplayAlwaysSellDeco(GameData gameData, Shop shop) {
        return shop.always_sell_flag == 1
                && shop.unlocked_lv <= Constants.MAX_LV
                && shop.unlocked_lv <= gameData.coreData.lv + 1
                && shop.purchase_limit != -1;
    }
}
