/*
 * Horizontal-only scroll pane whose knob is drawn twice from one sprite, first as a dark offset
 * shadow and then in the batch colour. It can lazily build two sets of bouncing arrows, each of
 * which hides itself at one end of the scroll range: the left arrow at 0 and the right arrow at 1.
 * addArrows puts the atlas-image set into the pane's parent. The pane must therefore already have
 * a parent, and calling addArrows again re-adds the same cached arrows.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class ScrollPaneH extends ScrollPane {
    private Image[] arrows;
    private AtlasImage[] arrows2;
    private final RootStage root;
    private final Sprite sprite;

    public ScrollPaneH(RootStage root, Actor content) {
        super(content);
        this.root = root;
        // Only horizontal scrolling is enabled. The horizontal bar sits along the top edge, is
        // drawn over the content, and fades over 1 s after a 0.2 s idle delay.
        setScrollingDisabled(false, true);
        setFadeScrollBars(true);
        setScrollBarPositions(false, true);
        setScrollbarsOnTop(true);
        // With fixed-size knobs, the knob width comes from the knob drawable's minimum width
        // rather than the visible fraction.
        setVariableSizeKnobs(false);
        setupFadeScrollBars(1f, 0.2f);
        var style = new ScrollPaneStyle();
        var scrollBar = root.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_bar_scroll");
        // One sprite at 77% of the region size serves as the knob; a 40×10 region, for example,
        // gives 30.8×7.7. The atlas-image arrows also pass it to their shadow drawing.
        sprite = new Sprite(scrollBar);
        sprite.setSize(scrollBar.getRegionWidth() * 0.77f, scrollBar.getRegionHeight() * 0.77f);
        style.hScrollKnob = new BaseDrawable() {

            @Override
            public float getMinWidth() {
                // Reports the sprite width, so the fixed-size knob is exactly as wide as the
                // sprite.
                return sprite.getWidth();
            }

            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                // The shared sprite is recoloured and moved before each draw. The first pass is
                // black at 60% of the batch alpha, 3 right and 2 down; the second is the batch
                // colour at the given spot. Width and height are ignored.
                var c = batch.getColor();
                sprite.setColor(new Color(0,0,0,0.6f).mul(c));
                sprite.setPosition(3+x, y-2);
                sprite.draw(batch);

                sprite.setColor(c);
                sprite.setPosition(x, y);
                sprite.draw(batch);
            }

        };


        setStyle(style);
    }

    @Deprecated
    public Image[] getArrows() {
        // Built once and cached, so repeated calls return the same two actors.
        if (arrows != null) {
            return arrows;
        }
        arrows = new Image[2];
        var texture = root.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_icon_scroll");
        arrows[0] = new Image(texture) {
            @Override
            public void act(float delta) {
                super.act(delta);
                float visiblePercent = ScrollPaneH.this.getScrollPercentX();
                // Hidden at the leftmost scroll position and when the percent is NaN; for example,
                // it shows at 0.3 and hides at 0.
                if (visiblePercent != 0.0f && !Float.isNaN(visiblePercent)) {
                    setVisible(true);
                } else {
                    setVisible(false);
                }
            }
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        // Image arrows are resized to 80% of their width and height rather than scaled.
        arrows[0].setSize(arrows[0].getWidth() * 0.8f, arrows[0].getHeight() * 0.8f);
        // Bounces 8 units right and back, 0.5 s each way, forever, while the second arrow runs the
        // mirrored motion.
        arrows[0].addAction(Actions.forever(Actions.sequence(Actions.moveBy(8, 0, 0.5f, Interpolation.pow2), Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2))));
        // The second arrow flips a copy of the region, so the shared region stays unflipped for
        // the first arrow.
        TextureAtlas.AtlasRegion flippedTexture = new TextureAtlas.AtlasRegion(texture);
        flippedTexture.flip(true, false);
        arrows[1] = new Image(flippedTexture) {
            @Override
            public void act(float delta) {
                super.act(delta);
                float visiblePercent = ScrollPaneH.this.getScrollPercentX();
                // Hidden at the rightmost scroll position (1.0) and when the percent is NaN.
                if (visiblePercent != 1.0f && !Float.isNaN(visiblePercent)) {
                    setVisible(true);
                } else {
                    setVisible(false);
                }
            }
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        arrows[1].setSize(arrows[1].getWidth() * 0.8f, arrows[1].getHeight() * 0.8f);
        arrows[1].addAction(Actions.forever(Actions.sequence(Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2), Actions.moveBy(8, 0, 0.5f, Interpolation.pow2))));

        return arrows;
    }
    
    /**
     * Same arrows as AtlasImage actors, scaled to 0.8 rather than resized, with shadows drawn
     * using the knob sprite. They are cached in arrows2, separately from getArrows.
     */
    public AtlasImage[] getAtlasImageArrows() {
        if (arrows2 != null) {
            return arrows2;
        }
        arrows2 = new AtlasImage[2];
        var texture = root.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_icon_scroll");
        arrows2[0] = new AtlasImage(texture) {
            @Override
            public void act(float delta) {
                super.act(delta);
                float visiblePercent = ScrollPaneH.this.getScrollPercentX();
                if (visiblePercent != 0.0f && !Float.isNaN(visiblePercent)) {
                    setVisible(true);
                } else {
                    setVisible(false);
                }
            }
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        arrows2[0].setScale(0.8F);
        arrows2[0].addAction(Actions.forever(Actions.sequence(Actions.moveBy(8, 0, 0.5f, Interpolation.pow2), Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2))));
        TextureAtlas.AtlasRegion flippedTexture = new TextureAtlas.AtlasRegion(texture);
        flippedTexture.flip(true, false);
        arrows2[1] = new AtlasImage(flippedTexture) {
            @Override
            public void act(float delta) {
                super.act(delta);
                float visiblePercent = ScrollPaneH.this.getScrollPercentX();
                if (visiblePercent != 1.0f && !Float.isNaN(visiblePercent)) {
                    setVisible(true);
                } else {
                    setVisible(false);
                }
            }
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        arrows2[1].setScale(0.8F);
        arrows2[1].addAction(Actions.forever(Actions.sequence(Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2), Actions.moveBy(8, 0, 0.5f, Interpolation.pow2))));

        return arrows2;
    }
    
    public void addArrows() {
        var parent = getParent();
        // getParent() must not be null here, so call this only after the pane has been added to a
        // group.
        var actors = getAtlasImageArrows();
        parent.addActor(actors[0]);
        parent.addActor(actors[1]);
        // The arrows are anchored to the parent's left and right edges with offsets of 5 and -5,
        // while their bounce actions move them from there.
        PositionUtil.setAnchor(actors[0], Align.left, 5,0);
        PositionUtil.setAnchor(actors[1], Align.right, -5,0);
    }

}
