/*
 * Draws one cell of the paint list: the decoration image, scaled to fit the cell, and captions
 * that depend on the model's status. refresh clears all children, asks the model to recompute its
 * status and builds the children again, so it can be called whenever stock or level changes; init
 * calls it once. Clicks from the first pointer go to onClicked, which does nothing here and is
 * meant to be overridden.
 */
package com.tallerex.kasukabecity.scene.custom.paint.select;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class PaintListDecoComponent extends AbstractComponent {

    /**
     * Fixed cell size that the constructor gives the component.
     */
    protected static final float HEIGHT = 215;
    protected static final float WIDTH = 182;
    private final RootStage rootStage;
    protected PaintListDecoModel model;
    /**
     * Set once the click listener is attached; clearChildren removes children only, so without
     * this flag every refresh would add another listener.
     */
    private boolean clickListenerAdded;

    protected PaintListDecoComponent(RootStage rootStage, PaintListDecoModel model) {
        this.rootStage = rootStage;
        this.model = model;
        this.setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        refresh();
    }

    void refresh() {
        // Rebuilds all children from scratch; the click listener is added only on the first refresh.
        this.clearChildren();
        // Status is recomputed before any visibility below is decided.
        this.model.refresh();
        TextureAtlas atlas = rootStage.assetManager.get("image/paint.txt", TextureAtlas.class);

        Actor deco = DecoImage.create(rootStage.assetManager, model.shop.id);
        // Only images larger than the 182x190 box are shrunk, by the smaller ratio so both sides
        // fit; a 380x182 image gives 0.5 against 1.0, so 0.5 is used, then multiplied by 6 /
        // REMOTE_SCALE.
        if (190f < deco.getHeight() || 182f < deco.getWidth()) {
            float scaledHeight = 190f / deco.getHeight();
            float scaledWidth = 182f / deco.getWidth();
            deco.setScale((scaledHeight < scaledWidth ? scaledHeight : scaledWidth) * 6 / TextureAtlasConstants.REMOTE_SCALE);
        }
        this.addActor(deco);
        PositionUtil.setAnchor(deco, Align.bottom, 0, 40);
        // The image takes no touches, so clicks on it reach the cell's listener.
        deco.setTouchable(Touchable.disabled);
        if (this.model.status == PaintListDecoModel.Status.LOCK) {
            // Locked recipes show a grayed image.
            deco.setColor(Color.GRAY);
        }

        AtlasImage make = new AtlasImage(atlas.findRegion("paint_text_tsukureru")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The caption is drawn with a drop shadow first, then the caption itself over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        this.addActor(make);
        PositionUtil.setAnchor(make, Align.bottom, 0, 10);
        make.setScale(1.4f);
        // The caption and the label below are shown only for MAKEABLE, the level label only for
        // LOCK, so UN_LOCK shows none of the three.
        make.setVisible(this.model.status == PaintListDecoModel.Status.MAKEABLE);

        LabelObject ability = new LabelObject(LabelObject.FontType.BOLD, 22, new Color(0, 0.59607846f, 1, 1));
        ability.setAlignment(Align.bottom);
        this.addActor(ability);
        PositionUtil.setAnchor(ability, Align.bottom, 0, 13);
        ability.setVisible(this.model.status == PaintListDecoModel.Status.MAKEABLE);
        ability.setText(LocalizeHolder.INSTANCE.getText("paint_rabel"));

        LabelObject level = new LabelObject(LabelObject.FontType.BOLD, 22, ColorConstants.TEXT_BASIC, Color.WHITE);
        level.setAlignment(Align.bottom);
        this.addActor(level);
        PositionUtil.setAnchor(level, Align.bottom, 0, 10);
        level.setVisible(this.model.status == PaintListDecoModel.Status.LOCK);
        // The level text is filled in with the recipe's unlock level.
        level.setText(LocalizeHolder.INSTANCE.getText("paint_text2", model.paint.unlock_lv));

        if (clickListenerAdded) {
            return;
        }
        clickListenerAdded = true;
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Touches from any pointer other than the first are ignored.
                if (0 < event.getPointer()) {
                    return;
                }
                onClicked();
            }
        });
    }


    protected void onClicked() {

    }
}
