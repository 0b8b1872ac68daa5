/*
 * A non-interactive speech balloon that shows a centered, word-wrapped text label. The whole
 * layout is built in the constructor, so init has nothing left to do.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.framework.PositionUtil;

/**
 * 情報表示用の吹き出し。
 */
public class InfoBalloon extends AbstractComponent {
    private AtlasImage balloonImage;
    private LabelObject label;

    public InfoBalloon(TextureAtlas balloonAtlas, float scale) {
        balloonImage = new AtlasImage(balloonAtlas.findRegion("common_window_info"));
        // Multiplies the image's existing scale, and the balloon's size then follows the scaled
        // image.
        balloonImage.setScale(balloonImage.getScaleX() * scale);
        setSize(balloonImage.getWidth() * balloonImage.getScaleX(), balloonImage.getHeight() * balloonImage.getScaleY());
        addActor(balloonImage);
        PositionUtil.setCenter(balloonImage, 0, 0);


        label = new LabelObject(LabelObject.FontType.DEFAULT, 20);
        // The label gets 85% of the width and 65% of the height, and sits 10 above center.
        label.setSize(getWidth() * 0.85f, getHeight() * 0.65f);
        label.setAlignment(Align.center);
        label.setWrap(true);
        addActor(label);
        PositionUtil.setCenter(label, 0, 10);

        // Taps pass through to whatever lies beneath.
        setTouchable(Touchable.disabled);
    }

    @Override
    public void init() {

    }


    public LabelObject getLabelObject() {
        return label;
    }

    public AtlasImage getBalloonImage() {
        return balloonImage;
    }
}
