/*
 * Places a static decoration on the view farm layer and plays a short bounce when it is touched.
 * Tile coordinates become a farm position through PositionUtil, and both the group and its image
 * are bottom-aligned there.
 */
package com.tallerex.kasukabecity.scene.social.view;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.DecoObject;

public class ViewStaticDecoObject extends DecoObject {

    public ViewStaticDecoObject(RootStage rootStage, ViewFarmLayer viewFarmLayer, TileData td, DecoImage decoImage) {
        // The viewFarmLayer argument is not forwarded, so DecoObject receives null in its place.
        super(rootStage, null, td, decoImage);
        // With transform off, the group's own scale and rotation are not applied when its children
        // are drawn.
        setTransform(false);
        this.baseScale = decoImage.getScaleX();
    }

    @Override
    public void setTilePosition(int x, int y) {
        PositionUtil.getFarmPosition(xy, x, y);
        setPosition(xy[0], xy[1], Align.bottom);
        // For grid_position 1, the image is lowered by half the gap between its height and
        // size*60*0.7. For example, size 2 with height 100 gives -(100-84)/2 = -8.
        float diffY = shop.grid_position == 1 ? -(decoImage.getHeight() - shop.size * 60 * 0.7f) / 2 : 0;
        decoImage.setPosition(xy[0], xy[1] + diffY, Align.bottom);
    }

    @Override
    public void startTouchAnime() {
        decoImage.setOrigin(Align.bottom);
        // The image grows to 1.1 times the rest scale over 0.1s and then returns over 0.1s; the
        // bottom origin makes it grow upward.
        decoImage.addAction(Actions.sequence(Actions.scaleTo(baseScale * 1.1f, baseScale * 1.1f, 0.1f, Interpolation.circle), Actions
                .scaleTo(baseScale, baseScale, 0.1f, Interpolation.circle)));
    }

}
