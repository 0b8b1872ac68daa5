/*
 * Singleton holding a fixed array of background decos, searched by id.
 */
package com.tallerex.kasukabecity.entity;

/**
 * The fixed table of farm background decos.
 */
public class FarmBgDecoHolder {
    public static final FarmBgDecoHolder INSTANCE = new FarmBgDecoHolder();

    private final FarmBgDeco[] decos = {
            // the expedition house
            new FarmBgDeco(1, 6),
    };

    private FarmBgDecoHolder() {
    }

    /**
     * Null when no deco has this id.
     */
    public FarmBgDeco findById(int id) {
        // Linear scan that returns the first match; id 1 gives the six-tile entry and any other id
        // gives null.
        for (FarmBgDeco deco : decos) {
            if (deco.id == id) return deco;
        }
        return null;
    }
}
