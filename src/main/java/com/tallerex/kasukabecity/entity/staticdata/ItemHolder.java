/*
 * Answers item queries over the rows held under the "item" key. Each query scans findAll and
 * collects the matches by type, unlock level or function id into a new typed array.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class ItemHolder extends AbstractHolder<Item> {
    public static final ItemHolder INSTANCE = new ItemHolder();

    private ItemHolder() {
        super("item", Item.class);
    }

    public Array<Item> findByType(int itemType) {
        Array<Item> items = findAll();
        // Array.of(Item.class) backs the result with an Item[] rather than an Object[]. The array
        // starts empty, which is also the result when nothing matches.
        Array<Item> typedItems = Array.of(Item.class);
        for (Item item : items) {
            if (item.item_type == itemType) {
                typedItems.add(item);
            }
        }
        return typedItems;
    }

    public Array<Item> findByTypeAndLevel(int itemType, int lv) {
        Array<Item> items = findAll();
        Array<Item> typedItems = Array.of(Item.class);
        for (Item item : items) {
            // The level test is inclusive: with lv 5, items that unlock at 5 or below are kept and
            // one at 6 is not.
            if (item.item_type == itemType && item.unlocked_lv <= lv) {
                typedItems.add(item);
            }
        }
        return typedItems;
    }

    public Item findByUnlockedLevel(int level) {
        for (Item item : findAll()) {
            // Needs an exact level and the CROP type. It returns the first such item in findAll
            // order, or null when no crop unlocks at that level.
            if (item.unlocked_lv == level && item.item_type == Item.ItemType.CROP) {
                return item;
            }
        }
        return null;
    }

    public Array<Item> findByLevel(int level) {
        Array<Item> items = Array.of(Item.class);
        for (Item item : findAll()) {
            // Includes items of every type.
            if (item.unlocked_lv <= level) {
                items.add(item);
            }
        }
        return items;
    }

    public Array<Item> findByFunctionId(int functionId) {
        Array<Item> items = findAll();
        Array<Item> typedItems = Array.of(Item.class);
        for (Item item : items) {
            if (item.function_id == functionId) {
                typedItems.add(item);
            }
        }
        return typedItems;
    }

}
