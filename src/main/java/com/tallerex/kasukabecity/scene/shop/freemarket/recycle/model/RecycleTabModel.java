/*
 * Keeps the recycle tab's state: a cached list of recyclable deco models for each category, built
 * on first request, and the models the player has selected, up to ten. Point and ticket figures
 * come from RecycleDataManager and are based on the current selection. recycleSelectingDecos
 * passes the selection to RecycleDataManager, removes those same instances from every cached list,
 * then clears the selection. This keeps the cached lists current without rebuilding them.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.RecycleDataManager;

public class RecycleTabModel {

    private static final int MAX_SELECTABLE_COUNT = 10;
    private GameData gameData;
    private final ObjectMap<RecyclableDecoType, Array<RecyclableDecoModel>> recyclableDecoLists;
    private final Array<RecyclableDecoModel> selectingDecos;
    private final boolean isTutorial;


    public RecycleTabModel(GameData gameData, boolean isTutorial) {
        this.gameData = gameData;
        this.recyclableDecoLists = new ObjectMap<RecyclableDecoType, Array<RecyclableDecoModel>>();
        this.selectingDecos = new Array<RecyclableDecoModel>();
        this.isTutorial = isTutorial;
    }

    public int getPointsPerTicket() {
        return RecycleDataManager.TICKET_PER_POINTS;
    }


    /**
     * Returns the cached Array itself, so later removals made by recycleSelectingDecos show up in
     * it. A null result is returned but not cached, so the next call tries to build the list
     * again.
     */
    public Array<RecyclableDecoModel> getRecyclableDecos(RecyclableDecoType type) {
        Array<RecyclableDecoModel> decos = recyclableDecoLists.get(type);
        if (decos != null) return decos;

        IntIntMap decoMap = createRecyclableDecos(type);
        if (decoMap == null) return null;
        decos = toDecoModels(decoMap, type);
        recyclableDecoLists.put(type, decos);
        return decos;
    }


    //Create DecoModel list from IntIntMap (decoId -> count)
    private static Array<RecyclableDecoModel> toDecoModels(IntIntMap recyclableDecosMap, RecyclableDecoType type) {
        // Expands each count into one model per copy. For example, an entry 1014→2 gives two
        // separate instances with id 1014, which lets identity-based selection tell the copies
        // apart.
        Array<RecyclableDecoModel> recyclableDecos = new Array<>();
        for (IntIntMap.Entry pair : recyclableDecosMap.entries()) {
            for (int i = 0; i < pair.value; i++) {
                RecyclableDecoModel decoModel = new RecyclableDecoModel(type, pair.key);
                recyclableDecos.add(decoModel);
            }
        }
        return recyclableDecos;
    }

    private IntIntMap createRecyclableDecos(RecyclableDecoType type) {
        // In tutorial mode TILE1_DECO gets three fixed decos, one of each. TILE2_DECO gets an
        // empty map rather than null, so it is cached as an empty list.
        if (isTutorial) {
            IntIntMap map = new IntIntMap();
            if (type == RecyclableDecoType.TILE1_DECO) {
                map.put(1014, 1);
                map.put(5017, 1);
                map.put(5013, 1);
            }
            return map;
        }

        IntIntMap ret = RecycleDataManager.getRecycleDecos(gameData, type);
        if (ret == null) {
            Logger.debug("Recycle: tried to get illegal type decos");
            ret = null;
        }
        return ret;
    }

    public Array<RecyclableDecoModel> getSelectingDecos() {
        // Returns a new Array, so adding to or removing from the result leaves the internal
        // selection unchanged.
        return new Array<>(selectingDecos);
    }

    public void addSelectingDeco(RecyclableDecoModel model) {
        // Once ten models are selected, further adds are ignored without any signal; callers can
        // check canIncreaseSelectingDeco first.
        if (!canIncreaseSelectingDeco()) return;
        // Compares by identity, so two models with the same deco id are separate entries but the
        // same instance is never added twice.
        if (selectingDecos.contains(model, true)) return;
        selectingDecos.add(model);
    }

    public boolean canIncreaseSelectingDeco() {
        return selectingDecos.size < MAX_SELECTABLE_COUNT;
    }

    public void removeSelectingDeco(RecyclableDecoModel model) {
        selectingDecos.removeValue(model, true);
    }

    public void clearSelectingDecos() {
        selectingDecos.clear();
    }


    public int getRecycleBarPoints() {
        return RecycleDataManager.getRecyclePointsAfterRecycle(gameData, selectingDecos);
    }

    public int getCurrentRecycleResult() {
        // Converts the same point total that getRecycleBarPoints reports into a ticket count.
        int points = RecycleDataManager.getRecyclePointsAfterRecycle(gameData, selectingDecos);
        return RecycleDataManager.calcNumberOfTicketsFromPoint(points);
    }

    public int recycleSelectingDecos() {
        // RecycleDataManager has to read selectingDecos before the selection is cleared below.
        // Tutorial mode calls recycleWithoutDecoCost instead of recycle.
        int result = isTutorial() ?
                RecycleDataManager.recycleWithoutDecoCost(gameData, selectingDecos) :
                RecycleDataManager.recycle(gameData, selectingDecos);
        // Removes by identity from every cached list, not only the one for the model's type.
        for (RecyclableDecoModel decoModel : selectingDecos) {
            for (Array<RecyclableDecoModel> recyclableDecos : recyclableDecoLists.values()) {
                recyclableDecos.removeValue(decoModel, true);
            }
        }
        selectingDecos.clear();
        return result;
    }

    public boolean isTutorial() {
        return isTutorial;
    }
}
