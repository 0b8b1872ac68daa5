/*
 * Lazily creates a single ExpeditionVoiceDelegateImpl on the first getInstance call and returns
 * that same object on every later call.
 */
package com.tallerex.kasukabecity.scene.expedition.house;

import com.tallerex.kasukabecity.logic.VoiceManager;

public class ExpeditionVoiceDelegateHolder {

    private static ExpeditionVoiceDelegate voice;

    private ExpeditionVoiceDelegateHolder() {
    }

    public static ExpeditionVoiceDelegate getInstance(final VoiceManager voice) {
        // The VoiceManager passed on later calls is ignored; the one from the first call stays
        // bound.
        if (ExpeditionVoiceDelegateHolder.voice == null) {
            ExpeditionVoiceDelegateHolder.voice = new ExpeditionVoiceDelegateImpl(voice);
        }
        return ExpeditionVoiceDelegateHolder.voice;
    }
}
