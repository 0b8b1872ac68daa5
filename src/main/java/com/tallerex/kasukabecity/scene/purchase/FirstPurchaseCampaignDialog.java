/*
 * Builds the first-purchase campaign announcement dialog. Its background atlas is loaded
 * synchronously in a static helper so it can be handed to the superclass constructor. initContent
 * then lays out the title, a preview of the campaign deco taken from the model, its name, a note,
 * and an optional button to the shop. The shop button opens PurchaseScene and hides the farm scene
 * while the purchase scene is shown, then closes the dialog when that scene closes. dispose
 * unloads the campaign atlas set that the helper loaded.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.AbstractAnnouncement;
import com.tallerex.kasukabecity.component.effect.KiraEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.model.FirstPurchaseCampaignModel;

/**
 * 初回購入キャンペーンのお知らせダイアログ
 */
public class FirstPurchaseCampaignDialog extends AbstractAnnouncement{
    private final FarmScene farmScene;
    private final FirstPurchaseCampaignModel model;
    /**
     * Only controls whether the shop button is visible. The button is built either way.
     */
    private final boolean showGotoPurchase;

    public FirstPurchaseCampaignDialog(RootStage rootStage, FarmScene farmScene, boolean showGotoPurchase) {
        // A static helper is used because it has to run before this constructor can touch any
        // instance field.
        super(rootStage, 1, createBackgruondAtlasRegion(rootStage));
        this.farmScene = farmScene;
        model = new FirstPurchaseCampaignModel(rootStage.gameData);
        this.showGotoPurchase = showGotoPurchase;
    }

    private static TextureAtlas.AtlasRegion createBackgruondAtlasRegion(RootStage rootStage) {
        // ロードとファイナライズしておく
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.FIRST_PURCHASE_CAMPAIGN);
        // finishLoading blocks until the queued atlases are ready. Without it, AssetManager.get on
        // the next line would fail for a texture that has not finished loading.
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get("image/sale_banner_firstcamp_bg.txt", TextureAtlas.class);
        return atlas.findRegion("sale_banner_firstcamp_bg");
    }

    @Override
    protected void initContent(Group contentGroup) {
        TextureAtlas firstcampAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

        // タイトル画像
        String titleResourceName = "sale_banner_firstcamp_icon";
        TextureAtlas.AtlasRegion titleRegion = findLangRegion(firstcampAtlas, titleResourceName);
        AtlasImage titleImage = new AtlasImage(titleRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // シャドウを追加
                float alpha = 0.2f;
                float offsetX = 2;
                float offsetY = -2;
                // The shadow is drawn before the image so it sits underneath, offset 2 right and 2
                // down at 20% alpha.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, alpha, offsetX, offsetY);
                super.draw(batch, parentAlpha);
            }
        };
        // 31/40f is 0.775.
        titleImage.setScale(31/40f);
        contentGroup.addActor(titleImage);
        PositionUtil.setAnchor(titleImage, Align.topLeft, -40, -10);

        // 案内画像
        String infoResourceName = "sale_banner_firstcamp_info01";
        TextureAtlas.AtlasRegion infoRegion = findLangRegion(firstcampAtlas, infoResourceName);
        AtlasImage infoImage = new AtlasImage(infoRegion);
        infoImage.setOrigin(Align.center);
        contentGroup.addActor(infoImage);
        PositionUtil.setCenter(infoImage, 0, 170);

        // 中央家具表示
        final Group decoPreviewArea = new Group();
        contentGroup.addActor(decoPreviewArea);
        // minipopの背景画像を利用
        TextureAtlas common = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasImage minipop = new AtlasImage(common.findRegion("common_minipop"));
        // The minipop image is used only to measure the preview area and is never added to the
        // stage.
        decoPreviewArea.setSize(minipop.getWidth() * minipop.getScaleX(), minipop.getHeight() * minipop.getScaleY());
        PositionUtil.setCenter(decoPreviewArea, -180, -100);

        // キラキラエフェクト
        KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
        decoPreviewArea.addActor(kira);
        float scale = 1.3f;
        kira.setScale(kira.getScaleX() * scale);
        PositionUtil.setCenter(kira, 0, 50);

        // A second copy of the deco is tinted black at 50% alpha and added before the real one, so
        // it draws behind it as a drop shadow.
        DecoImage shadowDeco = DecoImage.create(rootStage.assetManager, model.decoId);
        shadowDeco.setColor(new Color(0, 0, 0, 0.5f));
        decoPreviewArea.addActor(shadowDeco);
        // 家具画像の実体
        DecoImage deco = DecoImage.create(rootStage.assetManager, model.decoId);
        decoPreviewArea.addActor(deco);
        // 表示領域より大きい場合は縮小する
        float maxWidth = 320;
        float maxHeight = 320;
        float imgScale = 1;
        float _scale_y = 1;
        float _scale_x = 1;
        // Each axis gets a shrink factor only if it exceeds 320, and the smaller factor wins, so
        // images are shrunk and never enlarged. For example, a 400×200 deco gives x 0.8 and y 1,
        // so imgScale is 0.8 and the result is 320×160.
        if(deco.getHeight() > maxHeight){
            _scale_y = maxHeight / deco.getHeight();
        }
        if(deco.getWidth() > maxWidth){
            _scale_x = maxWidth / deco.getWidth();
        }
        imgScale = (_scale_x > _scale_y ? _scale_y : _scale_x);

        shadowDeco.setScale(deco.getScaleX() * imgScale);
        deco.setScale(deco.getScaleX() * imgScale);
        // The shadow offset follows the scale. At imgScale 1 the anchor is (3, 45.75), and at 0.8
        // it is (2.4, 46.75), against the deco's (0, 50).
        PositionUtil.setAnchor(shadowDeco, Align.bottom, imgScale * 6/2f, 50.75f - imgScale * 10/2f);
        PositionUtil.setAnchor(deco, Align.bottom, 0, 50);

        // タッチを無効にする
        decoPreviewArea.setTouchable(Touchable.disabled);

        // 家具名
        LabelObject decoNameLabel = new LabelObject(LabelObject.FontType.BOLD, 32, new Color(0xfffc00ff), ColorConstants.TEXT_BASIC);
        contentGroup.addActor(decoNameLabel);
        decoNameLabel.setAlignment(Align.center);
        // The localized "pt_code" text is appended directly after the deco name.
        decoNameLabel.setText(model.getDecoName() + LocalizeHolder.INSTANCE.getText("pt_code"));
        PositionUtil.setAnchor(decoNameLabel, Align.center, 150, 60);

        // サブ情報表示
        AtlasImage windowBase = new AtlasImage(firstcampAtlas.findRegion("sale_window_base"));
        contentGroup.addActor(windowBase);
        windowBase.setScale(0.5f);
        PositionUtil.setAnchor(windowBase, Align.center, 160, -140);
        LabelObject subInfoLabel = new LabelObject(LabelObject.FontType.BOLD, 12);
        contentGroup.addActor(subInfoLabel);
        subInfoLabel.setText(LocalizeHolder.INSTANCE.getText("ad_text3"));
        subInfoLabel.pack();
        PositionUtil.setCenter(subInfoLabel, 145, -20);

        // ショップへ誘導するボタン
        CommonButton discount = new CommonButton(rootStage, 2) {
            @Override
            public void onClick() {
                onClickGotoShopButton();
            }
        };
        discount.setScale(0.7f);
        contentGroup.addActor(discount);
        PositionUtil.setAnchor(discount, Align.bottomRight, -50, 47.5f);

        LabelObject discountLabel = new LabelObject(LabelObject.FontType.BOLD, 35);
        discountLabel.setAlignment(Align.center);
        discountLabel.setText(LocalizeHolder.INSTANCE.getText("sh_text23"));
        discountLabel.pack();
        discount.imageGroup.addActor(discountLabel);
        PositionUtil.setCenter(discountLabel, 0, 0);

        // 購入画面に誘導する場合のみ表示
        discount.setVisible(showGotoPurchase);

        // おしらせを非表示ボタン
        checkBoxGroup.setPosition(362, 55);
    }

    /**
     * The farm is hidden only after the purchase scene's show animation ends, so it stays visible
     * while the scene slides in. It is restored at the start of the close animation. The dialog
     * then closes itself through closeWithAnnouncementState.
     */
    protected void onClickGotoShopButton() {
        PurchaseScene purchaseScene = new PurchaseScene(rootStage, farmScene) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                farmScene.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                farmScene.setVisible(true);
                closeWithAnnouncementState();
            }
        };
        purchaseScene.showScene(this);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Unloads the atlas set that createBackgruondAtlasRegion loaded, after the superclass has
        // released its own resources.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.FIRST_PURCHASE_CAMPAIGN);
    }

    /**
     * Returns the region named resourceName plus "_ja", for example
     * "sale_banner_firstcamp_icon_ja". TextureAtlas.findRegion returns null when no such region
     * exists.
     */
    private TextureAtlas.AtlasRegion findLangRegion(TextureAtlas atlas, String resourceName) {
        // 言語設定によらず日本語の画像を使う
        Lang lang = rootStage.gameData.sessionData.lang;
        lang = Lang.JA;

        String laggedResourceName = resourceName + "_ja";
        return atlas.findRegion(laggedResourceName);
    }


}
