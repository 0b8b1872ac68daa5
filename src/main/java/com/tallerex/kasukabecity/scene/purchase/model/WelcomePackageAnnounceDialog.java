/*
 * Shows the welcome-package announcement through `AbstractAnnouncement`. The background atlas is
 * loaded synchronously in a static helper, because the super constructor needs the region before
 * the fields are set. `initContent` lays out the description, a countdown to the package's end
 * time and a purchase button. The button opens `PurchaseScene` over this dialog; that scene hides
 * the farm while it is shown and, when it closes, shows the farm again and closes this
 * announcement. `dispose` unloads the atlas loaded here.
 */
package com.tallerex.kasukabecity.scene.purchase.model;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.CountDown;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.AbstractAnnouncement;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.ResourceManager.TextureAtlasSet;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;

import java.util.concurrent.TimeUnit;

/**
 * Announcement of the welcome package (announcement 2), with the time left and a button that
 * opens the purchase scene.
 */
public class WelcomePackageAnnounceDialog extends AbstractAnnouncement {

    private final FarmScene farmScene;

    public WelcomePackageAnnounceDialog(RootStage rootStage, FarmScene farmScene) {
        // The background region is computed in the argument list because nothing can run before
        // `super` in a constructor.
        super(rootStage, 2, createBackgroundAtlasRegion(rootStage));
        this.farmScene = farmScene;
    }

    /** Loaded here because the region is needed before the super constructor returns. */
    private static AtlasRegion createBackgroundAtlasRegion(RootStage rootStage) {
        ResourceManager.INSTANCE.loadTextureAtlas(TextureAtlasSet.WELCOME_PACKAGE_ANNOUNCE);
        // `finishLoading` blocks until every queued asset is loaded, so the following `get` finds
        // the atlas.
        rootStage.assetManager.finishLoading();
        // Only the atlas's first region is used as the background.
        return rootStage.assetManager.get("image/sale_pop_welcomepack.txt", TextureAtlas.class).getRegions().first();
    }

    @Override
    protected void initContent(Group content) {
        LabelObject descLabel = new LabelObject(FontType.BOLD, 13);
        descLabel.setAlignment(Align.left);
        descLabel.setText(LocalizeHolder.INSTANCE.getText("ad_text2"));
        descLabel.pack();
        content.addActor(descLabel);
        PositionUtil.setAnchor(descLabel, Align.left, 70, -150);

        // The end time is the stored start time plus the setting's limit converted from hours. For
        // example, a limit of 48 adds 172,800,000 ms to the start.
        long endMillis = rootStage.gameData.userData.welcome_package_start
                + TimeUnit.HOURS.toMillis(SettingHolder.INSTANCE.getSetting().specialpack1_limit_time);
        CountDown countDown = new CountDown(rootStage, endMillis);
        // Scaled down to 0.8 of its base size so it fits above the button.
        countDown.baseScale = 0.8f;
        content.addActor(countDown);
        PositionUtil.setCenter(countDown, 0, -110);

        CommonButton purchaseButton = new CommonButton(rootStage, 2) {
            @Override
            public void onClick() {
                showPurchaseScene();
            }
        };
        purchaseButton.setScale(0.7f);
        content.addActor(purchaseButton);
        PositionUtil.setAnchor(purchaseButton, Align.bottomRight, -50, 47.5f);

        LabelObject buttonLabel = new LabelObject(FontType.BOLD, 35);
        buttonLabel.setAlignment(Align.center);
        buttonLabel.setText(LocalizeHolder.INSTANCE.getText("sh_text23"));
        buttonLabel.pack();
        // The label is added to the button's image group, so it scales with the button's 0.7
        // scale.
        purchaseButton.imageGroup.addActor(buttonLabel);
        PositionUtil.setCenter(buttonLabel, 0, 0);
    }

    private void showPurchaseScene() {
        // A scene subclass that ties this dialog and the farm to the purchase scene's open and
        // close animations.
        PurchaseScene purchaseScene = new PurchaseScene(rootStage, farmScene) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                // The farm is hidden only after the show animation has finished, so it is not
                // hidden while the scene is still animating in.
                farmScene.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                farmScene.setVisible(true);
                // Leaving the purchase scene also closes this announcement.
                closeWithAnnouncementState();
            }
        };
        // Shown on top of this dialog, which stays open beneath it until the close callback runs.
        purchaseScene.showScene(this);
    }

    @Override
    protected void dispose() {
        super.dispose();
        // This unload is paired with the load in `createBackgroundAtlasRegion`, and runs after the
        // base class has released its own resources.
        ResourceManager.INSTANCE.unloadTextureAtlas(TextureAtlasSet.WELCOME_PACKAGE_ANNOUNCE);
    }
}
