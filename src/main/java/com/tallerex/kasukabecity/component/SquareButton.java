/*
 * A button whose image is the square button region from the common atlas, chosen by index.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class SquareButton extends AbstractButton {
	public SquareButton(RootStage rootStage) {
		// In libGDX, index -1 matches an atlas region that has no numeric index.
		this(rootStage, -1);
	}

	public SquareButton(RootStage rootStage, int index) {
		super(rootStage, findRegion(rootStage, index));
	}

	/**
	 * Returns null if no region with that name and index exists.
	 */
	static final TextureAtlas.AtlasRegion findRegion(RootStage rootStage, int index) {
		return rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_button_square", index);
	}
}
