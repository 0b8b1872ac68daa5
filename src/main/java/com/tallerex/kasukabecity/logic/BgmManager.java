/*
 * An interface for background music: it plays a file by name, stops, pauses and resumes it,
 * advances with act, reports the playing file, and applies one of two volume levels.
 */
package com.tallerex.kasukabecity.logic;

public interface BgmManager {

    public VolumeSetting currentVolume();

    public void volume(VolumeSetting s);

    public void act(float delta);

    public void play(String file);

    public void stop();

    public void pause();

    public void resume();

    public String getPlayingBgm();

    public void dispose();

    /**
     * The volume multiplier: NORMAL is full volume (1.0) and LOW is 0.15 of it.
     */
    enum VolumeSetting {
        NORMAL(1.0f),
        LOW(0.15f),
        ;
        private final float value;

        private VolumeSetting(float value) {
            this.value = value;
        }

        public float getValue() {
            return this.value;
        }
    }
}
