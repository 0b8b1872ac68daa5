/*
 * Base for buttons drawn with the common atlas's round region, with a shadow built from that same
 * region. init recolours the shadow before the base setup runs, and subclasses supply the click
 * behaviour.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class RoundButton extends AbstractButton {

    public RoundButton(final RootStage root) {
        super(root, findRegion(root));
        TextureAtlas asset = root.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        TextureAtlas.AtlasRegion shadowTextureRegion = findRegion(root);
        shadow = new AtlasImage(shadowTextureRegion);
        shadow.setColor(0, 1, 0, 0.55f);

    }

    @Override
    public void init() {
        // This replaces the green tint set in the constructor, so the shadow is black at 55% alpha
        // by the time the base init runs.
        shadow.setColor(0, 0, 0, 0.55f);
        super.init();
    }

    /**
     * Static so it can be called inside the super(...) argument, before any instance state exists.
     */
    static final TextureAtlas.AtlasRegion findRegion(final RootStage root) {
        return root.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_button_round");
    }
}
