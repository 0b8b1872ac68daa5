/*
 * Adds a base sprite drawn beneath the inherited decoration when the tile's func2Index is 2.
 * setTileData creates or clears that sprite, and setupImage records half the actor width as the
 * horizontal anchor. draw paints the base before calling the inherited draw, so it sits
 * underneath.
 */
package com.tallerex.kasukabecity.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.Shop;

public class SaitamaCameraDecoImage extends Func2DecoImage {

    float basePosX;
    protected TextureAtlas.AtlasSprite base;

    protected TileData td;

    public SaitamaCameraDecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
    }

    @Override
    public void setupImage() {
        super.setupImage();
        basePosX = getWidth() / 2;
    }

    public void setTileData (TileData td) {
        this.td = td;

        if (td == null) return;

        // The region name is the shop id plus "_base2", for example "35_base2". The sprite is
        // built once and kept while the index stays 2. A null tile leaves any existing base in
        // place.
        if (td.func2Index == 2) {
            if (base == null) {
                String name = shop.id + "_base2";
                TextureAtlas.AtlasRegion region = decoAtlas.findRegion(name);
                base = new TextureAtlas.AtlasSprite(region);
            }
        } else {
            base = null;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (base != null) {
            drawSaitamaBase(batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
    }

    private void drawSaitamaBase(Batch batch, float parentAlpha) {
        float scale = BASE_SCALE;

        base.setColor(getColor());
        base.setScale(scale, scale);
        // The base scales around the actor's x origin and its own bottom edge.
        base.setOrigin(getOriginX(), 0);
        float posX = getX() + basePosX * BASE_SCALE - 327 - 97.3004f;
        float posY = getY() - 293;
        base.setFlip(isFlip, false);
        base.setPosition(posX, posY);
        base.draw(batch, parentAlpha);
    }
}
