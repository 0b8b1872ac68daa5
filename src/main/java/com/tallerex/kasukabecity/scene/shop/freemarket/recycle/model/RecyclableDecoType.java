/*
 * Names the two recyclable decoration categories that the recycle tab switches between.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model;

public enum RecyclableDecoType {
    TILE1_DECO,
    TILE2_DECO
}
