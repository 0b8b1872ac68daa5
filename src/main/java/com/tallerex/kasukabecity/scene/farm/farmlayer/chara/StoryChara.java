/*
 * Wraps a FarmChara for scripted scenes, and the player cannot touch it. Each story step (walk,
 * face, switch animation, play a one-shot animation) runs through scene2d actions. Where a step
 * takes time, its last action runs the caller's callback, so the story goes on only when the
 * motion or animation ends.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer.chara;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * A character a farm story moves around (story actions: new, state, move, animation, mode).
 * Every callback advances the story, so each one runs exactly once.
 */
public class StoryChara extends FarmChara {
    /** Walking speed in farm pixels per second, for moves without a given time. */
    private static final float SPEED = 150f;

    public StoryChara(RootStage rootStage, int charaId) {
        super(rootStage, charaId);
        // With touch disabled, hit tests skip the character, so the player cannot interact with it
        // during a story.
        setTouchable(Touchable.disabled);
    }

    /**
     * Walks so that the left edge reaches x and the bottom y, in the given seconds (-1: at the
     * default speed), then runs onArrive.
     */
    public void moveTo(float x, float y, float seconds, Runnable onArrive) {
        // Any negative value, not only -1, picks the speed-based time. Example: from (0,0) to
        // (300,400) the distance is 500 pixels, so time is 500 / 150 = 3.33 seconds.
        float time = seconds;
        if (time < 0) {
            time = Vector2.dst(getX(), getY(), x, y) / SPEED;
        }
        // A purely vertical move keeps the current facing; otherwise the character faces right
        // (flipped) when the target lies to the right.
        if (x != getX()) {
            setFlip(x > getX());
        }
        setMode(1);
        // Dropping pending actions cancels an earlier move or a pending setAnimation finish, so
        // only this move's onArrive will run.
        clearActions();
        // The walk animation keeps playing after arrival; the story has to set the next mode
        // itself.
        addAction(Actions.sequence(Actions.moveTo(x, y, time), Actions.run(onArrive)));
    }

    /** Facing: odd angles face right (mirrored), even ones left. */
    public void setAngle(int angle) {
        // In Java, angle % 2 is -1 for negative odd angles, so those face left like even ones.
        setFlip(angle % 2 == 1);
    }

    /** 0 stands, 1 walks; any other value is played as that animation id if the chara has it. */
    public void setMode(int mode) {
        switch (mode) {
            case 0:
                setAnime(ANIME_STAND);
                break;
            case 1:
                setAnime(ANIME_WALK);
                break;
            default:
                setAnime(mode);
                break;
        }
    }

    /**
     * Plays an animation once, shifted by adjustPosition (x, y) while it plays, then stands again
     * and runs onFinish.
     */
    public void setAnimation(int animationId, int[] adjustPosition, final Runnable onFinish) {
        // A null or short array gives offset 0 for each missing value.
        final float dx = adjustPosition != null && adjustPosition.length > 0 ? adjustPosition[0] : 0;
        final float dy = adjustPosition != null && adjustPosition.length > 1 ? adjustPosition[1] : 0;
        setAnime(animationId);
        // Only the inner image is shifted, so the actor's own position, which moveTo works from,
        // does not change.
        image.setPosition(dx, dy);
        // The delay equals the animation's length, so onFinish fires once it has played through;
        // onFinish is called without a null check.
        addAction(Actions.delay(getAnimeTime(animationId), Actions.run(new Runnable() {
            @Override
            public void run() {
                image.setPosition(0, 0);
                setAnime(ANIME_STAND);
                onFinish.run();
            }
        })));
    }
}
