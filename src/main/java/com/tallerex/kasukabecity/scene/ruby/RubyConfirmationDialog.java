/*
 * Base popup showing the player's purchased ruby, free ruby and current balance, followed by a
 * two-line gray note. The constructor prepares a delayed action that init attaches. After 0.42 s,
 * showContent builds six labels into contentLayer, and each label fades in on its own. Subclasses
 * supply onOk.
 */
package com.tallerex.kasukabecity.scene.ruby;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * ポップアップ ルビーの確認
 */
abstract class RubyConfirmationDialog extends MessageDialog {
    private static final Color TEXT_COLOR = ColorConstants.TEXT_BASIC;
    /**
     * Header labels get the 512-wide box and value labels the 256-wide box, so the numbers line up
     * in a column at x offset 300.
     */
    private static final int DEFAULT_TEXT_WIDTH = 512;
    private static final int VALUE_TEXT_WIDTH = 256;

    private static final int TEXT_SIZE_M = 30;
    private static final int TEXT_SIZE_S = 20;

    private static final int ALIGN_RIGHT = 8;
    private static final int ALIGN_CENTER = 0;
    private static final int HEADER_OFFSET_X = -40;
    private static final int VALUE_OFFSET_X = 300;

    private final int purchase;
    private final int free;
    private final Action showTextAction;

    RubyConfirmationDialog(RootStage rootStage, int purchase, int free) {
        // The message body is passed empty because the content is built later as separate labels
        // in showContent.
        super(rootStage, LocalizeHolder.INSTANCE.getText("op_text10"), "");
        this.purchase = purchase;
        this.free = free;

        // Created in the constructor but only added in init, so the 0.42 s delay starts once the
        // dialog has been initialised.
        showTextAction = Actions.delay(0.42f,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                    }
                })
        );
    }

    @Override
    protected void init(Group layer) {
        super.init(layer);

        addAction(showTextAction);
    }

    /**
     * Three header/value rows at y 80, 40 and 0, then the note at -70. The balance is read from
     * coreData at this moment rather than passed in.
     */
    private void showContent() {
        CoreData coreData = rootStage.gameData.coreData;

        String unit = LocalizeHolder.INSTANCE.getText("w_number");

        {
            LabelObject label = makeLabelObject(LocalizeHolder.INSTANCE.getText("op_text11", ""), DEFAULT_TEXT_WIDTH, TEXT_SIZE_M, ALIGN_RIGHT, TEXT_COLOR);
            contentLayer.addActor(label);
            PositionUtil.setCenter(label, HEADER_OFFSET_X, 80);
        }

        {
            // Negative purchase values are clamped to 0; free is not clamped. "%4d" left-pads to
            // four characters, so 5 becomes "   5", while 12345 keeps all five digits.
            String value = String.format("%4d", Math.max(purchase, 0)) + unit;
            LabelObject label = makeLabelObject(value, VALUE_TEXT_WIDTH, TEXT_SIZE_M, ALIGN_RIGHT, TEXT_COLOR);
            contentLayer.addActor(label);
            PositionUtil.setCenter(label, VALUE_OFFSET_X, 80);
        }

        {
            LabelObject label = makeLabelObject(LocalizeHolder.INSTANCE.getText("op_text12", ""), DEFAULT_TEXT_WIDTH, TEXT_SIZE_M, ALIGN_RIGHT, TEXT_COLOR);
            contentLayer.addActor(label);
            PositionUtil.setCenter(label, HEADER_OFFSET_X, 40);
        }

        {
            String value = String.format("%4d", free) + unit;
            LabelObject label = makeLabelObject(value, VALUE_TEXT_WIDTH, TEXT_SIZE_M, ALIGN_RIGHT, TEXT_COLOR);
            contentLayer.addActor(label);
            PositionUtil.setCenter(label, VALUE_OFFSET_X, 40);
        }

        {
            LabelObject label = makeLabelObject(LocalizeHolder.INSTANCE.getText("op_text13", ""), DEFAULT_TEXT_WIDTH, TEXT_SIZE_M, ALIGN_RIGHT, TEXT_COLOR);
            contentLayer.addActor(label);
            PositionUtil.setCenter(label, HEADER_OFFSET_X, 0);
        }

        {
            String value = String.format("%4d", coreData.ruby) + unit;
            LabelObject label = makeLabelObject(value, VALUE_TEXT_WIDTH, TEXT_SIZE_M, ALIGN_RIGHT, TEXT_COLOR);
            contentLayer.addActor(label);
            PositionUtil.setCenter(label, VALUE_OFFSET_X, 0);
        }

        {
            String value = LocalizeHolder.INSTANCE.getText("op_text14") + "\n" +
                    LocalizeHolder.INSTANCE.getText("op_text15");
            LabelObject label = makeLabelObject(value, DEFAULT_TEXT_WIDTH, TEXT_SIZE_S, ALIGN_CENTER, Color.GRAY);
            contentLayer.addActor(label);
            PositionUtil.setCenter(label, 0, -70);
        }
    }

    /**
     * Each label starts fully transparent and fades in over 0.3 s. Its height is the preferred
     * height of its text, and wrapping is off so each value stays on one line within the fixed
     * width.
     */
    private static LabelObject makeLabelObject(String text, int width, int textSize, int align, Color color) {
        LabelObject label = new LabelObject(LabelObject.FontType.BOLD, textSize, color);
        label.setText(text);
        label.setAlignment(align);
        label.getColor().a = 0;
        label.setSize(width, label.getPrefHeight());
        label.setWrap(false);

        label.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        return label;
    }
}
