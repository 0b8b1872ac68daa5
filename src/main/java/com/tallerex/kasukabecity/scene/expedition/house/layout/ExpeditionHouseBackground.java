/*
 * Draws the full-screen expedition house backdrop: a solid mint-coloured fill, a wall strip across
 * the top, an optional thin horizontal line, and a wall strip across the bottom. Everything is
 * built in init, and actors are added in that order, so later pieces draw over the fill. init
 * reads getParent(), so the component must already have a parent when init runs.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class ExpeditionHouseBackground extends AbstractComponent {

    private RootStage rootStage;

    // ラインの有無
    private final boolean useLine;

    public ExpeditionHouseBackground(RootStage rootStage, boolean useLine){

        this.rootStage = rootStage;
        this.useLine = useLine;

    }

    @Override
    public void init() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        // アトラス
        TextureAtlas expeditionAtlas = rootStage.assetManager.get("image/expedition.txt");

        Color cc = new Color(0.69411767f, 0.87058824f, 0.79215686f, 1f);
        FillRectObject fillRectObject = new FillRectObject(cc.r, cc.g, cc.b, 1f);
        // The fill takes the parent's size, not this component's, so it covers whatever area the
        // parent occupies.
        fillRectObject.setSize(getParent().getWidth(), getParent().getHeight());
        addActor(fillRectObject);


        // ----------------------- 壁の上部分 -----------------------
        AtlasImage wallUpperImage = new AtlasImage(expeditionAtlas.findRegion("expeditionhouse_top"));
        // The x scale stretches the strip to the component's full width, e.g. a 640-wide region in
        // a 1280-wide component gets scaleX 2, while the height is fixed at 65%.
        wallUpperImage.setScale(getWidth() / wallUpperImage.getWidth(), 0.65F);
        addActor(wallUpperImage);
        PositionUtil.setAnchor(wallUpperImage, Align.top, 0f, 0f);

        // ----------------------- 中心ライン -----------------------
        if (useLine) {
            AtlasImage lineImage = new AtlasImage(expeditionAtlas.findRegion("expeditionhouse_line"));
            addActor(lineImage);
            // Scaled ten times wide and 0.6 tall, then placed 90 below the centre.
            lineImage.setScale(10, 0.6f);
            PositionUtil.setCenter(lineImage, 0, -90);
        }

        // ----------------------- 壁の下部分 -----------------------
        TextureAtlas.AtlasRegion wallUnderRegion = expeditionAtlas.findRegion("expeditionhouse_under");
        AtlasImage wallUnderImage = new AtlasImage(wallUnderRegion);
        wallUnderImage.setScale(getWidth() / wallUnderImage.getWidth(), 0.65F);
        addActor(wallUnderImage);
        PositionUtil.setAnchor(wallUnderImage, Align.bottom, 0f, -5F);
    }
}
