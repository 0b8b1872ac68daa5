/*
 * Finds which stored decos the player may recycle and turns recycled decos into free-market
 * tickets. Two anonymous discriminators share the same storage and in-use lookups and differ only
 * in the shop priority, 0 or 1, that marks a deco as recyclable. getRecycleDecos picks one of them
 * by RecyclableDecoType. The recycle methods add the selected models' points to the carried-over
 * balance, grant whole tickets, keep the remainder as the new balance and request a save. recycle
 * also removes one stored copy per selected entry.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.recycle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model.RecyclableDecoModel;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model.RecyclableDecoType;

import java.util.Map;

public class RecycleDataManager {

    /**
     * Read once when the class loads, so a later change to the setting is not seen here.
     */
    public static final int TICKET_PER_POINTS = SettingHolder.INSTANCE.getSetting().change_ticket_point;
    private static final RecycleDescriminator tile1FarmDecoRecycleDescriminator = new RecycleDescriminator() {

        @Override
        boolean canRecycle(int shopId) {
            Shop shop = ShopHolder.INSTANCE.findById(shopId);
            // A deco qualifies only when its shop entry exists, pays trade points and has priority
            // 0; the tile-2 discriminator below differs only in requiring priority 1.
            return shop != null && shop.trade_point > 0 && shop.priority == 0;
        }

        @Override
        Map<Integer, Integer> getStoredDecos(GameData gameData) {
            return gameData.userData.storage;
        }

        @Override
        int getBeingUsedDecoCount(GameData gameData, int decoId) {
            return UserDataManager.getDecoCount(gameData, decoId);
        }
    };
    private static final RecycleDescriminator tile2FarmDecoRecycleDescriminator = new RecycleDescriminator() {

        @Override
        boolean canRecycle(int shopId) {
            Shop shop = ShopHolder.INSTANCE.findById(shopId);
            return shop != null && shop.trade_point > 0 && shop.priority == 1;
        }

        @Override
        Map<Integer, Integer> getStoredDecos(GameData gameData) {
            return gameData.userData.storage;
        }

        @Override
        int getBeingUsedDecoCount(GameData gameData, int decoId) {
            return UserDataManager.getDecoCount(gameData, decoId);
        }
    };

    private RecycleDataManager() {
    }

    /**
     * Returns null for any type other than TILE1_DECO and TILE2_DECO, so callers must handle that
     * case.
     */
    public static IntIntMap getRecycleDecos(GameData gameData, RecyclableDecoType type) {
        if (type == RecyclableDecoType.TILE1_DECO) {
            return tile1FarmDecoRecycleDescriminator.getRecyclableDecos(gameData);
        } else if (type == RecyclableDecoType.TILE2_DECO) {
            return tile2FarmDecoRecycleDescriminator.getRecyclableDecos(gameData);
        }
        return null;
    }

    /**
     * Starts from the saved leftover balance, so points below one ticket from earlier recycles
     * count toward this batch; with a balance of 4 and two models worth 3 each, the result is 10.
     */
    public static int getRecyclePointsAfterRecycle(GameData gameData, Array<RecyclableDecoModel> recyclableDecosSelected) {
        int recyclePointsAfterRecycle = gameData.userData.recycle_data.recycle_points;
        for (RecyclableDecoModel recyclableDecoModel : recyclableDecosSelected) {
            recyclePointsAfterRecycle += recyclableDecoModel.getRecyclePoints();
        }

        return recyclePointsAfterRecycle;
    }

    /**
     * If the lookup yields no shop, the field access throws, and that is rethrown as
     * IllegalArgumentException with the original as its cause.
     */
    public static int calcRecyclePoint(int shopId) {
        try {
            Shop shop = ShopHolder.INSTANCE.findById(shopId);
            return shop.trade_point;
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static int calcNumberOfTicketsFromPoint(int recyclePoints) {
        if (recyclePoints < 0) {
            throw new IllegalArgumentException();
        }

        // Integer division drops the partial ticket; at a rate of 10, 27 points give 2 tickets.
        return recyclePoints / TICKET_PER_POINTS;
    }

    public static int recycle(GameData gameData, Array<RecyclableDecoModel> recycledDecos) {
        // Points and tickets are settled first, and only then are the stored copies removed, one
        // for each entry in recycledDecos.
        int numberOfTickets = recycleWithoutDecoCost(gameData, recycledDecos);

        for (RecyclableDecoModel recyclableDecoModel : recycledDecos) {
            UserDataManager.addStorage(gameData, recyclableDecoModel.id, -1);
        }

        gameData.sessionData.requestSave();
        return numberOfTickets;
    }

    /**
     * Settles points and tickets the same way as recycle but never changes storage.
     */
    public static int recycleWithoutDecoCost(GameData gameData, Array<RecyclableDecoModel> recycledDecos) {
        int recyclePointsAfterRecycle = getRecyclePointsAfterRecycle(gameData, recycledDecos);
        int numberOfTickets = calcNumberOfTicketsFromPoint(recyclePointsAfterRecycle);

        // The remainder becomes the new balance; at a rate of 10 and a total of 27, 2 tickets are
        // granted and 7 points are kept.
        gameData.userData.recycle_data.recycle_points = recyclePointsAfterRecycle % TICKET_PER_POINTS;
        // When the total is below one ticket, no grant call is made and only the balance is
        // updated.
        if (numberOfTickets >= 1) {
            UserDataManager.addTicketMedal(gameData, TicketMedalType.FREE_MARKET, numberOfTickets, new ApiCause(ApiCause.CauseType.RECYCLE, ""));
        }

        gameData.sessionData.requestSave();
        return numberOfTickets;
    }

    /**
     * Template for building the recyclable map: getRecyclableDecos walks the storage and asks the
     * subclass which ids qualify and how many copies are in use.
     */
    private static abstract class RecycleDescriminator {
        public IntIntMap getRecyclableDecos(GameData gameData) {
            IntIntMap recyclable = new IntIntMap();
            for (Map.Entry<Integer, Integer> storedDecoEnt : getStoredDecos(gameData).entrySet()) {
                int decoId = storedDecoEnt.getKey();
                // The storage key, a deco id, is passed to canRecycle, which looks it up as a shop
                // id.
                if (!canRecycle(decoId)) {
                    continue;
                }

                int numberOfStoredDecos = storedDecoEnt.getValue();
                int numberOfUsedDecos = getBeingUsedDecoCount(gameData, decoId);
                int numberOfRecyclableDecos = getRecyclableDecoCount(numberOfStoredDecos, numberOfUsedDecos);

                // Ids with a result of 0 are still put in the map; for example, one stored copy
                // that is not in use gives 0.
                recyclable.put(decoId, numberOfRecyclableDecos);
            }
            return recyclable;
        }

        // When none of the deco is in use, one stored copy is held back.
        private static int getRecyclableDecoCount(int numberOfStoredDecos, int numberOfUsedDecos) {
            // A zero or negative stored count gives 0 rather than a negative amount.
            if (numberOfStoredDecos < 1) {
                return 0;
            }

            if (numberOfUsedDecos == 0) {
                // With 3 stored and none in use, 2 are recyclable; with 3 stored and 1 in use, all
                // 3 are.
                return numberOfStoredDecos - 1;
            } else {
                return numberOfStoredDecos;
            }
        }

        abstract boolean canRecycle(int decoId);

        abstract Map<Integer, Integer> getStoredDecos(GameData gameData);

        abstract int getBeingUsedDecoCount(GameData gameData, int decoId);
    }
}
