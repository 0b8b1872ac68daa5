/*
 * Declares how a decoration is told to change its display state.
 */
package com.tallerex.kasukabecity.component.deco;

import com.tallerex.kasukabecity.entity.GameData;

public interface DecoState {

    public void setState(GameData gameData, int time, int state);
}
