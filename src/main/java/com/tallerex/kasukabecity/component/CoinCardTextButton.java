/*
 * Abstract button showing a currency icon with a cost and a caption underneath, all placed in
 * imageGroup by init relative to its centre. setLabelColor recolors the cost label and works only
 * after init.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class CoinCardTextButton extends CommonButton {
	protected LabelObject costLabel;
	private String caption;
	private IconType iconType;
    private final int cost;


    public CoinCardTextButton(RootStage rootStage, IconType iconType, int cost, String caption) {
		super(rootStage);
		this.iconType = iconType;
        this.cost = cost;
        this.caption = caption;
	}

    @Override
    public void init() {
        super.init();
        setScale(0.75f);

        // Ruby and shell icons are drawn at 0.55; any other type is passed a scale of 0.
        float iconScale = 0;
        switch (iconType) {
            case RUBY:
                iconScale = 0.55f;
                break;
            case SHELL:
                iconScale = 0.55f;
                break;
            default:
                break;
        }

        GeneralIcon generalIcon = new GeneralIcon(rootStage,iconType,0,iconScale, false);
        imageGroup.addActor(generalIcon);
        PositionUtil.setCenter(generalIcon, -23, 13);

        costLabel = new LabelObject(FontType.BOLD, 26);
        costLabel.setText(String.valueOf(cost));
        costLabel.setAlignment(Align.left);
        imageGroup.addActor(costLabel);
        PositionUtil.setCenter(costLabel, 0, 13);

        LabelObject captionLabel = new LabelObject(FontType.BOLD, 26);
        captionLabel.setText(caption);
        captionLabel.setAlignment(Align.center);
        imageGroup.addActor(captionLabel);
        PositionUtil.setCenter(captionLabel, 0, -10);

        // A caption wider than the group minus 50 is shrunk to fit: with a 250-wide group and a
        // 250-wide caption the scale is 200 / 250 = 0.8.
        float avaiWidth = imageGroup.getWidth() - 50;
        if(avaiWidth < captionLabel.getPrefWidth()){
            float scale = avaiWidth / captionLabel.getPrefWidth();
            captionLabel.setFontScale(captionLabel.getFontScaleX() * scale);
        }
    }

	/**
	 * Changes only the cost label; the caption keeps its color.
	 */
	public void setLabelColor(Color color) {
		costLabel.setColor(color);
	}

}
