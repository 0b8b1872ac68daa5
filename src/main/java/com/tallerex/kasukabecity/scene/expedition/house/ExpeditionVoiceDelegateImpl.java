/*
 * Package-private implementation, reached through ExpeditionVoiceDelegateHolder, that plays one
 * fixed voice file per expedition house event. Playback goes through the VoiceManager given at
 * construction.
 */
package com.tallerex.kasukabecity.scene.expedition.house;

import com.tallerex.kasukabecity.logic.VoiceManager;

class ExpeditionVoiceDelegateImpl implements ExpeditionVoiceDelegate {

    private final VoiceManager voice;

    /**
     * Keeps the manager for the life of the holder's single instance.
     */
    ExpeditionVoiceDelegateImpl(final VoiceManager voice) {
        this.voice = voice;
    }

    @Override
    public void onShowExpeditionScene() {
        final String path = "voice/shinchan_1053.mp3";
        voice.play(path);
    }

    @Override
    public void onShowFavoriteScene() {
        final String path = "voice/shinchan_1054.mp3";
        voice.play(path);
    }

    @Override
    public void onLevelupCharacter() {
        final String path = "voice/shinchan_1129.mp3";
        voice.play(path);
    }

    @Override
    public void onLimitupCharacter() {
        final String path = "voice/shinchan_1130.mp3";
        voice.play(path);
    }

}
