/*
 * Badge icon with a centered text label, built in init from the common atlas; updateText either
 * sets the label or, for the text "!", shows an exclamation icon instead.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class BadgeObject extends AbstractComponent {

    private final RootStage rootStage;
    private final LabelObject label;
    private AtlasImage exclamationIcon;
    /**
     * Last text written to the label; "!" is never stored here.
     */
    String currentText = "";

    public BadgeObject(RootStage rootStage) {
        this.rootStage = rootStage;
        label = new LabelObject(LabelObject.FontType.DEFAULT, 55);
    }

    @Override
    public void init() {
        setSize(108.8f, 108.8f);
        TextureAtlas ta = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
        AtlasRegion badgeArea = ta.findRegion("common_icon_info");
        AtlasImage badge = new AtlasImage(badgeArea);
        addActor(badge);
        badge.setScale(2f);
        badge.setPosition(40, 52, Align.center);

        addActor(label);
        PositionUtil.setCenter(label, 0, 0);

        exclamationIcon = new AtlasImage(rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("top_icon_bikkuri"));
        exclamationIcon.setColor(ColorConstants.TEXT_SHORT);
        addActor(exclamationIcon);
        // Hidden until updateText receives "!".
        PositionUtil.setCenter(exclamationIcon, -15, 0);
        exclamationIcon.setScale(2.2f);
        exclamationIcon.setVisible(false);
    }

    public void updateText(String text) {
        updateText(text, ColorConstants.TEXT_BASIC);
    }

    public void updateText(String text, Color color) {
        if (text == null) text = "";
        // The early return applies only while the icon is hidden, so after "!" even the same text
        // as before gets through and hides the icon: "3", then "!", then "3" ends with the label
        // showing 3 and no icon.
        if (text.equals(currentText) && !exclamationIcon.isVisible()) return;
        if ("!".equals(text)) {
            // Label and currentText are left as they were, so the old text stays in place under
            // the icon.
            exclamationIcon.setVisible(true);
            return;
        }
        exclamationIcon.setVisible(false);
        label.setAlignment(Align.center);
        label.setColor(color);
        label.setText(text);
        // Size follows the preferred text size times the label's scale before it is re-centered 15
        // units left, like the icon.
        label.setSize(label.getPrefWidth() * label.getScaleX(), label.getPrefHeight() * label.getScaleY());
        PositionUtil.setCenter(label, -15, 0);
        currentText = text;
    }

    @Override
    public void dispose() {
    }
}
