/*
 * Keeps per-item stock counts in the warehouse map inside GameData and enforces storage capacity.
 * itemIdToType sorts each item by its item_type into one of three storage kinds. Crop and product
 * storage each have a limit on the total count, read from the ItemLimit row for the user's current
 * limit level. Shelf items are instead capped one item at a time at SHELF_MAX. Additions go
 * through addWarehouse or addWarehouseWithoutDisplay, which also add progress to a collection
 * award and request a save, and reward lists are checked with isReceivable or filterReceivable
 * before items are granted. Expansion checks the required items, pays for any shortfall in ruby,
 * consumes the items and raises the limit level, and selling turns stock into shell.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.UserData;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.ItemLimit;
import com.tallerex.kasukabecity.entity.staticdata.ItemLimitHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.Setting;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static helpers; all state they read and change lives in the GameData passed to each
 * call.
 */
public class WarehouseManager {
    /**
     * Lower bound for stored counts and for the projected totals checked in isAddableItem.
     */
    public static final int MIN = 0;
    /**
     * Per-item cap that applies only to SHELF items; crop and product capacity is a sum across
     * items instead.
     */
    public static final int SHELF_MAX = 999;

    /**
     * Storage kinds, each with its UI data: a localized name, atlas region names for bands, name
     * image and icon, a help page and a background color. getNextType gives the kind shown next
     * when cycling: CROP and PRODUCT alternate, and SHELF also leads to PRODUCT.
     */
    public enum WarehouseType {
        CROP {
            @Override
            public String getName() {
                return LocalizeHolder.INSTANCE.getText("pt_silo");
            }

            @Override
            public String getHeaderBandRegionName() {
                return "header_footer_silo";
            }

            @Override
            public String getFooterBandRegionName() {
                return "header_footer_silo";
            }

            @Override
            public String getNameImageRegionName() {
                return "box_font_silo";
            }

            @Override
            public String getIconRegionName() {
                return "keep_icon_silo";
            }

            @Override
            public WarehouseType getNextType() {
                return PRODUCT;
            }

            @Override
            public QuestionButton.PageType getQuestionUrl() {
                return QuestionButton.PageType.WAREHOUSE_CROP;
            }

            @Override
            public Color getBackgroundColor() {
                return new Color(1.0F, 0.9647059F, 0.0F, 1.0F);
            }
        },
        PRODUCT {
            @Override
            public String getName() {
                return LocalizeHolder.INSTANCE.getText("pt_warehouse");
            }

            @Override
            public QuestionButton.PageType getQuestionUrl() {
                return QuestionButton.PageType.WAREHOUSE_PRODUCT;
            }

            @Override
            public String getHeaderBandRegionName() {
                return "header_warehouse";
            }

            @Override
            public String getFooterBandRegionName() {
                return "footer_warehouse";
            }

            @Override
            public String getNameImageRegionName() {
                return "keep_font_warehouse";
            }

            @Override
            public String getIconRegionName() {
                return "keep_icon_souko";
            }

            @Override
            public WarehouseType getNextType() {
                return CROP;
            }

            @Override
            public Color getBackgroundColor() {
                return new Color(0.0F, 0.68235296F, 1.0F, 1.0F);
            }

        },
        SHELF {
            @Override
            public String getName() {
                return "";
            }

            @Override
            public String getHeaderBandRegionName() {
                return "header_warehouse";
            }

            @Override
            public String getFooterBandRegionName() {
                return "footer_warehouse";
            }

            @Override
            public String getNameImageRegionName() {
                return "box_font_shelf";
            }

            @Override
            public WarehouseType getNextType() {
                return PRODUCT;
            }

            @Override
            public String getIconRegionName() {
                return "keep_icon_shelf";
            }

            @Override
            public QuestionButton.PageType getQuestionUrl() {
                return QuestionButton.PageType.WAREHOUSE_SHELF;
            }

            @Override
            public Color getBackgroundColor() {
                return new Color(0.0F, 0.68235296F, 1.0F, 1.0F);
            }
        };


        public abstract String getName();

        public abstract String getNameImageRegionName();

        public abstract String getHeaderBandRegionName();

        public abstract String getFooterBandRegionName();

        public abstract String getIconRegionName();

        public abstract WarehouseType getNextType();

        public abstract QuestionButton.PageType getQuestionUrl();

        public abstract Color getBackgroundColor();

    }

    /**
     * Changes session-only display counters with the same signed count as the stored change: the
     * silo counter for CROP, the warehouse counter for PRODUCT. SHELF items and items of unknown
     * type change nothing.
     */
    public static void addDisplayWarehouse(GameData gameData, int itemId, int count) {
        if (itemIdToType(itemId) == WarehouseType.CROP) {
            gameData.sessionData.displaySilo += count;
        } else if (itemIdToType(itemId) == WarehouseType.PRODUCT) {
            gameData.sessionData.displayWarehouse += count;
        }
    }

    /**
     * Updates the stored stock and then the display counter. A negative count removes items, which
     * is how expand and sellItem consume stock.
     */
    public static void addWarehouse(GameData gameData, int itemId, int count) {
        addWarehouseWithoutDisplay(gameData, itemId, count);
        addDisplayWarehouse(gameData, itemId, count);
    }

    /**
     * Adds without checking any crop or product limit, then clamps the result. For example, stock
     * 5 with count -8 gives max(-3, 0) = 0, and shelf stock 995 plus 10 gives 1005, which is cut
     * to 999.
     */
    public static void addWarehouseWithoutDisplay(GameData gameData, int itemId, int count) {
        Map<Integer, Integer> warehouse = gameData.coreData.warehouse;
        Integer countObj = warehouse.get(itemId);
        if (countObj == null) {
            // 初回はitemの数が0個ののためcount個だけ追加して終了
            int addValue = Math.max(count, MIN);
            warehouse.put(itemId, addValue);
        } else {
            // 2回目以降はそのitemの数に対してcount個足す
            int addValue = Math.max(countObj + count, MIN);
            WarehouseType warehouseType = itemIdToType(itemId);
            if (warehouseType == WarehouseType.SHELF && addValue > SHELF_MAX) {
                addValue = SHELF_MAX;
            }
            warehouse.put(itemId, addValue);
        }

        // The collection award gets the raw count, even when it is negative or when clamping
        // changed the amount actually stored.
        Award collectionAward = AwardHolder.INSTANCE.findByType(9, 0);
        if (collectionAward != null) {
            CollectionManager.addAwardProgress(gameData, collectionAward.id, count);
        }

        gameData.sessionData.requestSave();
    }

    /**
     * Add with a capacity check: success runs only after isAddableItem accepts and the new total
     * is stored; otherwise failure runs and nothing changes. This path does no clamping and leaves
     * the display counters unchanged.
     */
    public static void addWarehouse(GameData gameData, int itemId, int rawCount, Runnable success, Runnable failure) {
        if (isAddableItem(gameData, itemId, rawCount)) {
            int count = rawCount;
            Integer countObj = gameData.coreData.warehouse.get(itemId);
            if (countObj != null) {
                count += countObj;
            }
            Logger.debug("倉庫 " + itemId + "/count = " + count);

            Award collectionAward = AwardHolder.INSTANCE.findByType(9, 0);
            if (collectionAward != null) {
                CollectionManager.addAwardProgress(gameData, collectionAward.id, rawCount);
            }

            gameData.coreData.warehouse.put(itemId, count);

            gameData.sessionData.requestSave();

            success.run();
        } else {
            failure.run();
        }
    }

    /**
     * A missing entry reads as 0, so callers treat absent and empty stock the same way.
     */
    public static int getWarehouse(GameData gameData, int itemId) {
        Integer countObj = gameData.coreData.warehouse.get(itemId);
        return (countObj == null) ? 0 : countObj;
    }

    /**
     * Copies the map, so callers can iterate or edit the result without touching the stored
     * warehouse.
     */
    public static HashMap<Integer, Integer> findAll(GameData gameData) {
        return new HashMap<Integer, Integer>(gameData.coreData.warehouse);
    }

    /**
     * Resolves the item through ItemHolder; an unknown id reaches the overload as null and gives a
     * null type.
     */
    public static WarehouseType itemIdToType(int itemId) {
        return itemIdToType(ItemHolder.INSTANCE.findById(itemId));
    }

    static WarehouseType itemIdToType(Item item) {
        if (item == null) {
            return null;
        }
        // item_type 1 maps to CROP, 2 and 3 to PRODUCT, 4 to 7 to SHELF; any other value returns
        // null, which isAddableItem treats as not storable.
        switch (item.item_type) {
            case 1:
                return WarehouseType.CROP;
            case 2:
            case 3:
                return WarehouseType.PRODUCT;
            case 4:
            case 5:
            case 6:
            case 7:
                return WarehouseType.SHELF;
        }
        return null;
    }

    /**
     * Sums the stock of every item of the given kind, doing one item lookup per map entry. Used as
     * the current load that is compared against currentLimit.
     */
    public static int currentItemCount(GameData gameData, WarehouseType warehouseType) {
        int count = 0;
        for (Map.Entry<Integer, Integer> entry : findAll(gameData).entrySet()) {
            int itemId = entry.getKey();
            int itemCount = entry.getValue();
            if (itemIdToType(itemId) == warehouseType) {
                count += itemCount;
            }
        }
        return count;
    }

    /**
     * CROP reads warehouse_limit_1 and max_limit; every other kind, SHELF included, reads
     * warehouse_limit_2 and max_limit2. When no ItemLimit row exists for the level, the default
     * limits from Setting apply.
     */
    public static int currentLimit(GameData gameData, WarehouseType warehouseType) {
        boolean isSilo = warehouseType == WarehouseType.CROP;
        UserData userData = gameData.userData;
        int limitId = isSilo ? userData.warehouse_limit_1 : userData.warehouse_limit_2;
        ItemLimit itemLimit = ItemLimitHolder.INSTANCE.findById(limitId);
        if (itemLimit == null) {
            Setting setting = SettingHolder.INSTANCE.getSetting();
            return isSilo ? setting.silo_default_limit : setting.warehouse_default_limit;
        }
        return isSilo ? itemLimit.max_limit : itemLimit.max_limit2;
    }

    /**
     * Reads the row one level above the current one and returns -1 when it is absent; unlike
     * currentLimit, there is no fallback to Setting.
     */
    public static int nextLimit(GameData gameData, WarehouseType warehouseType) {
        boolean isSilo = warehouseType == WarehouseType.CROP;
        UserData userData = gameData.userData;
        int limitId = isSilo ? userData.warehouse_limit_1 : userData.warehouse_limit_2;

        ItemLimit itemLimit = ItemLimitHolder.INSTANCE.findById(limitId + 1);
        if (itemLimit == null) {
            return -1;
        }
        return isSilo ? itemLimit.max_limit : itemLimit.max_limit2;
    }

    /**
     * Decides whether addCount more units fit. Example: crop stock 40, limit 50: addCount 15 gives
     * payload 55 > 50, so false; addCount -45 gives -5 < MIN, also false.
     */
    public static boolean isAddableItem(GameData gameData, int itemId, int addCount) {
        WarehouseType warehouseType = itemIdToType(itemId);

        if(warehouseType == null){
            return false;
        }
        //狭い倉庫は個別数で判定
        if(warehouseType == WarehouseType.SHELF){
            // A shelf item with no entry yet always passes, whatever addCount is; with an entry,
            // 990 + 9 = 999 passes and 990 + 10 fails.
            Integer count = gameData.coreData.warehouse.get(itemId);
            return count == null || count + addCount <= SHELF_MAX;
        }

        int current = currentItemCount(gameData, warehouseType);
        int payload = current + addCount;
        int limit = currentLimit(gameData, warehouseType);

        return payload >= MIN && payload <= limit;
    }

    /**
     * Reward types in this set are handled as warehouse items, with rewardId as the item id and
     * rewardCount as the amount; every other reward needs no warehouse space.
     */
    private static boolean isItem(InfoData info) {
        int type = info.rewardType;
        return type == 5
                || type == 12
                || type == 18
                || type == 22
                || type == 7
                || type == 8;
    }

    /**
     * Checks a single reward: item rewards must fit through isAddableItem, and any other reward is
     * always accepted.
     */
    public static boolean isReceivable(GameData gameData, InfoData info) {
        if (isItem(info)) {
            return isAddableItem(gameData, info.rewardId, info.rewardCount);
        }
        return true;
    }

    /**
     * All-or-nothing check for one kind: sums the counts of all item rewards of that kind and
     * compares the total with the remaining room. Example: limit 100, stock 90, crop rewards of 6
     * and 5 give 101 > 100, so false, even though each reward would fit alone. Unlike
     * isAddableItem, there is no lower-bound check.
     */
    public static boolean isReceivable(GameData gameData, Array<InfoData> infoList, WarehouseType warehouseType) {
        if(warehouseType == WarehouseType.SHELF){
            //狭い倉庫に限ってはここでは判定しない
            return true;
        }
        int payload = 0;
        for (InfoData info : infoList) {
            if (isItem(info)) {
                int itemId = info.rewardId;
                int count = info.rewardCount;
                if (itemIdToType(itemId) == warehouseType) {
                    payload += count;
                }
            }
        }
        int limit = currentLimit(gameData, warehouseType);
        int current = currentItemCount(gameData, warehouseType);
        return current+payload <= limit;
    }

    public static Array<InfoData> filterReceivable(GameData gameData, Array<InfoData> infoList) {
            // Each kind is judged once over the whole list, so when a kind's combined rewards
            // overflow, every reward of that kind is dropped while rewards of the other kind can
            // still pass.
            boolean cropIsReceivable = isReceivable(gameData, infoList, WarehouseType.CROP);
        boolean productIsReceivable = isReceivable(gameData, infoList, WarehouseType.PRODUCT);

        Array<InfoData> list = new Array<InfoData>();
        for (InfoData info : infoList) {
            if (isItem(info)) {
                WarehouseType warehouseType = WarehouseManager.itemIdToType(info.rewardId);
                boolean infoIsCrop = warehouseType == WarehouseType.CROP;
                boolean infoIsProduct = warehouseType == WarehouseType.PRODUCT;

                //狭い倉庫は常に受け取り可能
                if(warehouseType == WarehouseType.SHELF){
                    list.add(info);
                } else if ((infoIsCrop && cropIsReceivable) || (infoIsProduct && productIsReceivable)) {
                    list.add(info);
                }
            } else {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Builds the item-to-count requirements for the next level, or returns null when no next level
     * exists. CROP uses the ItemLimit slots 1 to 3, and every other kind uses slots 4 to 6; keys
     * are the ItemLimit constants and values are the row's fields.
     */
    public static HashMap<Integer, Integer> requiredItemForExpand(GameData gameData, WarehouseType warehouseType) {
        boolean isSilo = warehouseType == WarehouseType.CROP;

        UserData userData = gameData.userData;
        int limitId = isSilo ? userData.warehouse_limit_1 : userData.warehouse_limit_2;
        ItemLimit itemLimit = ItemLimitHolder.INSTANCE.findById(limitId + 1);
        if (itemLimit == null) {
            return null;
        }
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        if (isSilo) {
            map.put(ItemLimit.REQUIRED_ITEM1_ID, itemLimit.required_item1_id);
            map.put(ItemLimit.REQUIRED_ITEM2_ID, itemLimit.required_item2_id);
            map.put(ItemLimit.REQUIRED_ITEM3_ID, itemLimit.required_item3_id);
        } else {
            map.put(ItemLimit.REQUIRED_ITEM4_ID, itemLimit.required_item4_id);
            map.put(ItemLimit.REQUIRED_ITEM5_ID, itemLimit.required_item5_id);
            map.put(ItemLimit.REQUIRED_ITEM6_ID, itemLimit.required_item6_id);
        }
        return map;
    }

    /**
     * Shortfall for each required item is the required count minus the count held, floored at
     * zero. Items held in full are left out, so an empty map means nothing is missing. Example:
     * need 5 and hold 2, so the shortfall is 3.
     */
    public static IntIntMap shortItemForExpand(GameData gameData, WarehouseType warehouseType) {
        HashMap<Integer, Integer> map = requiredItemForExpand(gameData, warehouseType);
        if (map == null) {
            return null;
        }
        IntIntMap shortItems = new IntIntMap(3);
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            int itemId = entry.getKey();
            int currentItem = getWarehouse(gameData, itemId);
            int requiredItem = entry.getValue();
            int shortItem = Math.max(requiredItem - currentItem, 0);
            if (shortItem != 0) {
                shortItems.put(itemId, shortItem);
            }
        }
        return shortItems;
    }

    /**
     * Ruby price of buying the given quantities, summed as expansion_ruby × quantity. Example:
     * quantities 3 and 1 with expansion_ruby 10 and 4 cost 34.
     */
    public static int costOfItems(IntIntMap items) {
        int sum = 0;
        for (IntIntMap.Entry entry : items) {
            int itemId = entry.key;
            int payload = entry.value;
            Item item = ItemHolder.INSTANCE.findById(itemId);
            sum += item.expansion_ruby * payload;
        }
        return sum;
    }

    /**
     * True when a next level exists and either all required items are held or the ruby balance
     * covers the shortfall. When everything is held, the shortfall is empty and costs 0, so the
     * ruby test passes too.
     */
    public static boolean isExpandable(GameData gameData, WarehouseType warehouseType) {
        HashMap<Integer, Integer> map = requiredItemForExpand(gameData, warehouseType);
        if (map == null) {
            return false;
        }
        boolean hasAllItems = true;
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            int itemId = entry.getKey();
            int requiredItem = entry.getValue();
            int currentItem = getWarehouse(gameData, itemId);
            if (requiredItem > currentItem) {
                hasAllItems = false;
            }
        }

        IntIntMap shortItems = shortItemForExpand(gameData, warehouseType);
        if (shortItems == null) {
            return false;
        }
        int shortItemCost = costOfItems(shortItems);
        boolean hasEnoughRuby = gameData.coreData.ruby >= shortItemCost;
        return hasAllItems || hasEnoughRuby;
    }

    /**
     * Order matters: shortfalls are first added to stock and paid in ruby, so subtracting the full
     * requirement afterwards does not hit the zero clamp. Example: need 5 and hold 2, so 3 are
     * added (stock 5), their ruby cost is deducted, and 5 are removed (stock 0).
     */
    public static void expand(GameData gameData, WarehouseType warehouseType) {
        if (!isExpandable(gameData, warehouseType)) {
            return;
        }
        HashMap<Integer, Integer> map = requiredItemForExpand(gameData, warehouseType);
        if (map == null) {
            return;
        }
        IntIntMap shortItems = shortItemForExpand(gameData, warehouseType);
        if (shortItems == null) {
            return;
        }
        if (shortItems.size != 0) {
            for (IntIntMap.Entry entry : shortItems) {
                int itemId = entry.key;
                int payload = entry.value;
                WarehouseManager.addWarehouse(gameData, itemId, payload);
            }
            int costRuby = costOfItems(shortItems);
            // The ruby deduction is recorded with an ApiCause that carries the shortfall map as
            // text.
            String cost = "short_item=" + shortItems.toString();
            UserDataManager.addRuby(gameData, -costRuby, new ApiCause(ApiCause.CauseType.WAREHOUSE_EXPANSION, cost));
        }

        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            int itemId = entry.getKey();
            int payload = entry.getValue();
            WarehouseManager.addWarehouse(gameData, itemId, -payload);
        }

        // Every kind other than CROP raises warehouse_limit_2, the same field that currentLimit
        // and nextLimit read for it.
        if (warehouseType == WarehouseType.CROP) {
            gameData.userData.warehouse_limit_1++;
        } else {
            gameData.userData.warehouse_limit_2++;
        }

        gameData.sessionData.requestSave();
    }

    /**
     * Shell earned is price_sell × count.
     */
    public static int sellPrice(int itemId, int count) {
        Item item = ItemHolder.INSTANCE.findById(itemId);
        return item.price_sell * count;
    }

    /**
     * One crop unit is always held back from sale; items of other kinds can be sold down to zero.
     */
    public static int getEnableSellCount(int itemId) {
        if (WarehouseManager.itemIdToType(itemId) == WarehouseType.CROP) {
            return 1;
        }

        return 0;
    }

    /**
     * Example: crop stock 5 allows selling up to 4, and product stock 5 allows up to 5. Counts of
     * zero or below are refused.
     */
    public static boolean isSellable(GameData gameData, int itemId, int count) {
        if(count <= 0){
            return false;
        }

        int enableSellCount = getEnableSellCount(itemId);

        int itemCount = getWarehouse(gameData, itemId);
        return (itemCount - enableSellCount >= count);
    }

    public static void sellItem(FarmScene farmScene, GameData gameData, int itemId, int count) {
        // Counts below the reserve are rejected here; isSellable then applies the stock rule.
        if(count < getEnableSellCount(itemId)) return;
        if (!isSellable(gameData, itemId, count)) {
            return;
        }

        // Mission progress, the shell payout and the stock removal happen only once both checks
        // have passed.
        DailyMissionManager.addCount(farmScene, gameData, DailyMission.MissionType.SELL_ITEM, itemId, count);

        ApiCause cause = new ApiCause(ApiCause.CauseType.SALE, "item_id=" + itemId);
        int addShell = sellPrice(itemId, count);
        UserDataManager.addShell(gameData, addShell, cause);
        WarehouseManager.addWarehouse(gameData, itemId, -count);

        gameData.sessionData.requestSave();
    }
}
