/*
 * Pairs a static `Item` with an owned count in final fields, and offers a comparator that orders
 * the largest counts first.
 */
package com.tallerex.kasukabecity.scene.warehouse.model;

import com.tallerex.kasukabecity.entity.staticdata.Item;

import java.util.Comparator;

/**
 * An item and how many the player owns; replaced, never changed.
 */
public class ItemData {
    /** Most owned first. */
    public static final Comparator<ItemData> decendingNumberOwned = new Comparator<ItemData>() {
        @Override
        public int compare(ItemData o1, ItemData o2) {
            // The arguments are swapped to reverse the order: counts 3 and 5 compare so that 5
            // comes first, and equal counts compare as 0.
            return Integer.compare(o2.number, o1.number);
        }
    };

    public final Item item;
    public final int number;

    public ItemData(Item item, int number) {
        this.item = item;
        this.number = number;
    }
}
