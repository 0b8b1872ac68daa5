/*
 * A pressable image button: the constructor puts an image and a darker shadow copy in imageGroup,
 * and setImage builds an invisible, slightly larger touchArea whose ClickListener drives the
 * feedback. A press shrinks imageGroup to defaultScale times pressScale, dragging off restores it,
 * dragging back shrinks it again, and a release while still pressed bounces it back, with the on
 * flag tracking which state applies. A completed click calls the subclass's onClick and then plays
 * the se sound.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class AbstractButton extends AbstractComponent {

    private static final float DEFAULT_PRESS_SCALE = 0.7f;

    public Actor touchArea;
    private float defaultScale = 1f;
    private float pressScale = DEFAULT_PRESS_SCALE;

    public Group imageGroup = new Group();
    public AtlasImage image;
    public AtlasImage shadow;
    private boolean on = false;
    public String se = "se/ok.mp3";

    /**
     * When false, touchDown and clicked return early, so neither the press animation nor onClick
     * happens; the button looks unchanged.
     */
    private boolean enabled = true;
    protected final RootStage rootStage;

    private AtlasRegion atlasRegion;

    public AbstractButton(RootStage rootStage, AtlasRegion ar) {
        this.rootStage = rootStage;
        this.atlasRegion = ar;

        setScale(.5f);
        imageGroup.setSize(ar.originalWidth, ar.originalHeight);
        addActor(imageGroup);
        imageGroup.setOrigin(Align.center);

        image = new AtlasImage(ar);

        shadow = new AtlasImage(ar);
        shadow.setColor(0f, 0f, 0f, .35f);

        setImage(ar);

    }

    @Override
    public void init() {
        // The shadow sits 5 units right of and 5 below the image and is added first so it draws
        // underneath.
        shadow.setPosition(atlasRegion.originalWidth / 2 + 5, atlasRegion.originalHeight / 2 - 5, Align.center);
        imageGroup.addActor(shadow);
        image.setPosition(atlasRegion.originalWidth / 2, atlasRegion.originalHeight / 2, Align.center);
        imageGroup.addActor(image);
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setImage(AtlasRegion ar) {

        atlasRegion = ar;

        image.updateAtlasRegion(ar);
        shadow.updateAtlasRegion(ar);
        // This 0.5 alpha replaces the 0.35 set in the constructor, which calls this method
        // afterwards.
        shadow.setColor(0, 0, 0, .5f);
        setSize(ar.originalWidth, ar.originalHeight);
        setOrigin(Align.center);
        image.setOrigin(Align.center);
        shadow.setOrigin(Align.center);
        if (touchArea != null && touchArea.getParent() != null) {
            touchArea.remove();
        }

        touchArea = new Actor();
        touchArea.setSize(image.getWidth() + 15, image.getHeight() + 15);
        addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);

        touchArea.addListener(new ClickListener() {
            {
                // Moves within this tap square still count as over the actor, so small slips
                // neither cancel the click nor trigger dragExit.
                this.setTapSquareSize(25f);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Button values above 0 are secondary mouse buttons; returning false stops this
                // listener getting the rest of that touch.
                if (event.getButton() > 0) return false;
                if (!enabled) return false;
                onPress();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (event.getButton() > 0) return;
                onRelease();
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                if (event.getButton() > 0) return;
                if (!this.isOver(event.getListenerActor(), x, y)) {
                    dragExit();
                } else {
                    dragEnter();
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!enabled) return;
                // Only the first pointer clicks, so a second finger cannot fire onClick.
                if (event.getPointer() > 0) return;
                onClick();
                rootStage.seManager.play(se);
            }
        });
    }

    private void onPress() {
        on = true;
        imageGroup.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, .1f));
    }

    private void onRelease() {
        if (on) {
            imageGroup.addAction(
                    Actions.sequence(
                            Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale),
                            Actions.scaleTo(defaultScale, defaultScale, .3f, new Interpolation.BounceOut(3))
                    )
            );
        }
        on = false;
    }

    abstract public void onClick();

    private void dragExit() {
        on = false;
        imageGroup.addAction(Actions.scaleTo(defaultScale, defaultScale, .1f));
    }

    private void dragEnter() {
        if (!on)
            imageGroup.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, .1f));
        on = true;
    }

    public void setDefaultScale(float scale) {
        this.defaultScale = scale;
        this.imageGroup.setScale(scale);
    }

    public void setPressScale(float pressScale) {
        this.pressScale = pressScale;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
    }

    public void setTouchArea(float x, float y, float width, float height) {
        touchArea.setBounds(x, y, width, height);
    }

    public void setTouchSize(float width, float height) {
        float x = getWidth();
        float y = getHeight();
        touchArea.setSize(width, height);
        // Centers the touch area on the button: a 200x100 button with a 100x60 touch size puts it
        // at (50, 20).
        touchArea.setPosition(x / 2f - width / 2f, y / 2f - height / 2f);
    }

    public void select() {
        // Selected buttons ignore touches and are greyed; unselect reverses both.
        touchArea.setTouchable(Touchable.disabled);
        image.setColor(Color.LIGHT_GRAY);
    }

    public void unselect() {
        touchArea.setTouchable(Touchable.enabled);
        image.setColor(Color.WHITE);
    }
}
