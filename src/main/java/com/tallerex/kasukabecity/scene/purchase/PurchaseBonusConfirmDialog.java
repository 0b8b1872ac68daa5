/*
 * Abstract scene that shows the bonus items attached to one purchasable product and lets the
 * player buy it. init loads its atlas set synchronously, then builds a shadowed background panel
 * with the title and price text. It also builds a row of bonus icons looked up by product id, a
 * countdown to the bonus end time, a buy button and a close button. The buy button delegates to
 * clickBuy, which subclasses must implement. dispose unloads the atlas set.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.campaign.model.BonusItem;
import com.tallerex.kasukabecity.api.campaign.model.BonusRes;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.CountDown;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.layout.MultipleBonusIcon;
import com.tallerex.kasukabecity.scene.purchase.model.PurchaseEntity;

/**
 * 購入ボーナス確認画面
 */
public abstract class PurchaseBonusConfirmDialog extends SceneObject {
    /**
     * Read once from session data in the constructor. It must not be null by the time init runs,
     * because init reads its map and end date without a check.
     */
    private BonusRes bonus;
    private final static float TOP_IMAGE_WIDTH = 400f;
    private final PurchaseEntity entity;
    private CommonButton buyButton;
    private final FarmScene farmScene;

    public PurchaseBonusConfirmDialog(RootStage rootStage, FarmScene farmScene, PurchaseEntity entity) {
        super(rootStage);
        this.farmScene = farmScene;
        this.entity = entity;
        bonus = rootStage.gameData.sessionData.purchaseBonus;
    }

    @Override
    protected void init(Group root) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS_CONFIRM);
        // Blocks until the atlas set is loaded, so the get calls that follow find their textures.
        rootStage.assetManager.finishLoading();
        TextureAtlas itemBackAtlas = rootStage.assetManager.get("image/sale_banner_itemback_bg.txt", TextureAtlas.class);
        TextureAtlas firstcampAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

        Group contentGroup = new Group();
        root.addActor(contentGroup);

        // 画像
        AtlasImage imageBack = new AtlasImage(itemBackAtlas.findRegion("sale_banner_itemback_bg")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                float alpha = 0.55f;
                float offsetX = 3;
                float offsetY = -3;
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, alpha, offsetX, offsetY);
                super.draw(batch, parentAlpha);
            }
        };
        imageBack.setScale(0.95f);

        // The content group is sized to the scaled background, so the anchors below are relative
        // to the panel's visible bounds.
        contentGroup.setSize(imageBack.getWidth() * imageBack.getScaleX(), imageBack.getHeight() * imageBack.getScaleY());
        PositionUtil.setCenter(contentGroup, 0, -30);

        contentGroup.addActor(imageBack);
        PositionUtil.setCenter(imageBack, 0, 0);

        // タイトル画像
        String titleResourceName = "sale_banner_itemback_icon";
        String laggedResourceName = titleResourceName + "_ja";
        AtlasImage titleImage = new AtlasImage(firstcampAtlas.findRegion(laggedResourceName)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // シャドウを追加
                float alpha = 0.2f;
                float offsetX = 2;
                float offsetY = -2;
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, alpha, offsetX, offsetY);
                super.draw(batch, parentAlpha);
            }
        };
        titleImage.setScale(0.666f);
        contentGroup.addActor(titleImage);
        PositionUtil.setAnchor(titleImage, Align.topLeft, 0, -25);

        // 価格の案内
        String priceJpText = entity.getPriceText();
        String priceText = LocalizeHolder.INSTANCE.getText("sale_text10", priceJpText);
        LabelObject noticeLabel = new LabelObject(LabelObject.FontType.DEFAULT, 24, Color.WHITE, ColorConstants.TEXT_BASIC);
        noticeLabel.setAlignment(Align.center);
        noticeLabel.setText(priceText);
        noticeLabel.pack();
        contentGroup.addActor(noticeLabel);
        PositionUtil.setAnchor(noticeLabel, Align.top, 0, -65);

        // ボーナスアイテムのアイコン表示
        final HorizontalGroup bonusGroup = new HorizontalGroup();
        // Bonuses are keyed by product id. A product with no entry leaves the row empty instead of
        // failing.
        BonusItem[] bonusItems = bonus.bonusItemMap.get(entity.getProductId());
        if(bonusItems != null){
            for (BonusItem bonusItem : bonusItems) {
                MultipleBonusIcon icon = new MultipleBonusIcon(rootStage, bonusItem);
                // Each icon is registered in autoDisposables as well as added to the row.
                autoDisposables.add(icon);
                bonusGroup.addActor(icon);
                // The amount is shown only for positive values, so a value of 0 shows the icon
                // alone.
                if (bonusItem.value > 0) {
                    icon.showAmount(); // 個数表示
                }
            }
        }
        bonusGroup.pack();
        // pack runs before the scale, so the row is measured at full size and then drawn at 70%.
        bonusGroup.setScale(0.7f);
        contentGroup.addActor(bonusGroup);
        PositionUtil.setAnchor(bonusGroup, Align.center, 5, 25);

        // サブ情報
        AtlasImage windowBase = new AtlasImage(firstcampAtlas.findRegion("sale_window_base"));
        contentGroup.addActor(windowBase);
        windowBase.setScale(0.85f);
        PositionUtil.setAnchor(windowBase, Align.center, 0, -160);

        // timer
        final CountDown subInfoTimer = new CountDown(rootStage, bonus.endDate * 1000L);
        contentGroup.addActor(subInfoTimer);
        PositionUtil.setCenter(subInfoTimer, -5, -140);

        // テキスト
        String descText = LocalizeHolder.INSTANCE.getText("ad_text4_i");
        LabelObject subInfoLabel = new LabelObject(LabelObject.FontType.BOLD, 12);
        subInfoLabel.setAlignment(Align.center);
        subInfoLabel.setText(descText);
        contentGroup.addActor(subInfoLabel);
        subInfoLabel.pack();
        PositionUtil.setCenter(subInfoLabel, 10, -180);

        // 購入ボタン
        CommonButton buyButton = new CommonButton(rootStage, 2) {
            @Override
            public void onClick() {
                clickBuy();
            }
        };
        contentGroup.addActor(buyButton);
        // The button keeps scale 1 and each visual part is halved one by one. Labels added to
        // imageGroup therefore keep their real font size and are not shrunk with the button.
        buyButton.setScale(1);
        buyButton.setSize(buyButton.getWidth() * 0.5f, buyButton.getHeight() * 0.5f);
        buyButton.imageGroup.setSize(buyButton.imageGroup.getWidth() * 0.5f, buyButton.imageGroup.getHeight() * 0.5f);
        buyButton.image.setScale(buyButton.image.getScaleX() * 0.5f, buyButton.image.getScaleY() * 0.5f);
        buyButton.shadow.setScale(buyButton.shadow.getScaleX() * 0.5f, buyButton.shadow.getScaleY() * 0.5f);
        buyButton.touchArea.setScale(buyButton.touchArea.getScaleX() * 0.5f, buyButton.touchArea.getScaleY() * 0.5f);
        PositionUtil.setCenter(buyButton.imageGroup, 0, 10);
        PositionUtil.setCenter(buyButton.image, 0, 10);
        PositionUtil.setCenter(buyButton.shadow, 5, 5);
        PositionUtil.setCenter(buyButton.touchArea, 0, 10);
        PositionUtil.setAnchor(buyButton, Align.bottomRight, -80, 50);

        LabelObject startLabel = new LabelObject(LabelObject.FontType.DEFAULT, 24);
        buyButton.imageGroup.addActor(startLabel);
        startLabel.setAlignment(Align.center);
        // sh_text7 is filled with an empty argument.
        startLabel.setText(LocalizeHolder.INSTANCE.getText("sh_text7", ""));
        startLabel.pack();
        PositionUtil.setCenter(startLabel, 0, 10);

        // とじるボタン
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Closing only dismisses this scene. No purchase is started.
                closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        contentGroup.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -20, -10);

    }

    @Override
    protected void dispose() {
        // Unloads the atlas set that init loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS_CONFIRM);
    }

    /**
     * 購入ボタン押下時の処理
     */
    public abstract void clickBuy();

}
