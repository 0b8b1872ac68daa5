/*
 * Draws a highlight around a character as two stacked groups: a half-transparent gray shadow and a
 * colored contour. Each group is an OctagonalImage holding eight copies of one atlas region
 * arranged around a centre on a three-by-three grid, each copy clipped by its own scissor
 * rectangle and drawn with a single-color shader. The constructor builds and tints both groups
 * from the parent actor's x scale. init adds them and sets their x by anchoring and their y from
 * the character, and changePosition later moves both vertically.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class ChoosingMark extends AbstractComponent {
    public static final Color DEFAULT_COLOR = new Color(0xfdff5e_ff);
    private final AtlasRegion atlasRegion;
    private final OctagonalImage contour;
    private final OctagonalImage shadow;
    private final float scale;
    /**
     * The 202-unit mark size divided by UI32_BASE_SCALE, putting it in the same units as an
     * unscaled UI sprite.
     */
    private final float calculateHeight = 202f * CharaImage.UI32_BASE_SCALE_INV;
    private final float calculateWidth = 202f * CharaImage.UI32_BASE_SCALE_INV;
    static final float HEIGHT = 202f;
    static final float WIDTH = 202f;
    public float offsetHeight;
    private final RootStage rootStage;
    private Image charaImage;
    private float parentScale;
    private AtlasImage charaAtlasImage;

    /**
     * Delegates with the character image as the parent, then keeps that image so getCharaY can
     * read its y.
     */
    public ChoosingMark(RootStage rootStage, float offsetHeight, AtlasImage charaAtlasImage, AtlasRegion atlasRegion) {
        this(rootStage, charaAtlasImage, offsetHeight, atlasRegion);
        this.charaAtlasImage = charaAtlasImage;

    }

	public ChoosingMark(RootStage rootStage, Actor parent, float offsetHeight, AtlasRegion atlasRegion ) {

		setSize( calculateWidth, calculateHeight );

        this.rootStage = rootStage;
		// Only the parent's x scale is read; it scales the piece offsets, the group scale and the
		// height.
		float baseScaleX = parent.getScaleX();
        this.atlasRegion = atlasRegion;
        this.scale = baseScaleX;

        float width2 = 44.88889f * baseScaleX;
		// packedHeight is an int, so the division truncates before scaling: 90 gives 22, not 22.5.
		float size = atlasRegion.packedHeight / 4 * baseScaleX;

        // rimImage
		AtlasImage rim1 = createScissorsImage(atlasRegion, 0, -size, width2 + 400, size + 200);
		AtlasImage rim2 = createScissorsImage(atlasRegion, width2, -size, width2 + 400, size + 200);
		AtlasImage rim3 = createScissorsImage(atlasRegion, width2 * 1.2f, -size, width2 + 400, size + 200);
        AtlasImage rim4 = createScissorsImage(atlasRegion, 0, size, width2 + 400, size + 200);
        AtlasImage rim5 = createScissorsImage(atlasRegion, width2 * 1.2f, size, width2 + 400, size + 200);
		AtlasImage rim6 = createScissorsImage(atlasRegion, 0, size * 1.5f, width2 + 400, size + 200 + 150);
		AtlasImage rim7 = createScissorsImage(atlasRegion, width2, size * 1.5f, width2 + 400, size + 200 + 150);
		AtlasImage rim8 = createScissorsImage(atlasRegion, width2 * 1.2f, size * 1.5f, width2 + 400, size + 200 + 150);
		contour = new OctagonalImage(parent, rim1, rim2, rim3, rim4, rim5, rim6, rim7, rim8);

        //shadowImage
        AtlasImage shadow1 = createScissorsImage(atlasRegion, 0, -size, width2 + 400, size + 200);
        AtlasImage shadow2 = createScissorsImage(atlasRegion, width2, -size, width2 + 400, size + 200);
        AtlasImage shadow3 = createScissorsImage(atlasRegion, width2 * 1.2f, -size, width2 + 400, size + 200);
        AtlasImage shadow4 = createScissorsImage(atlasRegion, 0, size, width2 + 400, size + 200);
        AtlasImage shadow5 = createScissorsImage(atlasRegion, width2 * 1.2f, size, width2 + 400, size + 200);
        AtlasImage shadow6 = createScissorsImage(atlasRegion, 0, size * 1.5f, width2 + 400, size + 200 + 150);
        AtlasImage shadow7 = createScissorsImage(atlasRegion, width2, size * 1.5f, width2 + 400, size + 200 + 150);
        AtlasImage shadow8 = createScissorsImage(atlasRegion, width2 * 1.2f, size * 1.5f, width2 + 400, size + 200 + 150);
        shadow = new OctagonalImage(parent, shadow1, shadow2, shadow3, shadow4, shadow5, shadow6, shadow7, shadow8);


        // A copy of Color.GRAY is used, so setting its alpha to 0.5 leaves the shared constant
        // as it is.
        Color color = new Color(Color.GRAY);
        color.set(color.r, color.g, color.b, 0.5f);
        shadow.setColor(color);
        contour.setColor(DEFAULT_COLOR);
        shadow.setScale(baseScaleX);
        contour.setScale(baseScaleX);
        // Height is 202 divided by the scale, minus offsetHeight times the scale. With scale 2 and
        // offsetHeight 10 it is 101 - 20 = 81, and a zero scale makes it infinite.
        shadow.setHeight(HEIGHT / baseScaleX - offsetHeight * baseScaleX);
        contour.setHeight(HEIGHT / baseScaleX - offsetHeight * baseScaleX);
	}

	/**
	 * Wraps the region in an AtlasImage that draws only inside a rectangle offset by (x, y) from
	 * the image's own position.
	 */
	private AtlasImage createScissorsImage(AtlasRegion atlasRegion, float x, float y, final float width, final float height) {
		return new AtlasImage(atlasRegion) {

			private final Rectangle localRect = new Rectangle(x, y, width, height);
			private final Rectangle scissor = new Rectangle(x, y, width, height);

			// Keeps both rectangles at position plus offset whenever the image moves, since draw
			// reads them directly.
			@Override
			protected void positionChanged() {
				super.positionChanged();
				localRect.setPosition(x + getX(), y + getY());
				scissor.setPosition(x + getX(), y + getY());
			}

			@Override
			public void draw( Batch batch, float parentAlpha ) {
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				// Flushes before clipping so sprites already batched are drawn without this
				// scissor, and flushes again before popping so this image is drawn while the clip
				// is active.
				batch.flush();
				// RootStage fills scissor from localRect. pushScissors returns false for a zero
				// area, and then nothing is drawn.
				rootStage.calculateScissors(localRect, scissor);
				if (ScissorStack.pushScissors(scissor)) {
					super.draw(batch, parentAlpha);
					batch.flush();
					ScissorStack.popScissors();
				}

				// The shader is reset on both paths, so later batch users get the default shader.
				batch.setShader(null);
			}
		};
	}

	@Override
	public void init() {
		// The shadow is added first so the contour draws over it.
		addActor(shadow);
		addActor(contour);
		// setAnchor places each group at the centre bottom, but the following setPosition keeps
		// only its x and replaces the y with the character's, so only the x part of each anchoring
		// is kept.
		PositionUtil.setAnchor(contour, Align.center | Align.bottom, 0, -0);
		contour.setPosition(contour.getX(), getCharaY());
		PositionUtil.setAnchor(shadow, Align.center | Align.bottom, 5, -5);
		shadow.setPosition(shadow.getX(), getCharaY());

	}
	private float getCharaY(){
	    if( charaImage != null) {
	        return charaImage.getY();
        }
	    if( charaAtlasImage != null) {
	        return charaAtlasImage.getY();
	    }
	    // Falls back to the parent actor when neither image was given.
	    return contour.origin.getY();
    }
	/**
	 * x and y are stage coordinates; they are converted into this group's coordinates and only the
	 * y is applied, leaving both groups' x as init set it.
	 */
	public void changePosition(float x, float y) {
        Vector2 pos = new Vector2(x, y);
        stageToLocalCoordinates(pos);
        contour.setPosition(contour.getX(), pos.y);
        shadow.setPosition(shadow.getX(), pos.y);
    }

    public void setParentScale(float parentScale){
	    this.parentScale = parentScale;
    }

    /**
     * Recolors only the contour; the shadow keeps its half-transparent gray.
     */
    @Override
    public void setColor(Color color) {
        super.setColor(color);
        contour.setColor(color);
    }

    /**
     * Group of eight pieces placed around its centre bottom; origin is the actor whose width it
     * takes.
     */
    private class OctagonalImage extends AbstractComponent {

		Actor origin;
        Actor bottomLeft;
		Actor bottomCenter;
		Actor bottomRight;
		Actor centerLeft;
		Actor centerRight;
        Actor topLeft;
		Actor topCenter;
		Actor topRight;

		OctagonalImage(Actor origin, Actor bottomLeft, Actor bottomCenter, Actor bottomRight, Actor centerLeft, Actor centerRight, Actor topLeft, Actor topCenter, Actor topRight) {
			this.origin = origin;
			this.bottomLeft = bottomLeft;
			this.bottomCenter = bottomCenter;
            this.bottomRight = bottomRight;
			this.centerLeft = centerLeft;
			this.centerRight = centerRight;
            this.topLeft = topLeft;
			this.topCenter = topCenter;
            this.topRight = topRight;
		}

		@Override
		public void init() {
			// Every piece is as wide as the group and 0.4 of calculateHeight tall; the pieces
			// differ only in the anchor offsets below.
			setSize(origin.getWidth(), calculateHeight);
            bottomLeft.setSize(getWidth(), calculateHeight * 0.4f);
            bottomCenter.setSize(getWidth(), calculateHeight * 0.4f);
            bottomRight.setSize(getWidth(), calculateHeight * 0.4f);
			centerRight.setSize(getWidth(), calculateHeight * 0.4f);
			centerLeft.setSize(getWidth(), calculateHeight * 0.4f);
			topRight.setSize(getWidth(), calculateHeight * 0.4f);
			topCenter.setSize(getWidth(), calculateHeight * 0.4f);
            topLeft.setSize(getWidth(), calculateHeight * 0.4f);
			addActor(centerLeft);
			addActor(centerRight);
			addActor(topLeft);
            addActor(topCenter);
            addActor(topRight);
            addActor(bottomLeft);
			addActor(bottomCenter);
			addActor(bottomRight);

			// Pieces sit combSize left or right and bottomLeftCenterHeight up or down from the
			// centre bottom, both derived from UI32_BASE_SCALE_INV.
			float combSize = CharaImage.UI32_BASE_SCALE_INV * 2.5f;
			float bottomLeftCenterHeight = CharaImage.UI32_BASE_SCALE_INV * 5;
            PositionUtil.setAnchor(bottomLeft, Align.center | Align.bottom, -combSize, -bottomLeftCenterHeight);
            PositionUtil.setAnchor(bottomCenter, Align.center | Align.bottom, 0, -bottomLeftCenterHeight);
            PositionUtil.setAnchor(bottomRight, Align.center | Align.bottom, combSize, -bottomLeftCenterHeight);
			PositionUtil.setAnchor(centerLeft, Align.center | Align.bottom, -combSize, 0);
			PositionUtil.setAnchor(centerRight, Align.center | Align.bottom, combSize, 0);
			PositionUtil.setAnchor(topLeft, Align.center | Align.bottom, -combSize, bottomLeftCenterHeight);
            PositionUtil.setAnchor(topCenter, Align.center | Align.bottom, 0, bottomLeftCenterHeight);
			PositionUtil.setAnchor(topRight, Align.center | Align.bottom, combSize, bottomLeftCenterHeight);
		}

        /**
         * super.setColor is not called, so the group's own color stays as it is and only the eight
         * pieces are tinted.
         */
        @Override
        public void setColor(Color color){
			bottomLeft.setColor(color);
			bottomCenter.setColor(color);
			bottomRight.setColor(color);
			centerLeft.setColor(color);
			centerRight.setColor(color);
			topLeft.setColor(color);
			topCenter.setColor(color);
			topRight.setColor(color);
        }
	}
}
