/*
 * A vertical-only scroll pane whose scroll knob is an atlas bar turned a quarter turn and drawn
 * with a dark drop shadow, and which can also hand out a pair of bobbing arrow images. The
 * constructor builds the style once. getAtlasImageArrows creates the arrows on its first call and
 * returns the same array after that. Each arrow reads the pane's vertical scroll percent every
 * frame and hides itself at its own end of the range. The arrows are only created here, so the
 * caller must place them on the stage.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class ScrollPaneV extends ScrollPane {
	private AtlasImage[] arrows2;
	private final RootStage root;
	private final Sprite sprite;

	public ScrollPaneV(RootStage root, Actor widget) {
		super(widget);
		this.root = root;

		// Horizontal scrolling is turned off and vertical scrolling is kept, so the widget only
		// moves up and down.
		setScrollingDisabled(true, false);

		this.setFadeScrollBars(true);
		this.setScrollBarPositions(true, true);
		setScrollbarsOnTop(true);
		this.setVariableSizeKnobs(false);

		// Because fading was enabled above, the scroll bars fade out over one second after a 0.2
		// second delay.
		setupFadeScrollBars(1.0f, 0.2f);

		ScrollPaneStyle style = new ScrollPaneStyle();
		TextureAtlas.AtlasRegion find = root.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_bar_scroll");
		sprite = new Sprite(find);
		// This turns the region's texture coordinates 90 degrees, so width and height are swapped
		// when sizing; for example, a region 40 wide and 100 high gives a sprite 77 wide and 30.8
		// high.
		sprite.rotate90(true);
		sprite.setSize(find.getRegionHeight() * 0.77f, find.getRegionWidth() * 0.77f);
		style.vScrollKnob = new BaseDrawable() {
			@Override
			public float getMinHeight() {
				// Knobs have a fixed size, so this height sets the knob's height no matter how
				// long the content is.
				return sprite.getHeight();
			}

			@Override
			public void draw(Batch batch, float x, float y, float width, float height) {
				final Color color = batch.getColor();
				sprite.setColor(new Color(0f, 0f, 0f, 0.6f).mul(color));
				sprite.setPosition(x + 3, y - 2);
				sprite.draw(batch);
				sprite.setColor(color);
				sprite.setPosition(x, y);
				sprite.draw(batch);
			}
		};
		setStyle(style);
	}

	public AtlasImage[] getAtlasImageArrows() {
		// The array is cached after the first call, so later calls return the same two actors and
		// their looping actions are added only once.
		if (this.arrows2 != null) return this.arrows2;
		this.arrows2 = new AtlasImage[2];
		final TextureAtlas.AtlasRegion atlasRegion;
		this.arrows2[0] = new AtlasImage(atlasRegion = root.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_icon_scroll")) {
			@Override
			public void act(float delta) {
				super.act(delta);
				float percentY = ScrollPaneV.this.getScrollPercentY();
				// Percent 0 means the pane is scrolled to the top. NaN is treated the same way, so
				// this arrow stays hidden when the percent can't be computed.
				if (percentY == 0f || Float.isNaN(percentY)) {
					this.setVisible(false);
				} else{
					this.setVisible(true);
				}
			}
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		this.arrows2[0].setScale(0.8f);
		this.arrows2[0].setRotation(-90);
		// Bobs 8 units up and back down each second, forever.
		this.arrows2[0].addAction(Actions.forever(Actions.sequence(
				Actions.moveBy(0f, 8f, 0.5f, Interpolation.pow2),
				Actions.moveBy(0f, -8f, 0.5f, Interpolation.pow2)
				)));

		// The region is copied before flipping so the region held by the atlas keeps its
		// orientation for its other users.
		TextureAtlas.AtlasRegion flippedRegion = new TextureAtlas.AtlasRegion(atlasRegion);
		flippedRegion.flip(true, false);
		this.arrows2[1] = new AtlasImage(flippedRegion) {
			@Override
			public void act(float delta) {
				super.act(delta);
				float percentY = ScrollPaneV.this.getScrollPercentY();
				// Hidden at the bottom end, where the percent is 1, or when the percent is NaN.
				if (percentY == 1f || Float.isNaN(percentY)) {
					this.setVisible(false);
				} else{
					this.setVisible(true);
				}
			}
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		this.arrows2[1].setScale(0.8f);
		this.arrows2[1].setRotation(-90);
		// Moves down first, the reverse of the first arrow's bob.
		this.arrows2[1].addAction(Actions.forever(Actions.sequence(
				Actions.moveBy(0f, -8f, 0.5f, Interpolation.pow2),
				Actions.moveBy(0f, 8f, 0.5f, Interpolation.pow2)
				)));
		return this.arrows2;
	}

}
