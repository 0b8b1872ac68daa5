/*
 * Holds DefenceLv rows from "defence_lv" behind a shared INSTANCE. It finds rows by rarity or by
 * rarity and level, and counts the bonus levels reached.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class DefenceLvHolder extends AbstractHolder<DefenceLv> {
    public static final DefenceLvHolder INSTANCE = new DefenceLvHolder();

    public DefenceLvHolder() {
        super("defence_lv", DefenceLv.class);
    }

    public Array<DefenceLv> findByRarity(int rarity) {
        // Uses a typed array built by Array.of; a rarity with no rows gives an empty array.
        Array<DefenceLv> ret = Array.of(DefenceLv.class);
        for (DefenceLv data : findAll()) {
            if (data.rarity == rarity) ret.add(data);
        }

        return ret;
    }
    /**
     * Returns the first row in findAll order that matches both rarity and defence_lv, or null when
     * none matches.
     */
    public DefenceLv findByRarityAndDefenceLv(int rarity, int defence_lv) {
        for (DefenceLv data : findAll()) {
            if (data.rarity == rarity && data.defence_lv == defence_lv) return data;
        }

        return null;
    }

    /**
     * Counts the rows of that rarity at or below defence_lv whose bonus_lvup is nonzero. E.g. rows
     * at levels 1, 2 and 3 with bonus 0, 1 and 1, queried at defence_lv 2, give 1.
     */
    public int countBonus(int rarity, int defence_lv) {
        int count = 0;
        for (DefenceLv data : findByRarity(rarity)) {
            if(data.defence_lv <= defence_lv && data.bonus_lvup != 0) count ++;
        }
        return count;
    }

}
