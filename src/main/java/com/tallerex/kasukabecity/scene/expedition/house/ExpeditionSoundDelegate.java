/*
 * Static, non-instantiable helpers that each play one fixed sound-effect file through the
 * SeManager the caller passes in.
 */
package com.tallerex.kasukabecity.scene.expedition.house;

import com.tallerex.kasukabecity.logic.SeManager;

/**
 * 音（ボイス以外）制御
 */
public class ExpeditionSoundDelegate {

    private ExpeditionSoundDelegate() {

    }

    /**
     * The parameter shares its type's name, so SeManager.play here calls the passed instance.
     */
    public static void onOk(final SeManager SeManager) {
        SeManager.play("se/ok.mp3");
    }

    public static void onSelect(final SeManager SeManager) {
        SeManager.play("se/select.mp3");
    }

    public static void onLevelUp(final SeManager SeManager) {
        SeManager.play("se/levelup1.mp3");
    }

    public static void onLimitUp(final SeManager SeManager) {
        SeManager.play("se/levelup2.mp3");
    }

}
