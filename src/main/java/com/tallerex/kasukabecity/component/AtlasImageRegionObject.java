/*
 * Image that can be cropped to fractions of its original region.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class AtlasImageRegionObject extends AtlasImage {

    private final float baseW, baseH, baseV;

    public AtlasImageRegionObject(TextureAtlas.AtlasRegion textureRegion) {
        super(textureRegion);
        baseW = textureRegion.getRegionWidth();
        baseH = textureRegion.getRegionHeight();
        baseV = sprite.getV();
    }

    public void setTextureRegionSize(float w, float h) {
        TextureAtlas.AtlasRegion atlasRegion = sprite.getAtlasRegion();

        // Moving the top v coordinate down keeps the bottom h fraction; with baseH 100, h 0.25 and
        // a 1024-high texture, v shifts by 75/1024. The width keeps the left w fraction.
        float v0 = baseV + baseH * (1 - h) / atlasRegion.getTexture().getHeight();

        sprite.setV(v0);
        sprite.setRegionWidth((int) (baseW * w));
        sprite.setSize(baseW * w, baseH * h);
    }

}
