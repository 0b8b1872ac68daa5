/*
 * Shows a mini message dialog with localized network error text. OK simply closes it, since onOk
 * is empty, and the back action is ignored.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;

public class NetworkErrorDialog extends MessageDialog {

    public NetworkErrorDialog(RootStage rootStage) {
        // true selects the mini window.
        super(rootStage, LocalizeHolder.INSTANCE.getText("system_1"), LocalizeHolder.INSTANCE.getText("system_2"), true);
    }

    @Override
    protected void init(Group layer) {
        super.init(layer);
    }

    @Override
    protected void showTitle(String title) {
        super.showTitle(title);
    }

    @Override
    protected void onBack() {
        // 戻る操作では何もしない
    }

    @Override
    public void onOk() {
    }

}
