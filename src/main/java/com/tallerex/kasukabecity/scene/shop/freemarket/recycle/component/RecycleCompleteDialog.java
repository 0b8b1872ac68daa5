/*
 * Dialog shown after recycling. The title gives the ticket count from a localized text and fades
 * in. Below it are a ticket icon with the number and a single OK button. The standard close button
 * is hidden, so OK is the only button offered, and it closes the scene.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class RecycleCompleteDialog extends CommonMessageDialog {
    private final int numberOfTickets;
    private CommonSmallButton okButton;
    private LabelObject label;

    public RecycleCompleteDialog(RootStage rootStage, int numberOfTickets) {
        // The title is built by a static helper because it has to be passed to super before any
        // field is set.
        super(rootStage, createTitleText(numberOfTickets), "", false);
        this.numberOfTickets = numberOfTickets;
    }

    private static String createTitleText(int numberOfTickets) {
        LocalizeHolder localizeHolder = LocalizeHolder.INSTANCE;
        return localizeHolder.getText("recycle_text5", numberOfTickets);
    }

    @Override
    public void init(Group dialogAbove) {
        super.init(dialogAbove);
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasImage ticketImage = new AtlasImage(atlas.findRegion("common_icon_ticket"));
        ticketImage.setScale(ticketImage.getScaleX() * 0.85f);
        window.addActor(ticketImage);
        PositionUtil.setCenter(ticketImage, 0, 30);

        final LabelObject labelNum = new LabelObject(LabelObject.FontType.BOLD, 27);
        labelNum.setText(String.valueOf(numberOfTickets));
        labelNum.pack();
        window.addActor(labelNum);
        PositionUtil.setCenter(labelNum, 0, -35);

        okButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // closeSe is cleared before closeScene runs, so the close path finds it null.
                RecycleCompleteDialog.this.closeSe = null;
                RecycleCompleteDialog.this.closeScene();
            }
        };
        autoDisposables.add(okButton);
        window.addActor(okButton);
        okButton.setScale(0.66f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 90);

        label = new LabelObject(LabelObject.FontType.BOLD, 36);

        label.setText(LocalizeHolder.INSTANCE.getText("recycle_text2"));
        label.pack();
        // The label goes inside the button's imageGroup, so it follows the button's 0.66 scale and
        // position.
        okButton.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);

        closeButton.setVisible(false);
    }

    @Override
    protected void showTitle(String titleText) {
        title = new LabelObject(LabelObject.FontType.BOLD, 27);
        title.setText(titleText);
        title.pack();
        // The title starts fully transparent and fades in over 0.3 seconds.
        title.getColor().a = 0;
        window.addActor(title);
        // In the mini window the title sits 10 units lower, at -80 instead of -70 from the top.
        float add = isMiniWindow ? -10f : 0f;
        PositionUtil.setAnchor(title, Align.top, 0, -70 + add);
        title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }
}
