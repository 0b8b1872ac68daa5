/*
 * Produces bitmap fonts from a FreeType TTF at a few fixed pixel sizes and scales the nearest one
 * to each requested size. get picks the smallest listed size not below the request, falling back
 * to the largest. It generates and caches that font on first use, then sets its scale. dispose
 * frees the generator and every cached font.
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;

/**
 * BitmapFontはスケールを変更するたびにボケてしまう
 * フォントサイズを複数個用意し最も近いものを実サイズにすることでボケを最小限に抑える
 */
public class BitmapFontManager implements Disposable {

	private static final String ROUNDED_BOLD_TTF = "rounded-mplus-1c-bold.ttf";
	// 小さい方から探索するのでsizeの昇順で指定すること！
	private static final int FONT_SIZE_LIST[] = new int[] {32, 42, 64};
	/**
	 * Only these glyphs are generated, so the fonts have no glyphs for anything else, such as
	 * Japanese text.
	 */
	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890+-/!?:()%.,*×";

	private final IntMap<BitmapFont> map;
	private final FreeTypeFontGenerator generator;
	/**
	 * A single parameter object is reused for every generated font, and get overwrites its size
	 * before each generation.
	 */
	private FreeTypeFontGenerator.FreeTypeFontParameter param;

	public BitmapFontManager() {
		map = new IntMap<BitmapFont>();
		generator = new FreeTypeFontGenerator(Gdx.files.internal(ROUNDED_BOLD_TTF));
		param = new FreeTypeFontGenerator.FreeTypeFontParameter();
		param.characters = CHARACTERS;
	}

	public BitmapFont get(int size) {
		// Zero or negative sizes return null instead of a font.
		if (size <= 0) {
			return null;
		}
		
		// Starts from the largest size so that oversized requests scale up from 64. For example,
		// 40 stops at 42, while 70 finds no match and keeps 64.
		int fontSize = FONT_SIZE_LIST[FONT_SIZE_LIST.length - 1];
		for (int i : FONT_SIZE_LIST) {
			if (size <= i) {
				fontSize = i;
				break;
			}
		}
		
		BitmapFont bitmapFont = map.get(fontSize);
		if (bitmapFont == null) {
			param.size = fontSize;
			bitmapFont = generator.generateFont(param);
			// Linear filtering softens the texture when the font is drawn at a scale other than 1.
			bitmapFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			map.put(fontSize, bitmapFont);
		}
		// The scale maps the base size to the request; 40 on a 42 font gives about 0.952. All
		// callers share one BitmapFont per base size, so each call overwrites the scale an earlier
		// caller set.
		float rate = (float)size / (float)fontSize;
		bitmapFont.getData().setScale(rate);
		return bitmapFont;
	}

	@Override
	public void dispose() {
		generator.dispose();
		for (IntMap.Entry<BitmapFont> e : map) {
			e.value.dispose();
		}
	}
}
