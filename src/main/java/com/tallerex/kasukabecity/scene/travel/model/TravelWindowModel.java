/*
 * Holds what the trip window shows for the currently selected slot: its explore and the list of
 * required items built from TravelDataManager. update(index) replaces both, and an index below 0
 * leaves nothing selected.
 */
package com.tallerex.kasukabecity.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Explore;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.scene.travel.logic.TravelDataManager;

public class TravelWindowModel {

    /**
     * One required item resolved from its id; isEnough compares a held count against it, e.g. 3
     * required with 3 held is enough.
     */
    public static class RequiredItemModel {
        public final Item item;
        public final int required;

        RequiredItemModel(int itemId, int required) {
            this.item = ItemHolder.INSTANCE.findById(itemId);
            this.required = required;
        }

        public String getKey() {
            return "item" + item.id;
        }

        public boolean isEnough(int count) {
            return required <= count;
        }

        public int getId() {
            return item.id;
        }
    }

    private final GameData gameData;

    /**
     * Starts at -1, meaning no slot has been selected yet.
     */
    private int index = -1;
    public final Array<RequiredItemModel> required = new Array<>(true, 4, RequiredItemModel.class);
    public Explore explore;

    public TravelWindowModel(GameData gameData) {
        this.gameData = gameData;
    }

    public final void update(int index) {
        this.index = index;

        // Cleared first so a negative index leaves an empty list and a null explore rather than
        // the previous slot's data.
        required.clear();
        explore = null;
        if (index >= 0) {
            explore = TravelDataManager.getExplore(gameData, index);
            IntIntMap allRequired = TravelDataManager.getRequired(gameData, index);
            for (IntIntMap.Entry entry : allRequired) {
                required.add(new RequiredItemModel(entry.key, entry.value));
            }
        }
    }

    /**
     * Needs a selection, since explore is null until update is called with a valid index.
     */
    public String getIconKey() {
        return "explore" + explore.id;
    }

    public boolean isSelected() {
        return index >= 0 && explore != null;
    }

    public int getIndex() {
        return index;
    }

    public IntIntMap getShortItems() {
        return TravelDataManager.getShortItems(gameData, index);
    }
}
