/*
 * Holds the current BGM key, at most one libGDX Music stream and a paused flag. play swaps the
 * stream, pause and resume toggle it, and volume pushes its value to the live stream. The BGM
 * setting in the save data is read only when a track starts or resumes, so turning it off does not
 * by itself stop a track already playing.
 */
package com.tallerex.kasukabecity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.logic.BgmManager;

/**
 * Streams one looping BGM at a time from bgm/&lt;key&gt;.mp3 in the assets. The key is kept even
 * while the BGM setting is off or the file is missing, so callers can save and restore it; nothing
 * sounds while the setting is off.
 */
class BgmManagerImpl implements BgmManager {
    private static final String DIR = "bgm/";
    private static final String EXT = ".mp3";

    private final GameData gameData;
    /**
     * Kept across track changes and applied to each new stream when it opens.
     */
    private VolumeSetting volume = VolumeSetting.NORMAL;
    /**
     * Empty means no BGM; it is never null, because play stores only non-empty keys and stop
     * stores the empty string.
     */
    private String playingBgm = "";
    private Music music;
    /**
     * Survives track changes: a track started while paused is loaded but stays silent until
     * resume.
     */
    private boolean paused;

    BgmManagerImpl(GameData gameData) {
        this.gameData = gameData;
    }

    @Override
    public VolumeSetting currentVolume() {
        return volume;
    }

    @Override
    public void volume(VolumeSetting s) {
        volume = s;
        if (music != null) {
            music.setVolume(s.getValue());
        }
    }

    @Override
    public void act(float delta) {
        // Volume changes apply at once, so there is nothing to advance per tick.
    }

    /**
     * An empty or null key stops the BGM. The same key again keeps the running track going.
     */
    @Override
    public void play(String file) {
        if (file == null || file.isEmpty()) {
            stop();
            return;
        }
        // Same key with a live stream: it is restarted only if it stopped without being paused, so
        // repeated calls do not rewind the track.
        if (file.equals(playingBgm) && music != null) {
            if (!paused && !music.isPlaying()) {
                music.play();
            }
            return;
        }
        // The old stream is released before the key changes, so at most one Music is open.
        release();
        playingBgm = file;
        // With the setting off the key is kept but no stream opens; music stays null, so a later
        // play with the same key tries to load it again.
        if (!gameData.localSaveData.setting_data.bgm) return;

        FileHandle handle = Gdx.files.internal(DIR + file + EXT);
        // A missing asset leaves music null and the key set.
        if (!handle.exists()) return;
        music = Gdx.audio.newMusic(handle);
        music.setLooping(true);
        music.setVolume(volume.getValue());
        if (!paused) {
            music.play();
        }
    }

    @Override
    public void stop() {
        playingBgm = "";
        release();
    }

    @Override
    public void pause() {
        paused = true;
        if (music != null) {
            music.pause();
        }
    }

    @Override
    public void resume() {
        paused = false;
        // No stream exists if the setting was off when play ran, so resume cannot start one; that
        // needs another play call.
        if (music != null && gameData.localSaveData.setting_data.bgm) {
            music.play();
        }
    }

    @Override
    public String getPlayingBgm() {
        return playingBgm;
    }

    @Override
    public void dispose() {
        // Unlike stop, this keeps playingBgm.
        release();
    }

    /**
     * Stops the stream before disposing it and nulls the field, so release can be called any
     * number of times.
     */
    private void release() {
        if (music != null) {
            music.stop();
            music.dispose();
            music = null;
        }
    }
}
