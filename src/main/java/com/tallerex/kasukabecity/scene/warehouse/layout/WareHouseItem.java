/*
 * Shows one item as a 150 by 150 tile: the item's picture from the item atlas, drawn with a shadow
 * and shrunk to fit, with a count badge at the bottom-right. The count is held in an ItemData that
 * updateCount replaces and getItemCount reads back, so callers can use the tile to store a
 * selected quantity.
 */
package com.tallerex.kasukabecity.scene.warehouse.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.warehouse.model.ItemData;

public class WareHouseItem extends AbstractComponent {
    private final RootStage rootStage;
    private LabelObject itemCountText;
    private ItemData itemData;

    public WareHouseItem(RootStage rootStage, ItemData itemData) {
        this.rootStage = rootStage;
        this.itemData = itemData;
    }

    @Override
    public void init() {
        setSize(150, 150);

        TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        TextureAtlas.AtlasRegion region = itemAtlas.findRegion("item" + itemData.item.id);
        // The shadow is drawn first and the image second, so the image sits on top of its shadow.
        AtlasImage itemImage = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5f, -5f);
                super.draw(batch, parentAlpha);
            }
        };
        addActor(itemImage);
        // The fit is measured against the 150 size set at the top of init, so that setSize call
        // must stay before this line.
        itemImage.setScale(getFitScale(itemImage.getWidth(), itemImage.getHeight()));
        PositionUtil.setAnchor(itemImage, Align.bottom, 0, 0);

        Group countBackImage = new Group();
        countBackImage.setSize(60, 60);
        addActor(countBackImage);
        PositionUtil.setAnchor(countBackImage, Align.bottomRight, 2, -2);
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasImage backImage = new AtlasImage(commonAtlas.findRegion("common_icon_info"));
        countBackImage.addActor(backImage);
        PositionUtil.setAnchor(backImage, Align.center, 0, 0);

        itemCountText = new LabelObject(LabelObject.FontType.DEFAULT, 26);
        itemCountText.setAlignment(Align.center);
        updateCount(itemData.number);

        countBackImage.addActor(itemCountText);
        PositionUtil.setAnchor(itemCountText, Align.center, 0, 0);
    }

    public int getItemId() {
        return itemData.item.id;
    }

    public int getItemCount() {
        return itemData.number;
    }

    /**
     * Replaces itemData with a new ItemData that holds the same item and the given count, then
     * updates the badge. Counts of three or more characters, such as 100, use font size 22, and
     * shorter ones use 26. itemCountText must already exist, so this works only after init.
     */
    public void updateCount(int count) {
        itemData = new ItemData(itemData.item, count);

        String text = String.valueOf(count);
        itemCountText.setText(text);
        if (text.length() >= 3) {
            itemCountText.setFontSize(22);
        } else {
            itemCountText.setFontSize(26);
        }
    }

    /**
     * Returns a scale that fits the longer side into the tile width and never enlarges. Example:
     * 300 by 200 gives 150/300 = 0.5, and 120 by 80 gives 1.
     */
    private float getFitScale(float width, float height) {
        float bigger = Math.max(width, height);
        if (bigger <= getWidth()) {
            return 1;
        } else {
            return getWidth() / bigger;
        }
    }
}
