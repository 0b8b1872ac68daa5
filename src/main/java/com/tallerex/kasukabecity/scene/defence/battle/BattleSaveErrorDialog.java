/*
 * Shows a message dialog with a localized title and a battle network-error message, and leaves the
 * back action empty; subclasses must implement any remaining abstract members.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class BattleSaveErrorDialog extends MessageDialog {

    public BattleSaveErrorDialog(RootStage rootStage) {
        super(rootStage, LocalizeHolder.INSTANCE.getText("system_1"), LocalizeHolder.INSTANCE.getText("w_network_error_battle"), true);
    }


    /**
     * The empty body replaces whatever the inherited back handling does.
     */
    @Override
    protected void onBack() {
    }
}
