/*
 * A plain container group. Besides its children, it keeps references to the house object on the
 * own farm and on a visited farm, so that dispose can free the texture each one holds.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.component.deco.NoharaHouseDecoImage;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.NoharaHouseDecoObject;
import com.tallerex.kasukabecity.scene.social.view.ViewNoharaHouseDecoObject;

/**
 * Holds the decorations that are not land pieces, plus the walking characters, in depth order
 * (the owner sorts them). It also knows the Nohara house, which owns a custom texture atlas.
 */
public class DecoLayer extends Group {
    /** The house on the player's own farm (shop 10201); set when its object is created. */
    public NoharaHouseDecoObject noharaHouseDecoObject;
    /** The house on a visited farm; set by the view factory. */
    public ViewNoharaHouseDecoObject viewNoharaHouseDecoObject;

    public DecoLayer(RootStage rootStage) {
    }

    /**
     * Releases the house atlas. The house objects stay known so that a later refresh reuses them.
     */
    public void dispose() {
        // On the own farm the house frees its texture through its image, cast to
        // NoharaHouseDecoImage. On a visited farm the house object disposes as a whole. Either
        // reference may be null and is then skipped.
        if (noharaHouseDecoObject != null) {
            ((NoharaHouseDecoImage) noharaHouseDecoObject.decoImage).dispose();
        }
        if (viewNoharaHouseDecoObject != null) {
            viewNoharaHouseDecoObject.dispose();
        }
    }
}
