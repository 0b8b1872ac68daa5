/*
 * Holds SearchLv rows under "search_lv" and finds them by rarity alone or by rarity and level.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class SearchLvHolder extends AbstractHolder<SearchLv> {

    public static SearchLvHolder INSTANCE = new SearchLvHolder();

    public SearchLvHolder() {
        super("search_lv", SearchLv.class);
    }

    /**
     * Runs a linear scan and returns the first row where both rarity and search_lv match, or null
     * when none does.
     */
    public SearchLv findByRarityAndLv( int rarity, int lv) {
        for (SearchLv searchLv : findAll()) {
            if (searchLv.rarity == rarity && searchLv.search_lv == lv) {
                return searchLv;
            }
        }
        return null;
    }

    /**
     * Returns the matching rows in findAll's order, unsorted and possibly empty.
     */
    public Array<SearchLv> findByRarity( int rarity ) {
        Array<SearchLv> searchLvs = new Array<>();
        for (SearchLv searchLv : findAll()) {
            if (searchLv.rarity == rarity) {
                searchLvs.add(searchLv);
            }
        }
        return searchLvs;
    }
}
