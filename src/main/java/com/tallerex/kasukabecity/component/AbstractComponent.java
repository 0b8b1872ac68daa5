/*
 * Group base class that calls init each time it is attached to a non-null parent, so subclasses
 * build their children in init.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

public abstract class AbstractComponent extends Group implements Disposable {
    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if (parent != null) {
            init();
        }
    }

    public abstract void init();

    @Override
    public void dispose() {

    }
}
