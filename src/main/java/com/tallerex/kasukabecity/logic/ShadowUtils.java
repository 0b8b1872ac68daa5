/*
 * Draws a dark copy of a scene2d image as its drop shadow, offset by a shift. The image's own
 * alpha times the alpha and scale arguments sets the shadow's opacity. One overload draws through
 * the image's Drawable onto a Batch. The other poses a supplied atlas sprite the way the image is
 * posed, draws it, and then resets its colour and position.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.tallerex.kasukabecity.component.AtlasImage;

public class ShadowUtils {

	private ShadowUtils() {
	}

	/**
	 * 指定されたImageに基づいた影を描画する
	 * 
	 * @param alpha
	 *            アルファ値
	 * @param scale
	 *            スケール
	 * @param shiftX
	 *            シフトX
	 * @param shiftY
	 *            シフトY
	 */
	public static void drawShadow(Image image, Batch batch, float alpha, float scale, float shiftX, float shiftY) {
		// Layout must be current so that getImageX/Y/Width/Height reflect the image's present size
		// and alignment.
		image.validate();
		// The shadow is pure black. For example, image alpha 1, alpha 0.5 and scale 0.8 give
		// 1×0.5×0.8 = 0.4 opacity.
		batch.setColor(0, 0, 0, image.getColor().a * alpha * scale);
		Drawable drawable = image.getDrawable();
		// Only the actor's position is shifted; the offsets inside the actor and the image size
		// are taken unchanged.
		float x = image.getX() + shiftX;
		float y = image.getY() + shiftY;
		float imageX = image.getImageX();
		float imageY = image.getImageY();
		float imageWidth = image.getImageWidth();
		float imageHeight = image.getImageHeight();
		float scaleX = image.getScaleX();
		float scaleY = image.getScaleY();
		if (drawable instanceof TransformDrawable) {
			float rotation = image.getRotation();
			// The transform draw is used only when there is scaling or rotation to apply, with the
			// origin given relative to the image's corner. Otherwise the plain draw below is used.
			if (scaleX != 1 || scaleY != 1 || rotation != 0) {
				((TransformDrawable) drawable).draw(batch, x + imageX, y + imageY, image.getOriginX() - imageX, image.getOriginY() - imageY,
						imageWidth, imageHeight, scaleX, scaleY, rotation);
				return;
			}
		}
		if (drawable != null) {
			// With no rotation, scaling is applied by multiplying the drawn width and height. A
			// null drawable draws nothing.
			drawable.draw(batch, x + imageX, y + imageY, imageWidth * scaleX, imageHeight * scaleY);
		}
	}

	/**
	 * 指定されたImageに基づいた影を描画する。
	 * 
	 * @param image
	 *            画像クラス
	 * @param drawable
	 *            影の描画に使うTextureAtlas.AtlasSprite
	 * @param batch
	 *            graphics
	 * @param alpha
	 *            アルファ値
	 * @param scale
	 *            スケール
	 * @param shiftX
	 *            シフトX
	 * @param shiftY
	 *            シフトY
	 */
	public static void drawShadow(AtlasImage image, TextureAtlas.AtlasSprite drawable, Batch batch, float alpha, float scale, float shiftX, float shiftY) {
		Color imageColor = image.getColor();
		float x = image.getX();
		float y = image.getY();
		// The sprite is tinted black with the same opacity rule as the other overload.
		drawable.setColor(new Color(0, 0, 0, imageColor.a * alpha * scale));
		drawable.setOrigin(image.getOriginX(), image.getOriginY());
		drawable.setScale(image.getScaleX(), image.getScaleY());
		drawable.setRotation(image.getRotation());
		drawable.setPosition(shiftX + x, shiftY + y);
		// Sprite.draw with an alpha multiplies the sprite's colour alpha by alpha×image alpha for
		// this one draw only.
		drawable.draw(batch, alpha * imageColor.a);
		// Colour and position are put back so the same sprite can be drawn normally afterwards;
		// origin, scale and rotation keep the image's values.
		drawable.setColor(imageColor);
		drawable.setPosition(x, y);
	}
}
