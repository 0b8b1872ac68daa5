/*
 * Builds one award card for the collection grid. Everything is drawn inside a 319-wide meter group
 * centred on the 382.8 by 320 card. The meter holds a frame, a fill image sized from the model's
 * clear level, a zero-padded position number, three stars, a pulsing award icon, the wrapped award
 * name and a clear-count line. The name and the count line each shrink their font until they fit.
 */
package com.tallerex.kasukabecity.scene.collection.component.award;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.AtlasImageRegionObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class AwardItem extends AbstractComponent {
    static final float WIDTH = 382.80002f;
    static final float HEIGTH = 320f;
    static final float METER_WIDTH = 319f;
    /**
     * The count line must be narrower than 319 × 0.8 × 0.6 = 153.12 across.
     */
    private static final float FIT_SCALE = 0.8f;
    private final RootStage rootStage;
    private final Array<Disposable> disposeItems = new Array<>();
    private final AwardItemModel model;
    private final int position;
    private final LabelObject label;
    private final Group meter;
    private AtlasImage starLeft;
    private AtlasImage starCenter;
    private AtlasImage starRight;
    private final Group starGroup = new Group();
    private AtlasImageRegionObject levelImage;

    public AwardItem(RootStage rootStage, AwardItemModel model, int position) {
        this.rootStage = rootStage;
        this.model = model;
        this.position = position;
        // Starts at font size 0; fitTextSize gives it a real size in init.
        label = new LabelObject(LabelObject.FontType.BOLD, 0, Color.WHITE, ColorConstants.TEXT_BASIC, LabelObject.BorderType.LIGHT);
        meter = new Group();
        setSize(WIDTH, HEIGTH);
        meter.setSize(METER_WIDTH, HEIGTH);
    }

    @Override
    public void init() {
        addActor(meter);
        PositionUtil.setCenter(meter, 0, 0);
        TextureAtlas collection = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        TextureAtlas award = rootStage.assetManager.get("image/award.txt", TextureAtlas.class);

        AtlasImage masu1 = new AtlasImage(collection.findRegion("collection_icon_masu1"));
        meter.addActor(masu1);
        PositionUtil.setCenter(masu1, 0, 0);

        TextureAtlas.AtlasRegion masu2Region = collection.findRegion("collection_icon_masu2");
        levelImage = new AtlasImageRegionObject(masu2Region);
        meter.addActor(levelImage);
        PositionUtil.setCenter(levelImage, 12, 25);
        levelImage.setTextureRegionSize(1,model.getClearLevel());

        LabelObject positionLabel = new LabelObject(LabelObject.FontType.BOLD, 27);
        positionLabel.setAlignment(Align.center);
        positionLabel.setColor(model.getTextColor());
        positionLabel.setText(String.format("%02d", position));
        meter.addActor(positionLabel);
        PositionUtil.setAnchor(positionLabel, Align.top, 0, -60);


        starLeft = model.getLeftStar(rootStage);
        starCenter = model.getMiddleStar(rootStage);
        starRight = model.getRightStar(rootStage);
        starGroup.addActor(starLeft);
        starGroup.addActor(starCenter);
        starGroup.addActor(starRight);

        meter.addActor(starGroup);
        // Three slots, each one scaled star width plus 2 of gap, so the left, center and right
        // anchors space the stars evenly.
        float width = starLeft.getWidth() * starLeft.getScaleX() + 2;
        float height = starLeft.getHeight() * starLeft.getScaleY();
        starGroup.setSize(width * 3, height);
        PositionUtil.setAnchor(starLeft, Align.left, 0, 0);
        PositionUtil.setAnchor(starCenter, Align.center, 0, 0);
        PositionUtil.setAnchor(starRight, Align.right, 0, 0);
        PositionUtil.setAnchor(starGroup, Align.top, 0, -75);

        // Any exception while finding or building the icon is logged at debug level, and the card
        // goes on without an icon.
        try {
            String name = getIconRegionName();
            AtlasImage icon = new AtlasImage(award.findRegion(name));
            meter.addActor(icon);
            // Scaled to 170 wide whatever its source size: a 340-wide region gets scale 0.5.
            icon.setScale(170 / icon.getWidth());
            PositionUtil.setAnchor(icon, Align.left, -90, 20);
            float orgScale = icon.getScaleY();
            float scale = orgScale * 0.95f;
            float duration = 0.8f;
            // Pulses forever between the fitted scale and 95% of it, 0.8 seconds each way: at
            // scale 0.5 it eases down to 0.475 and back every 1.6 seconds.
            icon.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(scale, scale, duration, Interpolation.pow2), Actions.scaleTo(orgScale, orgScale, duration, Interpolation.pow2))));
        } catch (Exception e) {
            Logger.debug("Failed label find icon for award#id=" + model.award.id, e);
        }


        // Local name label, separate from the count-line field.
        LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 25);
        float meterWidth = meter.getWidth() * 0.9f;
        // Wrap width for the name: 319 × 0.9 − 75 − 30 = 182.1.
        float nameWidth = meterWidth - 75f - 30f;

        label.setColor(model.getTextColor());
        label.setText(model.getName(rootStage));
        label.setWidth(nameWidth);
        label.setWrap(true);
        int i = (int) label.getHeight();

        int fontSize = 25;
        // Shrinks one point per pass, setting the text again so the wrapped height is measured
        // anew, until the name is at most 120 tall.
        if (120 < i) {
            while (120 < i) {
                fontSize--;
                label.setFontSize(fontSize);
                label.setText(model.getName(rootStage));
                i = (int) label.getHeight();
            }
        }
        meter.addActor(label);
        PositionUtil.setAnchor(label, Align.left, 90, 0);

        // The count text comes from the model, whereas the popup card formats progress itself.
        fitTextSize(model.getClearCountText(rootStage));
        meter.addActor(this.label);
        PositionUtil.setAnchor(this.label, Align.bottom, 0, 65);
    }

    private String getIconRegionName() {
        if (model.award.award_type == 11) {
            return "award-icon24";
        } else {
            return String.format("award-icon%d", model.award.id);
        }
    }

    @Override
    public String toString() {
        return model.award.name_ja;
    }

    @Override
    public void dispose() {
        for (Disposable item : disposeItems) {
            item.dispose();
        }
    }

    private void fitTextSize(String text) {
        label.setAlignment(Align.center);
        // Tries sizes 39 down to 1 and keeps the first whose packed width is under the limit; if
        // none is, the label ends at size 1.
        for (int fontSize = 39; fontSize > 0; fontSize--) {
            label.setFontSize(fontSize);
            label.setText(text);
            Logger.debug(text);
            label.pack();
            if (label.getWidth() < meter.getWidth() * FIT_SCALE * 0.6f) {
                return;
            }
        }
    }
}
