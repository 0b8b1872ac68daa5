/*
 * A non-generic name for an animation of texture regions. Each constructor passes its arguments
 * straight to libGDX's Animation, so frame timing and play mode follow that class.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class TextureRegionAnimation extends Animation<TextureRegion> {
	public TextureRegionAnimation(float frameDuration, Array<? extends TextureRegion> keyFrames) {
		super(frameDuration, keyFrames);
	}

	public TextureRegionAnimation(float frameDuration, Array<? extends TextureRegion> keyFrames, PlayMode playMode) {
		super(frameDuration, keyFrames, playMode);
	}

	public TextureRegionAnimation(float frameDuration, TextureRegion... keyFrames) {
		super(frameDuration, keyFrames);
	}
}
