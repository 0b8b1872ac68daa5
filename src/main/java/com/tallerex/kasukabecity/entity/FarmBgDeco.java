/*
 * Immutable pair of an id and a height, both final and set only by the constructor.
 */
package com.tallerex.kasukabecity.entity;

/**
 * A building drawn on the farm background.
 */
public class FarmBgDeco {
    public final int id;
    /** Height in tiles. */
    public final int tileSize;

    public FarmBgDeco(int id, int tileSize) {
        this.id = id;
        this.tileSize = tileSize;
    }
}
