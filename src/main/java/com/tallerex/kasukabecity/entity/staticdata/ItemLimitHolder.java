/*
 * Holds ItemLimit rows under the "item_limit" key, with no extra lookups.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class ItemLimitHolder extends AbstractHolder<ItemLimit> {
    public static final ItemLimitHolder INSTANCE = new ItemLimitHolder();

    private ItemLimitHolder() {
        super("item_limit", ItemLimit.class);
    }
}
