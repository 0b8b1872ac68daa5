/*
 * Shows an expedition-house dialog for when the player lacks an item, optionally with the item's
 * image and an owned-versus-needed count beneath the message. Each constructor fixes the image and
 * both counts in final fields before `init` runs, and `init` reads them once to decide whether the
 * extra widgets are added. The title and content labels are built and placed by overrides that the
 * base dialog calls. `payButtonLayout` builds a purchase-style button from the common atlas and
 * anchors it near the bottom of the window.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.selection;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * アイテム不足時に呼ばれるダイアログ
 */
public class ItemShortageDialog extends ExpeditionHouseCommonDialog {
    private final int itemCost;
    private final int itemPossession;
    private final Actor itemImage;

    /**
     * Sets both counts to zero and the image to null, so `init` draws only the base title and
     * content.
     */
    public ItemShortageDialog(RootStage rootStage, String title, String content, boolean closeButton) {
        super(rootStage, title, content, closeButton);
        itemCost = 0;
        itemPossession = 0;
        itemImage = null;
    }

    /**
     * `itemCount` is stored as the owned amount and `itemCost` as the needed amount; a null
     * `image` behaves like the short constructor.
     */
    public ItemShortageDialog(RootStage rootStage, String title, String content, boolean closeButton, Actor image, int itemCount, int itemCost) {
        super(rootStage, title, content, closeButton);
        this.itemCost = itemCost;
        this.itemPossession = itemCount;
        itemImage = image;
    }

    @Override
    protected void init(Group window) {
        super.init(window);

        // A null image marks the text-only form: the count labels are skipped along with it.
        if (itemImage == null) {
            return;
        }

        // The image is halved in scale and centered 20 units below the window center, above the
        // count row.
        itemImage.setScale(0.5f);
        super.window.addActor(itemImage);
        PositionUtil.setCenter(itemImage, 0, -20);

        LabelObject possession = new LabelObject(LabelObject.FontType.DEFAULT, 22, ColorConstants.ExpeditionHouse.ITEM_SHORTAGE);
        LabelObject cost = new LabelObject(LabelObject.FontType.DEFAULT, 22, ColorConstants.ExpeditionHouse.POWER_UP);
        possession.setText(String.valueOf(itemPossession));
        cost.setText("/" + itemCost);

        super.window.addActor(possession);
        super.window.addActor(cost);

        // Both labels share one center, 75 below the window center; the owned count is
        // right-aligned within its bounds, and the cost text has a leading slash, so 3 owned and
        // 10 needed give the texts 3 and /10.
        possession.setAlignment(Align.right);
        PositionUtil.setCenter(possession, 0, -75);
        PositionUtil.setCenter(cost, 0, -75);
    }

    @Override
    public LabelObject crateTitleObject() {
        return new LabelObject(LabelObject.FontType.DEFAULT, 25, ColorConstants.ExpeditionHouse.TEXT);
    }

    @Override
    protected void titlePosition(LabelObject titleObject) {
        // The vertical offset works out to `getOffsetY()` minus 60, and the title sits 160 left of
        // the top-center anchor.
        PositionUtil.setAnchor(titleObject, Align.top, -160, getOffsetY() + 400 - 460);
    }

    @Override
    protected LabelObject crateContentObject() {
        return new LabelObject(LabelObject.FontType.DEFAULT, 25, ColorConstants.ExpeditionHouse.TEXT);
    }

    @Override
    protected void contentPosition(LabelObject labelObject) {
        // The vertical offset works out to `getOffsetY()` minus 140, so the content is centered 80
        // below the title's line.
        PositionUtil.setAnchor(labelObject, Align.top, 0, getOffsetY() + 400 - 540);
    }

    /**
     * TODO 購入ボタンの実装
     */
    private void payButtonLayout() {
        CommonButton button = new CommonButton(rootStage) {
            @Override
            public void onClick() {
            }

            @Override
            public void init() {
                super.init();
                // `AssetManager.get` throws if the common atlas has not been loaded yet.
                TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
                AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_money2"));
                icon.setScale(0.8f);

                imageGroup.addActor(icon);
                // The money icon sits 70 left of center, and the label 35 left of center so it
                // follows the icon.
                PositionUtil.setCenter(icon, -70, 0);
                LabelObject text = new LabelObject(LabelObject.FontType.DEFAULT, 26);
                text.setText(LocalizeHolder.INSTANCE.getText("house_text11"));
                imageGroup.addActor(text);
                PositionUtil.setCenter(text, -35, 0);
            }
        };
        button.setScale(0.7f);
        window.addActor(button);
        // The button is scaled to 0.7 and anchored 30 up from the window's bottom edge.
        PositionUtil.setAnchor(button, Align.bottom, 0, 30);
    }
}
