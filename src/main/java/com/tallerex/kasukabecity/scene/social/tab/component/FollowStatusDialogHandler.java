/*
 * Shows follow-related dialogs on the root stage's popup layer. Each of the three follow-limit
 * errors looks up its own localized text and passes it to showMessage. showMessage opens a message
 * dialog with an empty title. A separate method shows the network error dialog.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;

class FollowStatusDialogHandler {

    private final RootStage rootStage;

    FollowStatusDialogHandler(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    void showErrorFollowMaxPerDay() {
        // 1日の上限数を超えたとき
        showMessage(LocalizeHolder.INSTANCE.getText("s_text4"));
    }

    void showErrorFollowMax() {
        // フォロー登録上限を超えたとき
        showMessage(LocalizeHolder.INSTANCE.getText("s_text1"));
    }

    void showErrorFollowerMax() {
        // フォロワーの上限を超えたとき
        showMessage(LocalizeHolder.INSTANCE.getText("s_text2"));
    }

    private void showMessage(String message) {
        // onOk is overridden with an empty body, so pressing OK runs no extra action of its own.
        new MessageDialog(rootStage, "", message, true) {
            @Override
            public void onOk() {}
        }.showScene(rootStage.popupLayer);
    }

    void showUnfollowDialog() {
    }

    void showErrorDialog() {
        // エラーダイアログ
        new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
    }

    void completeFollow() {
    }

}
