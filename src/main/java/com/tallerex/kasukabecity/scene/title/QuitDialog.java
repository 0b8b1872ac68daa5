/*
 * A confirmation dialog for quitting the game. The localised title and message are looked up
 * statically, so they can be passed to the `MessageDialog` constructor. A custom label shows the
 * message, and choosing OK ends the application through libGDX's `Gdx.app.exit`.
 */
package com.tallerex.kasukabecity.scene.title;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class QuitDialog extends MessageDialog {

    public QuitDialog(RootStage rootStage) {
        super(rootStage, getTitle(), getContent(), true);
    }

    @Override
    protected void init(final Group group) {
        super.init(group);
    }

    /**
     * Static because it is evaluated as a superclass constructor argument, before the instance
     * exists.
     */
    private static String getTitle() {
        LocalizeHolder localizeHolder = LocalizeHolder.INSTANCE;
        return localizeHolder.getText("system_7");
    }

    private static String getContent() {
        LocalizeHolder localizeHolder = LocalizeHolder.INSTANCE;
        return localizeHolder.getText("system_8");
    }

    @Override
    protected void showContent(final String message) {
        // Replaces the inherited content with a size-27 centred label that fades in from
        // transparent over 0.3 s.
        content = new LabelObject(LabelObject.FontType.DEFAULT, 27);
        final float posY = isMiniWindow ? -10 : 0;
        content.setText(message);
        content.setAlignment(Align.center);
        content.getColor().a = 0;
        window.addActor(content);
        // Sits 150 units below the window top, and 10 units lower still in the mini window.
        PositionUtil.setAnchor(content, Align.top, 0, -150 + posY);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    public void onOk() {
        Gdx.app.exit();
    }
}
