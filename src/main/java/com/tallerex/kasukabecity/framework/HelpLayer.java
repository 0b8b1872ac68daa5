/*
 * Hosts tutorial help above the game: short message windows placed by a position code, and full
 * help scenes that report back when their close animation ends.
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.TutorialHelpScene;
import com.tallerex.kasukabecity.component.TutorialMessageWindow;

public class HelpLayer extends AbstractComponent {
    private final RootStage rootStage;
    
    public HelpLayer(RootStage rootStage) {
        super();
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
    }

    public void showHelpText(final String[] title, final String[] sentence, final int position, final Runnable onFinish) {
        final TutorialMessageWindow.VALIGN valign = TutorialMessageWindow.getValign(position);
        final TutorialMessageWindow window = new TutorialMessageWindow(rootStage, valign == TutorialMessageWindow.VALIGN.TOP);
        addActor(window);
        // A TOP alignment also tells the window which layout to build; the window is then pinned
        // to that alignment's anchor with its vertical offset.
        PositionUtil.setAnchor(window, valign.getAlign(), 0, valign.getOffset());
        // Showing is deferred to this layer's next act, after the window has been added and
        // positioned.
        addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                window.show(title, sentence, onFinish);
            }
        }));

    }

    public void showHelpWindow(int mid, String[] window_titles, String[] gif_title, String[] sentences, final Runnable onFinish) {
        TutorialHelpScene scene = new TutorialHelpScene(rootStage, mid, window_titles, gif_title, sentences) {
            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        };
        scene.showScene(this);
    }
}
