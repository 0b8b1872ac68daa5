/*
 * Full-screen white cover that hides and reveals the game with alpha animations, plus a centred
 * narration label faded in and out on textGroup. Fading out raises this layer's alpha from 0 to 1
 * over one second and fading in lowers it back and hides the layer, each pausing 0.3 seconds
 * before its callback. goToTitleScene chains a fade-out, a scene swap on the RootStage and a
 * fade-in timed to the new scene's updates.
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.scene.title.TitleScene;

public class FadeLayer extends AbstractComponent {
    /**
     * The cover is reset to this colour after every fade-in, so a colour set with setLayerColor
     * lasts only until the next reveal.
     */
    public static final Color COLOR_DEFAULT = Color.WHITE;
    private FillRectObject layer;

    public final Group textGroup = new Group();
    private final LabelObject narration;

    public FadeLayer(RootStage rootStage) {
        narration = new LabelObject(LabelObject.FontType.BOLD, 30, Color.WHITE,Color.BLACK);
        narration.setAlignment(Align.center);
    }

    @Override
    public void init() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addListener(new InputListener());

        // A 1x1 rectangle stretched to the game size is the actual cover; this layer's own alpha
        // decides how much of it shows.
        layer = new FillRectObject(1, 1, 1, 1);
        layer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(layer);
        PositionUtil.setCenter(layer, 0, 0);

        // テキスト用
        textGroup.setSize(getWidth(), getHeight());
        addActor(textGroup);
        PositionUtil.setCenter(textGroup, 0, 0);
        textGroup.setVisible(false);
        textGroup.addActor(narration);
        PositionUtil.setCenter(narration, 0, 0);
    }

    public void fade(Runnable onFadeOut, Runnable onFadeIn) {
        // Covers the screen, runs onFadeOut while fully covered, then reveals it and runs
        // onFadeIn: 1.0 + 0.3 + 1.0 + 0.3 = 2.6 seconds in all.
        addAction(Actions.sequence(fadeOutAction(onFadeOut), fadeInAction(0, onFadeIn)));
    }

    public void fadeOut(Runnable onFinish) {
        addAction(fadeOutAction(onFinish));
    }

    private Action fadeOutAction(final Runnable onFinish) {
        // Alpha is forced to 0 and the layer shown first, so the cover always starts from
        // transparent; a null onFinish is skipped.
        return Actions.sequence(
            Actions.alpha(0),
            Actions.visible(true),
            Actions.fadeIn(1.0f, Interpolation.fade),
            Actions.alpha(1),
            Actions.delay(0.3f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (onFinish != null) onFinish.run();
                }
            })
        );
    }

    public void fadeIn(Runnable onFinish) {
        addAction(fadeInAction(0, onFinish));
    }

    public void fadeIn(float f, Runnable onFinish) {
        addAction(fadeInAction(f, onFinish));
    }

    private Action fadeInAction(float f, final Runnable onFinish) {
        // The delay f comes first, then alpha is forced to 1 so the reveal always starts from a
        // full cover; the layer is hidden once transparent so it stops drawing.
        return Actions.sequence(
            Actions.delay(f),
            Actions.alpha(1),
            Actions.visible(true),
            Actions.fadeOut(1.0f, Interpolation.fade),
            Actions.visible(false),
            Actions.delay(0.3f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    FadeLayer.this.layer.setColor(COLOR_DEFAULT);
                    if (onFinish != null) onFinish.run();
                }
            })
        );
    }

    public void white(final Runnable animeFinish) {
        // Gives an instant full white cover with no animation; a given callback runs 0.3 seconds
        // later, and without one the cover stays until a fade-in.
        setLayerColor(COLOR_DEFAULT);
        SequenceAction seq = Actions.sequence();
        seq.addAction(Actions.alpha(1));
        seq.addAction(Actions.visible(true));
        if(animeFinish != null) {
            seq.addAction(Actions.delay(0.3f));
            seq.addAction(Actions.run(animeFinish));
            Actions.sequence();
        }
        addAction(seq);
    }


    public Action narrateTextAction(final String text, Runnable start, Runnable end){
        // The returned action does nothing until added to an actor; then it calls start, fades the
        // old text out over 0.5 seconds, swaps the text, fades textGroup back in over 0.5 seconds
        // and calls end.
        Array<Action> acts = Array.of(true, 64, Action.class);
        acts.add(Actions.run(start));
        acts.add(Actions.fadeOut(0.5f, Interpolation.fade));
        acts.add(changeTextAction(text));
        acts.add(Actions.alpha(0.0f));
        acts.add(Actions.visible(true));
        acts.add(Actions.fadeIn(0.5f, Interpolation.fade));
        acts.add(Actions.run(end));
        return Actions.addAction(Actions.sequence(acts.toArray()), textGroup);
    }

    public Action narrateFastTextAction(final String text, Runnable end) {
        Array<Action> acts = Array.of(true, 64, Action.class);
        // If the text is already showing, the swap is skipped and only the zero-length fade-in
        // runs, so the line appears at once without flicker.
        if(!text.equals(narration.getText().toString())) {
            acts.add(Actions.fadeOut(0.0f, Interpolation.fade));
            acts.add(changeTextAction(text));
        }
        acts.add(Actions.alpha(0.0f));
        acts.add(Actions.visible(true));
        acts.add(Actions.fadeIn(0.0f, Interpolation.fade));
        acts.add(Actions.run(end));
        return Actions.addAction(Actions.sequence(acts.toArray()), textGroup);
    }

    /**
     * Only fades textGroup to transparent over 0.5 seconds; the text and the group's visibility
     * are left as they are.
     */
    public Action deleteTextAction() {
        Array<Action> acts = Array.of(true, 64, Action.class);
        acts.add(Actions.fadeOut(0.5f, Interpolation.fade));
        return Actions.addAction(Actions.sequence(acts.toArray()), textGroup);
    }

    private Action changeTextAction(final String text){
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                narration.setText(text);
            }
        });
    }

    public void goToTitleScene(RootStage rootStage) {
        new FadeTimingManager(rootStage).goToTitleScene();
    }

    public void setLayerColor(Color c){
        layer.setColor(c);
    }

    private class FadeTimingManager {
        private int nAct = 0;
        private static final int FADE_TIMING = 2; // Scene側の何Act目でFade処理を行うか
        private final RootStage rootStage;

        public FadeTimingManager(RootStage rootStage) {
            this.rootStage = rootStage;
        }

        public void goToTitleScene() {
            final TitleScene nextScene = new TitleScene(rootStage) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    // The fade-in is queued only on the new scene's second act call; nAct keeps
                    // counting past 2, so the check never matches again.
                    if (++nAct == FADE_TIMING) {
                        contentLayer.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                FadeLayer.this.fadeIn(null);
                            }
                        }));
                    }
                }
            };
            // The swap waits for the full cover, so the old scene is never seen being replaced.
            fadeOut(new Runnable() {
                @Override
                public void run() {
                    // フェードアウト後に nextScene にすりかえる
                    rootStage.setRootScene(nextScene);
                }
            });
        }
    }
}
