/*
 * Draws a decoration on the view farm whose image is a SaitamaCameraDecoImage, handing it the
 * current tile data on every frame before the inherited drawing runs.
 */
package com.tallerex.kasukabecity.scene.social.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.deco.SaitamaCameraDecoImage;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.framework.RootStage;

public class ViewSaitamaCameraObject extends ViewFunc2Object {
    public ViewSaitamaCameraObject(RootStage rootStage, ViewFarmLayer viewFarmLayer, TileData td, GameData gameData, DecoImage decoImage) {
        super(rootStage, viewFarmLayer, td, gameData, decoImage);
        // The image's current X scale becomes the rest scale for later scale animations.
        this.baseScale = decoImage.getScaleX();
        
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        ((SaitamaCameraDecoImage)decoImage).setTileData(td);
        super.draw(batch, parentAlpha);
    }
}
