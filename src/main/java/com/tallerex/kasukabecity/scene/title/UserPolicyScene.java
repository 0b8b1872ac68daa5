/*
 * Shows the user policy text in a scrolling window. The text is read as UTF-8 from the internal
 * file `docs/user_policy.txt` each time the window is initialised. It goes into a left-aligned,
 * word-wrapped label sized to the window, placed in a vertical scroll pane.
 */
package com.tallerex.kasukabecity.scene.title;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneV;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class UserPolicyScene extends CommonWindow {


    public UserPolicyScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    protected void init(final Group group) {

        super.init(group);

        LabelObject content = new LabelObject(LabelObject.FontType.DEFAULT, 21);
        // The label starts at the window's size, and with wrapping on, long lines break within
        // that width.
        content.setSize(window.getWidth(), window.getHeight());
        content.setText(getUserPolicyText());
        content.setAlignment(Align.left);
        content.setWrap(true);

        ScrollPaneV scroll = new ScrollPaneV(rootStage, content);
        // The scroll pane covers 81% of the window width and 80% of its height, offset 5 left and
        // 20 down so that it sits inside the window frame.
        scroll.setSize(window.getWidth() * 0.81f, window.getHeight() * 0.8f);

        window.addActor(scroll);
        PositionUtil.setCenter(scroll, -5, -20);

        PositionUtil.setCenter(content, 0, 0);
    }

    private static String getUserPolicyText() {
        // libGDX's `readString` throws if the internal file is missing, so opening this window
        // depends on the file being packaged.
        return Gdx.files.internal("docs/user_policy.txt").readString("UTF-8");
    }
}
