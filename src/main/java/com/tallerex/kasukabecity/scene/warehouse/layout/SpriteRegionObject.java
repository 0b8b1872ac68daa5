/*
 * Draws an atlas region as a scene2d actor that is sized to the region's original, unpacked
 * dimensions and does not take touches. The constructor keeps the region's whitespace offsets and
 * zeroes them on a copy used for the sprite, so draw adds them itself, scaled by the actor's
 * scale. Flip flags are applied at draw time, and setTextureRegionSize crops the drawn region.
 */
package com.tallerex.kasukabecity.scene.warehouse.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class SpriteRegionObject extends Actor {
    private final float offsetY;
    private final float offsetX;
    protected boolean currentFlip;
    protected boolean flip;
    protected boolean vflip;

    public TextureAtlas.AtlasSprite sprite;

    public SpriteRegionObject(TextureAtlas.AtlasRegion region) {
        offsetX = region.offsetX;
        offsetY = region.offsetY;
        setSize(region.originalWidth, region.originalHeight);
        setTouchable(Touchable.disabled);
        basePackW = region.packedWidth;
        basePackH = region.packedHeight;
        baseW = getWidth();
        baseH = getHeight();
        TextureAtlas.AtlasRegion region1 = new TextureAtlas.AtlasRegion(region);
        region1.offsetX = 0;
        region1.offsetY = 0;
        sprite = new TextureAtlas.AtlasSprite(region1);
    }

    public void setVFlip(boolean vflip) {
        this.vflip = vflip;
    }

    public boolean isVFlip() {
        return vflip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isFlip() {
        return flip;
    }

    public void draw(Batch batch, float parentAlpha) {
        // Sprite.flip toggles the current state, so the sprite's state is checked first; an
        // unconditional call would flip back and forth on every frame.
        if (flip) {
            if (sprite.isFlipX() == false) {
                sprite.flip(true, false);
            }
        } else {
            if (sprite.isFlipX()) {
                sprite.flip(true, false);
            }
        }
        if (vflip) {
            if (sprite.isFlipY() == false) {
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
        // With the origin at 0,0, scaling grows from the bottom-left corner, which matches the
        // offsets scaled on the next line.
        sprite.setOrigin(0, 0);
        sprite.setPosition(x + offsetX * getScaleX(), y + offsetY * getScaleY());
        sprite.draw(batch, parentAlpha * getColor().a);
    }

    int basePackW;
    int basePackH;
    float baseW;
    float baseH;

    /**
     * Crops the sprite to a fraction of the packed region and sets its drawn size to the same
     * fraction of the original size. Example: a packed width of 101 with scaleX 0.5 gives a region
     * width of 50, because the cast truncates.
     */
    public void setTextureRegionSize(float scaleX, float scaleY) {
        float pkW = basePackW * scaleX;
        float pkH = basePackH * scaleY;
        sprite.setRegionWidth((int) pkW);
        sprite.setRegionHeight((int) pkH);

        // （ワールド座標での）サイズも同じ倍率にする
        sprite.setSize(baseW * scaleX, baseH * scaleY);
    }
}
