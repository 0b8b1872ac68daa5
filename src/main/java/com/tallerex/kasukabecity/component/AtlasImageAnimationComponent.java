/*
 * Loops through atlas frames in a single AtlasImage, scheduling each step as a delay action that
 * runs proceedFrame and then queues the next delay, so the animation advances through the actor's
 * act updates and stops if its actions are cleared.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

public class AtlasImageAnimationComponent extends AbstractComponent {

    private final AtlasImage currentImage;
    private final float[] durations;
    private final TextureAtlas.AtlasRegion[] frames;

    private int currentDurationIndex;
    private int currentFrameIndex;

    public AtlasImageAnimationComponent(TextureAtlas textureAtlas, String[] _frames, float[] durations) {
        this(createFrames(textureAtlas, _frames), durations);
    }

    private static TextureAtlas.AtlasRegion[] createFrames(TextureAtlas textureAtlas, String[] _frames) {
        final TextureAtlas.AtlasRegion[] result = new TextureAtlas.AtlasRegion[_frames.length];

        int i = 0;
        for (String frame : _frames) {
            result[i++] = textureAtlas.findRegion(frame);
        }

        return result;
    }

    /**
     * Frames and durations must each be non-empty; the first frame is shown from construction.
     */
    public AtlasImageAnimationComponent(TextureAtlas.AtlasRegion[] _frames, float[] durations) {
        this.frames = _frames;
        this.durations = durations;
        currentImage = new AtlasImage(frames[0]);
    }

    public AtlasImageAnimationComponent(Array<TextureAtlas.AtlasRegion> regions, float[] durations) {
        TextureAtlas.AtlasRegion[] atlasRegions = new TextureAtlas.AtlasRegion[regions.size];
        for (int i = 0; i < regions.size; i++) {
            atlasRegions[i] = regions.get(i);
        }
        this.frames = atlasRegions;
        this.durations = durations;
        currentImage = new AtlasImage(frames[0]);
    }

    @Override
    public void init() {
        setSize(currentImage.getWidth(), currentImage.getHeight());
        addActor(currentImage);
        addShowNextFrameAction();
    }

    void addShowNextFrameAction() {
        // The delay is read when the action is created, so the duration index at that moment sets
        // how long the current frame stays up.
        addAction(Actions.delay(
                durations[currentDurationIndex],
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        proceedFrame();
                        addShowNextFrameAction();
                    }
                })));
    }

    void proceedFrame() {
        // Frame and duration indices wrap separately, so the arrays may differ in length: with 3
        // frames and durations {0.1, 0.5}, frame 0 shows 0.1s, frame 1 0.5s, frame 2 0.1s, then
        // frame 0 0.5s.
        currentFrameIndex = (currentFrameIndex + 1) % frames.length;
        currentDurationIndex = (currentDurationIndex + 1) % durations.length;

        // updateAtlasRegion replaces the sprite, so the horizontal flip is saved and restored
        // around it.
        boolean flip = currentImage.isFlip();
        currentImage.updateAtlasRegion(frames[currentFrameIndex]);
        currentImage.setFlip(flip);
    }

    public void setFlip(boolean flip) {
        currentImage.setFlip(flip);
    }

}
