/*
 * Base class for the transfer dialog windows. It adds a text layer sized to the window, puts a
 * centered title near the layer's top, and fades the layer in after a delay. It then hands the
 * layer to the subclass, whose initContent runs at the end of init to fill in the body.
 */
package com.tallerex.kasukabecity.scene.transfer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class TransferWindowBase extends CommonWindow {
    protected static final int FONTSIZE_S = 20;
    protected static final int FONTSIZE_M = 30;
    protected static final int FONTSIZE_L = 32;

    protected final int OFFSETX_CONTENT = 100;
    protected final int MAX_TEXT_WIDTH = 550;
    private final String title;

    private final Group textLayer;

    public TransferWindowBase(RootStage rootStage, String title) {
        super(rootStage);
        this.title = title;
        // Created here but sized and attached in init, once the window exists.
        this.textLayer = new Group();
    }

    @Override
    protected void init(Group layer) {
        super.init(layer);
        textLayer.setSize(window.getWidth(), window.getHeight());
        window.addActor(textLayer);

        // Starts fully transparent; with a 0.41 s delay and then a 0.3 s linear fade, the text is
        // fully visible about 0.71 s after init.
        textLayer.getColor().a = 0;
        textLayer.addAction(Actions.sequence(Actions.delay(0.41f), Actions.fadeIn(0.3f, Interpolation.linear)));

        LabelObject titleLabel = new LabelObject(LabelObject.FontType.DEFAULT, 38, Color.WHITE,
                ColorConstants.TEXT_BASIC);
        titleLabel.setAlignment(Align.center);
        titleLabel.setText(title);
        textLayer.addActor(titleLabel);
        PositionUtil.setAnchor(titleLabel, Align.top, 0, -70);

        // Called last, so subclass actors are added after the title and fade in with the layer,
        // since a Group's alpha applies to its children.
        initContent(textLayer);
    }

    abstract protected void initContent(Group textLayer);

}
