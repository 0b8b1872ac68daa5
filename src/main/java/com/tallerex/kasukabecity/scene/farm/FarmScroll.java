/*
 * Scrolls the farm layer with no skin, and keeps touch focus with the content while dragging, so a
 * tap that moves slightly still reaches a deco.
 */
package com.tallerex.kasukabecity.scene.farm;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

/**
 * Scroll pane over the farm layer. It needs no skin; the farm draws its own background.
 */
public class FarmScroll extends ScrollPane {

    public FarmScroll(Actor content) {
        super(content);
        // Taps on decos must keep their touch focus while the finger moves a little.
        setCancelTouchFocus(false);
    }
}
