/*
 * Builds a sell dialog for one warehouse item, where the player picks a quantity with two side
 * buttons, sees the total sale price and confirms. The chosen quantity lives in the embedded
 * WareHouseItem tile, which the minus, plus and sell handlers read and update. Each count change
 * goes through updateSalePrice, so the price label follows the count. A confirmed sale goes to
 * WarehouseManager, then onSell runs for subclasses and the dialog closes; a refused sale shows
 * the error label instead.
 */
package com.tallerex.kasukabecity.scene.warehouse.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.warehouse.model.ItemData;

public class ItemSellDialog extends CommonWindow {
    private final int itemId;
    /**
     * Holds the currently chosen quantity; the button handlers use its count as the only record of
     * the selection.
     */
    private WareHouseItem wareHouseItem;
    private LabelObject salePriceText;
    private LabelObject errorText;
    private FarmScene farmScene;

    public ItemSellDialog(RootStage rootStage, int itemId, FarmScene farmScene) {
        super(rootStage);
        this.itemId = itemId;
        this.farmScene = farmScene;
    }

    /**
     * Order matters here: wareHouseItem must be created before updateSalePrice runs further down,
     * because that method reads its count.
     */
    protected void init(Group group) {
        super.init(group);

        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON,
                TextureAtlas.class);
        Item item = ItemHolder.INSTANCE.findById(itemId);
        String itemName = item.getName(rootStage.gameData.sessionData.lang);

        LabelObject itemNameText = new LabelObject(LabelObject.FontType.BOLD, 28);
        itemNameText.setAlignment(Align.center);
        itemNameText.setText(LocalizeHolder.INSTANCE.getText("si_text5", itemName));
        window.addActor(itemNameText);
        PositionUtil.setAnchor(itemNameText, Align.top, 0, -110f);

        AtlasImage baseImage = new AtlasImage(atlas.findRegion("LvUP_window_base", -1));
        baseImage.setScale(0.5f);
        window.addActor(baseImage);
        PositionUtil.setAnchor(baseImage, Align.top, 0, -135f);

        AbstractButton minusButton = new AbstractButton(rootStage, atlas.findRegion("common_button_plus")) {
            @Override
            public void onClick() {
                onClickMinusButton();
            }
        };
        minusButton.setScale(0.3f);
        window.addActor(minusButton);
        PositionUtil.setAnchor(minusButton, Align.center, -120f, 20f);

        AtlasImage minusImage = new AtlasImage(atlas.findRegion("common_button_minus"));
        minusImage.setScale(1.5f);
        minusButton.imageGroup.addActor(minusImage);
        PositionUtil.setCenter(minusImage, 0, 0);

        // The current stock goes into the tile's ItemData, but the updateCount(1) call below
        // overwrites it, so the tile shows the chosen quantity rather than the stock.
        int warehouse = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
        ItemData data = new ItemData(item, warehouse);
        wareHouseItem = new WareHouseItem(rootStage, data);
        wareHouseItem.setScale(0.75f);
        window.addActor(wareHouseItem);
        PositionUtil.setCenter(wareHouseItem, 0, 35f);
        // The selection starts at one unit; for example, with 12 in stock the tile shows 1 and the
        // price label shows the price for 1.
        wareHouseItem.updateCount(1);

        AbstractButton plusButton = new AbstractButton(rootStage, atlas.findRegion("common_button_plus")) {
            @Override
            public void onClick() {
                onClickPlusButton();
            }
        };
        plusButton.setScale(0.3f);
        window.addActor(plusButton);
        PositionUtil.setCenter(plusButton, 120f, 20f);

        AtlasImage plusImage = new AtlasImage(atlas.findRegion("common_button_rubyshop"));
        plusImage.setScale(1.5f);
        plusButton.imageGroup.addActor(plusImage);
        PositionUtil.setCenter(plusImage, 0, 0);

        // エラー表示
        errorText = new LabelObject(LabelObject.FontType.BOLD, 19);
        errorText.setAlignment(Align.center);
        errorText.setText(LocalizeHolder.INSTANCE.getText("si_text11"));
        // Packing fits the label to its text so the width and height read next are real values;
        // the group takes that size so the bottom-right anchor keeps the text inside the window's
        // corner.
        errorText.pack();

        Group errorGroup = new Group();
        errorGroup.addActor(errorText);
        errorGroup.setSize(errorText.getWidth(), errorText.getHeight());
        window.addActor(errorGroup);
        errorGroup.setScale(0.96f);
        PositionUtil.setAnchor(errorGroup, Align.bottomRight, -50, 35);
        // Stays hidden until onClickSellButton finds a sale refused; nothing in this class hides
        // it again.
        errorText.setVisible(false);

        // 売値表示
        Group priceGroup = new Group();
        TextureAtlas productatlas = rootStage.assetManager.get(
                "image/product.txt", TextureAtlas.class);
        AtlasImage priceFrame = new AtlasImage(productatlas.findRegion("product_window_mini"));
        priceFrame.setScale(0.9f);
        // A child's scale does not change its width or height, so the group is sized to the
        // frame's scaled size by hand; the icon and price anchors inside the group then line up
        // with the visible frame.
        priceGroup.setSize(priceFrame.getWidth() * priceFrame.getScaleX(), priceFrame.getHeight() * priceFrame.getScaleY());
        priceGroup.addActor(priceFrame);
        PositionUtil.setCenter(priceFrame, 0, 0);

        // お金アイコン
        AtlasImage goldIcon = new AtlasImage(atlas.findRegion("common_icon_money1"));
        goldIcon.setScale(0.4f);
        priceGroup.addActor(goldIcon);
        PositionUtil.setAnchor(goldIcon, Align.left, 20, 0);

        salePriceText = new LabelObject(LabelObject.FontType.BOLD, 22);
        salePriceText.setAlignment(Align.right);
        updateSalePrice();

        priceGroup.addActor(salePriceText);
        PositionUtil.setAnchor(salePriceText, Align.right, -25, 0);
        window.addActor(priceGroup);
        PositionUtil.setAnchor(priceGroup, Align.bottom, 0, 125);

        // 決定ボタン
        CommonSmallButton sellButton = new CommonSmallButton(rootStage) {
            public void onClick() {
                onClickSellButton();
            }
        };
        sellButton.setScale(0.8f);
        window.addActor(sellButton);
        PositionUtil.setAnchor(sellButton, Align.bottom, 0f, 30f);

        // ボタンの文字
        LabelObject buttonText;
        buttonText = new LabelObject(LabelObject.FontType.BOLD, 30);
        buttonText.setAlignment(Align.center);
        buttonText.setText(LocalizeHolder.INSTANCE.getText("si_text4"));
        buttonText.setScale(5f / 3f);
        sellButton.imageGroup.addActor(buttonText);
        PositionUtil.setCenter(buttonText, 0, 0);
    }

    /**
     * Lowers the count by one but never below 1; at 1 the click is ignored and the tile and price
     * stay as they are.
     */
    private void onClickMinusButton() {
        int newCount = wareHouseItem.getItemCount() - 1;
        if (newCount < 1) {
            return;
        }
        wareHouseItem.updateCount(newCount);
        updateSalePrice();
    }

    /**
     * Raises the count by one, capped by the stock read fresh from WarehouseManager on each click.
     * Example: with 3 in stock and 3 selected, newCount 4 exceeds 3, so nothing changes.
     */
    private void onClickPlusButton() {
        int newCount = wareHouseItem.getItemCount() + 1;
        if (newCount > WarehouseManager.getWarehouse(rootStage.gameData, itemId)) {
            return;
        }
        wareHouseItem.updateCount(newCount);
        updateSalePrice();
    }

    /**
     * Asks WarehouseManager.sellPrice for the total at the tile's current count and shows it as
     * plain digits; it must run after every count change.
     */
    private void updateSalePrice() {
        int itemCount = wareHouseItem.getItemCount();
        int salePrice = WarehouseManager.sellPrice(itemId, itemCount);
        salePriceText.setText(String.valueOf(salePrice));
    }

    /**
     * WarehouseManager.isSellable is checked with the count at click time. On success the item is
     * sold, onSell gets the same id and count, and the dialog closes. Otherwise the error label
     * appears and the dialog stays open with the count unchanged.
     */
    private void onClickSellButton() {
        int itemCount = wareHouseItem.getItemCount();
        if (WarehouseManager.isSellable(rootStage.gameData, itemId, itemCount)) {
            WarehouseManager.sellItem(farmScene, rootStage.gameData, itemId, itemCount);
            onSell(itemId, itemCount);
            closeScene();
        } else {
            errorText.setVisible(true);
        }
    }

    /**
     * Hook for subclasses that runs after a successful sale and before the dialog closes; it is
     * empty here.
     */
    protected void onSell(int itemId, int itemCount) {
        /* override */
    }
}
