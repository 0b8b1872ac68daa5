/*
 * Shared libGDX colours for text, screen backgrounds and shop titles, given either as 0-1 RGBA
 * floats or as packed 0xRRGGBBAA ints. The Color objects are mutable and shared, so changing one
 * in place changes every user of it.
 */
package com.tallerex.kasukabecity.constant;

import com.badlogic.gdx.graphics.Color;

public class ColorConstants {

    public static final Color TEXT_BASIC = new Color(0.34901960f, 0.24313725f, 0.58039216f, 1.00000000f);
    public static final Color TEXT_SHORT = new Color(0.95294118f, 0.00000000f, 0.65098039f, 1.00000000f);
    public static final Color PLAIN = new Color(0.98039216f,1.00000000f, 0.71372549f,1.00000000f);
    public static final Color SHOP_BG = new Color(0.99215686f, 1f, 0.36862745f, 1.00000000f);
    public static final Color PAINT_BG = new Color(1.00000000f, 0.75686275f, 0.87450980f, 1.00000000f);
    /**
     * The int constructor reads this value as RGBA8888, with alpha in the lowest byte.
     */
    public static final Color GACHA_BG = new Color(0x2b75daff);

    /**
     * This aliases libGDX's own WHITE instance rather than making a copy.
     */
    public static final Color SHOP_TITLE = Color.WHITE;
    public static final Color SHOP_TITLE_EDGE = new Color(0.67843137f, 0.10196078f, 0.17254902f, 1);

    public static class ExpeditionHouse {
        /**
         * POWER_UP and TEXT refer to the same TEXT_BASIC instance.
         */
        public static final Color POWER_UP = TEXT_BASIC;
        public static final Color TEXT = ColorConstants.TEXT_BASIC;
        public static final Color NEXT_LEVEL = new Color(0x2EC7FFff);
        public static final Color ITEM_SHORTAGE = new Color(0xF74EBEff);
    }
}
