/*
 * Wraps a deco image in a group sized to the image's scaled bounds and scaled down to fit a box.
 * It is built through the chain `wrap(image).to(parent).scale(fitTo(w, h))`, where the last call
 * creates the wrapper, adds it to the parent and centers it. `init` later derives the size and
 * scale from the image's current size and scale.
 */
package com.tallerex.kasukabecity.scene.levelup.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.framework.PositionUtil;

public class DecoImageWrapper extends AbstractComponent {
	private final Actor image;
	private final ScaleAdjuster fittingTo;

	private static final float DECO_BASE_SCALE = 6f / 7;

	/**
	 * デコの画像を内包するクラス。
	 * Actorのサイズに依存するので、
	 * init時にサイズ計算をし、自身のスケールを算出する。
	 */
	private DecoImageWrapper(Actor image, ScaleAdjuster fittingTo) {
		this.image = image;
		this.fittingTo = fittingTo;
	}

	@Override
	public void init() {
		addActor(image);
		// Uses the displayed size, so a 120x80 image at scale 0.5 gives a 60x40 wrapper.
		setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
		setScale(fittingTo.adjust(getWidth(), getHeight()));
		// Anchoring the image bottom-left makes it fill the wrapper's bounds exactly.
		PositionUtil.setAnchor(image, Align.bottomLeft, 0, 0);
	}

	public static Parent wrap(final Actor image) {
		return new Parent() {
			@Override
			public DecoImageScale to(final Group parent) {
				return new DecoImageScale() {
					@Override
					public DecoImageWrapper scale(ScaleAdjuster scale) {
						DecoImageWrapper self = new DecoImageWrapper(image, scale);
						parent.addActor(self);
						PositionUtil.setAnchor(self, Align.center, 0, 0);
						return self;
					}
				};
			}
		};
	}

	/**
	 * 与えられた幅に収まるように拡大・縮小率を設定する。拡大はしない.
	 *
	 * @param width  幅。0.0以下なら IllegalArgumentException
	 * @param height 高さ。0.0以下なら IllegalArgumentException
	 */
	public static ScaleAdjuster fitTo(final float width, final float height) {
		if (width <= 0.0f || height <= 0.0f) {
			throw new IllegalArgumentException(
				String.format("width/height should be larger than 0. [width:%6.2f, height:%6.2f]", width, height));
		}
		return new ScaleAdjuster() {
			@Override
			public float adjust(float w, float h) {
				float wscale = 1.0f, hscale = 1.0f;
				if (width < w) {
					wscale = width / w;
				}
				if (height < h) {
					hscale = height / h;
				}
				// Each axis is shrunk only when the content exceeds the box, and the smaller ratio
				// wins. In a 100x100 box, content of 200x50 gives 0.5, while 50x50 gives 1.0, so
				// content is never enlarged.
				return wscale < hscale ? wscale : hscale;
			}
		};
	}

	public interface DecoImageScale {
		DecoImageWrapper scale(ScaleAdjuster scale);
	}

	public interface Parent {
		DecoImageScale to(Group parent);
	}

	public interface ScaleAdjuster {
		float adjust(float width, float height);
	}
}
