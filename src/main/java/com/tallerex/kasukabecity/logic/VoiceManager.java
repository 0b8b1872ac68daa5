/*
 * Plays one voice clip at a time through libGDX Music. play stops and disposes the previous clip,
 * loads the new one from internal files with ".wav" changed to ".mp3", and starts it once, without
 * looping.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.RootStage;

public class VoiceManager {

    private static final String EXT = "mp3";
    private final RootStage rootStage;

    String      playingVoice;

    Music currentVoice;

    public VoiceManager(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    public void play(String voice_file) {

        // Returns before stopping the current clip when the name is empty or voice is switched off
        // in the settings.
        if (voice_file == null || voice_file.isEmpty()) return;

        final GameData gameData = rootStage.gameData;
        if (!gameData.localSaveData.setting_data.voice) { return; }

        // 古い音声を停止
        innerStop();

        // ボイス読み込み
        playingVoice = voice_file.replace(".wav", "." + EXT);
        createPlayer(playingVoice);
        // 再生
        innerResume();
    }

    private void createPlayer(String file) {
        FileHandle internal = Gdx.files.internal(file);
        if (!internal.exists()) {
            currentVoice = null; return;
        }

        Music voice = Gdx.audio.newMusic(internal);
        voice.setLooping(false);

        currentVoice = voice;
    }
    public void stop(){
        // 同じのかどうかのチェックは行わない
        playingVoice = "";
        innerStop();
    }
    private void innerStop(){
        if (currentVoice != null) {
            if (currentVoice.isPlaying()) {
                currentVoice.stop();
            }
            currentVoice.dispose();
            currentVoice = null;
        }
    }
    private void innerResume(){
        if (currentVoice != null) {
            currentVoice.play();
        }
    }
    public void dispose(){
        innerStop();
    }

    /**
     * Returns the last requested name after the extension change: "" after stop, and null before
     * any play.
     */
    public String getPlayingBgm(){
        return playingVoice;
    }
}
