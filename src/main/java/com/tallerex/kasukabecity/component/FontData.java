/*
 * Groups a FreeType font generator, a bitmap font and a label style into one holder with final
 * fields, so they can be passed around together.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

class FontData {
    final FreeTypeFontGenerator fontGenerator;
    final BitmapFont bitmapFont;
    final Label.LabelStyle labelStyle;
    FontData(FreeTypeFontGenerator fontGenerator, BitmapFont font, Label.LabelStyle labelStyle) {
        this.fontGenerator = fontGenerator;
        this.bitmapFont = font;
        this.labelStyle = labelStyle;
    }
}
