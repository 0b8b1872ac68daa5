/*
 * Builds the full-screen backdrop for the collection screen. It layers a solid fill sized to the
 * parent, a tinted shop background, a band stretched across the top, a vertically flipped copy of
 * that band across the bottom, and two animated characters pinned to the bottom corners. All of
 * this happens in init, which reads atlases from the root stage's asset manager. Those atlases
 * must already be loaded, and the component must already have a parent, when init runs.
 */
package com.tallerex.kasukabecity.scene.collection.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LeftBottomAnimationChara;
import com.tallerex.kasukabecity.component.RightBottomAnimationChara;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class CollectionBackground extends AbstractComponent {

    private RootStage rootStage;

    public CollectionBackground(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        // The component covers the whole game area, so the top, bottom and corner anchors below
        // refer to screen edges.
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        TextureAtlas shopConfirmAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
        TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop32.txt", TextureAtlas.class);
        TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);

        Color backColor = new Color(1, 0.37254903f, 0.37254903f, 1);
        FillRectObject backRect = new FillRectObject(backColor.r, backColor.g, backColor.b, 1);
        // The fill is sized from the parent rather than from this component, so init fails with a
        // NullPointerException if it runs before the component is added to a parent.
        backRect.setSize(getParent().getWidth(), getParent().getHeight());
        addActor(backRect);

        AtlasImage back = new AtlasImage(shopConfirmAtlas.findRegion("shop_back"));
        addActor(back);
        back.setColor(new Color(1, 0.4745098f, 0.42745098f, 1));
        PositionUtil.setCenter(back, 0, 0);

        AtlasImage under = new AtlasImage(collectionAtlas.findRegion("collection_top_under"));
        // The x-scale stretches the band to the component's width; a component twice the region's
        // width gives an x-scale of 2. The height is always squashed to 0.65.
        under.setScale(getWidth() / under.getWidth(), 0.65f);
        addActor(under);
        PositionUtil.setAnchor(under, Align.top, 0, 0);

        AtlasImage inverseUnder = new AtlasImage(collectionAtlas.findRegion("collection_top_under"));
        inverseUnder.setVFlip(true);
        inverseUnder.setScale(getWidth() / inverseUnder.getWidth(), 0.65f);
        addActor(inverseUnder);
        // The -5 offset pushes the flipped band 5 units past the bottom edge.
        PositionUtil.setAnchor(inverseUnder, Align.bottom, 0, -5);

        LeftBottomAnimationChara leftBottomAnimationChara = new LeftBottomAnimationChara(this.rootStage.assetManager) {
            @Override
            public void onTap() {
                // Only the left character reacts to taps; the right one is created without an
                // onTap override.
                CollectionBackground.this.rootStage.voiceManager.play("voice/shinchan_1019.mp3");
            }
        };
        // The origin is set before scaling so the shrink keeps the bottom-left corner in place;
        // multiplying the current scale keeps any scale the character already had.
        leftBottomAnimationChara.setOrigin(Align.bottomLeft);
        leftBottomAnimationChara.setScale(leftBottomAnimationChara.getScaleX() * 0.63f);
        addActor(leftBottomAnimationChara);
        PositionUtil.setAnchor(leftBottomAnimationChara, Align.bottomLeft, 0, 0);

        RightBottomAnimationChara rightBottomAnimationChara = new RightBottomAnimationChara(this.rootStage.assetManager);
        rightBottomAnimationChara.setOrigin(Align.bottomRight);
        rightBottomAnimationChara.setScale(rightBottomAnimationChara.getScaleX() * 0.65f);
        addActor(rightBottomAnimationChara);
        PositionUtil.setAnchor(rightBottomAnimationChara, Align.bottomRight, 0, 0);

    }
}
