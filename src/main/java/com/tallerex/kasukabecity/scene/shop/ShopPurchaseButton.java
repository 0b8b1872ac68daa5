/*
 * Defines an abstract shop button that draws a base sprite, its drop shadow, any number of icon
 * sprites, an optional dark filter and an optional tick as one CompositeImage, with a Badge beside
 * it in an inner group. A ClickListener drives the press feedback: touchDown shrinks the inner
 * group, dragging off restores it, and touchUp bounces it back. A completed click calls the
 * subclass's onClick and plays the sound in se, unless the loading layer is showing. Most icon and
 * tick setters only store fields that CompositeImage and Icon read on their next draw, so changes
 * appear on the following frame.
 */
package com.tallerex.kasukabecity.scene.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public abstract class ShopPurchaseButton extends Group {
    private static final float DEFAULT_PRESS_SCALE = 0.7f;
    private static final Color SHADOW_COLOR = new Color(0, 0, 0, 0.66f);
    /**
     * Extra margin added to every side of the hit area in hit(); with width 200 and padding 10, x
     * from -10 up to (not including) 210 counts as a hit.
     */
    private float hitPaddingX = 10f;
    private float hitPaddingY = 10f;
    /**
     * Scale of the inner group at rest; the pressed target is defaultScale * pressScale, so 1 *
     * 0.7 = 0.7 with the defaults.
     */
    private float defaultScale = 1f;
    private float pressScale = DEFAULT_PRESS_SCALE;
    private final CompositeImage compositeImage;
    private final Badge badge;
    private final Group group;
    /**
     * True while a press is active and the pointer is over the button; onRelease plays the bounce
     * only when this is still true.
     */
    private boolean on;
    /**
     * Sound path played after each accepted click; it is public so it can be replaced per
     * instance.
     */
    public String se = "se/ok.mp3";

    public ShopPurchaseButton(final RootStage rootStage, TextureAtlas.AtlasRegion imageA, TextureAtlas.AtlasRegion... others) {
        // Each extra region gets its own AtlasSprite, so each Icon holds separate scale, position
        // and colour state that its draw method overwrites every frame.
        TextureAtlas.AtlasSprite[] others2 = new TextureAtlas.AtlasSprite[others.length];
        for (int i = 0, n = others.length; i < n; i++) {
            others2[i] = new TextureAtlas.AtlasSprite(others[i]);
        }
        compositeImage = new CompositeImage(rootStage, new TextureAtlas.AtlasSprite(imageA), others2);
        badge = new Badge(rootStage);

        // The inner group holds both the image and the badge, so the press animation scales them
        // together while the outer actor's size, and so its hit area, stays fixed.
        group = new Group();
        group.setSize(compositeImage.getWidth(), compositeImage.getHeight());
        group.addActor(compositeImage);
        group.addActor(badge);
        addActor(group);

        // Origin is set after the size so scaling pivots on the middle of the image.
        group.setOrigin(Align.center);
        setSize(compositeImage.getWidth(), compositeImage.getHeight());

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false for non-primary mouse buttons means the listener does not take
                // this touch, so touchUp and clicked are not sent to it for that press.
                if (event.getButton() > 0) return false;
                onPress();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // super.touchUp runs first and is what calls clicked when the pointer is still
                // over the actor, so onClick fires before the release bounce begins.
                super.touchUp(event, x, y, pointer, button);
                if (event.getButton() > 0) return;
                onRelease();
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                if (event.getButton() > 0) return;
                // isOver goes through hit(), so the hit padding also counts when deciding whether
                // a drag has left the button.
                if (!isOver(event.getListenerActor(), x, y)) {
                    dragExit();
                } else {
                    dragEnter();
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer can click; touches from additional fingers are ignored
                // here.
                if (event.getPointer() > 0) return;
                // While the loading layer is visible, the press animation still plays but there is
                // no onClick and no sound.
                if (rootStage.loadingLayer.isVisible()) return;
                onClick();
                rootStage.seManager.play(se);
            }
        });
    }

    private void onPress() {
        on = true;
        group.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, 0.1f));
    }

    private void onRelease() {
        if (on) {
            // The instant scaleTo snaps to the pressed scale first, so the 0.3 s BounceOut(3) back
            // to defaultScale always starts from the pressed size, even if the 0.1 s press
            // animation had not finished.
            group.addAction(Actions.sequence(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale),
                    Actions.scaleTo(defaultScale, defaultScale, 0.3f, new Interpolation.BounceOut(3))));
        }
        on = false;
    }

    /**
     * Clears the press, so a later touchUp outside the button gives no bounce.
     */
    private void dragExit() {
        on = false;
        group.addAction(Actions.scaleTo(defaultScale, defaultScale, 0.1f));
    }

    private void dragEnter() {
        // Shrinks only on the change from not pressed to pressed, so repeated drag events inside
        // the button don't keep queueing scale actions.
        if (!on) {
            group.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, 0.1f));
        }
        on = true;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // When hit-testing for touch, a button that is not Touchable.enabled is not hit; children
        // are never returned, so every touch lands on this actor's listener.
        if (touchable && getTouchable() != Touchable.enabled) return null;
        return x >= -hitPaddingX && x < getWidth() + hitPaddingX && y >= -hitPaddingY && y < getHeight() + hitPaddingY ? this : null;
    }

    public void setHitPadding(float hitPaddingX, float hitPaddingY) {
        this.hitPaddingX = hitPaddingX;
        this.hitPaddingY = hitPaddingY;
    }

    /**
     * Passing true sets each icon's blinkTime to 0, restarting its pulse from the dim end; false
     * stops the blink overlay.
     */
    public void setBlink(boolean blink) {
        for (Icon icon : compositeImage.icons) {
            icon.setBlink(blink);
        }
    }

    // smootherstep easing, clamped to [0, 1]
    private static float fade(float t) {
        // Horner form of 6t^5 - 15t^4 + 10t^3; for example t = 0.25 gives 0.015625 * 6.625 ≈
        // 0.1035, and t = 0.5 gives 0.5.
        float value = t * t * t * (t * (t * 6 - 15) + 10);
        return MathUtils.clamp(value, 0, 1);
    }

    /**
     * The filter is drawn over the base and the icons but under the tick.
     */
    public void setBlackFilter(boolean blackFilterShown) {
        compositeImage.blackFilterShown = blackFilterShown;
    }

    public void setIconOffset(float offsetX, float offsetY) {
        for (Icon icon : compositeImage.icons) {
            icon.offsetX = offsetX;
            icon.offsetY = offsetY;
        }
    }

    /**
     * The key is the region name, with "_" and the index appended when the region index is above
     * -1; an unknown key makes get return null and the field write throw a NullPointerException.
     */
    public void setIconOffset(String key, float offsetX, float offsetY) {
        Icon icon = compositeImage.iconMap.get(key);
        icon.offsetX = offsetX;
        icon.offsetY = offsetY;
    }

    public void setIconScale(float scale) {
        for (Icon icon : compositeImage.icons) {
            icon.scale = scale;
        }
    }

    public void setIconScale(String key, float scale) {
        compositeImage.iconMap.get(key).scale = scale;
    }

    /**
     * Flips both the sprite and its blink copy so the overlay stays aligned; Sprite.flip toggles,
     * so calling it twice with the same flags undoes the flip.
     */
    public void flipIcon(boolean flipX, boolean flipY) {
        for (Icon icon : compositeImage.icons) {
            icon.sprite.flip(flipX, flipY);
            icon.blink.flip(flipX, flipY);
        }
    }

    /**
     * Offsets are in unscaled units and are multiplied by the actor's scale at draw time.
     */
    public void setTickOffset(float x, float y) {
        compositeImage.tickOffsetX = x;
        compositeImage.tickOffsetY = y;
    }

    public void setTick(boolean tickShown) {
        compositeImage.tickShown = tickShown;
    }

    public void setBadgeOffset(float x, float y) {
        PositionUtil.setCenter(badge, x, y);
    }

    public void setBadgeScale(float scale) {
        badge.setScale(scale);
    }

    public void setBadgeText(String text) {
        badge.updateText(text);
    }

    /**
     * Shows the exclamation icon in place of the text label; while this is on, the badge stays
     * visible even with empty text.
     */
    public void useIconBadge(boolean flag) {
        badge.useExclamation(flag);
    }

    public void updateIconImage(TextureAtlas.AtlasRegion sprite) {
        // Replaces only the first icon's sprites, and iconMap keeps its old key for that same
        // Icon; with no extra regions, Array.first() throws.
        compositeImage.icons.first().updateImage(new TextureAtlas.AtlasSprite(sprite));
    }

    public abstract void onClick();

    /**
     * Draws every layer by hand from its own sprites, copying this actor's scale, origin and
     * position onto each one, in a fixed order: shadow, base, icons, black filter, tick shadow,
     * tick.
     */
    private static class CompositeImage extends Actor {
        private float tickOffsetX = 0;
        private float tickOffsetY = 0;
        private final TextureAtlas.AtlasSprite base;
        private final TextureAtlas.AtlasSprite shadow;
        private final TextureAtlas.AtlasSprite blackFilter;
        private final Array<Icon> icons;
        private final ObjectMap<String, Icon> iconMap;
        private final TextureAtlas.AtlasSprite tick;
        private final TextureAtlas.AtlasSprite tickShadow;
        private boolean blackFilterShown;
        private boolean tickShown;

        private CompositeImage(RootStage rootStage, TextureAtlas.AtlasSprite base, TextureAtlas.AtlasSprite... others) {
            TextureAtlas common = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            this.base = base;
            // The shadow and the black filter reuse the base region tinted black at half alpha;
            // the shadow is drawn offset behind the base and the filter directly over it.
            shadow = new TextureAtlas.AtlasSprite(base.getAtlasRegion());
            shadow.setColor(0, 0, 0, 0.5f);
            blackFilter = new TextureAtlas.AtlasSprite(base.getAtlasRegion());
            blackFilter.setColor(shadow.getColor());

            // Ordered array sized to the icon count; the Icon.class type lets the array back a
            // typed items array.
            icons = new Array<Icon>(true, others.length, Icon.class);
            iconMap = new ObjectMap<String, Icon>(others.length);
            for (int i = 0; i < others.length; i++) {
                TextureAtlas.AtlasSprite region = others[i];
                Icon otherIcon = new Icon(region);
                icons.add(otherIcon);
                TextureAtlas.AtlasRegion atlasRegion = region.getAtlasRegion();
                String key = atlasRegion.name;
                // A region named "name" with index 3 is keyed "name_3", and one with index -1 is
                // keyed "name"; with duplicate keys, the later Icon replaces the earlier in the
                // map, but both stay in icons.
                if (atlasRegion.index > -1) key += "_" + Integer.toString(atlasRegion.index);
                iconMap.put(key, otherIcon);
            }
            tick = new TextureAtlas.AtlasSprite(common.findRegion("common_icon_ok"));
            tickShadow = new TextureAtlas.AtlasSprite(tick);
            tickShadow.setColor(SHADOW_COLOR);

            setSize(base.getWidth(), base.getHeight());
            setOrigin(Align.center);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor(1, 1, 1, parentAlpha);
            Color color = getColor();
            float scaleX = getScaleX();
            float scaleY = getScaleY();
            float originX = getOriginX();
            float originY = getOriginY();
            float x = getX();
            float y = getY();
            float width = getWidth();
            float height = getHeight();

            // The actor's own alpha is folded in, so all layers fade together with the actor's
            // colour.
            parentAlpha *= color.a;
            shadow.setScale(scaleX, scaleY);
            shadow.setOrigin(originX, originY);
            // The shadow sits 7 units right and 7 down, scaled with the actor, so at scale 0.7 the
            // offset becomes 4.9.
            shadow.setPosition(x + 7 * scaleX, y - 7 * scaleY);
            shadow.draw(batch, parentAlpha);
            base.setScale(scaleX, scaleY);
            base.setOrigin(originX, originY);
            base.setPosition(x, y);
            base.draw(batch, parentAlpha);
            // Icons receive the actor's colour as their tint, while the base and shadow keep their
            // own sprite colours.
            for (Icon icon : icons) {
                icon.draw(batch, color, x, y, width, height, scaleX, scaleY, originX, originY, parentAlpha);
            }
            if (blackFilterShown) {
                blackFilter.setScale(scaleX, scaleY);
                blackFilter.setOrigin(originX, originY);
                blackFilter.setPosition(x, y);
                blackFilter.draw(batch, parentAlpha);
            }
            if (tickShown) {
                float tScaleX = 0.7f * scaleX;
                float tScaleY = 0.7f * scaleY;
                // The tick is drawn at 70% of the actor's scale and centred: width 200, tick width
                // 60 and scale 1 give tx = x + 140 * 0.7 / 2 = x + 49, plus the offset.
                float tx = x + ((width - tick.getWidth()) * tScaleX) / 2f + tickOffsetX * scaleX;
                float ty = y + ((height - tick.getHeight()) * tScaleY) / 2f + tickOffsetY * scaleY;
                tickShadow.setScale(tScaleX, tScaleY);
                tickShadow.setOrigin(originX, originY);
                // The tick shadow sits 2 units right and 2 down, in SHADOW_COLOR (black at 0.66
                // alpha).
                tickShadow.setPosition(tx + 2 * scaleX, ty - 2 * scaleY);
                tickShadow.draw(batch, parentAlpha);
                tick.setScale(tScaleX, tScaleY);
                tick.setOrigin(originX, originY);
                tick.setPosition(tx, ty);
                tick.draw(batch, parentAlpha);
            }
        }
    }

    /**
     * Holds one icon sprite and a second copy used for the blink overlay; scale and offsets are
     * user settings applied on top of the actor's transform.
     */
    private static class Icon {
        private float scale = 1;
        private float offsetX = 0;
        private float offsetY = 0;
        /**
         * Negative means not blinking; otherwise it is the phase of the one-second pulse, kept
         * between 0 and 1.
         */
        private float blinkTime = -1;
        private TextureAtlas.AtlasSprite sprite;
        private TextureAtlas.AtlasSprite blink;

        private Icon(TextureAtlas.AtlasSprite sprite) {
            this.sprite = sprite;
            updateImage(sprite);
        }

        public void updateImage(TextureAtlas.AtlasSprite sprite) {
            this.sprite = sprite;
            blink = new TextureAtlas.AtlasSprite(sprite);
        }

        private void draw(Batch batch, Color color, float x, float y, float width, float height, float scaleX, float scaleY, float originX, float originY, float alpha) {
            float xScaleX = scale * scaleX;
            float xScaleY = scale * scaleY;
            // Centres the scaled sprite within the actor: width 200, sprite width 80 and scale 1
            // give ix = x + 60, plus offsetX times the actor's scale.
            float ix = x + ((width - sprite.getWidth()) * xScaleX) / 2f + offsetX * scaleX;
            float iy = y + ((height - sprite.getHeight()) * xScaleY) / 2f + offsetY * scaleY;
            // The sprite colour is overwritten with the actor colour on every draw, so a colour
            // set on the sprite elsewhere does not last.
            sprite.setColor(color);
            sprite.setScale(xScaleX, xScaleY);
            sprite.setOrigin(originX, originY);
            sprite.setPosition(ix, iy);
            sprite.draw(batch, alpha);
            if (blinkTime >= 0) {
                blink.setColor(color);
                // The overlay alpha is the actor alpha times the pulse value, which ranges from
                // 0.1 to 0.85.
                blink.setAlpha(color.a * calcBlinkAlpha());
                blink.setScale(xScaleX, xScaleY);
                blink.setOrigin(originX, originY);
                blink.setPosition(ix, iy);
                // The overlay is drawn with the shader from getSingleColorShader, and
                // setShader(null) then restores the batch's default shader for the layers drawn
                // after it.
                batch.setShader(ShaderProgramHolder.getSingleColorShader());
                blink.draw(batch, alpha);
                batch.setShader(null);
            }
        }

        private float calcBlinkAlpha() {
            float t = 0.5f;
            float value = 0.75f;
            float min = 0.1f;
            blinkTime += Gdx.graphics.getDeltaTime();
            // Wraps the phase back into range, so 1.2 becomes 0.2.
            if (blinkTime > 1) blinkTime -= Math.floor(blinkTime);
            // The first half-second rises from 0.1 to 0.85 and the second half falls back; for
            // example, blinkTime 0.25 gives fade(0.5) = 0.5, so 0.1 + 0.75 * 0.5 = 0.475.
            if (blinkTime < t) {
                return min + value * fade(blinkTime / t);
            } else {
                return min + value * (1 - fade((blinkTime - t) / t));
            }
        }

        private void setBlink(boolean blink) {
            blinkTime = blink ? 0 : -1;
        }
    }

    /**
     * Only init assigns labelObject and exclamationIcon, which updateText and useExclamation
     * dereference, so init must have run before either is called.
     */
    private class Badge extends AbstractComponent {
        private final RootStage rootStage;
        private String text = "";
        private boolean useExclamation = false;
        private LabelObject labelObject;
        private AtlasImage exclamationIcon;

        public Badge(RootStage rootStage) {
            this.rootStage = rootStage;
        }

        @Override
        public void init() {
            TextureAtlas common = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            AtlasImage bg = new AtlasImage(new TextureAtlas.AtlasSprite(common.findRegion("common_icon_info"))) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            // The size comes from the background's scaled dimensions, so the badge's bounds match
            // the visible circle.
            setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
            addActor(bg);
            PositionUtil.setCenter(bg, 0, 0);

            labelObject = new LabelObject(LabelObject.FontType.DEFAULT, 30);
            labelObject.setAlignment(Align.center);
            addActor(labelObject);
            PositionUtil.setCenter(labelObject, 0, 0);

            exclamationIcon = new AtlasImage(common.findRegion("top_icon_bikkuri"));
            exclamationIcon.setColor(ColorConstants.TEXT_SHORT);
            addActor(exclamationIcon);
            PositionUtil.setCenter(exclamationIcon, 0, 0);

            // Applies the stored flag to the newly built icon and label.
            useExclamation(useExclamation);

            updateVisibility();
        }

        public void updateText(String text) {
            // Null is treated as empty text, which hides the badge unless the exclamation is on.
            if (text == null) text = "";
            // Unchanged text returns early, skipping the repack and recentring.
            if (labelObject.textEquals(text)) return;
            this.text = text;
            labelObject.setText(text);
            // The label is packed and then recentred because new text changes its size.
            labelObject.pack();
            PositionUtil.setCenter(labelObject, 0, 0);

            updateVisibility();
        }

        public void useExclamation(boolean use) {
            exclamationIcon.setVisible(use);
            labelObject.setVisible(!use);
            useExclamation = use;

            updateVisibility();
        }

        public void updateVisibility() {
            // For example, empty text with useExclamation false hides the badge; either "3" or the
            // exclamation makes it visible.
            setVisible(!text.isEmpty() || useExclamation);
        }
    }
}
