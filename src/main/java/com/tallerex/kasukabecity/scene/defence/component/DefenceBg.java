/*
 * A full-screen backdrop sized to the game area. On init it adds a centred background texture, a
 * header strip at the top, and the same strip turned upside down at the bottom.
 */
package com.tallerex.kasukabecity.scene.defence.component;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class DefenceBg extends AbstractComponent {

    private RootStage rootStage;

    public DefenceBg(RootStage rootStage) {
        // The size is set before init so the anchors resolve against the whole game area.
        super.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        // AssetManager.get throws if these assets are not yet loaded.
        TextureAtlas atlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
        Image bg = new Image(rootStage.assetManager.get("image/raid_bg.jpg", Texture.class));
        addActor(bg);
        PositionUtil.setAnchor(bg, Align.center, 0, 0);

        AtlasImage header = new AtlasImage(atlas.findRegion("raid_bg_header"));
        addActor(header);
        PositionUtil.setAnchor(header, Align.top, 0, 5);

        AtlasImage footer = new AtlasImage(atlas.findRegion("raid_bg_header"));
        // The footer reuses the header region turned 180 degrees, so the bottom strip mirrors the
        // top one.
        footer.setRotation(180);
        addActor(footer);
        PositionUtil.setAnchor(footer, Align.bottom, 0, footer.getHeight());
    }
}
