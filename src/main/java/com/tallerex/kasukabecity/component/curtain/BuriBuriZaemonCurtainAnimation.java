/*
 * Supplies the layout data for a six-piece curtain whose atlas, region names, scales and
 * background color depend on the rare flag. It also inserts a pause after the curtains close,
 * during which the last curtain bobs down and back up with a sound. The base class reads the
 * arrays below by index while it lays out the images in init. It then runs close, this pause and
 * open in sequence.
 */
package com.tallerex.kasukabecity.component.curtain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

public class BuriBuriZaemonCurtainAnimation extends LayoutableCurtainAnimation {
	//位置調整の基準となる画面の高さ
	private static final float BASE_HEIGHT = 576;

	/**
	 * The alignment, space, scale, sound and offset arrays are parallel: entry i of each describes
	 * curtain i, so all must stay six long.
	 */
	private static final int[] IMAGE_ALIGNS = { Align.top, Align.bottom, Align.top | Align.right, Align.top | Align.left, Align.bottom | Align.left, Align.bottom | Align.right };
	private static final Vector2[] IMAGE_SPACES_BASE = {
			new Vector2(0, 0.545f),
			new Vector2(0, 0.525f),
			new Vector2(0.47f, 0.7f),
			new Vector2(0.45f, 0.5f),
			new Vector2(0.44f, 0.7f),
			new Vector2(0.475f, 0.8f) };
	private static final float[] IMAGE_SCALES_BASE = { 1f, 0.9f, 0.9f, 1f, 0.95f, 0.9f };
	/**
	 * Curtains close from the last index to the first, so the pig sounds play on the first, third
	 * and fifth curtain to slide in. Opening is silent because the constructor turns opening
	 * sounds off.
	 */
	private static final String[] SOUNDS = {null, "se/pig3.mp3", null, "se/pig2.mp3", null, "se/pig1.mp3"};
	private static final Vector2[] SPECIAL_OFFSETS = { new Vector2(70, 0), new Vector2(20, 0), new Vector2(), new Vector2(), new Vector2(), new Vector2() };

	private final boolean isRare;
	private final Vector2[] imageSpaces;
	private final float[] imageScales;

	//豚のブヒブヒ演出の時間分だけカーテンの時間から引く
	private static final float OINKING_DURATION = 1.5f;

	/**
	 * The pause from onClosedCurtain lasts 0.675 + 0.15 + 0.675 = 1.5 s, so it is subtracted here
	 * and the whole run still takes totalDuration.
	 */
	public BuriBuriZaemonCurtainAnimation(RootStage rootStage, float totalDuration, boolean isRare) {
		super(rootStage, totalDuration - OINKING_DURATION, rootStage.assetManager.get(getTextureAtlasName(isRare), TextureAtlas.class));
		this.isRare = isRare;
		imageSpaces = new Vector2[IMAGE_SPACES_BASE.length];
		for (int i = 0; i < imageSpaces.length; i++) {
			// Spaces are given for a 576-pixel-high screen and converted so the distance from
			// mid-screen stays the same in pixels. For example, 0.545 on a 720-pixel stage gives
			// 576 × 0.045 = 25.92, then 25.92 / 720 + 0.5 = 0.536.
			float top = BASE_HEIGHT * (IMAGE_SPACES_BASE[i].y - 0.5f);
			imageSpaces[i] = new Vector2();
			imageSpaces[i].x = IMAGE_SPACES_BASE[i].x;
			imageSpaces[i].y = top / rootStage.getHeight() + 0.5f;
		}
		imageScales = new float[IMAGE_SCALES_BASE.length];
		float scale = getTextureAtlasScale(isRare);
		for (int i = 0; i < imageScales.length; i++) {
			// Dividing by the atlas scale keeps the on-screen size the same whichever atlas is
			// loaded; a larger atlas scale yields a smaller image scale.
			imageScales[i] = IMAGE_SCALES_BASE[i] / scale;
		}
		isEnabledSeInOpening = false;
	}

	private static String getTextureAtlasName(boolean isRare) {
		if (isRare) {
			return TextureAtlasConstants.GACHA_CURTAIN;
		} else {
			return TextureAtlasConstants.GACHA_CURTAIN32;
		}
	}

	private static float getTextureAtlasScale(boolean isRare) {
		if (isRare) {
			return TextureAtlasConstants.GACHA_CURTAIN_SCALE;
		} else {
			return TextureAtlasConstants.GACHA_CURTAIN32_SCALE;
		}
	}

	@Override
	protected int[] getImageAligns() {
		return IMAGE_ALIGNS;
	}

	@Override
	protected float[] getImageScales() {
		return imageScales;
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

	@Override
	protected String getCurtainBaseName() {
		return isRare ? "roulette_curtain_rare" : "roulette_curtain_normal";
	}

	@Override
	protected Color getBackgroundColor() {
		return isRare ? new Color(0xfbdb53ff) : new Color(0xf3baaaff);
	}

	@Override
	protected Action onClosedCurtain() {
		return Actions.sequence(Actions.delay(0.675f), getOinkingAction(0.15f), Actions.delay(0.675f));
	}

	/**
	 * Bobs the last curtain in the list, the one drawn on top: down 10 over a quarter of the
	 * duration, a hold for half, then up 10. The parallel delay makes the outer sequence wait the
	 * full duration, because the run action itself finishes at once.
	 */
	private Action getOinkingAction(final float duration) {
		final AtlasImage oinkingImage = curtainList.get(curtainList.size - 1);
		return Actions.parallel(Actions.run(new Runnable() {
			@Override
			public void run() {
				rootStage.seManager.play("se/gacha.mp3");
				SequenceAction oinkingAction = Actions.sequence();
				oinkingAction.addAction(Actions.moveBy(0f, -10f, duration / 4));
				oinkingAction.addAction(Actions.delay(duration / 2));
				oinkingAction.addAction(Actions.moveBy(0f, 10f, duration / 4));
				oinkingImage.addAction(oinkingAction);
			}
		}), Actions.delay(duration));
	}
}
