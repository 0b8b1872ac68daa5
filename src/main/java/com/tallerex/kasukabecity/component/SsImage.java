/*
 * A group that plays an animation of this sprite type by keeping its own clock in milliseconds.
 * act records the frame delta, and each draw advances the clock by that delta and draws the sprite
 * at that time. The group's size matches the animation canvas, with the sprite placed at the
 * canvas margins. Children added to the group are not drawn, because drawChildren draws only the
 * sprite.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.framework.ssplayer.SsAnimation;
import com.tallerex.kasukabecity.framework.ssplayer.SsSprite;

public class SsImage extends Group {

	protected final SsAnimation animation;
	public final SsSprite sprite;
	protected long time;
	private float delta;

	public SsImage(SsAnimation animation) {
		this.animation = animation;
		this.sprite = new SsSprite(animation);
		this.sprite.setPosition(animation.getMarginWidth(), animation.getMarginHeight());
		setSize(animation.getCanvasWidth(), animation.getCanvasHeight());
		setOrigin(Align.center);

		setTouchable(Touchable.disabled);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		this.delta = delta;
	}

	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		// The clock advances once per draw, not per act; for example, a delta of 0.016 seconds
		// adds 16 ms. A second draw without an act in between adds the same delta again.
		time += (delta * 1000.0f);
		this.sprite.draw(batch, time);
	}

	public long getTime() {
		return time;
	}
}
