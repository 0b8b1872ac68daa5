/*
 * Builds a soil image for a field deco and places it on a farm tile. The group takes the size of
 * the deco image, and the image sits bottom-centred inside it. setTilePosition then anchors the
 * group's bottom centre on the tile's farm position, so the group must already have that size when
 * it is called.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.framework.PositionUtil;

/**
 * Soil of a field, drawn in the field layer under everything that stands on the farm. It has the
 * field deco's own image and size, so it lines up with the field object at the same point.
 */
public class HatakeImage extends Group {
    /**
     * Reused buffer that PositionUtil.getFarmPosition fills with x then y, so repositioning on
     * every call allocates nothing.
     */
    private final float[] xy = new float[2];

    public HatakeImage(AssetManager assetManager, TileData td) {
        DecoImage image = DecoImage.create(assetManager, td.id);
        setSize(image.getWidth(), image.getHeight());
        addActor(image);
        // Bottom-centred so the image's foot lines up with the group's bottom anchor used in
        // setTilePosition.
        image.setPosition(getWidth() / 2f, 0, Align.bottom);
        image.setFlip(td.is_flip);
        // The soil never receives touches itself.
        setTouchable(Touchable.disabled);
    }

    public void setTilePosition(int x, int y) {
        PositionUtil.getFarmPosition(xy, x, y);
        setPosition(xy[0], xy[1], Align.bottom);
    }
}
