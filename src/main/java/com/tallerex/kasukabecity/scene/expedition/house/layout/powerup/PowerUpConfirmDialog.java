/*
 * Shows a confirmation dialog for powering up with an item. On top of the common expedition-house
 * dialog it places the item image, an owned/needed count and an upgrade button that hands the
 * dialog to the caller's callback. When no item image is passed, init stops after the base layout,
 * so neither the count nor the upgrade button appears. The overridden factory and position hooks
 * set the fonts, colours and anchor offsets the base dialog uses for its title and content.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.powerup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.expedition.house.layout.selection.ExpeditionHouseCommonDialog;
import com.tallerex.kasukabecity.scene.expedition.house.view.PowerUpCharacterDialog;

public class PowerUpConfirmDialog extends ExpeditionHouseCommonDialog {

    private final int itemCost;
    private final Actor itemImage;
    private final ClickCallback callback;
    private final int itemId;
    private final PowerUpCharacterDialog.Type type;

    public PowerUpConfirmDialog(RootStage rootStage, String title, String content, boolean isCancelEnable, int itemId, Actor itemImage, int itemCost, PowerUpCharacterDialog.Type type, ClickCallback callback) {
        super(rootStage, title, content, isCancelEnable);
        this.itemCost = itemCost;
        this.itemImage = itemImage;
        this.itemId = itemId;
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected void init(Group stage) {
        super.init(stage);
        // Without an image the dialog keeps only what the base class builds, so onLevelup cannot
        // be triggered from this dialog.
        if (itemImage == null) {
            return;
        }
        // The image is drawn at half scale and centred 10 units above the window centre.
        itemImage.setScale(0.5f);
        window.addActor(itemImage);
        PositionUtil.setCenter(itemImage, 0, 10);

        LabelObject count = new LabelObject(LabelObject.FontType.DEFAULT, 22, ColorConstants.ExpeditionHouse.POWER_UP);
        // The warehouse is read once while the dialog is built; owning 3 against a cost of 5 shows
        // "3/5".
        count.setText(WarehouseManager.getWarehouse(rootStage.gameData, itemId) + "/" + itemCost);
        window.addActor(count);
        count.setAlignment(Align.center);
        PositionUtil.setCenter(count, 0, -40);

        buttonLayout();
    }

    private void buttonLayout() {
        // Inline button whose label is the localized upgrade text, shifted 30 left of centre
        // inside its image group.
        CommonSmallButton smallButton = new CommonSmallButton(rootStage) {
            @Override
            public void init() {
                super.init();
                LabelObject upgrade = new LabelObject(LabelObject.FontType.DEFAULT, 36);
                upgrade.setText(LocalizeHolder.INSTANCE.getText("house_text66"));
                imageGroup.addActor(upgrade);
                PositionUtil.setCenter(upgrade, -30, 0);
            }

            @Override
            public void onClick() {
                // Passes this dialog so the callback knows which confirmation was accepted.
                callback.onLevelup(PowerUpConfirmDialog.this);
            }
        };
        // The button is shown at 65% scale and anchored 50 above the window's bottom.
        smallButton.setScale(0.65f);
        window.addActor(smallButton);
        PositionUtil.setAnchor(smallButton, Align.bottom, 0, 50);
    }

    @Override
    public LabelObject crateTitleObject() {
        return new LabelObject(LabelObject.FontType.DEFAULT, 32, ColorConstants.ExpeditionHouse.TEXT);
    }

    @Override
    protected void titlePosition(LabelObject title) {
        // getOffsetY comes from the base dialog and shifts the title and content by the same
        // amount.
        PositionUtil.setAnchor(title, Align.top, -220, -60 + getOffsetY());
    }

    @Override
    protected LabelObject crateContentObject() {
        return new LabelObject(LabelObject.FontType.DEFAULT, 27, ColorConstants.ExpeditionHouse.POWER_UP);
    }

    @Override
    protected void contentPosition(LabelObject text) {
        PositionUtil.setAnchor(text, Align.center | Align.top, 0, -100 + getOffsetY());
    }

    /**
     * Implemented by the caller to carry out the power-up when the upgrade button is clicked.
     */
    public interface ClickCallback {
        void onLevelup(PowerUpConfirmDialog dialog);
    }
}
