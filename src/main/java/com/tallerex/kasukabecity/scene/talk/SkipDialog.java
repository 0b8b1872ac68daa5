/*
 * Abstract message dialog with an empty title and a body read from LocalizeHolder under key
 * skip_text1; subclasses supply the rest.
 */
package com.tallerex.kasukabecity.scene.talk;

import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class SkipDialog extends MessageDialog {
    public SkipDialog(RootStage rootStage) {

        super(rootStage, "", LocalizeHolder.INSTANCE.getText("skip_text1", ""));
    }

}
