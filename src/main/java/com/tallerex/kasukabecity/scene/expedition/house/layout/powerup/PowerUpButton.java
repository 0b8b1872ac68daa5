/*
 * Builds a small button that shows the item needed for a level-up or limit-up step and its cost,
 * coloured by whether the player owns enough. A subclass supplies the cost and item id from a
 * SearchLv row and this button's index. init must run first so that count and cost exist. Either
 * layout method then reads the owned amount from the warehouse and hides and deactivates the
 * button when the atlas lacks the item's image. Otherwise it adds the item icon and a fresh cost
 * label.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.powerup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.SearchLv;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.WarehouseManager;

public abstract class PowerUpButton extends CommonSmallButton {
    /**
     * Large (scale 2) icon of the same item, built on each visible layout but not added to this
     * button's image group here.
     */
    public Actor shortageItemImage;
    public Cost cost;
    public Count count;
    public int buttonIndex;
    /**
     * Starts true and is cleared when the item has no atlas image, so callers can tell whether the
     * button may be chosen.
     */
    public boolean active = true;
    private Actor itemImage;
    /**
     * Set by refreshText to whether the owned count is below the cost, then read at once to pick
     * the label colour.
     */
    private boolean isShortage;

    public PowerUpButton(RootStage rootStage, int buttonIndex) {
        super(rootStage);
        this.buttonIndex = buttonIndex;
    }

    @Override
    public void init() {
        super.init();
        count = new Count();
        cost = new Cost();
        TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasImage board = new AtlasImage(textureAtlas.findRegion("common_button_halfsquare2"));
        // The half-square board is tinted black at 55% alpha and stored in the inherited shadow
        // field.
        board.setColor(0, 0, 0, 0.55f);
        shadow = board;
    }

    /**
     * Level-up and limit-up share one layout; what differs comes only from the subclass's getCost
     * and getItemId.
     */
    public void levelUpButtonLayout(TextureAtlas lvTextureAtlas, SearchLv searchLv) {
        buttonLayout(lvTextureAtlas, searchLv);
    }

    public void limitUpButtonLayout(TextureAtlas lvTextureAtlas, SearchLv searchLv) {
        buttonLayout(lvTextureAtlas, searchLv);
    }

    private void buttonLayout(TextureAtlas lvTextureAtlas, SearchLv searchLv) {
        cost.value = getCost(searchLv, buttonIndex);
        int itemId = getItemId(searchLv, buttonIndex);
        // The owned quantity is read fresh on every layout, so laying out again after spending
        // items updates the shortage colour.
        count.value = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
        //画像無しだった場合は選択させずに終わる
        if (lvTextureAtlas.findRegion("item" + itemId) == null) {
            setVisible(false);
            active = false;
            return;
        } else {
            setVisible(true);
            active = true;
            shortageItemImage = new GeneralIcon(rootStage, GeneralIcon.IconType.ITEM, itemId, 2f, false);
            itemImage = new GeneralIcon(rootStage, GeneralIcon.IconType.ITEM, itemId, 0.55f, false);

            imageGroup.addActor(itemImage);
            PositionUtil.setCenter(itemImage, -30, 5);
        }
        // Hides and drops any earlier cost label, so repeated layouts do not show two labels.
        resetLabel();
        cost.label = new LabelObject(LabelObject.FontType.BOLD, 28, Color.WHITE);
        // Must run before the colour choice below because it sets isShortage; owning 3 with a cost
        // of 5 gives "x5" in the shortage colour.
        refreshText();
        imageGroup.addActor(cost.label);
        PositionUtil.setAnchor(cost.label, Align.center, -5, 3);
        if (isShortage) {
            cost.label.setColor(ColorConstants.ExpeditionHouse.ITEM_SHORTAGE);
        } else {
            cost.label.setColor(ColorConstants.TEXT_BASIC);
        }
        // Shrinks the font so the label fits 55 units; a preferred width of 110 at scale 1 becomes
        // scale 0.5.
        float space = 55;
        if (space < cost.label.getPrefWidth()) {
            cost.label.setFontScale(cost.label.getFontScaleX() * space / cost.label.getPrefWidth());
        }
    }

    private void resetLabel() {
        if (cost.label != null) {
            cost.label.setVisible(false);
            cost.label = null;
        }
    }

    private void refreshText() {
        cost.label.setText("x" + cost.value);
        isShortage = count.value < cost.value;
    }

    /**
     * Returns how many of the item this button's step costs for the given level row and button
     * index.
     */
    protected abstract int getCost(SearchLv searchLv, int buttonIndex);

    protected abstract int getItemId(SearchLv searchLv, int buttonIndex);

    public static class Cost {
        public LabelObject label;
        public int value;
    }

    public static class Count {
        public int value;
    }
}
