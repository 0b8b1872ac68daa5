/*
 * Draws an atlas region with a yellow-tinted halo and a drop shadow behind it. init builds the
 * shadow first, then eight single-colour copies around the centre, then the main image on top.
 * setZIndex orders the copies: shadow 0, outline 1 to 8, main 10. A scene2d z index is clamped to
 * the child count, so the main image always ends up last. setOutLineColor removes the outline
 * copies and rebuilds them with the new colour.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;

public class OutLineAtlasImage extends AbstractComponent {

	/**
	 * The value is a packed RGBA8888 int, which is the format the libGDX Color(int) constructor
	 * reads.
	 */
	public static final Color DEFAULT_COLOR = new Color(0xFDFF5EFF);
	/**
	 * This is the distance of each outline copy from the centre, in the same units the atlas is
	 * scaled by.
	 */
	public static final float OUT_LINE_SIZE = TextureAtlasConstants.REMOTE_SCALE * 5f / 6f;
	public AtlasImage mainImage;
	private Array<AtlasImage> outline = new Array<AtlasImage>();
	private AtlasImage shadow;
	private Color color = DEFAULT_COLOR;
	private TextureAtlas.AtlasRegion atlasRegion;

	public OutLineAtlasImage(TextureAtlas.AtlasRegion region) {
		this.atlasRegion = region;
	}

	@Override
	public void init() {
		mainImage = new AtlasImage(atlasRegion);
		// The component takes the main image's size, so the centre anchors of the shadow and
		// outline copies line up with it.
		setSize(mainImage.getWidth(), mainImage.getHeight());

		shadow = new AtlasImage(atlasRegion);
		addActor(shadow);
		float outsideSize = OUT_LINE_SIZE;
		// The shadow sits 2 units plus one outline width to the right and the same distance down,
		// so it shows past the halo.
		PositionUtil.setAnchor(shadow, Align.center, 2.0f + outsideSize, -outsideSize + -2.0f);

		shadow.setColor(0, 0, 0, 0.4f);
		shadow.setZIndex(0);

		drawOutImages();

		addActor(mainImage);
		PositionUtil.setAnchor(mainImage, Align.center, 0, 0);
		mainImage.setZIndex(10);
	}

	private void drawOutImages() {
		float outsideSize = OUT_LINE_SIZE;
		float sin = MathUtils.sin(45f);
		// The diagonal copies use this value on both axes; the four axis-aligned copies use the
		// full outsideSize.
		float value_r2 = outsideSize * sin;
		drewOutImage(1, 0, outsideSize);
		drewOutImage(2, value_r2, value_r2);
		drewOutImage(3, -value_r2, value_r2);
		drewOutImage(4, outsideSize, 0);
		drewOutImage(5, -outsideSize, 0);
		drewOutImage(6, value_r2, -value_r2);
		drewOutImage(7, -value_r2, -value_r2);
		drewOutImage(8, 0, -outsideSize);
	}

	private AtlasImage drewOutImage(int zIndex, float offsetX, float offsetY) {
		AtlasImage image = new AtlasImage(atlasRegion) {
			private final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();

			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The colour is read on every draw from the enclosing field, so a later colour
				// change would reach copies that still exist. The single-colour shader then paints
				// the whole sprite in that colour.
				setColor(OutLineAtlasImage.this.color);
				batch.setShader(shader);
				super.draw(batch, parentAlpha);
				// The batch shader is reset to the default so that later actors draw normally.
				batch.setShader(null);
			}
		};
		addActor(image);
		PositionUtil.setAnchor(image, Align.center, offsetX, offsetY);
		image.setZIndex(zIndex);
		outline.add(image);
		return image;
	}

	public void setOutLineColor(Color color) {
		this.color = color;
		for (AtlasImage atlasImage : outline) {
			atlasImage.remove();
		}

		drawOutImages();
	}
}
