/*
 * Shows a window with a caller-given title, an item icon and a count, and a single confirm button.
 * The button's click is passed to clickButton, which each subclass must supply, so the confirm
 * action lives in the anonymous or concrete subclass that creates the dialog. The constructor only
 * stores the title, item id and count, and init reads them after the base window has been built.
 */
package com.tallerex.kasukabecity.scene.defence.house;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class PowerUpConfirmDialog extends CommonWindow {

    private int itemId;
    private int itemCount;
    private String title;

    /**
     * The title text is shown as given, while the button label is always the localized
     * "house_text66".
     */
    public PowerUpConfirmDialog(RootStage rootStage, String title, int itemId, int itemCount) {
        super(rootStage, true);
        this.title = title;
        this.itemId = itemId;
        this.itemCount = itemCount;
    }

    @Override
    protected void init(Group group) {
        // The base window is built first, because every widget below is added to its window group.
        super.init(group);

        LabelObject titleLabel = new LabelObject(LabelObject.FontType.BOLD, 26, Color.WHITE, ColorConstants.TEXT_BASIC);
        titleLabel.setText(title);
        titleLabel.setAlignment(Align.center);
        window.addActor(titleLabel);
        PositionUtil.setAnchor(titleLabel, Align.top, 0, -80);

        GeneralIcon generalIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.ITEM, itemId, 1.2f, false);
        window.addActor(generalIcon);
        PositionUtil.setAnchor(generalIcon, Align.center, 0, 0);

        LabelObject countLabel = new LabelObject(LabelObject.FontType.BOLD, 26);
        countLabel.setText(String.valueOf(itemCount));
        countLabel.setAlignment(Align.center);
        window.addActor(countLabel);
        PositionUtil.setAnchor(countLabel, Align.center, 0, -55);

        // The button only forwards to clickButton; this class does not close the dialog or change
        // any item count itself.
        CommonSmallButton button = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                PowerUpConfirmDialog.this.clickButton();
            }
        };
        button.setScale(0.75f);
        window.addActor(button);
        PositionUtil.setAnchor(button, Align.bottom, 0, 40);

        LabelObject buttonText = new LabelObject(LabelObject.FontType.BOLD, 30);
        buttonText.setText(LocalizeHolder.INSTANCE.getText("house_text66"));
        buttonText.setAlignment(Align.center);
        button.imageGroup.addActor(buttonText);
        PositionUtil.setAnchor(buttonText, Align.center, 0, 0);

    }

    /**
     * Called on each confirm tap; subclasses decide what confirming does and whether the dialog
     * closes.
     */
    abstract protected void clickButton();
}
