/*
 * The first window of the transfer flow: it explains the transfer, opens a guide web view, and
 * issues a transfer token. init adds the guide button and the issue button, then plays a voice
 * clip. initContent places three wrapped labels at fixed offsets. Pressing the issue button shows
 * the loading layer and calls TransferManager.issueToken. On success, a CodeConfirmationScene is
 * shown over this scene with the stored code and the new token, and closing it also closes this
 * scene; on failure, this scene and the menu are closed, or a network error dialog is shown.
 */
package com.tallerex.kasukabecity.scene.transfer.issue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.user.model.TokenRes;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.FramedWebViewScene;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.Url;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.menu.MenuScene;
import com.tallerex.kasukabecity.scene.transfer.TransferManager;
import com.tallerex.kasukabecity.scene.transfer.TransferWindowBase;

public class TransferScene extends TransferWindowBase {

    /**
     * Passed to CodeConfirmationScene, and closed here on failure when two or more popups are
     * queued.
     */
    private final MenuScene menu;

    /**
     * Holds the issue-code button created in deployIssueCodeButton. The local btn in init is the
     * guide button and is not stored here.
     */
    private CommonButton btn;

    public TransferScene(final RootStage rootStage, MenuScene menu) {
        super(rootStage, title());
        this.menu = menu;
        // Copies the menu's animation setting; it is passed on to the confirmation scene and to
        // the error dialogs.
        this.useAnimation = menu.useAnimation;
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("pt_transfer");
    }

    @Override
    protected void init(Group content) {
        super.init(content);

        CommonButton btn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click ガイドボタン");
                // The guide URL is chosen by the session language and opened in a framed web view
                // over this scene.
                String url = Url.getTransferGuideUrl(rootStage.gameData.sessionData.lang);
                new FramedWebViewScene(rootStage, url).showScene(TransferScene.this);
            }
        };
        btn.setScale(btn.getScaleX() * 1.2f);
        window.addActor(btn);
        PositionUtil.setAnchor(btn, Align.bottom, -140, 50);
        // Divides the base size by the button's scale so the text renders near size 20 after
        // scaling. With a scale of 1.2, 20 / 1.2 = 16.67, which truncates to 16.
        int fontSize = (int) (20 / btn.getScaleX());
        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, fontSize);
        label.setAlignment(Align.center);
        label.setText(LocalizeHolder.INSTANCE.getText("model_change_04"));
        btn.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);

        deployButton();
        // The voice clip plays only after both buttons have been added.
        rootStage.voiceManager.play("voice/shinchan_1073.mp3");
    }

    private void deployButton() {
        deployIssueCodeButton();
    }

    private void deployIssueCodeButton() {
        btn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click コード発行ボタン");
                issueToken();
            }
        };
        btn.setScale(btn.getScaleX() * 1.2f);
        window.addActor(btn);
        PositionUtil.setAnchor(btn, Align.bottom, 140, 50);
        int fontSize = (int) (20 / btn.getScaleX());
        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, fontSize);
        label.setAlignment(Align.center);
        label.setText(getButtonText());
        // Caps the label at 230 units wide. A preferred width of 276 multiplies the font scale by
        // 230 / 276, about 0.83, while narrower text keeps its scale.
        float tw = 230;
        if (tw < label.getPrefWidth()) {
            label.setFontScale(label.getFontScaleX() * tw / label.getPrefWidth());
        }
        btn.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);
    }

    @Override
    protected void initContent(Group content) {
        Group window = content;

        LabelObject label0 = new LabelObject(LabelObject.FontType.DEFAULT, 20);
        label0.setAlignment(Align.topLeft);
        label0.setColor(ColorConstants.TEXT_BASIC);
        label0.setWidth(550f);
        label0.setWrap(true);
        label0.setText(LocalizeHolder.INSTANCE.getText("model_change_01"));
        window.addActor(label0);
        PositionUtil.setAnchor(label0, Align.topLeft, 100, -105);

        LabelObject label1 = new LabelObject(LabelObject.FontType.DEFAULT, 20);
        label1.setAlignment(Align.topLeft);
        label1.setColor(ColorConstants.TEXT_BASIC);
        label1.setWidth(550f);
        label1.setWrap(true);
        label1.setText(LocalizeHolder.INSTANCE.getText("model_change_02"));
        window.addActor(label1);
        PositionUtil.setAnchor(label1, Align.topLeft, 100, -155);

        LabelObject label2 = new LabelObject(LabelObject.FontType.DEFAULT, 20);
        label2.setAlignment(Align.topLeft);
        label2.setColor(ColorConstants.TEXT_BASIC);
        label2.setWidth(550f);
        label2.setWrap(true);
        label2.setText(LocalizeHolder.INSTANCE.getText("model_change_03"));
        window.addActor(label2);
        PositionUtil.setAnchor(label2, Align.topLeft, 100, -195);
    }

    private void issueToken() {
        TransferManager.TransferCallback<TokenRes> callback = new TransferManager.TransferCallback<TokenRes>() {
            @Override
            public void onSuccess(TokenRes response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        final String token = response.token;
                        // Opens the confirmation with the stored core code and the returned token.
                        // The anonymous subclass makes closeScene also close this scene, so a
                        // successful cancel, or a failed one with two or more popups queued,
                        // closes both windows.
                        CodeConfirmationScene scene = new CodeConfirmationScene(rootStage, menu, rootStage.gameData.coreData.code, token) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                TransferScene.this.closeScene();
                            }
                        };
                        scene.useAnimation = useAnimation;
                        scene.showScene(TransferScene.this);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, byte[] responseBody) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // Same rule as the confirmation scene: two or more queued popups close
                        // this scene and the menu, and fewer show the error dialog over this
                        // scene.
                        if (rootStage.popupLayer.getQueueSize() >= 2) {
                            closeScene();
                            menu.closeScene();
                        } else {
                            NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                            dialog.useAnimation = useAnimation;
                            dialog.showScene(TransferScene.this);
                        }
                    }
                });
            }
        };
        // The callback is built first, then the wait layer is shown, then the request is sent.
        // Both callbacks hide the wait layer before they act.
        rootStage.loadingLayer.showAndInitWaitMode();
        TransferManager.issueToken(rootStage, callback);
    }

    private String getButtonText() {
        // Status 1 selects model_change_21. Status 2 and every other value fall through to
        // model_change_05.
        switch (rootStage.gameData.sessionData.tokenStatus) {
            case 1:
                return LocalizeHolder.INSTANCE.getText("model_change_21");
            case 2:
            default:
                return LocalizeHolder.INSTANCE.getText("model_change_05");
        }
    }
}
