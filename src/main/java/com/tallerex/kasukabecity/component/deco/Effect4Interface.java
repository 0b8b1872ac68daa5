/*
 * Lets callers start a chosen character animation link with a completion callback, read the state
 * and query a link's duration.
 */
package com.tallerex.kasukabecity.component.deco;

import com.tallerex.kasukabecity.entity.staticdata.AnimationLink;

public interface Effect4Interface {
    public void setState(int state, AnimationLink link, Runnable onFinish);

    public int getState();

    public float getAnimationTime(AnimationLink link);
}
