/*
 * Abstract close button that takes its image from the common atlas, plays a dialog sound and is
 * drawn 1.75 times larger.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class CloseButton extends AbstractButton {
	public CloseButton(RootStage rootStage) {
		super(rootStage, findRegion(rootStage));
        this.se = "se/dialog2.mp3";
    }

	/**
	 * Static because it runs as an argument to super, before the instance exists; the common atlas
	 * must already be loaded, or get throws.
	 */
	static final AtlasRegion findRegion(RootStage rootStage) {
		TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		return textureAtlas.findRegion("common_button_batsu");
	}

    @Override
    public void init() {
        super.init();
        setScale(getScaleX() * 1.75f);
    }

}
