/*
 * Abstract button using the common_button_next region from the common atlas, with setFlip
 * mirroring both image and shadow horizontally.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class ArrowButton extends AbstractButton {

    private boolean flip;

    public ArrowButton(RootStage rootStage) {
        super(rootStage, findRegion(rootStage));
    }

    @Override
    public void init() {
        super.init();

    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        image.setFlip(flip);
        shadow.setFlip(flip);
    }

    public boolean isFlip() {
        return flip;
    }

    /**
     * Static so it can supply the region to the super constructor call, before the instance
     * exists.
     */
    static final AtlasRegion findRegion(RootStage rootStage) {
        TextureAtlas ta = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        return ta.findRegion("common_button_next");
    }
}
