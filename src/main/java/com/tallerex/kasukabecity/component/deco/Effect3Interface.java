/*
 * Lets callers drive a single tap-animation decoration's state and read its tap link.
 */
package com.tallerex.kasukabecity.component.deco;

import com.tallerex.kasukabecity.entity.staticdata.AnimationLink;

public interface Effect3Interface {
    public void setState(int state, Runnable onFinish);

    public int getState();

    public AnimationLink getTapAnimeationlink();
}
