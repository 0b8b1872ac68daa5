/*
 * A tab button that shows its type's icon and forwards its click to the shared callback's
 * onTabSwitch. Its contents are built on the first getContents call through the tab type and
 * cached, so the scene's refresh and tab swaps always handle the same contents instance.
 */
package com.tallerex.kasukabecity.scene.custom.paint.select;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class PaintListTab extends CommonSmallButton {

    protected PaintListTabModel model;
    private PaintListTabContents contentGroup;
    private PaintDecoSelectScene.PaintListCallBack callBack;

    protected PaintListTab(RootStage rootStage, PaintListTabModel model, PaintDecoSelectScene.PaintListCallBack callBack) {
        super(rootStage, "common_button_halfsquare1", -1);
        this.model = model;
        this.callBack = callBack;
        // Sound played when the tab is pressed.
        this.se = "se/select.mp3";
    }

    @Override
    public void init() {
        super.init();
        // The atlas is chosen per tab type, so each type can take its icon from a different atlas.
        TextureAtlas atlas = rootStage.assetManager.get(this.model.type.getAtlasName(), TextureAtlas.class);
        AtlasImage img = new AtlasImage(atlas.findRegion(this.model.type.getIconKey()));
        this.imageGroup.addActor(img);
        PositionUtil.setAnchor(img, Align.center, 0, 2);
    }

    @Override
    public final void onClick() {
        Logger.debug(this.model.type.name());
        this.callBack.onTabSwitch(this);
    }

    protected PaintListTabContents getContents() {
        if (this.contentGroup != null) {
            return this.contentGroup;
        }
        // Built once from the tab's items and callback, then reused on every later call.
        return this.contentGroup = this.model.type.getContent(rootStage, this.model.type, this.model.items, this.callBack);
    }
}
