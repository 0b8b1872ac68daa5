/*
 * Adds a centred OK button with a localized label to the common message dialog. A click runs the
 * subclass's onOk, clears closeSe and closes the scene.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class MessageDialog extends CommonMessageDialog {
    public CommonButton okButton;
    public LabelObject label;

    public MessageDialog(RootStage rootStage, String title, String content) {
        // Defaults to the normal-sized window.
        this(rootStage, title, content, false);
    }

    public MessageDialog(RootStage rootStage, String title, String content, boolean isMini) {
        super(rootStage, title, content, isMini);
    }

    @Override
    protected void init(Group layer) {
        super.init(layer);
        // OKボタン
        okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // onOk runs while the dialog is still open, before closeSe is cleared and
                // closeScene is called.
                MessageDialog.this.onOk();
                MessageDialog.this.closeSe = null;
                MessageDialog.this.closeScene();
            }
        };
        window.addActor(okButton);
        okButton.setScale(0.66f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 50);

        label = new LabelObject(LabelObject.FontType.DEFAULT, 34);
        label.setAlignment(Align.center);
        String button_ok = LocalizeHolder.INSTANCE.getText("button_ok", "");
        label.setText(button_ok);
        // The label goes into the button's imageGroup, so it follows the button's 0.66 scale and
        // position.
        okButton.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);

    }

    @Override
    public void dispose() {
    }

    public abstract void onOk();
}
