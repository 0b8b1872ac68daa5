/*
 * An info button whose glyph is drawn over the base icon with a drop shadow, and which plays a
 * confirmation sound when tapped.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class InfoIcon extends AbstractButton {

    public InfoIcon(RootStage rootStage) {
        super(rootStage, rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_icon_info"));
    }

    @Override
    public void init() {
        super.init();
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasImage atlasImage = new AtlasImage(commonAtlas.findRegion("common_icon_i")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the glyph, so the glyph stays on top of it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        // Added to imageGroup after super.init, so it is layered over the button's base image.
        imageGroup.addActor(atlasImage);
        PositionUtil.setCenter(atlasImage, 0, 0);
    }

    @Override
    public void onClick() {
        rootStage.seManager.play("se/ok_mes.mp3");
    }
}
