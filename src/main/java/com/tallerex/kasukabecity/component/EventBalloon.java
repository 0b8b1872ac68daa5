/*
 * Shows a pulsing pop-up with a shadowed background image, a shadowed icon on its left and a bold
 * label showing an integer point value. init builds these inside an inner content group. The
 * group, not this component, runs the forever scale pulse, so this component's own size and
 * position stay fixed while the group animates. setPoint rewrites the label text at any time.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class EventBalloon extends AbstractComponent {

    private final RootStage rootStage;
    private int point;
    private final LabelObject label;

    public EventBalloon(RootStage rootStage, int point) {
        this.rootStage = rootStage;
        this.point = point;
        // The label is built in the constructor, not in init, so setPoint can set its text before
        // init runs.
        this.label = new LabelObject(LabelObject.FontType.BOLD, 30);
    }


    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

        Group content = new Group();
        addActor(content);

        // Index -1 selects the region of that name that has no index in the atlas. The shadow is
        // drawn before super.draw so it ends up beneath the image.
        AtlasImage imageMinipop = new AtlasImage(atlas.findRegion("common_minipop", -1)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        imageMinipop.setScale(0.25f);
        content.addActor(imageMinipop);
        // The component takes the on-screen size of the scaled image. For example, a 400x200
        // region at 0.25 gives 100x50.
        this.setSize(imageMinipop.getWidth() * imageMinipop.getScaleX(), imageMinipop.getHeight() * imageMinipop.getScaleY());
        content.setSize(getWidth(), getHeight());
        PositionUtil.setCenter(imageMinipop, 0, 0);

        atlas = rootStage.assetManager.get("image/explore_event.txt", TextureAtlas.class);
        AtlasImage icon = new AtlasImage(atlas.findRegion("explore_event_icon_himawari")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -1f);
                super.draw(batch, parentAlpha);
            }
        };
        content.addActor(icon);
        icon.setScale(icon.getScaleX() * 0.2f);
        // The icon is anchored to the left edge with a 10-unit inset. The label below is centered
        // 10 units right of center, which leaves room for the icon.
        PositionUtil.setAnchor(icon, Align.left, 10, 0);

        content.addActor(label);
        // Color(int) reads the value as packed RGBA8888.
        label.setColor(new Color(0xF74EBEFF));
        label.setScale(label.getScaleX() * 1.1f);

        PositionUtil.setCenter(label, 10, 0);

        refresh();

        // The pulse pivots on a point 20 units in from the right edge at the bottom, so the bubble
        // shrinks toward that corner. It alternates between 75% and 90% scale every 0.75 s.
        content.setOrigin(content.getWidth() - 20, 0);
        content.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(.75f, .75f, .75f, Interpolation.fade),
                Actions.scaleTo(0.9f, 0.9f, .75f, Interpolation.fade)
        )));
    }

    private void refresh() {
        label.setAlignment(Align.center);
        label.setText(Integer.toString(point));
    }


    public final void setPoint(int point) {
        this.point = point;
        refresh();
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
