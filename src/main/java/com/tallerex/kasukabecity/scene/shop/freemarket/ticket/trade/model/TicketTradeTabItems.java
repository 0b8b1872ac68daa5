/*
 * Builds the product list for the ticket trade tab: a few randomly drawn decorations, followed by
 * every trade item with a nonzero price for the current schedule day. The nested DecoItemSlotStore
 * groups decorations by slot with weighting and draws at most one per slot. setup refills the
 * store on each call. When the schedule says a refresh is due, setup stores a fresh draw through
 * TicketTradeManager, then reads the stored decoration list back. Each row becomes a
 * TicketTradeItemModel whose anonymous TicketTradeEntity reads static data when called, so names
 * and item prices are resolved at call time.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Predicate;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.UserData;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.entity.staticdata.TradeDeco;
import com.tallerex.kasukabecity.entity.staticdata.TradeDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.TradeItem;
import com.tallerex.kasukabecity.entity.staticdata.TradeItemHolder;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.logic.TicketTradeManager;

import java.util.ArrayList;

public class TicketTradeTabItems implements Items {

    /**
     * Weighted pool of decorations for each slot number. Without a prior init the cache is empty
     * and generateRandom returns an empty list.
     */
    static class DecoItemSlotStore {

        /**
         * Maps a slot number to its pool. A decoration is added once for each unit of its
         * slot_amount, so Array.random picks by that weight.
         */
        final IntMap<Array<TradeDeco>> internalCache = new IntMap<>();
        private final int slotSize;

        DecoItemSlotStore(int slotSize) {
            this.slotSize = slotSize;
        }

        public void init(UserData userData, Array<TradeDeco> decoList) {
            // Cleared first so each init rebuilds the pools from scratch instead of adding weight
            // on top of the previous call.
            internalCache.clear();
            // 表示中でないデコをスロットごとに登録する
            for (TradeDeco deco : decoList) {
                if (!TicketTradeManager.isShowingDeco(userData, deco.reward_code)) {
                    register(deco);
                }
            }
        }

        private void register(TradeDeco staticData) {
            // getArrayBy returns a fresh empty array for an unseen slot, and the put below stores
            // it, so the first decoration in a slot creates that slot's entry.
            Array<TradeDeco> array = getArrayBy(staticData.slot);
            // Weighting example: with A at slot_amount 3 and B at 1 in one slot, the pool is A, A,
            // A, B and A is drawn 3 times in 4. A slot_amount of 0 or less adds nothing.
            for (int i = 0; i < staticData.slot_amount; i++) {
                array.add(staticData);
            }
            internalCache.put(staticData.slot, array);
        }

        ArrayList<TradeDeco> generateRandom() {
            ArrayList<TradeDeco> list = new ArrayList<>(slotSize);
            int slotIndex = 0;
            // Slots are numbered from 1: slotIndex is raised before the lookup, so with slotSize 3
            // the draw uses slots 1, 2 and 3 and never slot 0.
            while (slotIndex < slotSize) {
                slotIndex++;
                TradeDeco random = getRandomDecoBy(slotIndex);
                // An empty pool makes Array.random return null, and that slot is skipped, so the
                // result can hold fewer than slotSize decorations.
                if (random != null) {
                    list.add(random);
                }
            }
            return list;
        }

        private TradeDeco getRandomDecoBy(int slotIndex) {
            return getArrayBy(slotIndex).random();
        }

        private Array<TradeDeco> getArrayBy(int slot) {
            Array<TradeDeco> array = internalCache.get(slot);
            // A missing slot gives an empty array that is not stored, so callers never get null.
            return array == null ? new Array<>() : array;
        }

    }

    private final Environment environment;
    private final GameData gameData;
    /**
     * Three slots, so one draw yields at most three decorations.
     */
    private final DecoItemSlotStore decoStore = new DecoItemSlotStore(3);

    public TicketTradeTabItems(Environment environment, GameData gameData) {
        this.environment = environment;
        this.gameData = gameData;
    }

    /**
     * Decoration entity: the price is fixed, the image region is named after the reward code, and
     * the name and rarity come from the Shop row with that code.
     */
    TicketTradeItemModel createPurchaseTradeDecoItemModel(final TradeDeco staticData) {
        return new TicketTradeItemModel(gameData, TicketTradeItemModel.Type.TICKET_TRADE,
                new TicketTradeEntity() {
                    @Override
                    public int getId() {
                        return staticData.id;
                    }

                    @Override
                    public TextureAtlas.AtlasRegion getAtlasRegion(AssetManager assets, String atlasName) {
                        // The region name is the bare reward code; for example, code 1203 looks up
                        // region "1203".
                        return assets.get(atlasName, TextureAtlas.class).findRegion(String.valueOf(staticData.reward_code));
                    }

                    @Override
                    public String getAtlasName() {
                        return TextureAtlasConstants.DECO;
                    }

                    @Override
                    public int getAmount() {
                        return staticData.reward_value;
                    }

                    @Override
                    public String getItemName() {
                        Shop shop = ShopHolder.INSTANCE.findById(staticData.reward_code);
                        // A missing Shop row gives an empty name instead of failing.
                        if (shop == null) {
                            return "";
                        }
                        // Japanese name for JA, English name for every other language.
                        if (environment.getLang() == Lang.JA) {
                            return shop.name_ja;
                        } else {
                            return shop.name_en;
                        }
                    }

                    @Override
                    public int getPrice() {
                        return staticData.price;
                    }

                    @Override
                    public String getPriceText() {
                        return String.valueOf(staticData.price);
                    }

                    @Override
                    public String getProductId() {
                        // Written as a decimal string; the dialog's bonus row parses it back to an
                        // int.
                        return String.valueOf(staticData.reward_code);
                    }

                    @Override
                    public TicketTradeType getTradeType() {
                        // Rarity is the Shop row's rare value plus one, via findDecoRarityBy; for
                        // example, rare 2 gives rarity 3.
                        return new TicketTradeType(findDecoRarityBy(staticData.reward_code), TicketTradeType.Material.DECO);
                    }

                }
        );
    }

    /**
     * Item entity: the image region is "item" followed by the reward code, for example "item45",
     * and the price comes from today's column of the TradeItem row.
     */
    TicketTradeItemModel createPurchaseTradeItemModel(final TradeItem tradeItem) {
        return new TicketTradeItemModel(gameData, TicketTradeItemModel.Type.TICKET_TRADE,
                new TicketTradeEntity() {
                    @Override
                    public int getId() {
                        return tradeItem.id;
                    }

                    @Override
                    public TextureAtlas.AtlasRegion getAtlasRegion(AssetManager assets, String atlasName) {
                        return assets.get(atlasName, TextureAtlas.class).findRegion("item" + tradeItem.reward_code);
                    }

                    @Override
                    public String getAtlasName() {
                        return TextureAtlasConstants.ITEM;
                    }

                    @Override
                    public int getAmount() {
                        return tradeItem.reward_value;
                    }

                    @Override
                    public String getItemName() {
                        Item item = ItemHolder.INSTANCE.findById(tradeItem.reward_code);
                        if (item == null) {
                            return "";
                        }
                        if (environment.getLang() == Lang.JA) {
                            return item.name_ja;
                        } else {
                            return item.name_en;
                        }
                    }

                    @Override
                    public int getPrice() {
                        // Recomputed on every call, so a model built before the schedule day
                        // changes reports the new day's price afterwards.
                        return getTodayPrice(tradeItem);
                    }

                    @Override
                    public String getPriceText() {
                        return String.valueOf(getTodayPrice(tradeItem));
                    }

                    @Override
                    public String getProductId() {
                        return String.valueOf(tradeItem.reward_code);
                    }

                    @Override
                    public TicketTradeType getTradeType() {
                        // The material follows the static item_type: 1 to 3 give ITEM, 4 gives
                        // ITEM_LV, 5 gives ITEM_EX, 6 gives ITEM_CUSTOM, and any other value
                        // throws. A missing item falls back to ITEM. Item rarity is always 0.
                        final Item item = ItemHolder.INSTANCE.findById(tradeItem.reward_code);
                        if (item == null) {
                            return new TicketTradeType(0, TicketTradeType.Material.ITEM);
                        }
                        switch (item.item_type) {
                            case 1:
                                return new TicketTradeType(0, TicketTradeType.Material.ITEM);
                            case 2:
                                return new TicketTradeType(0, TicketTradeType.Material.ITEM);
                            case 3:
                                return new TicketTradeType(0, TicketTradeType.Material.ITEM);
                            case 4:
                                return new TicketTradeType(0, TicketTradeType.Material.ITEM_LV);
                            case 5:
                                return new TicketTradeType(0, TicketTradeType.Material.ITEM_EX);
                            case 6:
                                return new TicketTradeType(0, TicketTradeType.Material.ITEM_CUSTOM);
                            default:
                                throw new IllegalStateException("item_type is invalid");
                        }

                    }
                }
        );
    }

    @Override
    public Array<TicketTradeItemModel> setup() {
        // Ordered array with initial room for 128 models. Decorations are added before items, so
        // they come first in the tab.
        final Array<TicketTradeItemModel> list = new Array<>(true, 128, TicketTradeItemModel.class);

        // 1. 全てのデコを取得してソート
        final Array<TradeDeco> decoList = TradeDecoHolder.INSTANCE.findAll();
        // The sort uses TradeDeco's own ordering and fixes the order in which decorations enter
        // each slot pool.
        decoList.sort();
        // Decorations that the user data marks as showing are left out of the pools, so a fresh
        // draw cannot pick any of them.
        decoStore.init(gameData.userData, decoList);

        // A new draw is stored only when the schedule says an update is due; otherwise the
        // previously stored list is reused.
        if (TicketTradeManager.ItemSchedule.shouldUpdate(environment.getTimeZone(), gameData.userData.ticket_trade_data.deco_update_at)) {
            TicketTradeManager.updateRandomDeco(gameData.userData, decoStore.generateRandom());
        }

        // Reads the stored list back rather than the fresh draw, so both branches above list
        // decorations from the same source.
        for (TradeDeco deco : TicketTradeManager.findRandomDecoList(gameData.userData)) {
            TicketTradeItemModel itemModel = createPurchaseTradeDecoItemModel(deco);
            list.add(itemModel);
        }

        // 2. 全種類のアイテムを取得
        final Array<TradeItem> itemList = TradeItemHolder.INSTANCE.findAll();
        itemList.sort();
        // 3. 本日の価格が設定されているアイテムのみ登録
        for (TradeItem tradeItem : itemList.select(new Predicate<TradeItem>() {
            @Override
            public boolean evaluate(TradeItem itemStaticData) {
                return getTodayPrice(itemStaticData) != 0;
            }
        })) {
            TicketTradeItemModel itemModel = createPurchaseTradeItemModel(tradeItem);
            list.add(itemModel);
        }
        return list;
    }

    private int findDecoRarityBy(int id) {
        return ShopHolder.INSTANCE.findById(id).rare + 1;
    }

    private int getTodayPrice(TradeItem itemStaticData) {
        // The day comes from the schedule, using the environment's time zone and deco_update_at. A
        // day with no case gives 0, which setup treats as not for sale.
        TicketTradeManager.ItemSchedule.DayOfWeek dayOfWeek = TicketTradeManager.ItemSchedule.now(environment.getTimeZone(), gameData.userData.ticket_trade_data.deco_update_at);
        switch (dayOfWeek) {
            case SUN:
                return itemStaticData.price_sun;
            case MON:
                return itemStaticData.price_mon;
            case TUE:
                return itemStaticData.price_tue;
            case WED:
                return itemStaticData.price_wed;
            case THU:
                return itemStaticData.price_thu;
            case FRI:
                return itemStaticData.price_fri;
            case SAT:
                return itemStaticData.price_sat;
            default:
                return 0;
        }
    }

}
