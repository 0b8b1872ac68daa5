/*
 * Builds a sale announcement over the farm scene, showing banner art, a countdown to the sale end
 * and a button that opens the purchase scene. The background atlas is loaded synchronously in a
 * static helper because its region must exist before the superclass constructor runs. The SALE
 * atlas is loaded in initContent and unloaded in dispose. The shop button is created in the
 * constructor, so hideGoToShopButton works before or after initContent adds it. Opening the shop
 * hides the farm once the purchase scene has finished showing, and closing the shop shows the farm
 * again and closes this announcement.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.CountDown;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.AbstractAnnouncement;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.ResourceManager.TextureAtlasSet;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class SaleDialog extends AbstractAnnouncement {

    private final FarmScene farmScene;
    private final CommonButton goToShopButton;

    public SaleDialog(RootStage rootStage, FarmScene farmScene) {
        // The region comes from a static method because instance members cannot be used before
        // super returns.
        super(rootStage, 4, createBackgroundAtlasRegion(rootStage));
        this.farmScene = farmScene;

        goToShopButton = new CommonButton(rootStage, 2) {
            @Override
            public void onClick() {
                onClickGoToShopButton();
            }
        };
    }

    private static AtlasRegion createBackgroundAtlasRegion(RootStage rootStage) {
        ResourceManager.INSTANCE.loadTextureAtlas(TextureAtlasSet.RUBY_BG_WINDOW);
        // finishLoading blocks until queued assets are loaded, so the get on the next line finds
        // the atlas.
        rootStage.assetManager.finishLoading();
        return rootStage.assetManager.get("image/sale_banner_ruby_bg.txt", TextureAtlas.class).findRegion("sale_banner_ruby_bg");
    }

	@Override
	protected void initContent(Group announcementGroup) {
        ResourceManager.INSTANCE.loadTextureAtlas(TextureAtlasSet.SALE);
        // The same blocking load for SALE, done before reading image/firstcamp.txt.
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

        AtlasImage saleBannerTop = new AtlasImage(atlas.findRegion("sale_banner_ruby_top_ja")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Draws a shadow offset 2 right and 2 down beneath the banner before the banner
                // itself.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.2f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        saleBannerTop.setScale(0.775f);
        announcementGroup.addActor(saleBannerTop);
        PositionUtil.setAnchor(saleBannerTop, Align.topLeft, -40, -10);

        AtlasImage saleBannerCenter = new AtlasImage(atlas.findRegion("sale_banner_ruby_illust"));
        saleBannerCenter.setScale(0.8f);
        announcementGroup.addActor(saleBannerCenter);
        PositionUtil.setCenter(saleBannerCenter, 0, 35);

        AtlasImage saleBannerBottom = new AtlasImage(atlas.findRegion("sale20_pop_tex"));
        saleBannerBottom.setScale(0.9f);
        announcementGroup.addActor(saleBannerBottom);
        PositionUtil.setCenter(saleBannerBottom, 0, -60);

        AtlasImage requestFrame = new AtlasImage(atlas.findRegion("sale_window_base"));
        requestFrame.setScale(0.8f);
        announcementGroup.addActor(requestFrame);
        PositionUtil.setAnchor(requestFrame, Align.center, 0, -160);

        LabelObject limitLabel = new LabelObject(FontType.DEFAULT, 12);
        limitLabel.setText(LocalizeHolder.INSTANCE.getText("ad_text5"));
        limitLabel.pack();
        announcementGroup.addActor(limitLabel);
        PositionUtil.setAnchor(limitLabel, Align.bottom, 0, 50);

        // Converts seconds to milliseconds; the 1000L makes the multiply long, so 1,700,000,000 s
        // becomes 1,700,000,000,000 ms instead of wrapping as an int.
        long endDateMillis = rootStage.gameData.sessionData.sale.endDate * 1000L;
        CountDown countDown = new CountDown(rootStage, endDateMillis);
        countDown.baseScale = 0.8f;
        announcementGroup.addActor(countDown);
        PositionUtil.setCenter(countDown, 0, -145);

        goToShopButton.setScale(0.7f);
        announcementGroup.addActor(goToShopButton);
        // Placed 50 in from the right edge and 47.5 up from the bottom, at 0.7 scale.
        PositionUtil.setAnchor(goToShopButton, Align.bottomRight, -50, 47.5f);

        LabelObject shopLabel = new LabelObject(FontType.BOLD, 35);
        shopLabel.setAlignment(Align.center);
        shopLabel.setText(LocalizeHolder.INSTANCE.getText("sh_text23"));
        shopLabel.pack();
        // Added to the button's imageGroup so it moves and scales with the button.
        goToShopButton.imageGroup.addActor(shopLabel);
        PositionUtil.setCenter(shopLabel, 0, 0);
	}

	protected void onClickGoToShopButton() {
        PurchaseScene purchaseScene = new PurchaseScene(rootStage, farmScene) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                // The farm is hidden only after the show animation ends, so it stays drawn while
                // the purchase scene animates in.
                farmScene.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                farmScene.setVisible(true);
                // After the farm is restored this announcement closes as well, so leaving the shop
                // does not return to the sale dialog.
                closeWithAnnouncementState();
            }
        };
        purchaseScene.showScene(this);
    }

	public void hideGoToShopButton() {
        goToShopButton.setVisible(false);
    }

	@Override
	public void dispose() {
		super.dispose();
        // Unloaded after super.dispose, so the actors using the atlas are disposed first.
        ResourceManager.INSTANCE.unloadTextureAtlas(TextureAtlasSet.SALE);
	}
}
