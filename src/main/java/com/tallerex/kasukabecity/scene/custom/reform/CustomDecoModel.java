/*
 * Pairs a deco with a status computed once at construction; the status does not follow later
 * game-data changes unless reassigned.
 */
package com.tallerex.kasukabecity.scene.custom.reform;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Custom;

public class CustomDecoModel {
    public Custom custom;
    public ReformManager.CustomDecoStatus status;

    public CustomDecoModel(GameData gameData, Custom custom) {
        this.custom = custom;
        status = ReformManager.getStatus(gameData, custom);
    }
}
