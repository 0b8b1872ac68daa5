/*
 * Holds one recyclable decoration as its category and deco id, and gets the points that id is
 * worth from RecycleDataManager.calcRecyclePoint.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model;

import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.RecycleDataManager;

public class RecyclableDecoModel {

    public final RecyclableDecoType type;
    public final int id;

    public RecyclableDecoModel(RecyclableDecoType type, int decoId) {
        this.type = type;
        this.id = decoId;
    }

    public int getRecyclePoints() {
        return RecycleDataManager.calcRecyclePoint(id);
    }
}
