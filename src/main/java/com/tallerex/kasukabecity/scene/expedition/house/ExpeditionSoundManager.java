/*
 * Static helpers that map expedition house events (confirm, select, level-up, limit-up) to sound
 * files played through the given SeManager; the private constructor prevents instances.
 */
package com.tallerex.kasukabecity.scene.expedition.house;

import com.tallerex.kasukabecity.logic.SeManager;

public class ExpeditionSoundManager {

    private ExpeditionSoundManager() {
    }

    public static void onOk(SeManager se) {
        se.play("se/ok.mp3");
    }

    public static void onSelect(SeManager se) {
        se.play("se/select.mp3");
    }

    public static void onLevelUp(SeManager se) {
        se.play("se/levelup1.mp3");
    }

    public static void onLimitUp(SeManager se) {
        se.play("se/levelup2.mp3");
    }

}
