/*
 * Finds the nearest enclosing `SceneObject` for an actor by walking up its scene2d parent chain.
 */
package com.tallerex.kasukabecity.scene.travel.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.framework.SceneObject;

class TravelLayoutUtil {

    /** The nearest SceneObject above the actor (not the actor itself), or null if there is none. */
    static SceneObject getParentScene(Actor actor) {
        Group parent = actor.getParent();
        // The walk starts at the parent, so an actor that is itself a `SceneObject` is not
        // returned.
        while (parent != null && !(parent instanceof SceneObject)) {
            parent = parent.getParent();
        }
        // When the root is passed without finding a `SceneObject`, `parent` is null and the cast
        // yields null.
        return (SceneObject) parent;
    }
}
