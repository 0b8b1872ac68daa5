/*
 * Builds a social button from the shared social_icon_button background, with an icon region that
 * each subclass names through getRegionName. init adds the icon to the button's image group,
 * looking it up in the atlas stored at construction.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class SocialIconButton extends AbstractButton {
    protected AtlasImage iconImage;
    private final TextureAtlas socialAtlas;

    public SocialIconButton(RootStage rootStage, TextureAtlas socialAtlas) {
        super(rootStage, socialAtlas.findRegion("social_icon_button"));
        this.socialAtlas = socialAtlas;
    }

    @Override
    public void init() {
        super.init();
        iconImage = new AtlasImage(socialAtlas.findRegion(getRegionName()));
        iconImage.setScale(1);
        imageGroup.addActor(iconImage);
        PositionUtil.setCenter(iconImage, -5, 5);
    }

    protected abstract String getRegionName();
}
