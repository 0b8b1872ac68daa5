/*
 * A plain group for the soil images. Disabling touch on the group means no hit ever lands on it or
 * on any child, so every tap falls through to whatever is above or below.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * Holds the soil images drawn under the fields (HatakeImage); the fields themselves sit on the
 * deco layer. The soil takes no touches, a tap goes to the field above it.
 */
public class HatakeLayer extends Group {

    public HatakeLayer(RootStage rootStage) {
        setTouchable(Touchable.disabled);
    }
}
