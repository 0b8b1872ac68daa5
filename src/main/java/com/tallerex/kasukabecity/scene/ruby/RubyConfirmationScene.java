/*
 * Invisible scene opened from MenuScene to show the ruby breakdown. init starts
 * RubyConfirmationManager.updateRubyInfo. On success it queues a RubyConfirmationDialog with the
 * returned counts; on failure it queues a NetworkErrorDialog unless two or more popups are already
 * queued. In every case it then closes itself, and closeScene also closes the parent menu.
 */
package com.tallerex.kasukabecity.scene.ruby;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.menu.MenuScene;

/**
 * 課金内容確認
 */
public class RubyConfirmationScene extends SceneObject {

    private final MenuScene menu;

    public RubyConfirmationScene(RootStage rootStage, MenuScene menu) {
        super(rootStage);
        this.menu = menu;
        // Copies the menu's animation setting, and later passes it on to whichever dialog is
        // shown.
        this.useAnimation = menu.useAnimation;
    }

    @Override
    protected void dispose() {
    }

    @Override
    protected void onBack() {
    }

    @Override
    protected void init(Group layer) {
        // The background fill is hidden, so while the request runs only the loading layer appears
        // over the menu.
        fill.setVisible(false);

        RubyConfirmationManager.updateRubyInfo(rootStage, new RubyConfirmationManager.RubyInfoCallback() {
            @Override
            public void onSuccess(int purchase, int free) {
                RubyConfirmationDialog dialog = new RubyConfirmationDialog(rootStage, purchase, free) {
                    @Override
                    public void onOk() {
                        // Closing with the outer scene's closeScene also closes the menu.
                        RubyConfirmationScene.this.closeScene();
                    }
                };
                dialog.useAnimation = useAnimation;
                dialog.showQueue();
                // The scene closes right after queuing the dialog; the dialog stays up through the
                // popup queue on its own.
                closeScene();
            }

            @Override
            public void onFailure(int status) {
                // ポップアップが既に開いている場合は表示しない
                if (rootStage.popupLayer.getQueueSize() >= 2) {
                    closeScene();
                    return;
                }

                NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog(rootStage);
                networkErrorDialog.useAnimation = useAnimation;
                networkErrorDialog.showQueue();
                closeScene();
            }
        });
    }

    @Override
    public void closeScene() {
        super.closeScene();
        menu.closeScene();
    }
}
