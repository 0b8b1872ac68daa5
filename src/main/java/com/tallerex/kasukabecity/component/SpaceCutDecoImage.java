/*
 * Wraps a deco image in a group sized to its largest layer region. The image is shifted so the
 * regions' packing offsets, the blank margin trimmed when packing, no longer pad the group's
 * bottom-left.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.framework.PositionUtil;

public class SpaceCutDecoImage extends Group {

	public SpaceCutDecoImage(AssetManager assetManager, int decoId) {
		DecoImage image = DecoImage.create(assetManager, decoId);
		addActor(image);

		Vector2 size = new Vector2(0, 0);
		Vector2 offset = new Vector2(Float.MAX_VALUE, Float.MAX_VALUE);

		// Null layers are skipped.
		for (TextureAtlas.AtlasSprite atlasSprite : image.layers) {
			if (atlasSprite != null) {
				size.x = Math.max(size.x, atlasSprite.getRegionWidth());
				size.y = Math.max(size.y, atlasSprite.getRegionHeight());

				TextureAtlas.AtlasRegion atlasRegion = atlasSprite.getAtlasRegion();
				// Regions packed to 1 by 1 don't count toward the offset.
				if (atlasRegion.packedWidth != 1|| atlasRegion.packedHeight != 1) {
					// The smallest offsets across layers win; for example, offsetX values of 10
					// and 4 give 4, and the image is then moved left by 4 times its scale.
					offset.x = Math.min(offset.x, atlasRegion.offsetX);
					offset.y = Math.min(offset.y, atlasRegion.offsetY);
				}
			}
		}

		// If no layer qualified, no shift is applied.
		if (offset.x == Float.MAX_VALUE) {
			offset.x = 0;
		}
		if (offset.y == Float.MAX_VALUE) {
			offset.y = 0;
		}

		setSize(size.x * image.getScaleX(), size.y * image.getScaleY());
		setOrigin(Align.center);
		PositionUtil.setAnchor(image, Align.bottomLeft, -offset.x * image.getScaleX(), -offset.y * image.getScaleY());
		// Set after positioning, so the image scales and rotates about its bottom center.
		image.setOrigin(Align.bottom);
	}

}
