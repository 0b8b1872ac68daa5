/*
 * Draws a progress bar as a base image, a bar clipped to the progress width, and an optional frame
 * with a shadow on top. The bar is clipped with a scissor rectangle. localRect holds the visible
 * part of the bar in its local coordinates, and calculateScissors turns it into the scissor area.
 * update() sets how wide localRect is. When progress reaches exactly 1, the bar can switch to a
 * separate region.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class ProgressBar extends AbstractComponent {
	protected final Rectangle scissor = new Rectangle();
	protected final Rectangle localRect = new Rectangle();
	protected final AtlasImage bar = new AtlasImage(0, 0) {

		@Override
		protected void sizeChanged() {
			super.sizeChanged();
			// Resizing resets localRect to the full scaled bar, so update() must be called after
			// any size or scale change to restore the progress width.
			localRect.setSize(getWidth() * getScaleX(), getHeight() * getScaleY());
			scissor.setSize(getWidth() * getScaleX(), getHeight() * getScaleY());
		}

		@Override
		public void setScale(float scaleXY) {
			super.setScale(scaleXY);
			sizeChanged();
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// Clip the bar to the current progress width
			batch.flush();
			rootStage.calculateScissors(localRect, scissor);
			// pushScissors returns false for an empty area, so at progress 0 the bar is not drawn
			// at all.
			if (ScissorStack.pushScissors(scissor)) {
				super.draw(batch, parentAlpha);
				// A second flush draws the bar while the scissor is still active, before it is
				// popped.
				batch.flush();
				ScissorStack.popScissors();
			}
		}

	};
	protected final RootStage rootStage;
	protected float startProgress;
	private AtlasRegion barRegion;
	private AtlasRegion maxBarRegion;
	private boolean shadow;
	private AtlasRegion frameRegion;

	private AtlasRegion baseRegion;

	public ProgressBar(RootStage rootStage) {
		// The arguments map in order to frame, base and bar, which are "loading_bar_base",
		// loading_bar 2 and loading_bar 1. There is no max-bar region, progress starts at 0 and
		// the frame shadow is on.
		this(
				rootStage,
				rootStage.assetManager.get(TextureAtlasConstants.LOADING, TextureAtlas.class).findRegion("loading_bar_base"),
				rootStage.assetManager.get(TextureAtlasConstants.LOADING, TextureAtlas.class).findRegion("loading_bar", 2),
				rootStage.assetManager.get(TextureAtlasConstants.LOADING, TextureAtlas.class).findRegion("loading_bar", 1),
				null, 0, true);
	}

	public ProgressBar(RootStage rootStage, float progress) {
		this(
				rootStage,
				rootStage.assetManager.get(TextureAtlasConstants.LOADING, TextureAtlas.class).findRegion("loading_bar_base"),
				rootStage.assetManager.get(TextureAtlasConstants.LOADING, TextureAtlas.class).findRegion("loading_bar", 2),
				rootStage.assetManager.get(TextureAtlasConstants.LOADING, TextureAtlas.class).findRegion("loading_bar", 1),
				null, MathUtils.clamp(progress, 0, 1), true);
	}

	public ProgressBar(RootStage rootStage, AtlasRegion frameRegion, AtlasRegion baseRegion, AtlasRegion barRegion,
			AtlasRegion maxBarRegion, float startProgress, boolean shadow) {
		this.rootStage = rootStage;
		this.startProgress = startProgress;
		this.frameRegion = frameRegion;
		this.baseRegion = baseRegion;
		this.barRegion = barRegion;
		this.maxBarRegion = maxBarRegion;
		this.shadow = shadow;
	}

	@Override
	public void init() {
		AtlasImage frame = new AtlasImage(frameRegion) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				if (ProgressBar.this.shadow) {
					// When enabled, the shadow is drawn under the frame sprite with alpha 0.35,
					// offset 5 right and 4 down.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.35f, 5f, -4f);
				}
				super.draw(batch, parentAlpha);
			}
		};
		float scale = 1f / TextureAtlasConstants.LOADING_SCALE;
		frame.setScale(scale);
		// Scaling does not change getWidth, so the component size multiplies by the scale itself.
		setSize(frame.getWidth() * scale, frame.getHeight() * scale);

		AtlasImage base = new AtlasImage(baseRegion);
		base.setScale(scale);
		addActor(base);
		PositionUtil.setCenter(base, 0, 0);

		// The bar region is set before setScale so that sizeChanged works from the real region
		// size.
		bar.updateAtlasRegion(barRegion);
		addActor(bar);
		bar.setScale(scale);
		update(startProgress);
		PositionUtil.setCenter(bar, 0, 0);
		// The frame is added last, so it covers the edges of the base and the bar.
		addActor(frame);
		PositionUtil.setCenter(frame, 0, 0);
	}

	public void update(float progress) {
		progress = MathUtils.clamp(progress, 0, 1);
		// Example: a bar 200 wide at scale 0.5 with progress 0.3 gives a visible width of 200 ×
		// 0.5 × 0.3 = 30.
		localRect.setWidth(bar.getWidth() * bar.getScaleX() * progress);
		// Only a clamped value of exactly 1 switches to maxBarRegion. Any lower value, or a
		// missing max region, keeps the normal bar.
		if (progress == 1 && maxBarRegion != null) {
			bar.updateAtlasRegion(maxBarRegion);
		} else {
			bar.updateAtlasRegion(barRegion);
		}
	}

	public void setBarColor(Color color) {
		bar.setColor(color);
	}
}
