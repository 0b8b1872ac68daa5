/*
 * Asks the user to confirm a download, showing the total size in megabytes in a localized message,
 * and leaves the outcome to subclasses. The "next" button in the window calls onClick. The close
 * button and the back action both call onCancel, the close button after its base handling.
 */
package com.tallerex.kasukabecity.scene.title;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

abstract class DownloadConfirmDialog extends CommonMessageDialog {

    public DownloadConfirmDialog(RootStage rootStage, long totalSize) {
        super(rootStage, getTitle(), getContent(totalSize));
    }

    private static String getTitle() {
        return LocalizeHolder.INSTANCE.getText("system_11");
    }

    //バイト -> メガバイト
    private static String getContent(long size) {
        // The division is on long values, so the result is truncated to whole megabytes before it
        // becomes a float: 3,500,000 bytes gives 3,500,000 / 1024 = 3417, then 3417 / 1024 = 3.
        // Any size under one megabyte, including 0, is shown as 1.
        float mSize = size / 1024 / 1024;
        mSize = mSize < 1 ? 1 : mSize;
        return LocalizeHolder.INSTANCE.getText("system_12", mSize);
    }

    @Override
    protected void init(Group background) {
        super.init(background);

        // 次へ
        CommonSmallButton nextButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                DownloadConfirmDialog.this.onClick();
            }
        };
        window.addActor(nextButton);
        // Shrinks the button to 70% of its current scale.
        nextButton.setScale(nextButton.getScaleX() * 0.7f);
        PositionUtil.setAnchor(nextButton, Align.center, 0, -150);

        LabelObject nextButtonLabel = new LabelObject(FontType.DEFAULT, 24);
        nextButton.imageGroup.addActor(nextButtonLabel);
        nextButtonLabel.setAlignment(Align.center);
        nextButtonLabel.setText(LocalizeHolder.INSTANCE.getText("w_next", ""));
        // Dividing by 0.7 cancels the button's 0.7 shrink for the label inside its imageGroup, so
        // the text keeps its intended size.
        nextButtonLabel.setScale(nextButtonLabel.getScaleX() / 0.7f);
        PositionUtil.setCenter(nextButtonLabel, 0, 0);
    }

    protected abstract void onClick();

    @Override
    public void clickCloseButton() {
        // The base close handling runs first, then the subclass cancel hook.
        super.clickCloseButton();
        onCancel();
    }

    @Override
    protected void showContent(String text) {
        super.showContent(text);
        // After the base class lays out the text, the content is re-anchored to the window centre.
        PositionUtil.setAnchor(content, Align.center, 0, 0);
    }

    protected abstract void onCancel();

    /** 戻るボタンの処理 */
    @Override
    protected void onBack() {
        // The back action calls onCancel directly and does not run clickCloseButton's base
        // handling.
        onCancel();
    }
}
