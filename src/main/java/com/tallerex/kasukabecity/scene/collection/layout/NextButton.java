/*
 * Abstract button whose image is the "common_button_next" region of the common atlas. The region
 * is looked up in a static helper so it can be passed to the super constructor before the instance
 * exists.
 */
package com.tallerex.kasukabecity.scene.collection.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class NextButton extends AbstractButton {

    public NextButton(RootStage rootStage) {
        super(rootStage, findRegion(rootStage));
    }

    @Override
    public void init() {
        super.init();
    }

    /**
     * Static because it runs inside the super(...) argument, where instance members are not yet
     * usable.
     */
    final static TextureAtlas.AtlasRegion findRegion(RootStage rootStage) {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        return atlas.findRegion("common_button_next");
    }
}
