/*
 * Builds a round button whose icon is a region looked up by atlas name and region name, and whose
 * click runs the given callback.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.RoundButton;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * Round button with an icon from an atlas, used by the farm's placement controls and balloons.
 */
public class FarmButton extends RoundButton {
    private final String atlas;
    private final String region;
    private final Runnable action;

    public FarmButton(RootStage rootStage, String atlas, String region, Runnable action) {
        super(rootStage);
        this.atlas = atlas;
        this.region = region;
        this.action = action;
        // init is called here, after the fields are set, because it reads atlas and region.
        init();
    }

    @Override
    public void init() {
        super.init();
        // AssetManager.get throws if the atlas is not loaded; a missing region only leaves the
        // button without an icon.
        TextureAtlas.AtlasRegion icon = rootStage.assetManager.get(atlas, TextureAtlas.class).findRegion(region);
        if (icon != null) {
            AtlasImage image = new AtlasImage(icon);
            imageGroup.addActor(image);
            // Centres the icon on the imageGroup's origin.
            PositionUtil.setCenter(image, 0, 0);
        }
    }

    @Override
    public void onClick() {
        action.run();
    }
}
