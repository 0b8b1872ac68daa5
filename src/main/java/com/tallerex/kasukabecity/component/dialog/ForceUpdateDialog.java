/*
 * Tells the player that an update is required, using localized title and content text, and its OK
 * action opens the store page for the session's language. It also replaces the message dialog's
 * content label with one whose font size is meant to shrink when the text overflows the dialog's
 * width.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.Url;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class ForceUpdateDialog extends MessageDialog {
    private static final int WIDTH = 600;
    private static final int WIDTH_MINI = 480;

    public ForceUpdateDialog(RootStage rootStage) {
        super(rootStage, getTitle(), getContent());
    }

    private static String getTitle() {
        return LocalizeHolder.INSTANCE.getText("n45title", "");
    }

    private static String getContent() {
        return LocalizeHolder.INSTANCE.getText("n45content", "");
    }

    @Override
    protected void showContent(String text) {
        //幅をオーバーするようであれば文字を小さくする
        int fontSize = 27;
        content = new LabelObject(LabelObject.FontType.DEFAULT, fontSize);
        // Mini windows allow 480 units of width; normal windows allow 600.
        int width = isMiniWindow ? WIDTH_MINI : WIDTH;
        content.setWidth(width);
        content.setWrap(true);
        content.setText(text);
        // Each pass creates a fresh label one font size smaller, and the loop stops at size 0 at
        // the latest.
        while (width < content.getPrefWidth()) {
            content = new LabelObject(LabelObject.FontType.DEFAULT, --fontSize);
            if (fontSize <= 0) {
                break;
            }
        }

        // The text is set again because the loop may have replaced the label with a new one.
        content.setText(text);
        content.setAlignment(Align.center);
        // The content starts fully transparent and fades in over 0.3 seconds.
        content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, Align.top, 0, -150);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    public void onOk() {
        // MessageDialog's click handler calls this before it closes the dialog.
        Gdx.net.openURI(Url.getStoreUrl(rootStage.gameData.sessionData.lang));
    }
}
