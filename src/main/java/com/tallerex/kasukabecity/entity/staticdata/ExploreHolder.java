/*
 * Looks up Explore rows held by the shared holder under the "explore" key and returns new arrays
 * of the matches by reward item or by paint.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class ExploreHolder extends AbstractHolder<Explore> {
    public static final ExploreHolder INSTANCE = new ExploreHolder();

    public ExploreHolder() {
        super("explore", Explore.class);
    }

    public Array<Explore> findByItemId(int itemId) {
        Array<Explore> exps = new Array<Explore>();
        // The else-if chain adds a row once, even when the item sits in two or three reward slots;
        // with no match the result is an empty array.
        for (Explore exp : findAll()) {
            if (exp.reward_item_id1 == itemId) {
                exps.add(exp);
            } else if (exp.reward_item_id2 == itemId) {
                exps.add(exp);
            } else if (exp.reward_item_id3 == itemId) {
                exps.add(exp);
            }
        }
        return exps;
    }

    public Array<Explore> findByPaintId(int paintId) {
        Array<Explore> exps = new Array<Explore>();
        for (Explore exp : findAll()) {
            if (exp.paint_id == paintId) {
                exps.add(exp);
            }
        }
        return exps;
    }
}
