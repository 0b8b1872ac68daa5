/*
 * Holds CollectionData from the "collection" source behind a shared INSTANCE.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class CollectionDataHolder extends AbstractHolder<CollectionData> {
    public static final CollectionDataHolder INSTANCE = new CollectionDataHolder();

    public CollectionDataHolder() {
        super("collection", CollectionData.class);
    }

    /**
     * Scans every record through INSTANCE and keeps the highest star_number; because it starts at
     * 0, an empty set gives 0.
     */
    public int findMaxStarByTabId(int tabId) {
        int max = 0;
        for(CollectionData data: INSTANCE.findAll()) {
            if(data.star_number > max) max = data.star_number;
        }
        return max;
    }
}
