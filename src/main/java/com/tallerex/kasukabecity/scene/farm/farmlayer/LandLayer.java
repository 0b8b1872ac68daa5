/*
 * An otherwise empty group set to childrenOnly. Hit testing reaches its child pieces, but the
 * group's own bounds never catch a touch, so gaps between pieces let taps through.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * Lowest farm layer: decorations whose shop priority is 1 (ground pieces such as paths), drawn
 * under everything else and never used for depth sorting. Only its children take touches, so
 * taps on empty ground reach the farm layer below.
 */
public class LandLayer extends Group {

    public LandLayer(RootStage rootStage) {
        setTouchable(Touchable.childrenOnly);
    }
}
