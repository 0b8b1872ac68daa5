/*
 * Draws the full-screen backdrop of the defence house. A solid-colour rectangle covers the game
 * area, with an upper wall strip anchored at the top and a lower strip at the bottom. Both strips
 * are stretched to the screen width. The expedition atlas must already be loaded when init runs.
 * init clears the old children first, so calling it again rebuilds the layers instead of stacking
 * them.
 */
package com.tallerex.kasukabecity.scene.defence.house;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * Full-screen backdrop of the defence house: a wall colour between an upper and a lower wall strip.
 */
public class DefenceHouseBg extends AbstractComponent {

    private final RootStage rootStage;

    public DefenceHouseBg(RootStage rootStage) {
        this.rootStage = rootStage;
        // The size is set here so that init's getWidth and getHeight give the full game area.
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    }

    @Override
    public void init() {
        clearChildren();
        TextureAtlas atlas = rootStage.assetManager.get("image/expedition.txt", TextureAtlas.class);

        FillRectObject wall = new FillRectObject(0.69411767f, 0.87058824f, 0.79215686f, 1f);
        wall.setSize(getWidth(), getHeight());
        // The wall is added first so the strips draw over it.
        addActor(wall);

        // ----------------------- 壁の上部分 -----------------------
        AtlasImage upper = new AtlasImage(atlas.findRegion("expeditionhouse_top"));
        // The x scale stretches the strip to the full width, while the height scale stays at 0.65
        // whatever the screen width.
        upper.setScale(getWidth() / upper.getWidth(), 0.65f);
        addActor(upper);
        PositionUtil.setAnchor(upper, Align.top, 0f, 0f);

        // ----------------------- 壁の下部分 -----------------------
        AtlasImage under = new AtlasImage(atlas.findRegion("expeditionhouse_under"));
        under.setScale(getWidth() / under.getWidth(), 0.65f);
        addActor(under);
        PositionUtil.setAnchor(under, Align.bottom, 0f, -5f);
    }
}
