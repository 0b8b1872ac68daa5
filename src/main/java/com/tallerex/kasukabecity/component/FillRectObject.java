/*
 * Draws a solid rectangle tinted with a base RGBA color, using one white 4x4 texture that every
 * instance shares. initTexture must run once before any instance draws, because draw uses the
 * static sprite it creates.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

public class FillRectObject extends AbstractComponent {
	private float r;
	private float g;
	private float b;
	private float a;

    /**
     * These are shared by every instance. Each draw resets the sprite's position, size, rotation,
     * origin, scale and color, so no state carries over from another instance.
     */
    static Pixmap pmap;
    static Sprite sp;


    /**
     * テクスチャを作成する
     */
    public static void initTexture(){
        pmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
        pmap.setColor(Color.WHITE);
        pmap.fill();

        // The texture is white so that the sprite color alone decides the rectangle's color.
        Texture tex = new Texture(new PixmapTextureData(pmap, pmap.getFormat(), false, false, true));
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sp = new Sprite(tex);
    }

	public FillRectObject(Color color) {
        this(color.r, color.g, color.b, color.a);
	}

	public FillRectObject(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
	}

	@Override
	public void init() {
        // 利用しないため何もしない。
	}

	@Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
		if (!isVisible()){
		    return ;
        }

        // Nothing is drawn when the parent or own alpha is effectively zero.
        if (parentAlpha <= 0.0001f || getColor().a <= 0.0001f){
		    return;
        }

        sp.setPosition(getX(), getY());
        sp.setSize(getWidth(), getHeight());
        sp.setRotation(getRotation());
        Color color = getColor();
        // The base color is multiplied by the actor's color. For example, a base alpha of 0.5 and
        // an actor alpha of 0.5 draw at 0.25.
        sp.setColor(r * color.r, g * color.g, b * color.b, a * color.a);
        sp.setOrigin(getOriginX(), getOriginY());
        sp.setScale(getScaleX(), getScaleY());
        sp.draw(batch, parentAlpha);
	}

    public void setBaseColor(Color color){
        this.r = color.r;
        this.g = color.g;
        this.b = color.b;
        this.a = color.a;
    }
}
