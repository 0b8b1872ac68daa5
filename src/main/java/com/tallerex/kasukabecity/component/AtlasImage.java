/*
 * Actor that draws an AtlasSprite, copying its own color, scale, origin, rotation and position
 * onto the sprite on every draw so the usual actor actions animate it.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

public class AtlasImage extends Actor {

    protected AtlasSprite sprite;

    /**
     * Creates no sprite, so nothing is drawn until updateAtlasRegion or updateAtlasSprite supplies
     * one.
     */
    public AtlasImage(int width, int height) {
        setSize(width, height);
        setOrigin(Align.center);
    }

    public AtlasImage(AtlasSprite sprite) {
        this.sprite = sprite;
        setSize(sprite.getWidth(), sprite.getHeight());
        setTouchable(Touchable.disabled);
        setOrigin(Align.center);
    }

    public AtlasImage(AtlasRegion ar) {
        this(new AtlasSprite(ar));
    }

    public void updateAtlasRegion(AtlasRegion ar) {
        // A new sprite is built, so any flip set on the old one is lost; callers that need it must
        // reapply it.
        this.sprite = new AtlasSprite(ar);
        setSize(sprite.getWidth(), sprite.getHeight());
    }

    public void updateAtlasSprite(AtlasSprite _sprite) {
        this.sprite = _sprite;
        setSize(sprite.getWidth(), sprite.getHeight());
    }

    public void clearSprite() {
        this.sprite = null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (sprite == null) return;
        Color color = getColor();
        batch.setColor(1, 1, 1, 1); //色の影響を受けないようにする。
        // Tint and alpha come solely from the actor's color, and parentAlpha is applied by
        // sprite.draw on top of it.
        sprite.setColor(color);
        sprite.setScale(getScaleX(), getScaleY());
        sprite.setOrigin(getOriginX(), getOriginY());
        sprite.setRotation(getRotation());
        sprite.setPosition(getX(), getY());
        sprite.draw(batch, parentAlpha);
    }

    public void setFlip(boolean flip) {
        // Changes the horizontal flip only and keeps the vertical one; a sprite must be present.
        sprite.setFlip(flip, sprite.isFlipY());
    }

    public boolean isFlip() {
        return sprite.isFlipX();
    }

    public void setVFlip(boolean flip) {
        sprite.setFlip(sprite.isFlipX(), flip);
    }

    public boolean isVFlip() {
        return sprite.isFlipY();
    }
}
