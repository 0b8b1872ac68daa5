/*
 * Holds ExpansionMap rows from "expansion_map". custom sorts each row it receives into a
 * position-keyed index for the expansion area or into a list of ground rows, which the two finders
 * then read.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.framework.PositionUtil;

public class ExpansionMapHolder extends AbstractHolder<ExpansionMap> {

    public static ExpansionMapHolder INSTANCE = new ExpansionMapHolder();

    /**
     * The key is the farm-position string built by toKey.
     */
    private final ObjectMap<String, ExpansionMap> expansion = new ObjectMap<String, ExpansionMap>(128);

    /**
     * Ordered, typed array with an initial capacity of 128.
     */
    private final Array<ExpansionMap> ground = new Array<ExpansionMap>(false, 128, ExpansionMap.class);

    private ExpansionMapHolder() {
        super("expansion_map", ExpansionMap.class);
    }

    /**
     * Any set_area other than EXPANSION goes to ground, not just GROUND. Expansion rows with the
     * same position key overwrite each other, so the last one is kept. Every row answers true.
     */
    @Override protected boolean custom(ExpansionMap data) {
        if (data.set_area != ExpansionMap.Area.EXPANSION) {
            ground.add(data);
        } else {
            expansion.put(toKey(data.set_position[0], data.set_position[1]), data);
        }
        return true;
    }

    /**
     * Converts the block coordinates through PositionUtil.getFarmPosition and joins the two floats
     * with '_', e.g. 12.0 and 3.5 give "12.0_3.5". Lookups therefore match only when they go
     * through the same conversion.
     */
    private String toKey(int blockPosX, int blockPosY) {
        final StringBuilder builder = new StringBuilder(16);
        final float[] pos = PositionUtil.getFarmPosition(blockPosX, blockPosY);
        return builder.append(pos[0]).append('_').append(pos[1]).toString();
    }

    /**
     * Returns null when no expansion row has that position.
     */
    public ExpansionMap findExpansionByPosition(int blockPosX, int blockPosY) {
        return expansion.get(toKey(blockPosX, blockPosY));
    }

    /**
     * Returns the held array itself, so changes made by a caller show up in later calls.
     */
    public Array<ExpansionMap> findGround() {
        return ground;
    }


}
