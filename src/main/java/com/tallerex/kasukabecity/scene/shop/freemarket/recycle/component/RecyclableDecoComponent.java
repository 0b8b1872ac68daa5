/*
 * One selectable tile in the recycle grid. It shows the deco image scaled to fit, with a label
 * giving its recycle points. A tap toggles the selection, and refresh redraws the tile from
 * isSelected and forceGray. A selected tile is tinted gray and shows a check mark, which is
 * created only on the first selection. An unselected tile is gray only when forceGray is set. init
 * is guarded so that a repeated call adds nothing.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model.RecyclableDecoModel;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model.RecyclableDecoPresentationLogic;

public class RecyclableDecoComponent extends AbstractComponent {
    public static final float WIDTH = 182;
    public static final float HEIGHT = 215;

    private final Array<Disposable> disposables = new Array<>();
    private final RootStage rootStage;
    private final RecyclableDecoModel model;
    private boolean isSelected;
    /**
     * Set by the owning list when no further selection is allowed; it only affects unselected
     * tiles and takes effect at the next refresh.
     */
    private boolean forceGray;

    private boolean isAlreadyInited;
    private AtlasImage checkImage;
    private Actor decoImage;

    public RecyclableDecoComponent(RootStage rootStage, RecyclableDecoModel model) {
        this.rootStage = rootStage;
        this.model = model;
        setSize(WIDTH, HEIGHT);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setForceGray(boolean val) {
        forceGray = val;
    }

    @Override
    public void init() {
        // Without this guard a second init would add a second image, label and click listener.
        if (isAlreadyInited) {
            return;
        }

        try {
            final float MaxWidth = WIDTH - 10;
            final float MaxHeight = HEIGHT - 10;
            decoImage = RecyclableDecoPresentationLogic.createDecoImageOf(model, rootStage.assetManager);
            final float scaleX = MaxWidth / decoImage.getWidth();
            final float scaleY = MaxHeight / decoImage.getHeight();
            // Fits the image inside a 172 by 205 box, capped at 2x; an 86 by 50 image gets scaleX
            // 2 and scaleY 4.1, so the scale is 2.
            final float scale = Math.min(Math.min(scaleX, scaleY), 2.0f);
            decoImage.setScale(scale);
            decoImage.setTouchable(Touchable.disabled);
            addActor(decoImage);
            PositionUtil.setAnchor(decoImage, Align.bottom, 0, 10);
        } catch (NullPointerException e) {
            Logger.debug("invalid deco", e);
        }

        LabelObject labelObject = new LabelObject(LabelObject.FontType.BOLD, 22, ColorConstants.TEXT_BASIC, Color.WHITE);

        labelObject.setText(LocalizeHolder.INSTANCE.getText("recycle_text9", String.valueOf(getRecyclableDecoModel().getRecyclePoints())));
        labelObject.pack();
        addActor(labelObject);
        PositionUtil.setAnchor(labelObject, Align.bottom, 0, 2.5f);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first touch pointer toggles, so a second finger on multi-touch does not
                // flip the selection again.
                if (event.getPointer() > 0) return;
                onClicked();
            }
        });

        isAlreadyInited = true;
    }

    @SuppressWarnings("WeakerAccess")
    public void onClicked() {
        // XOR with true flips the flag.
        isSelected ^= true;
        refresh();
    }

    public void refresh() {
        if (isSelected()) {
            if (decoImage != null) decoImage.setColor(Color.GRAY);
            // The check image is built on the first selection and reused after that; later it is
            // only shown or hidden.
            if (checkImage == null) {
                initCheckImage();
            }
            checkImage.setVisible(true);
        } else {
            // An unselected tile stays gray when forceGray is set, so it matches tiles that cannot
            // be picked.
            if (forceGray) {
                if (decoImage != null) decoImage.setColor(Color.GRAY);
            } else {
                if (decoImage != null) decoImage.setColor(Color.WHITE);
            }

            if (checkImage != null) {
                checkImage.setVisible(false);
            }
        }
    }

    private void initCheckImage() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        checkImage = new AtlasImage(atlas.findRegion("common_icon_ok"));
        checkImage.setScale(0.8f);
        addActor(checkImage);
        PositionUtil.setAnchor(checkImage, Align.center, 0, 0);
    }

    public RecyclableDecoModel getRecyclableDecoModel() {
        return model;
    }

    @Override
    public void dispose() {
        for (Disposable d : disposables) {
            d.dispose();
        }
    }
}
