/*
 * Shows a message dialog together with a grid of icons, each with a count beneath it, laid out in
 * rows of four. The icons are added after a 0.39-second delay, through an action that init
 * attaches and dispose removes so that a pending run cannot reach a disposed dialog. Maps with
 * fewer than five entries use the mini window at full scale, and larger ones use the normal window
 * with the grid scaled to 70%. Each Icon fits its image into a fixed cell, draws a shadow under it
 * and shows the count in a label.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class IconNumDialog extends CommonMessageDialog {
    // アイコンサイズ
    private static final float ICON_WIDTH = 70f;
    private static final float ICON_HEIGHT = 115f;

    /**
     * Holds one HorizontalGroup per row of up to four icons.
     */
    protected VerticalGroup iconGroup = new VerticalGroup();

    private final DelayAction showIconsAction;
    private final ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap;

    public IconNumDialog(RootStage rootStage, String title, String content, ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap) {
        // Fewer than five icons, which is at most two rows, selects the mini window.
        super(rootStage, title, content, iconMap.size < 5);
        this.iconMap = iconMap;
        showIconsAction = Actions.delay(0.39f, Actions.run(new Runnable() {
            @Override
            public void run() {
                showIcons();
            }
        }));
    }

    @Override
    protected void init(Group layer) {
        super.init(layer);
        // The action is attached to the dialog itself, so the delay counts from the moment init
        // runs.
        addAction(showIconsAction);
    }

    @Override
    public void dispose() {
        // Removing the action first keeps showIcons from adding actors once the dialog is being
        // torn down.
        removeAction(showIconsAction);
        super.dispose();
    }

    protected void showIcons() {
        window.addActor(iconGroup);
        iconGroup.space(10);

        HorizontalGroup subGroup = null;
        int count = 0;
        for (ObjectMap.Entry<TextureAtlas.AtlasRegion, Integer> entry : iconMap) {
            // A new row starts at every multiple of four, and a row is committed after its fourth
            // icon or after the last entry. Example: six entries give a row of four and then a row
            // of two. The order follows ObjectMap's iteration order.
            int mod = count % 4;
            if (mod == 0) {
                subGroup = new HorizontalGroup();
                subGroup.space(50);
            }
            subGroup.addActor(new Icon(entry.key, entry.value));
            if (mod == 3 || count == iconMap.size - 1) {
                subGroup.setSize(subGroup.getPrefWidth(), subGroup.getPrefHeight());
                iconGroup.addActor(subGroup);
            }
            count++;
        }
        // Sizing the group to its preferred size lets setCenter compute a correct centre before
        // the scale is applied.
        iconGroup.setSize(iconGroup.getPrefWidth(), iconGroup.getPrefHeight());
        if (!isMiniWindow) {
            iconGroup.setScale(iconGroup.getScaleX() * 0.7f);
        }
        PositionUtil.setCenter(iconGroup, 0, 0);
    }

    private class Icon extends AbstractComponent {
        private final TextureAtlas.AtlasRegion region;
        private final int value;

        public Icon(TextureAtlas.AtlasRegion region, int value) {
            this.region = region;
            this.value = value;
        }

        @Override
        public void init() {
            setSize(ICON_WIDTH, ICON_HEIGHT);

            final AtlasImage image = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before super.draw, so the image is painted on top of it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(image);

            // Shrinks the image to at most 70 wide, then to at most 80 tall. Example: a 100x150
            // image gets 0.7, which makes it 105 tall, so the scale becomes 0.7*80/105, about
            // 0.53, giving roughly 53x80.
            float scala = 1;
            // 横を縮小する
            if (image.getWidth() > ICON_WIDTH) {
                scala = ICON_WIDTH / image.getWidth();
            }
            float height = image.getHeight() * scala;
            // 縦を縮小する
            if (height > 80) {
                scala *= 80 / height;
            }
            image.setScale(image.getScaleX() * scala);
            // Lifting the image 35 units leaves a band at the bottom of the 115-unit cell for the
            // count label.
            PositionUtil.setAnchor(image, Align.bottom, 0, 35);

            LabelObject labelObject = new LabelObject(LabelObject.FontType.BOLD, 28);
            labelObject.setAlignment(Align.bottom);
            labelObject.setText(Integer.toString(value));
            addActor(labelObject);
            PositionUtil.setAnchor(labelObject, Align.bottom, 0, 0);
        }
    }
}
