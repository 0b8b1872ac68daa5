/*
 * Builds scene2d labels whose fonts FreeType renders from TTF assets, and caches the fonts in a
 * static map keyed by font type, color and border. Labels with the same look therefore share one
 * BitmapFont and LabelStyle. Every constructor ends in the full constructor, which fetches or
 * creates the cached style and then scales it for the label through setFontSize. finish disposes
 * every cached font and generator and empties the cache, so labels made after it get freshly
 * generated fonts.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.framework.Logger;

public class LabelObject extends Label {

	/**
	 * Shared by all instances and kept until finish; lookups depend on FontTypeMappingKey's equals
	 * and hashCode.
	 */
	static final ObjectMap<FontTypeMappingKey, FontData> FONT_TYPE_MAPPING = new ObjectMap<FontTypeMappingKey, FontData>();

	/**
	 * Reference size for scaling: setFontSize(25) gives a scale of 25 / 32 = 0.78125, and
	 * setFontSize(16) gives 0.5.
	 */
	static final int DEFAULT_FONT_SIZE = 32;

	static final float DEFAULT_FONT_SCALE = 1f;

	public static void finish() {
		Logger.debug("LabelObject#finish");
		// The generator is disposed together with its font because incremental fonts keep using it
		// to render new glyphs.
		for (FontData fontData : FONT_TYPE_MAPPING.values()) {
			fontData.bitmapFont.dispose();
			fontData.fontGenerator.dispose();
		}
		FONT_TYPE_MAPPING.clear();
	}

	public LabelObject(FontType type, int fontSize) {
		this(type, fontSize, ColorConstants.TEXT_BASIC);
	}

	/**
	 * no border
	 */
	public LabelObject(FontType type, int fontSize, Color fontColor) {
		// The font is baked white and the wanted color is applied as the actor color tint. As a
		// result, every borderless label of one type shares a single font whatever its color.
		this(type, fontSize, Color.WHITE, null, BorderType.NONE);
		setColor(fontColor);
	}

	/**
	 * Default borderType
	 */
	public LabelObject(FontType type, int fontSize, Color fontColor, Color borderColor) {
		this(type, fontSize, fontColor, borderColor, BorderType.DEFAULT);
	}

	/**
	 * full argument constructor
	 */
	public LabelObject(FontType type, int fontSize, Color fontColor, Color borderColor, BorderType borderType) {
		// The label starts with empty text, and touch is disabled so that taps reach the actors
		// beneath it.
		super("", createLabelStyle(type, fontColor, borderColor, borderType));
		setFontSize(fontSize);
		setTouchable(Touchable.disabled);
	}

	/**
	 * 基本の大きさ(DEFAULT_FONT_SIZE)に対してのフォントサイズを指定する
	 */
	public void setFontSize(int size) {
		setFontScale((float) size / (float) DEFAULT_FONT_SIZE);
	}

	private static LabelStyle createLabelStyle(FontType type, Color fontColor, Color borderColor, BorderType borderType) {

		FontTypeMappingKey key = new FontTypeMappingKey();
		key.type = type;
		if (fontColor != null) {
			key.fontColor = fontColor;
		}
		// The border type is stored in the key only together with a border color, so a border type
		// given without a color is ignored.
		if (borderColor != null) {
			key.borderType = borderType;
			key.borderColor = borderColor;
		}

		FontData fontData = FONT_TYPE_MAPPING.get(key);
		if (fontData == null) {

			fontData = createFontData(type, key);
			FONT_TYPE_MAPPING.put(key, fontData);
		}
		return fontData.labelStyle;
	}

	private static FontData createFontData(FontType type, FontTypeMappingKey key) {
		long time = System.currentTimeMillis();

		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// The glyph size comes from the key and not from the requested label size, because each
		// label reaches its own size through setFontSize scaling.
		parameter.size = key.size;
		parameter.color = key.fontColor;
		if (key.borderColor != null) {
			parameter.borderColor = key.borderColor;
			parameter.borderWidth = key.borderType.getWidth();
			parameter.borderStraight = true;
		}
		parameter.minFilter = Texture.TextureFilter.Linear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		// Incremental mode with an empty character set renders glyphs on demand when they are
		// first drawn. For this reason the generator is stored in FontData instead of being
		// disposed here.
		parameter.incremental = true;
		parameter.characters = "";
		parameter.spaceY = -5;
		// 日本語用フォントジェネレータ
		FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal(type.fileName));
		// 指定したスタイルでビットマップフォントを作成
		BitmapFont bitmapFont = fontGenerator.generateFont(parameter);
		LabelStyle labelStyle = new LabelStyle();
		labelStyle.fontColor = Color.WHITE;
		labelStyle.font = bitmapFont;

		FontData fontData = new FontData(fontGenerator, bitmapFont, labelStyle);

		long time2 = System.currentTimeMillis();
		Logger.debug("create bitmapfont /" + type.fileName + "/" + (time2 - time) + "ms");
		// This is logged before the caller puts the new entry, so the count excludes the font just
		// created.
		Logger.debug("bitmapfont count=" + FONT_TYPE_MAPPING.size);
		return fontData;
	}

	public enum FontType {
		DEFAULT("rounded-mplus-1c-bold.ttf"), //
		BOLD("rounded-mplus-1c-heavy.ttf");

		public final String fileName;

		private FontType(String fileName) {
			this.fileName = fileName;
		}
	}

	public enum BorderType {
		NONE, THIN, LIGHT, DEFAULT, BOLD;

		/**
		 * DEFAULT falls to the default branch, so it returns 6.
		 */
		public float getWidth() {
			switch (this) {
			case NONE:
				return 0;
			case THIN:
				return 1;
			case LIGHT:
				return 3;
			case BOLD:
				return 10;
			default:
				return 6;
			}
		}
	}

}
