/*
 * Confirms the bonus items the player received. It loads its own atlas synchronously and draws a
 * shadowed window holding a heading, the items' icons and two buttons. The main button queues the
 * inbox scene and closes this dialog without animation; it also closes the parent the same way
 * when the parent is a scene object. The close button closes only this dialog. The atlas is
 * unloaded in dispose, and onGoToInbox is an empty hook that runs after the switch to the inbox.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.campaign.model.BonusItem;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.info.InfoScene;
import com.tallerex.kasukabecity.scene.purchase.layout.MultipleBonusIcon;

/**
 * ボーナス獲得アイテム確認ダイアログ
 */
public class PurchaseBonusReceiveDialog extends SceneObject implements InboxInterceptor {
    private final FarmScene farmScene;
    /**
     * These are the bonus items to display; each becomes one icon, and its amount is shown only
     * when its value is positive.
     */
    private final BonusItem[] items;

    public PurchaseBonusReceiveDialog(RootStage rootStage, FarmScene farmScene, BonusItem[] items) {
        super(rootStage);
        this.farmScene = farmScene;
        this.items = items;
    }

    @Override
    protected void init(Group group) {
        // 背景画像をロード
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS_CONFIRM);
        // Loading finishes synchronously so that the atlas can be fetched right below.
        rootStage.assetManager.finishLoading();

        Group windowGroup = new Group();
        group.addActor(windowGroup);

        TextureAtlas purchaseBonusAtlas = rootStage.assetManager.get("image/sale_banner_itemback_bg.txt",
                TextureAtlas.class);
        AtlasImage bg = new AtlasImage(purchaseBonusAtlas.findRegion("sale_banner_itemback_bg")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn first so that the window image covers it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
                super.draw(batch, parentAlpha);
            }

        };
        bg.setScale(0.95f);
        // The window group takes the scaled background size, so the top, bottom and top-right
        // anchors below line up with the visible window.
        windowGroup.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
        PositionUtil.setCenter(windowGroup, 0, -30);

        windowGroup.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        LabelObject conLabel1 = new LabelObject(LabelObject.FontType.DEFAULT, 30, ColorConstants.TEXT_BASIC, Color.WHITE);
        conLabel1.setAlignment(Align.center);
        conLabel1.setText(LocalizeHolder.INSTANCE.getText("op_text16"));
        conLabel1.pack();

        windowGroup.addActor(conLabel1);
        PositionUtil.setAnchor(conLabel1, Align.top, 0, -65);
        HorizontalGroup horizontalGroup = new HorizontalGroup();
        for (BonusItem reward : items) {
            MultipleBonusIcon actor = new MultipleBonusIcon(rootStage, reward);
            autoDisposables.add(actor);
            horizontalGroup.addActor(actor);
            if (reward.value > 0) {
                actor.showAmount();
            }
        }
        horizontalGroup.pack();
        horizontalGroup.setScale(0.7f);
        windowGroup.addActor(horizontalGroup);
        PositionUtil.setCenter(horizontalGroup, 0, 30);
        CommonButton commonButton = new CommonButton(rootStage, 2) {
            @Override
            public void onClick() {
                goToInbox();
            }
        };
        windowGroup.addActor(commonButton);
        commonButton.setScale(1f);
        // The button is shrunk to 65 percent of its width and 80 percent of its height. The button
        // and its image group are resized, and the image, shadow and touch area are rescaled by
        // the same factors. Each part is then centred again.
        commonButton.setSize(commonButton.getWidth() * 0.65f, commonButton.getHeight() * 0.8f);
        commonButton.imageGroup.setSize(commonButton.imageGroup.getWidth() * 0.65f, commonButton.imageGroup.getHeight() * 0.8f);
        commonButton.image.setScale(commonButton.image.getScaleX() * 0.65f, commonButton.image.getScaleY() * 0.8f);
        commonButton.shadow.setScale(commonButton.shadow.getScaleX() * 0.65f, commonButton.shadow.getScaleY() * 0.8f);
        commonButton.touchArea.setScale(commonButton.touchArea.getScaleX() * 0.65f, commonButton.touchArea.getScaleY() * 0.8f);

        PositionUtil.setCenter(commonButton.imageGroup, 0, 10);
        PositionUtil.setCenter(commonButton.image, 0, 10);
        PositionUtil.setCenter(commonButton.shadow, 5, 5);
        PositionUtil.setCenter(commonButton.touchArea, 0, 10);
        PositionUtil.setAnchor(commonButton, Align.bottom, -4, 45);
        LabelObject commonButtonLabel = new LabelObject(LabelObject.FontType.DEFAULT, 24);
        commonButton.imageGroup.addActor(commonButtonLabel);
        commonButtonLabel.setAlignment(Align.center);
        commonButtonLabel.setText(LocalizeHolder.INSTANCE.getText("co_text6", ""));
        commonButtonLabel.pack();
        PositionUtil.setCenter(commonButtonLabel, 0, 10);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                onClickedCloseButton();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        windowGroup.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -20, -10);
    }

    /**
     * Queues the inbox scene first, then closes this dialog and possibly its parent without
     * animation, and calls the onGoToInbox hook last.
     */
    public void goToInbox() {
        (new InfoScene(rootStage, farmScene)).showQueue();

        // The parent is read before closing; when it is a scene object, it is closed as well.
        final Group p = this.getParent();
        this.useAnimation = false;
        this.closeScene();
        if (p instanceof SceneObject) {
            SceneObject s = (SceneObject) p;
            s.useAnimation = false;
            s.closeScene();
        }

        onGoToInbox();
    }

    /**
     * Closes only this dialog and leaves its parent open.
     */
    protected void onClickedCloseButton() {
        this.closeScene();
    }

    @Override
    public void dispose() {
        // 利用リソースを解放
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS_CONFIRM);
    }

    /**
     * Back input is ignored by this override.
     */
    @Override
    protected void onBack() {

    }

    /**
     * Empty here; a subclass can hook in after the switch to the inbox.
     */
    @Override
    public void onGoToInbox() {

    }
}
