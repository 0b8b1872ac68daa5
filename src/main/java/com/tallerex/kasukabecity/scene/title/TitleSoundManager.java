/*
 * Chooses and plays the voice clips for the splash and title screens. Splash plays one random
 * line. A title call picks a random `TitleVoice` pair, plays its main line and schedules the sub
 * line on the scene after the pair's delay. Starting the game clears the scene's actions, which
 * cancels any sub line still waiting, before the start voice plays.
 */
package com.tallerex.kasukabecity.scene.title;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.logic.VoiceManager;

public class TitleSoundManager {


    /**
     * Pool for `onSplash`, which plays one entry chosen at random.
     */
    static Array<String> SPLASH_VOICES = new Array<>(new String[]{
            "voice/shinchan_1001a.mp3",
            "voice/action_1002.mp3",
    });

    public static void onUnloadSplash(AssetManager assetManager) {
    }

    public static void onSplash(VoiceManager voiceManager) {
        voiceManager.play(SPLASH_VOICES.random());
    }

    /**
     * Each entry pairs a main line with a reply line and the delay in seconds between them.
     */
    static TitleVoice[] TITLE_MAIN_VOICES = new TitleVoice[]{
            new TitleVoice(1.5f, "voice/shinchan_1003.mp3", "voice/shinchan_1004.mp3"),
            new TitleVoice(1.7f, "voice/action_1003.mp3", "voice/action_1004.mp3"),
            new TitleVoice(1.7f, "voice/kazama_1001.mp3", "voice/kazama_1002.mp3"),
            new TitleVoice(2.2f, "voice/masao_1001.mp3", "voice/masao_1002.mp3"),
            new TitleVoice(2.5f, "voice/boo_1001.mp3", "voice/boo_1002.mp3"),
            new TitleVoice(2.0f, "voice/nene_1001.mp3", "voice/nene_1002.mp3")
    };

    public static void onLoadTitleSound(AssetManager assetManager) {
    }


    public static void onUnloadTitleSound(AssetManager assetManager) {
    }

    static void onTitleCall(final TitleScene scene, final VoiceManager voiceManager, TitleCallState state) {
        state.start();
        // The fixed array is wrapped in a libGDX `Array` on each call so that `random()` can pick
        // an entry.
        final TitleVoice voice = new Array<>(TITLE_MAIN_VOICES).random();
        // `start()` has just set the state, so the main line plays here.
        if (state.current == TitleCallState.START) {
            voiceManager.play(voice.main);
        }
        // The sub line is queued as a scene action, so clearing the scene's actions before it
        // fires stops it.
        scene.addAction(Actions.delay(voice.wait, Actions.run(new Runnable() {

            public void run() {
                voiceManager.play(voice.sub);
            }
        })));
    }

    static void onGameStart(TitleScene scene, VoiceManager voiceManager, TitleCallState state) {
        // Removes any pending sub-line action so it cannot overlap the start voice.
        scene.clearActions();
        voiceManager.play("voice/shinchan_1026.mp3");
    }

    static class TitleVoice {
        public final float wait;
        public final String main;
        public final String sub;

        public TitleVoice(float wait, String main, String sub) {
            this.wait = wait;
            this.main = main;
            this.sub = sub;
        }
    }

    /**
     * Tracks whether title calls have started or stopped; `current` is 0 until one of the two
     * methods is called.
     */
    public static class TitleCallState {
        private static final int START = 1;
        private static final int STOP = 2;

        public int current = 0;

        public void start() {
            current = START;
        }

        public void stop() {
            current = STOP;
        }

    }

}
