/*
 * Draws the common window region stretched to a given width and height by scaling the whole
 * component rather than the image.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

//枠画像
public class WavyBorderObject extends AbstractComponent {
    private RootStage rootStage;
    private float width, height;

    public WavyBorderObject(RootStage rootStage,float width,float height) {
        this.rootStage = rootStage;
        this.width = width;
        this.height = height;
    }
    @Override
    public void init() {
        TextureAtlas.AtlasRegion waveAsset = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_window2");
        AtlasImage wave = new AtlasImage(waveAsset);
        // The scale is the requested size divided by the region size. A 400x200 request on a
        // 200x100 region gives a scale of 2 on both axes.
        setScale(width / wave.getWidth(),height / wave.getHeight());
        addActor(wave);
        PositionUtil.setAnchor(wave, Align.bottomLeft, 0, 0);
    }
}
