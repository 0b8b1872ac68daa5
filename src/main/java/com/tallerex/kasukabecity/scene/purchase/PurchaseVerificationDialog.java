/*
 * Runs a two-step age check before purchase, using message dialogs. AGE_VERIFICATION offers
 * over-20 and under-20 buttons: over-20 sets the over20 flag and closes, while under-20 opens a
 * PARENT_PERMISSION dialog on the same parent whose closeScene also closes the first dialog.
 * Constructing a PARENT_PERMISSION dialog marks the user as under 20 without permission at once,
 * and its Yes button then grants permission. initHandler sets only the handler for the dialog's
 * type, and init lays out only that type's buttons, so each button calls a handler that has been
 * set. closeScene requests a session save after closing, so flag changes are followed by a save
 * request.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;

public class PurchaseVerificationDialog extends CommonMessageDialog {

    enum Type {
        AGE_VERIFICATION, //年齢認証
        PARENT_PERMISSION //親の許可
    }

    /**
     * Callbacks for the two age buttons; one instance is made per AGE_VERIFICATION dialog.
     */
    interface AgeVerficationEventHandler {
        void onClickOver20();
        void onClickUnder20();
    }

    interface ParentPermissionEventHandler {
        void onClickOk();
        void onClickNg();
    }

    private final Type type;
    private final SceneObject parent;
    /**
     * Only the handler matching type is assigned; the other stays null.
     */
    private AgeVerficationEventHandler ageVerificationHandler;
    private ParentPermissionEventHandler parentPermissionEventHandler;

    public PurchaseVerificationDialog(RootStage rootStage, Type type, SceneObject parent) {
        // Title and message keys are chosen by type, with PARENT_PERMISSION taking the second key
        // of each pair.
        super(rootStage,
                LocalizeHolder.INSTANCE.getText(type == Type.AGE_VERIFICATION ? "sh_text25" : "sh_text31"),
                LocalizeHolder.INSTANCE.getText(type == Type.AGE_VERIFICATION ? "sh_text26" : "sh_text32"));
        this.parent = parent;
        this.type = type;
        // Handlers are created in the constructor, before init builds the buttons that call them.
        initHandler();

        switch (type) {
            case AGE_VERIFICATION:
                break;
            // Recorded before any button is pressed; a later Yes click flips has_permission to
            // true.
            case PARENT_PERMISSION:
                // 未成年扱い、許可はまだない
                rootStage.gameData.userData.age_verification_data.under20 = true;
                rootStage.gameData.userData.age_verification_data.has_permission = false;
                break;
        }
    }

    private void initHandler() {
        switch (type) {
            case AGE_VERIFICATION:
                ageVerificationHandler = new AgeVerficationEventHandler() {
                    @Override
                    public void onClickOver20() {
                        // The flag is set first, so the save requested by closeScene includes it.
                        rootStage.gameData.userData.age_verification_data.over20 = true;
                        closeScene();
                    }

                    @Override
                    public void onClickUnder20() {
                        // The child shares this dialog's parent; its closeScene override closes
                        // the child and then this outer dialog, so either answer on the child
                        // dismisses both, and each close requests a save.
                        PurchaseVerificationDialog purchaseVerificationDialog = new PurchaseVerificationDialog(
                                rootStage, Type.PARENT_PERMISSION, parent) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                PurchaseVerificationDialog.this.closeScene();
                            }

                        };
                        // Shown over parent, not over this dialog.
                        purchaseVerificationDialog.showScene(parent);
                    }
                };
                break;
            case PARENT_PERMISSION:
                parentPermissionEventHandler = new ParentPermissionEventHandler() {
                    @Override
                    public void onClickOk() {
                        rootStage.gameData.userData.age_verification_data.has_permission = true;
                        closeScene();
                    }

                    @Override
                    public void onClickNg() {
                        // Leaves under20 true and has_permission false, as set in the constructor.
                        closeScene();
                    }
                };
                break;
        }
    }

    @Override
    protected void init(Group group) {
        super.init(group);

        // Picks the layout that matches the handler assigned in initHandler.
        switch (type) {
            case AGE_VERIFICATION:
                ageVerificationLayout();
                break;
            case PARENT_PERMISSION:
                parentPermissionLayout();
                break;
        }
    }

    /**
     * 親の許可レイアウト
     */
    private void parentPermissionLayout() {
        // 警告メッセージ
        {
            // A red warning label is added 0.47 s after init and fades in over 0.3 s, 40 below
            // center.
            window.addAction(Actions.delay(0.47f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    LabelObject status = new LabelObject(FontType.DEFAULT, 22, Color.RED);
                    status.setText(LocalizeHolder.INSTANCE.getText("sh_text30"));
                    window.addActor(status);
                    status.setAlignment(Align.center);
                    PositionUtil.setCenter(status, 0, -40);

                    status.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                }
            })));
        }
        // Yes？ボタン
        {
            CommonSmallButton button = new CommonSmallButton(rootStage) {
                @Override
                public void init() {
                    super.init();

                    LabelObject label = new LabelObject(FontType.DEFAULT, 30);
                    label.setText(LocalizeHolder.INSTANCE.getText("button_yes"));
                    imageGroup.addActor(label);
                    label.setAlignment(Align.center);
                    PositionUtil.setCenter(label, 0, 0);
                }

                @Override
                public void onClick() {
                    parentPermissionEventHandler.onClickOk();
                }
            };
            window.addActor(button);
            // Registered in autoDisposables so it is released with the dialog.
            autoDisposables.add(button);
            // Yes sits 100 left of bottom center and No 100 right, both 20 up.
            PositionUtil.setAnchor(button, Align.bottom | Align.center, -100, 20);
        }

        // No？ボタン
        {
            CommonSmallButton button = new CommonSmallButton(rootStage) {
                @Override
                public void init() {
                    super.init();

                    LabelObject label = new LabelObject(FontType.DEFAULT, 30);
                    label.setText(LocalizeHolder.INSTANCE.getText("button_no"));
                    imageGroup.addActor(label);
                    label.setAlignment(Align.center);
                    PositionUtil.setCenter(label, 0, 0);
                }

                @Override
                public void onClick() {
                    parentPermissionEventHandler.onClickNg();
                }
            };
            window.addActor(button);
            autoDisposables.add(button);
            PositionUtil.setAnchor(button, Align.bottom | Align.center, 100, 20);
        }
    }

    /**
     * 年齢認証レイアウト
     */
    private void ageVerificationLayout() {
        {
            window.addAction(Actions.delay(0.47f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    LabelObject status = new LabelObject(FontType.DEFAULT, 22, Color.RED);
                    status.setText(LocalizeHolder.INSTANCE.getText("sh_text30"));
                    window.addActor(status);
                    status.setAlignment(Align.center);
                    PositionUtil.setCenter(status, 0, -40);

                    status.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                }
            })));
        }

        {
            // Full-size buttons; this one calls onClickOver20, and its label sits 60 left of the
            // button's center.
            CommonButton button = new CommonButton(rootStage) {
                @Override
                public void init() {
                    super.init();

                    LabelObject label = new LabelObject(FontType.DEFAULT, 30);
                    label.setText(LocalizeHolder.INSTANCE.getText("sh_text27"));
                    imageGroup.addActor(label);
                    PositionUtil.setCenter(label, -60, 0);
                }

                @Override
                public void onClick() {
                    ageVerificationHandler.onClickOver20();
                }
            };
            window.addActor(button);
            autoDisposables.add(button);
            // 80 up from the bottom, higher than the small buttons' 20.
            PositionUtil.setAnchor(button, Align.bottom | Align.center, -100, 80);
        }
        {
            CommonButton button = new CommonButton(rootStage) {
                @Override
                public void init() {
                    super.init();

                    LabelObject label = new LabelObject(FontType.DEFAULT, 30);
                    label.setText(LocalizeHolder.INSTANCE.getText("sh_text28"));
                    imageGroup.addActor(label);
                    PositionUtil.setCenter(label, -60, 0);
                }

                @Override
                public void onClick() {
                    ageVerificationHandler.onClickUnder20();
                }
            };
            window.addActor(button);
            autoDisposables.add(button);
            PositionUtil.setAnchor(button, Align.bottom | Align.center, 100, 80);
        }

    }

    @Override
    public void closeScene() {
        // Runs on every close, including the chained close from the child dialog, so one under-20
        // flow requests two saves.
        super.closeScene();
        rootStage.gameData.sessionData.requestSave();
    }

    @Override
    public void clickCloseButton() {
        super.clickCloseButton();
    }

}
