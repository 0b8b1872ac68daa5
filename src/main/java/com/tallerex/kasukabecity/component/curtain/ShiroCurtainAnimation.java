/*
 * Describes a six-piece curtain drawn from one fixed atlas with a white background. It adds a
 * fixed pause once the curtains have closed and plays a success sound when everything ends, before
 * the base class removes the component. Vertical spaces are converted from a 576-pixel reference
 * height so the pixel distance from mid-screen stays the same.
 */
package com.tallerex.kasukabecity.component.curtain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

public class ShiroCurtainAnimation extends LayoutableCurtainAnimation {

	//位置調整の基準となる画面の高さ
	private static final float BASE_HEIGHT = 576;

	private static final int[] IMAGE_ALIGNS = { Align.top, Align.bottom, Align.top | Align.right, Align.top | Align.left, Align.bottom | Align.left, Align.bottom | Align.right };
	private static final Vector2[] IMAGE_SPACES_BASE = {
			new Vector2(0, 0.625f),
			new Vector2(0, 0.81f),
			new Vector2(0.45f, 0.535f),
			new Vector2(0.485f, 0.75f),
			new Vector2(0.495f, 0.745f),
			new Vector2(0.54f, 0.82f) };
	/**
	 * Used as given, without any atlas-scale correction.
	 */
	private static final float[] IMAGE_SCALES = { 2.25f, 2.2f, 2.2f, 2.25f, 2.25f, 2.2f };
	/**
	 * Index 5 closes first, so this sound plays as the first curtain slides in; opening is silent
	 * because the constructor turns opening sounds off.
	 */
	private static final String[] SOUNDS = {null, null, null, null, null, "se/curtain1.mp3"};
	private static final Vector2[] SPECIAL_OFFSETS = { new Vector2(-75, 0), new Vector2(30, 0), new Vector2(), new Vector2(), new Vector2(), new Vector2() };

	//カーテンが閉じた後の待ち時間。この秒数だけ全体時間から引く
	private static final float CLOSE_DELAY = 0.75f;

	private final Vector2[] imageSpaces;

	/**
	 * @param totalDuration
	 *            アニメーションの再生時間
	 */
	public ShiroCurtainAnimation(RootStage rootStage, float totalDuration) {
		// The 0.75 s pause is subtracted because onClosedCurtain adds it back. For example, a 3 s
		// request gives 1.125 s to close, 0.75 s to pause and 1.125 s to open.
		super(rootStage, totalDuration - CLOSE_DELAY, rootStage.assetManager.get(TextureAtlasConstants.ROULETTE_ANIMATION, TextureAtlas.class));
		imageSpaces = new Vector2[IMAGE_SPACES_BASE.length];
		for (int i = 0; i < imageSpaces.length; i++) {
			// For example, 0.625 on a 720-pixel stage gives 576 × 0.125 = 72, then 72 / 720 + 0.5
			// = 0.6.
			float top = BASE_HEIGHT * (IMAGE_SPACES_BASE[i].y - 0.5f);
			imageSpaces[i] = new Vector2();
			imageSpaces[i].x = IMAGE_SPACES_BASE[i].x;
			imageSpaces[i].y = top / rootStage.getHeight() + 0.5f;
		}
		isEnabledSeInOpening = false;
	}

	@Override
	protected Action onClosedCurtain() {
		return Actions.delay(CLOSE_DELAY);

	}

	@Override
	protected Action onAnimationComplete() {
		// アニメーションが終わったらSEを鳴らす
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				rootStage.seManager.play("se/success3.mp3");
			}
		});
	}

	@Override
	protected Color getBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	protected String getCurtainBaseName() {
		return "roulette_curtain";
	}

	@Override
	protected int[] getImageAligns() {
		return IMAGE_ALIGNS;
	}

	@Override
	protected float[] getImageScales() {
		return IMAGE_SCALES;
	}

	@Override
	protected Vector2[] getImageSpaces() {
		return imageSpaces;
	}

	@Override
	protected String[] getSounds() {
		return SOUNDS;
	}

	@Override
	protected Vector2[] getSpecialOffsets() {
		return SPECIAL_OFFSETS;
	}
}
