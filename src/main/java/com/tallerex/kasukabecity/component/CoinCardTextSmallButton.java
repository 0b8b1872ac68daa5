/*
 * Abstract small button showing a currency icon, a cost and a caption, all built in init. The cost
 * turns to the shortage color when the player's ruby or shell balance in rootStage.gameData is
 * below it. Both labels shrink their font to fit the group's width.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class CoinCardTextSmallButton extends CommonSmallButton {
    private final int cost;
    private final String caption;
    private final IconType iconType;
    private final int index;


    public CoinCardTextSmallButton(RootStage rootStage, IconType iconType, int cost, String caption) {
        // When no index is given, -1 is passed on to CommonSmallButton.
        this(rootStage, -1, iconType, cost, caption);
    }
    public CoinCardTextSmallButton(RootStage rootStage, int index, IconType iconType, int cost, String caption) {
        super(rootStage, index);
        this.index = index;
        this.iconType = iconType;
        this.cost = cost;
        this.caption = caption;
    }

    @Override
    public void init() {
        super.init();
        setScale(1f);

        // Shell icons are drawn smaller than ruby icons; other types get scale 0.
        float iconScale = 0;
        switch (iconType) {
            case RUBY:
                iconScale = 0.55f;
                break;
            case SHELL:
                iconScale = 0.45f;
                break;
            default:
                break;
        }

        GeneralIcon generalIcon = new GeneralIcon(rootStage,iconType,0,iconScale, false);
        imageGroup.addActor(generalIcon);
        PositionUtil.setAnchor(generalIcon, Align.left, 25, 13);

        Color red = ColorConstants.TEXT_BASIC;
        // The check is strict: a cost equal to the balance keeps the basic color, and icon types
        // other than shell and ruby never show the shortage color.
        if(iconType == IconType.SHELL && cost > rootStage.gameData.coreData.shell) {
        	red = ColorConstants.TEXT_SHORT;
        }
        else if(iconType == IconType.RUBY && cost > rootStage.gameData.coreData.ruby) {
        	red = ColorConstants.TEXT_SHORT;
        }
        LabelObject costLabel = new LabelObject(FontType.BOLD, 26, red);
        costLabel.setText(String.valueOf(cost));
        imageGroup.addActor(costLabel);
        if(iconType == IconType.SHELL) {
        	// The label starts just right of the icon's scaled width, pulled back 15 for shells
        	// and 10 otherwise: a 60-wide icon at 0.45 gives 25 + 27 - 15 = 37.
        	PositionUtil.setAnchor(costLabel, Align.left, 25+generalIcon.getWidth()*generalIcon.getScaleX()-15, 13);
        }
        else {
        	PositionUtil.setAnchor(costLabel, Align.left, 25+generalIcon.getWidth()*generalIcon.getScaleX()-10, 13);
        }
        costLabel.setAlignment(Align.left);

        // The cost may take the group width minus 110 and the caption the width minus 60; wider
        // text is scaled down by that width over its preferred width.
        float avaiWidth1 = imageGroup.getWidth() - 110;
        if(avaiWidth1 < costLabel.getPrefWidth()) {
            float scale = avaiWidth1 / costLabel.getPrefWidth();
            costLabel.setFontScale(costLabel.getFontScaleX()*scale);
        }


        Color blue = ColorConstants.TEXT_BASIC;
        LabelObject captionLabel = new LabelObject(FontType.BOLD, 25, blue);
        captionLabel.setText(caption);
        captionLabel.setAlignment(Align.center);
        imageGroup.addActor(captionLabel);
        PositionUtil.setCenter(captionLabel, 0, -10);

        float avaiWidth = imageGroup.getWidth() - 60;
        if(avaiWidth < captionLabel.getPrefWidth()){
            float scale = avaiWidth / captionLabel.getPrefWidth();
            captionLabel.setFontScale(captionLabel.getFontScaleX() * scale);
        }
    }
}
