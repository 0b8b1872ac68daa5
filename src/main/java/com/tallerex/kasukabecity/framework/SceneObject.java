/*
 * A modal scene layer: a half-screen dimming fill plus a scaled content group that subclasses
 * build in init. showScene attaches it to a parent, builds both layers through initInternal,
 * pushes it on the root stage's stack, then either sets the final scale at once or pops the
 * content in while rootStage.blockLayer is visible. closeScene runs only once: it fades the fill
 * and, 0.5 s later, closeImpl takes the scene off the back stack, disposes registered disposables
 * and then the subclass, detaches it and runs the onClose callback. Back presses reach onBack only
 * when the scene is neither opening nor closed.
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.effect.KiraKiraEffectObject;

public abstract class SceneObject extends Group {

    public boolean useAnimation = true;
    public boolean useKiraEffect = false;
    public final RootStage rootStage;
    /**
     * Subclasses register disposables here; disposeInternal disposes them before the subclass
     * dispose runs.
     */
    protected Array<Disposable> autoDisposables = new Array<Disposable>();
    public final Group contentLayer;
    /**
     * True from the start of the show animation until its completion action runs, so showScene and
     * backInternal do nothing in between.
     */
    private boolean isOpening;
    protected FillRectObject fill;
    protected float contentScale = 1f;
    /**
     * Set when closeScene starts, so later closes and back presses return at once.
     */
    boolean isClosed;
    private Runnable onClose;
    protected boolean useWideScale;

    public SceneObject(RootStage rootStage) {
        this(rootStage, true);
    }

    /**
     * With useWideScale, contentScale becomes RootStage.WIDE_SCALE, the scale the content settles
     * at in showScene.
     */
    public SceneObject(RootStage rootStage, boolean useWideScale) {
        this.rootStage = rootStage;
        this.useWideScale = useWideScale;
        if (useWideScale) {
            contentScale = RootStage.WIDE_SCALE;
        }
        contentLayer = new Group();
    }

    @Override
    public void addActor(Actor actor) {
        // Children must go to contentLayer, which is the part that is scaled; the framework itself
        // adds through super.addActor or addActorInternal.
        throw new RuntimeException("sceneobject#addactor Deprecated\nuse contentLayer#addActor");
    }

    /**
     * Needs a parent for its size, so showScene attaches the scene first. The fill is added before
     * contentLayer so it draws underneath, and its click listener does nothing with clicks.
     */
    public final void initInternal() {
        setSize(getParent().getWidth(), getParent().getHeight());
        fill = new FillRectObject(0, 0, 0, 0.5f);
        fill.setSize(getParent().getWidth(), getParent().getHeight());
        super.addActor(fill);
        fill.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

            }
        });

        super.addActor(contentLayer);
        contentLayer.setSize(getWidth(), getHeight());
        // init runs only after contentLayer has the full size, so subclass layout can rely on it.
        init(contentLayer);
    }


    public final void disposeInternal() {
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
        dispose();
    }

    /**
     * A SceneObject parent goes through addActorInternal because its addActor throws.
     */
    public void showScene(Group parentGroup) {
        if (isOpening) return;
        Logger.debug("showScene-" + getClass());
        if (parentGroup instanceof SceneObject) {
            ((SceneObject) parentGroup).addActorInternal(this);
        } else {
            parentGroup.addActor(this);
        }

        initInternal();

        // The fill starts fully transparent; only the animated path fades it in.
        fill.setColor(0, 0, 0, 0f);
        contentLayer.setOrigin(Align.center);
        rootStage.pushStack(SceneObject.this);
        if (!useAnimation) {
            contentLayer.setScale(contentScale * 1f, contentScale * 1f);
            onShowAnimationComplete();
        } else {
            isOpening = true;
            rootStage.blockLayer.setVisible(true);
            // Content grows from 0.25 to contentScale over 0.5 s with swingOut, which overshoots
            // before settling; with contentScale 1 it goes 0.25, slightly past 1, then 1.
            contentLayer.setScale(0.25f);
            AlphaAction alphaIn = Actions.fadeIn(0.5f, Interpolation.fade);
            fill.addAction(alphaIn);
            Action scaleIn = Actions.scaleTo(contentScale * 1f, contentScale * 1f, 0.5f, Interpolation.swingOut);
            // The effect is added to contentLayer at the start of the scale-in, in parallel with
            // it, and centred at (0, 0).
            if (useKiraEffect) {
                final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
                kira.setScale(0.8f);
                scaleIn = Actions.parallel(Actions.scaleTo(contentScale * 1f, contentScale * 1f, 0.5f, Interpolation.swingOut), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        contentLayer.addActor(kira);
                        PositionUtil.setCenter(kira, 0, 0);
                    }
                }));
            }

            // The run step fires only after scaleIn ends, hiding the block layer and clearing
            // isOpening before onShowAnimationComplete.
            SequenceAction complete = Actions.sequence(scaleIn,
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.blockLayer.setVisible(false);
                            isOpening = false;
                            onShowAnimationComplete();
                        }
                    }));
            contentLayer.addAction(complete);

        }


    }

    public void showQueue() {
        rootStage.postQueue(this);
    }

    public void closeScene() {
        if (isClosed) return;
        isClosed = true;
        Logger.debug("closeScene-" + getClass());
        onCloseAnimation();
        // Animated close hides content at once and schedules closeImpl on this group after the
        // same 0.5 s as the fill fade.
        if (!useAnimation) {
            closeImpl();
        } else {
            rootStage.blockLayer.setVisible(true);
            AlphaAction alphaOut = Actions.fadeOut(0.5f, Interpolation.fade);
            fill.addAction(alphaOut);
            contentLayer.setVisible(false);
            addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    closeImpl();
                }
            })));
        }
    }


    private void closeImpl() {
        // The scene's own entry leaves the stack before dispose and remove, so the stack never
        // refers to a scene that has been torn down; a scene shown during the close fade stays on top.
        rootStage.backStack.removeValue(this, true);
        rootStage.blockLayer.setVisible(false);
        disposeInternal();
        remove();
        if (onClose != null) {
            onClose.run();
        }
    }

    /**
     * Adds directly to this group, bypassing the throwing override.
     */
    public void addActorInternal(Actor actor) {
        super.addActor(actor);
    }

    //Override
    protected abstract void init(Group layer);

    //Override実装自由
    public void onShowAnimationComplete() {

    }

    //Override実装自由
    public void onCloseAnimation() {

    }

    //Override実装自由
    public void onDeleteQueue() {

    }

    protected abstract void dispose();

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    public void backInternal() {
        if (isClosed || isOpening) return;
        onBack();
    }

    /**
     * Default back handling closes the scene.
     */
    protected void onBack() {
        closeScene();
    }
}
