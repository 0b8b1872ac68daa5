/*
 * Blinking "new" badge taken from the common atlas and drawn with a drop shadow.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class NewIcon extends AtlasImage {


	/**
	 * The shadow's opacity and offset are passed to ShadowUtils on every draw; shadowAlpha is
	 * public so callers can change it.
	 */
	public float shadowAlpha = 0.55f;
	float shadowOffsetX = 1.5f;
	float shadowOffsetY = -1.5f;

	public NewIcon(RootStage rootStage) {
		super(findRegion(rootStage));
		// The blink loop lasts 2.0 seconds: 0.8 seconds shown, 0.4 seconds fading out, 0.4 seconds
		// hidden and 0.4 seconds fading back in.
		addAction(Actions.forever(Actions.sequence(Actions.delay(0.8f), Actions.fadeOut(0.4f), Actions.delay(0.4f), Actions.fadeIn(0.4f))));
	}

	private static TextureAtlas.AtlasRegion findRegion(RootStage rootStage) {
		return rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_icon_new");
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The shadow is drawn before the image so that it sits beneath it.
		ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, shadowAlpha, shadowOffsetX, shadowOffsetY);
		super.draw(batch, parentAlpha);
	}
}
