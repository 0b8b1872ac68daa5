/*
 * Shows a window with a fixed localized title, a caller-supplied message, an item icon and a
 * number under it. The constructor only stores the message, item id and count, and init reads them
 * after the base window has built itself.
 */
package com.tallerex.kasukabecity.scene.defence.house;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class ItemShortageDialog extends CommonWindow {

    /**
     * Item id for GeneralIcon and the number shown below it, both fixed at construction.
     */
    private int itemId;
    private int itemCount;
    private String content;

    public ItemShortageDialog(RootStage rootStage, String content , int itemId, int itemCount) {
        super(rootStage, true);
        this.itemId = itemId;
        this.itemCount = itemCount;
        this.content = content;
    }

    @Override
    protected void init(Group group) {
        // The base window is set up first, since the widgets below are added to its window group.
        super.init(group);

        LabelObject titleLabel = new LabelObject(LabelObject.FontType.BOLD, 26, Color.WHITE, ColorConstants.TEXT_BASIC);
        titleLabel.setText(LocalizeHolder.INSTANCE.getText("house_text71"));
        titleLabel.setAlignment(Align.center);
        window.addActor(titleLabel);
        PositionUtil.setAnchor(titleLabel, Align.top, 0, -70);

        LabelObject description = new LabelObject(LabelObject.FontType.BOLD, 22);
        description.setText(content);
        description.setAlignment(Align.center);
        // A fixed width of 580 with wrapping lets long messages break over several centred lines
        // instead of widening the window.
        description.setWidth(580);
        description.setWrap(true);
        window.addActor(description);
        PositionUtil.setAnchor(description, Align.top, 0, -145);

        // Item icon at 1.2 scale, 55 below the window centre, with the count label a further 55
        // below it.
        GeneralIcon generalIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.ITEM, itemId, 1.2f, false);
        window.addActor(generalIcon);
        PositionUtil.setAnchor(generalIcon, Align.center, 0, -55);

        LabelObject countLabel = new LabelObject(LabelObject.FontType.BOLD, 26);
        countLabel.setText(String.valueOf(itemCount));
        countLabel.setAlignment(Align.center);
        window.addActor(countLabel);
        PositionUtil.setAnchor(countLabel, Align.center, 0, -110);

    }
}
