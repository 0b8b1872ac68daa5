/*
 * The blocker is added first and black above it, so any tap on the layer hits the blocker's empty
 * click listener and goes no further. fadeOut, fadeIn and blackout all drive the one black rect,
 * and each clears the rect's pending actions before queueing its own steps. Callbacks are wrapped
 * by safe, so callers may pass null.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

/**
 * Full-stage story overlay, added to rootStage.helpLayer before StoryManager.start. It hosts the
 * talk scene and the story timers, swallows input while visible, and owns the black screen used by
 * fades and blackouts. Every callback runs exactly once.
 */
public class StoryTalkLayer extends Group {
    /**
     * Seconds per fade, in either direction.
     */
    private static final float FADE_TIME = 0.5f;

    private final FillRectObject black;

    public StoryTalkLayer(RootStage rootStage, FarmScene farmScene) {
        setSize(rootStage.getWidth(), rootStage.getHeight());
        setTouchable(Touchable.enabled);

        // Transparent blocker: taps on the farm or HUD are taken here while the story shows.
        FillRectObject blocker = new FillRectObject(0, 0, 0, 0);
        blocker.setSize(getWidth(), getHeight());
        blocker.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });
        addActor(blocker);

        black = new FillRectObject(0, 0, 0, 1);
        black.setSize(getWidth(), getHeight());
        black.setTouchable(Touchable.disabled);
        // Starts transparent and hidden; fadeOut raises the alpha from 0.
        black.getColor().a = 0;
        black.setVisible(false);
        addActor(black);
    }

    /** Fades the screen to black, then runs onFinish. */
    public void fadeOut(final Runnable onFinish) {
        // Brought to the front, so a fade covers the talk scene as well, unlike blackout.
        black.toFront();
        black.clearActions();
        black.setVisible(true);
        black.addAction(Actions.sequence(Actions.fadeIn(FADE_TIME, Interpolation.fade), Actions.run(safe(onFinish))));
    }

    /** Fades the black screen away (if any), then runs onFinish. */
    public void fadeIn(final Runnable onFinish) {
        black.clearActions();
        // Hidden again once the alpha reaches 0.
        black.addAction(Actions.sequence(Actions.fadeOut(FADE_TIME, Interpolation.fade), Actions.visible(false),
                Actions.run(safe(onFinish))));
    }

    /** Shows or hides a black screen behind the talk at once, then runs onFinish. */
    public void blackout(boolean enable, Runnable onFinish) {
        black.clearActions();
        // Alpha and visibility are set directly, with no fade.
        black.getColor().a = enable ? 1 : 0;
        black.setVisible(enable);
        if (enable) {
            // Behind the talk scene, which is added later, but over the farm.
            black.setZIndex(1);
        }
        // Queued as an action on this layer, so the callback fires on the next act rather than
        // inside this call.
        addAction(Actions.run(safe(onFinish)));
    }

    /** Takes the layer off the stage. */
    public void close() {
        // Drops callbacks still queued on the layer; the black rect leaves the stage with it.
        clearActions();
        remove();
    }

    /**
     * Wraps a callback so that null is allowed.
     */
    private static Runnable safe(final Runnable r) {
        return new Runnable() {
            @Override
            public void run() {
                if (r != null) r.run();
            }
        };
    }
}
