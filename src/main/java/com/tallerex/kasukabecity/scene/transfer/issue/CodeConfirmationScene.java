/*
 * Shows the code and token that a transfer issue produced, and lets the player cancel that token.
 * The constructor stores the menu, code and token. initContent lays out the explanatory labels and
 * the two value rows. init adds a cancel button after the base class's init has run. Pressing
 * cancel shows the loading layer and calls TransferManager.cancelToken; on success the scene
 * closes, and on failure it either closes this scene and the menu or shows a network error dialog
 * over this scene.
 */
package com.tallerex.kasukabecity.scene.transfer.issue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.user.model.ModelChangeRes;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.menu.MenuScene;
import com.tallerex.kasukabecity.scene.transfer.TransferManager;
import com.tallerex.kasukabecity.scene.transfer.TransferWindowBase;

public class CodeConfirmationScene extends TransferWindowBase {

    /**
     * Menu this window was opened from; it is closed along with this scene when a failed cancel
     * finds two or more popups queued.
     */
    private final MenuScene menu;

    /**
     * Displayed on the code row through the model_change_11 text; it is not sent with the cancel
     * request.
     */
    private final String code;

    /**
     * Displayed on the token row; cancelToken does not receive it either, only rootStage and the
     * callback.
     */
    private final String token;

    public CodeConfirmationScene(final RootStage rootStage, MenuScene menu, String code, String token) {
        // The title comes from a static helper because it is passed to the super constructor,
        // before any instance field of this class is assigned.
        super(rootStage, title());
        this.menu = menu;
        this.code = code;
        this.token = token;
    }

    @Override
    protected void init(Group content) {
        super.init(content);
        // Runs after super.init so that the inherited window actor exists before the button is
        // added to it.
        deployCancelButton();
    }

    private void deployCancelButton() {
        CommonButton btn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click キャンセルボタン");
                cancelToken();
            }
        };
        // Enlarges the button by 20% over whatever scale it was created with.
        btn.setScale(btn.getScaleX() * 1.2f);
        window.addActor(btn);
        // Anchored at the bottom center, 50 units up. The label is added to the button's image
        // group so it moves and scales with the button.
        PositionUtil.setAnchor(btn, Align.bottom, 0, 50);
        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 24);
        label.setAlignment(Align.center);
        label.setText(LocalizeHolder.INSTANCE.getText("model_change_20"));
        btn.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);
    }

    private void cancelToken() {
        // The wait layer is shown before the request is sent. Each callback passes its follow-up
        // to hideWaitTime rather than acting directly.
        rootStage.loadingLayer.showAndInitWaitMode();
        TransferManager.cancelToken(rootStage, new TransferManager.TransferCallback<ModelChangeRes>() {
            @Override
            public void onSuccess(ModelChangeRes response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // When this instance is the anonymous subclass created in TransferScene,
                        // this call also closes that TransferScene.
                        closeScene();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, byte[] responseBody) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // With two or more entries queued on the popup layer, no error dialog is
                        // stacked: this scene and the menu are closed instead. With zero or one
                        // entry, a network error dialog is shown over this scene and copies its
                        // animation setting.
                        if (rootStage.popupLayer.getQueueSize() >= 2) {
                            closeScene();
                            menu.closeScene();
                        } else {
                            NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                            dialog.useAnimation = useAnimation;
                            dialog.showScene(CodeConfirmationScene.this);
                        }
                    }
                });
            }
        });
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("pt_transfer");
    }

    @Override
    protected void initContent(Group content) {
        Group window = content;

        // Wrapped at 550 units wide. Its preferred height is read after the text is set, because
        // wrapping decides it, and label1 is placed from that value.
        LabelObject label0 = new LabelObject(LabelObject.FontType.DEFAULT, 20);
        label0.setAlignment(Align.topLeft);
        label0.setWidth(550f);
        label0.setWrap(true);
        label0.setText(LocalizeHolder.INSTANCE.getText("model_change_06"));
        float label0Height = label0.getPrefHeight();
        window.addActor(label0);
        PositionUtil.setAnchor(label0, Align.topLeft, 100, -105);

        LabelObject label1 = new LabelObject(LabelObject.FontType.DEFAULT, 20);
        label1.setAlignment(Align.topLeft);
        label1.setWidth(550f);
        label1.setWrap(true);
        label1.setText(LocalizeHolder.INSTANCE.getText("model_change_07"));
        float label1Height = label1.getPrefHeight();
        window.addActor(label1);
        // Places this label below the first by label0's wrapped height plus a 5px gap. For
        // example, a height of 40 puts its top at -150. This label's own height is not used here.
        PositionUtil.setAnchor(label1, Align.topLeft, 100, -105 - label0Height - 5);

        LabelObject label2 = new LabelObject(LabelObject.FontType.DEFAULT, 20);
        label2.setAlignment(Align.topLeft);
        label2.setWidth(550f);
        label2.setWrap(true);
        label2.setText(LocalizeHolder.INSTANCE.getText("model_change_08"));
        window.addActor(label2);
        PositionUtil.setAnchor(label2, Align.topLeft, 100, -180);

        LabelObject label3 = new LabelObject(LabelObject.FontType.DEFAULT, 32);
        label3.setAlignment(Align.topLeft);
        label3.setText(LocalizeHolder.INSTANCE.getText("model_change_09"));
        window.addActor(label3);
        // Captions sit at x=100 and the matching values at x=380 on the same rows, which are 40
        // units apart (-270 for the code, -310 for the token).
        PositionUtil.setAnchor(label3, Align.topLeft, 100, -270);

        LabelObject label4 = new LabelObject(LabelObject.FontType.DEFAULT, 32);
        label4.setAlignment(Align.topLeft);
        // A single text key formats both values: the code here and the token in label6.
        label4.setText(LocalizeHolder.INSTANCE.getText("model_change_11", code));
        window.addActor(label4);
        PositionUtil.setAnchor(label4, Align.topLeft, 380, -270);

        LabelObject label5 = new LabelObject(LabelObject.FontType.DEFAULT, 32);
        label5.setAlignment(Align.topLeft);
        label5.setText(LocalizeHolder.INSTANCE.getText("model_change_10"));
        window.addActor(label5);
        PositionUtil.setAnchor(label5, Align.topLeft, 100, -310);

        LabelObject label6 = new LabelObject(LabelObject.FontType.DEFAULT, 32);
        label6.setAlignment(Align.topLeft);
        label6.setText(LocalizeHolder.INSTANCE.getText("model_change_11", token));
        window.addActor(label6);
        PositionUtil.setAnchor(label6, Align.topLeft, 380, -310);
    }
}
