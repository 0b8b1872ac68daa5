/*
 * An actor that draws one atlas region as a sprite while keeping the actor at the region's
 * original, untrimmed size. The region's packing offsets are zeroed on a private copy and added
 * back at draw time, scaled with the actor. The flip setters only store flags, and draw applies
 * them to the sprite. setTextureRegionSize crops the drawn region to a fraction of its packed
 * size.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class SpriteRegionObject extends Actor {

	public TextureAtlas.AtlasSprite sprite;

	protected boolean flip;
	protected boolean vflip;

	protected boolean currentFlip;
	int basePackW;
	int basePackH;

	float baseW;
	float baseH;

	private final float offsetX;
	private final float offsetY;

	public SpriteRegionObject(TextureAtlas.AtlasRegion region) {

		offsetX = region.offsetX;
		offsetY = region.offsetY;
		// The actor's size is the untrimmed original size, not the packed size.
		setSize(region.originalWidth, region.originalHeight);
		setTouchable(Touchable.disabled);

		// 通常画像のサイズを保存
		basePackW = region.packedWidth;
		basePackH = region.packedHeight;

		baseW = getWidth();
		baseH = getHeight();

		// 実際にサイズを変更するリージョン
		TextureAtlas.AtlasRegion atlasRegion = new TextureAtlas.AtlasRegion(region);
		atlasRegion.offsetX = 0;
		atlasRegion.offsetY = 0;
		sprite = new TextureAtlas.AtlasSprite(atlasRegion);
	}

	public void setVFlip(boolean flip) {
		this.vflip = flip;
	}

	public boolean isVFlip() {
		return vflip;
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
	}

	public boolean isFlip() {
		return this.flip;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Because flip() toggles, each axis is flipped only when the sprite's current state
		// differs from the flag.
		boolean isFlip = this.flip;
		if (isFlip) {
			if (!sprite.isFlipX()) {
				sprite.flip(true, false);
			}
		} else {
			if (sprite.isFlipX()) {
				sprite.flip(true, false);
			}
		}

		if (vflip) {
			if (!sprite.isFlipY()) {
				sprite.flip(false, true);
			}
		} else {
			if (sprite.isFlipY()) {
				sprite.flip(false, true);
			}
		}

		float x = getX();
		float y = getY();

		sprite.setColor(getColor());
		sprite.setScale(getScaleX(), getScaleY());
		// The origin is at the bottom-left corner, so scaling grows out from the drawn position.
		sprite.setOrigin(0f, 0f);

		// The offset is scaled too, so a region with offsetX 6 at scale 2 is drawn 12 to the right
		// of the actor.
		sprite.setPosition(x + offsetX * getScaleX(), y + offsetY * getScaleY());
		sprite.draw(batch, parentAlpha * getColor().a);
	}

	public void setTextureRegionSize(float wScale, float hScale) {
		// Fractions of the packed size are truncated to whole pixels; for example, wScale 0.5 of
		// 99 gives 49. The drawn size is taken from the original size, so 0.5 of 120 gives 60.
		float packW = wScale * basePackW;
		float packH = hScale * basePackH;

		sprite.setRegionWidth((int) packW);
		sprite.setRegionHeight((int) packH);
		sprite.setSize(baseW * wScale, baseH * hScale);
	}
}
