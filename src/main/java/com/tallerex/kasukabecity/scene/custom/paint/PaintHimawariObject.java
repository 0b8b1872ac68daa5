/*
 * Loops a decorative two-image actor along the bottom of the paint screen. init loads both regions
 * from the paint atlas, stacks them at the same bottom-anchored point, shows the first image and
 * hides the whole actor. moveRandom resets the actor past the right edge and starts one of two
 * action routines, each ending in a run action that calls moveRandom again. modeHimawari chooses
 * which of the two images is visible, and flipHimawari mirrors the whole actor horizontally.
 */
package com.tallerex.kasukabecity.scene.custom.paint;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.framework.RootStage;

public class PaintHimawariObject extends AbstractComponent {

    private final RootStage rootStage;
    AtlasImage himawari1;
    AtlasImage himawari2;
    float baseScale;

    public PaintHimawariObject(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        // Touch is disabled so this decoration never takes taps meant for the frame list or
        // buttons beneath it.
        setTouchable(Touchable.disabled);
        TextureAtlas textureAtlas = rootStage.assetManager.get("image/paint.txt");
        TextureAtlas.AtlasRegion himawariRegion1 = textureAtlas.findRegion("paint_himawari1");
        himawari1 = new AtlasImage(himawariRegion1);
        TextureAtlas.AtlasRegion himawariRegion2 = textureAtlas.findRegion("paint_himawari2");
        himawari2 = new AtlasImage(himawariRegion2);
        addActor(himawari1);
        addActor(himawari2);
        himawari1.setPosition(0, 0, Align.bottom);
        himawari2.setPosition(0, 0, Align.bottom);
        // With the origin at the bottom alignment, the negative scaleX set by flipHimawari mirrors
        // the actor around that point.
        setOrigin(Align.bottom);
        modeHimawari(1);
        // The actor stays hidden until moveRandom first positions it; PaintTopScene calls
        // moveRandom once its show animation completes.
        setVisible(false);
    }

    public void moveRandom() {
        // Each routine's final step runs this, so the animation restarts after every cycle for as
        // long as the actor's actions keep running.
        final Runnable rerunnable = new Runnable() {
            @Override
            public void run() {
                moveRandom();
            }
        };

        // Every cycle starts at GAME_WIDTH + 100 facing unflipped with the first image shown. This
        // clears any flip or image state left by the previous routine.
        setPosition(RootStage.GAME_WIDTH + 100, -75, Align.bottom);
        setVisible(true);
        flipHimawari(false);
        modeHimawari(1);
        // MathUtils.random(1, 3) includes both ends, so each case is equally likely. Cases 2 and 3
        // run the same routine and differ only in where it surfaces: 100 units in from the left
        // edge (flipped) or from the right edge (unflipped).
        switch (MathUtils.random(1, 3)) {
            case 1:
                move1(rerunnable);
                break;
            case 2:
                move2(100, true, rerunnable);
                break;
            case 3:
                move2(RootStage.GAME_WIDTH - 100, false, rerunnable);
                break;
        }
    }

    private void move1(Runnable runnable) {
        SequenceAction actions = Actions.sequence();
        actions.addAction(Actions.delay(0.5f));
        // The actor crosses to x = -70 over 4 seconds with linear motion, then the loop restarts
        // from the right.
        actions.addAction(Actions.moveToAligned(-70, -75, Align.bottom, 4f));
        actions.addAction(Actions.run(runnable));
        addAction(actions);
    }

    private void move2(final float posX, final boolean flip, final Runnable runnable) {
        SequenceAction actions = Actions.sequence();
        actions.addAction(Actions.delay(0.5f));
        // The sequence slides to x = 300, sinks to y = -125, and jumps to posX. It then flips,
        // rises to y = -15, and blinks to the second image three times for 0.1 s each, once alone
        // and then twice in quick succession. Finally it bobs to -10 and drops back to -125.
        actions.addAction(Actions.moveToAligned(300, -75, Align.bottom, 4f, Interpolation.fade));
        actions.addAction(Actions.delay(1f));
        actions.addAction(Actions.moveToAligned(300, -125, Align.bottom, 0.5f, Interpolation.fade));
        actions.addAction(Actions.delay(1f));
        // moveToAligned without a duration is instant, so the sideways jump to posX happens while
        // the actor is at its lowest y of -125.
        actions.addAction(Actions.moveToAligned(posX, -125, Align.bottom));
        actions.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                flipHimawari(flip);
            }
        }));
        actions.addAction(Actions.moveToAligned(posX, -15, Align.bottom, 0.3f, Interpolation.fade));
        actions.addAction(Actions.delay(1.5f));
        actions.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                modeHimawari(2);
            }
        }));
        actions.addAction(Actions.delay(0.1f));
        actions.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                modeHimawari(1);
            }
        }));
        actions.addAction(Actions.delay(1.5f));
        actions.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                modeHimawari(2);
            }
        }));
        actions.addAction(Actions.delay(0.1f));
        actions.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                modeHimawari(1);
            }
        }));
        actions.addAction(Actions.delay(0.1f));
        actions.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                modeHimawari(2);
            }
        }));
        actions.addAction(Actions.delay(0.1f));
        actions.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                modeHimawari(1);
            }
        }));
        actions.addAction(Actions.delay(1f));
        actions.addAction(Actions.moveToAligned(posX, -10, Align.bottom, 0.2f, Interpolation.fade));
        actions.addAction(Actions.moveToAligned(posX, -125, Align.bottom, 0.4f, Interpolation.fade));
        actions.addAction(Actions.delay(0.5f));
        actions.addAction(Actions.run(runnable));
        addAction(actions);
    }

    private void move3(Runnable runnable) {

    }

    /**
     * Any mode other than 1 shows the second image, so exactly one of the two images is visible
     * after each call.
     */
    private void modeHimawari(int mode) {
        if (mode == 1) {
            himawari1.setVisible(true);
            himawari2.setVisible(false);
        } else {
            himawari1.setVisible(false);
            himawari2.setVisible(true);
        }
    }

    private void flipHimawari(boolean flip) {
        if (flip) {
            setScaleX(-1f);
        } else {
            setScaleX(1f);
        }
    }
}
