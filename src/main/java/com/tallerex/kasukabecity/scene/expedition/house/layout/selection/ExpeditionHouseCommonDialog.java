/*
 * Sets up a CommonWindow dialog whose title and content labels fade in after short delays.
 * Subclasses supply the label factories and their placement. The constructor builds one parallel
 * action and init adds it, so the timing starts when the window is initialised. The title appears
 * after 0.4 s and the content after 0.41 s, and each fades in over 0.3 s.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.selection;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class ExpeditionHouseCommonDialog extends CommonWindow {
    /**
     * An extra vertical offset for mini windows, returned by getOffsetY.
     */
    protected static final float OFFSETY_MINI = 15;
    private final Action showTextAction;

    public ExpeditionHouseCommonDialog(RootStage stage, final String title,
                                       final String content,boolean isMiniWindow) {
        super(stage,isMiniWindow);
        // The two delays run in parallel, so the content follows the title by 0.01 s rather than
        // by the title's whole delay.
        showTextAction = Actions.parallel(
                Actions.delay(0.4f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showTitle(title);
                    }
                })),
                Actions.delay(0.41f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showContent(content);
                    }
                })));
    }

    @Override
    protected void init(Group window) {
        super.init(window);
        addAction(showTextAction);
    }

    protected void showTitle(String msg) {
        final LabelObject title = crateTitleObject();
        title.setText(msg);
        // Alpha starts at 0 so the fade-in rises from invisible.
        title.getColor().a = 0;
        window.addActor(title);
        titlePosition(title);
        title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        title.setText(msg);
    }

    protected void showContent(String msg) {
        final LabelObject content = crateContentObject();
        content.setText(msg);
        // Centres the content text inside its label.
        content.setAlignment(Align.center);
        content.getColor().a = 0;
        window.addActor(content);
        contentPosition(content);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    public float getOffsetY(){
        // Subclasses add this to their label positions, so mini windows shift their text by 15.
        return isMiniWindow ? OFFSETY_MINI: 0;
    }

    protected abstract LabelObject crateContentObject();

    protected abstract void contentPosition(LabelObject object);

    public abstract LabelObject crateTitleObject();

    protected abstract void titlePosition(LabelObject object);

}
