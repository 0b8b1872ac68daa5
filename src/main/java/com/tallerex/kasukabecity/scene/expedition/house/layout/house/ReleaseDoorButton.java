/*
 * Provides a press-animated image button for subclasses, which supply onClick. An image and a
 * half-transparent black shadow sit in imageGroup, while a separate invisible touchArea carries
 * the ClickListener. Pressing shrinks imageGroup to defaultScale*pressScale, dragging off restores
 * it, and release bounces it back. A completed click calls onClick and then plays the OK sound.
 * setImage replaces touchArea each time, so setTouchSize or setTouchArea must come after the last
 * setImage. init must run before the image and shadow are shown.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.house;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionSoundDelegate;

public abstract class ReleaseDoorButton extends AbstractComponent {


    protected final RootStage rootStage;
    public AtlasImage image;
    public Actor touchArea;
    public AtlasImage shadow;
    /**
     * With defaultScale 1 a press shrinks the button to 0.7. With setDefaultScale(0.66) it shrinks
     * to 0.462.
     */
    private static final float DEFAULT_PRESS_SCALE = 0.7f;
    private float defaultScale = 1.0F;
    private float pressScale = DEFAULT_PRESS_SCALE;
    public Group imageGroup = new Group();
    private boolean on = false;
    private boolean enabled = true;
    private TextureAtlas.AtlasRegion atlasRegion;

    public ReleaseDoorButton(RootStage rootStage, TextureAtlas.AtlasRegion region) {
        this.rootStage = rootStage;
        atlasRegion = region;
        // This component scale of 0.5 multiplies with imageGroup's own scale.
        setScale(0.5f);
        imageGroup.setSize(region.originalWidth, region.originalHeight);
        addActor(imageGroup);
        imageGroup.setOrigin(Align.center);
        image = new AtlasImage(region);
        shadow = new AtlasImage(region);
        shadow.setColor(0f, 0f, 0f, 0.5f);

        this.setImage(region);
    }

    @Override
    public void init() {
        // Places the shadow 5 units right of and 5 below the image centre, and adds it first so
        // the image draws over it.
        shadow.setPosition(atlasRegion.originalWidth / 2 + 5, atlasRegion.originalHeight / 2 - 5, Align.center);
        imageGroup.addActor(shadow);
        image.setPosition(atlasRegion.originalWidth / 2, atlasRegion.originalHeight / 2, Align.center);
        imageGroup.addActor(image);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Called from the constructor as well. Each call drops the old touchArea with its listener and
     * builds a new one 15 units larger than the image, centred on the component.
     */
    public void setImage(TextureAtlas.AtlasRegion region) {
        atlasRegion = region;
        image.updateAtlasRegion(region);
        shadow.updateAtlasRegion(region);
        shadow.setColor(0f, 0f, 0f, 0.5f);
        setSize(region.originalWidth, region.originalHeight);
        this.setOrigin(Align.center);
        image.setOrigin(Align.center);
        shadow.setOrigin(Align.center);

        if (touchArea != null && touchArea.getParent() != null)
            touchArea.remove();
        touchArea = new Actor();
        touchArea.setSize(image.getWidth() + 15, image.getHeight() + 15);
        addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);

        touchArea.addListener(new ClickListener() {
            {
                // Lets the finger drift up to 25 units and still count as a click.
                setTapSquareSize(25f);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Secondary buttons and a disabled button return false, so the listener never
                // tracks that touch and no click follows.
                if (event.getButton() > 0) return false;
                if (!enabled) return false;
                onPress();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // super runs first so the ClickListener ends its press state before the release
                // animation.
                super.touchUp(event, x, y, pointer, button);

                if (event.getButton() > 0) return;
                onRelease();
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);

                if (event.getButton() > 0) return;

                Actor actor = event.getListenerActor();
                // isOver includes the tap square, so small drags beyond the edge still keep the
                // button pressed.
                if (!isOver(actor, x, y)) {
                    dragExit();
                } else {
                    dragEnter();
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // enabled is checked again because it may change between press and release.
                if (!enabled) return;

                if (event.getPointer() > 0) return;
                onClick(x, y);
                ExpeditionSoundDelegate.onOk(rootStage.seManager);
            }
        });
    }

    private void onPress() {
        on = true;
        imageGroup.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, 0.1f));
    }

    /**
     * Animates only if still pressed, so a drag-off followed by release does not bounce. It snaps
     * to the pressed scale, then bounces to defaultScale over 0.3s.
     */
    private void onRelease() {
        if (on) {
            imageGroup.addAction(Actions.sequence(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale), Actions.scaleTo(defaultScale, defaultScale, 0.3f, new Interpolation.BounceOut(3))));
        }
        on = false;
    }

    private void dragExit() {
        on = false;
        imageGroup.addAction(Actions.scaleTo(defaultScale, defaultScale, 0.1f));
    }

    /**
     * Shrinks only when not already pressed, so repeated drag events do not restart the animation.
     */
    private void dragEnter() {
        if (!on) {
            imageGroup.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, 0.1f));
        }
        on = true;
    }

    public void setDefaultScale(float scale) {
        this.defaultScale = scale;
        imageGroup.setScale(scale);
    }

    public void setPressScale(float scale) {
        this.pressScale = scale;
    }


    @Override
    protected void sizeChanged() {
        super.sizeChanged();
    }

    public abstract void onClick(float x, float y);

    public void setTouchArea(float x, float y, float width, float height) {
        touchArea.setBounds(x, y, width, height);
    }

    /**
     * Centres the touch area on the component's own size. A 65x90 button with a 185x160 touch size
     * puts the area at (-60, -35).
     */
    public void setTouchSize(float width, float height) {
        float w = getWidth();
        float h = getHeight();
        touchArea.setSize(width, height);
        touchArea.setPosition(w / 2 - width / 2, h / 2 - height / 2);
    }

    /**
     * Blocks taps and greys the image. unselect restores both.
     */
    public void select() {
        touchArea.setTouchable(Touchable.disabled);
        image.setColor(Color.LIGHT_GRAY);
    }

    public void unselect() {
        touchArea.setTouchable(Touchable.enabled);
        image.setColor(Color.WHITE);
    }
}
