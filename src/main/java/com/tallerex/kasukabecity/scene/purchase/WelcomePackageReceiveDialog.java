/*
 * Shows the welcome-package panel again, with a shadowed background and a single OK button
 * labelled with the localized "w_ok" text. Clicking OK closes the dialog, flags the session for
 * saving and sends the save data. The farm scene and coupons passed to the constructor are stored
 * in final fields for the dialog's lifetime.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class WelcomePackageReceiveDialog extends SceneObject {

    private final FarmScene farmScene;
    private final Coupon[] coupons;

    public WelcomePackageReceiveDialog(RootStage rootStage, FarmScene farmScene, Coupon[] coupons) {
        super(rootStage);
        this.farmScene = farmScene;
        this.coupons = coupons;
    }

    @Override
    protected void init(Group group) {
        // Blocks until queued assets finish loading so the get below finds the sale atlas; this
        // dialog reads that atlas but never queues it itself.
        rootStage.assetManager.finishLoading();
        Group container = new Group();
        group.addActor(container);

        TextureAtlas atlas = rootStage.assetManager.get("image/sale_pop_welcomepack.txt", TextureAtlas.class);
        AtlasImage background = new AtlasImage(atlas.getRegions().first()) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3.0f, -3.0f);
                super.draw(batch, parentAlpha);
            }
        };
        background.setScale(0.95f);
        // Sized like the purchase panel: the container equals the background scaled by 0.95 and is
        // centred 30 units lower.
        container.setSize(background.getWidth() * background.getScaleX(), background.getHeight() * background.getScaleY());
        PositionUtil.setCenter(container, 0, -30);
        container.addActor(background);
        PositionUtil.setCenter(background, 0, 0);

        CommonSmallButton okButton = new CommonSmallButton(rootStage, 2) {
            @Override
            public void onClick() {
                // Closes first, then flags the session and sends save data through the overload
                // that takes no result callback.
                closeScene();
                rootStage.gameData.sessionData.requestSave();
                rootStage.saveDataManager.sendSaveData(rootStage);
            }
        };
        container.addActor(okButton);
        okButton.setScale(0.75f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 50);
        LabelObject oklabel = new LabelObject(LabelObject.FontType.BOLD, 40);
        okButton.imageGroup.addActor(oklabel);
        oklabel.setAlignment(Align.center);
        oklabel.setText(LocalizeHolder.INSTANCE.getText("w_ok", ""));
        PositionUtil.setCenter(oklabel, 0, 0);
        // The button is added to the inherited autoDisposables list, since dispose below does
        // nothing of its own.
        autoDisposables.add(okButton);
    }

    @Override
    public void dispose() {
    }
}
