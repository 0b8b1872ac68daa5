/*
 * A decoration object for the farm-viewing scenes. It passes null as the second argument to the
 * base DecoObject and keeps its own reference to the view farm layer that it belongs to.
 */
package com.tallerex.kasukabecity.scene.social.view;

import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.DecoObject;

public class ViewDecoObject extends DecoObject {
    ViewFarmLayer viewFarmLayer;
    public ViewDecoObject(RootStage rootStage, ViewFarmLayer viewFarmLayer, TileData tileData, DecoImage staticData) {
        super(rootStage, null, tileData, staticData);
        this.viewFarmLayer = viewFarmLayer;
    }
}
