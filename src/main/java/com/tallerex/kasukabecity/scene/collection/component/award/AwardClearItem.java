/*
 * Builds the award card shown in the clear popup and animates its count-up. init lays out a popup
 * background, a zero-padded position number, three stars, the award icon over a frame, the name
 * and a "<progress/target>" counter. init must run before the action from clearEffectAction
 * starts, because each tick reuses the star images and the counter label. Once run, that action
 * installs a loop that raises the model's progress by one every 0.3 seconds, redraws the counter
 * and swaps a star for a flower. When progress reaches the target, it plays a success sound and
 * clears the card's actions.
 */
package com.tallerex.kasukabecity.scene.collection.component.award;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CollectionManager;

public class AwardClearItem extends AbstractComponent {
    static final float WIDTH = 399.6f;
    static final float HEIGTH = 319f;
    static final float METER_WIDTH = 333f;
    /**
     * The counter must end up narrower than this share of the card width, 399.6 × 0.6 ≈ 239.8.
     */
    private static final float FIT_SCALE = 0.6f;
    private final RootStage rootStage;
    private final Array<Disposable> disposeItems = new Array<>();
    private final AwardItemModel model;
    private final int position;
    private final LabelObject label;
    private AtlasImage starLeft;
    private AtlasImage starCenter;
    private AtlasImage starRight;
    private final Group starGroup = new Group();

    public AwardClearItem(RootStage rootStage, AwardItemModel model, int position) {
        this.rootStage = rootStage;
        this.model = model;
        this.position = position;
        label = new LabelObject(LabelObject.FontType.BOLD, 25);
        setSize(WIDTH, HEIGTH);
    }

    @Override
    public void init() {
        TextureAtlas common = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        TextureAtlas award = rootStage.assetManager.get("image/award.txt", TextureAtlas.class);

        AtlasImage log = new AtlasImage(common.findRegion("common_minipop"));
        addActor(log);
        PositionUtil.setCenter(log, 0, 0);

        LabelObject positionLabel = new LabelObject(LabelObject.FontType.BOLD, 25);
        positionLabel.setAlignment(Align.center);
        // Pads to two digits: position 7 shows "07", while 123 keeps all three digits.
        positionLabel.setText(String.format("%02d", position));
        addActor(positionLabel);
        PositionUtil.setAnchor(positionLabel, Align.top, 0, -60);

        starLeft = model.getLeftStar(rootStage);
        starCenter = model.getMiddleStar(rootStage);
        starRight = model.getRightStar(rootStage);
        starGroup.addActor(starLeft);
        starGroup.addActor(starCenter);
        starGroup.addActor(starRight);
        addActor(starGroup);
        // Each slot is one scaled star width plus 2 of gap, and the group is three slots wide so
        // the left, center and right anchors space the stars evenly; a 40-wide star at scale 1
        // gives 42-wide slots and a 126-wide group.
        float width = starLeft.getWidth() * starLeft.getScaleX() + 2;
        float height = starLeft.getHeight() * starLeft.getScaleY();
        starGroup.setSize(width * 3, height);
        PositionUtil.setAnchor(starLeft, Align.left, 0, 0);
        PositionUtil.setAnchor(starCenter, Align.center, 0, 0);
        PositionUtil.setAnchor(starRight, Align.right, 0, 0);
        PositionUtil.setAnchor(starGroup, Align.top, 0, -75);

        Group iconGroup = new Group();
        iconGroup.setSize(150, 150);
        AtlasImage masu = new AtlasImage(common.findRegion("common_icon_masu1"));
        iconGroup.addActor(masu);
        PositionUtil.setCenter(masu, 0, 0);
        // Float division picks the tighter ratio so the frame fits a 150 by 150 box: a 200 by 100
        // frame gives min(0.75, 1.5) = 0.75, and the icon added below shares that scale.
        iconGroup.setScale(Math.min(150 / masu.getWidth(), 150 / masu.getHeight()));
        // Any exception while looking up or building the icon is logged at debug level, and the
        // card is shown without it.
        try {
            String name = getIconRegionName();
            AtlasImage icon = new AtlasImage(award.findRegion(name));
            iconGroup.addActor(icon);
            PositionUtil.setCenter(icon, 0, 0);
        } catch (Exception e) {
            Logger.debug("Failed label find icon for award#id=" + model.award.id, e);
        }
        addActor(iconGroup);
        PositionUtil.setAnchor(iconGroup, Align.left, 0, 20);

        // This local shadows the field; it holds the award name, while the field is the counter.
        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 25);
        label.setWidth(180);
        label.setWrap(true);
        label.setText(model.getName(rootStage));
        addActor(label);
        PositionUtil.setAnchor(label, Align.left, 150, 0);

        setClearCountText();
        addActor(this.label);
        // Repeats the anchoring done in fitTextSize now that the counter is a child of this card.
        PositionUtil.setAnchor(this.label, Align.bottom, 0, 60);
    }

    public Action clearEffectAction() {
        final int targetProgress = model.getTargetProgress();
        final int currentProgress = model.getProgress();
        // Each pass waits 0.3 seconds before one tick: from progress 1 with target 3, ticks at 0.3
        // and 0.6 seconds raise it to 2 and 3, and the tick at 0.9 seconds sees 3 ≥ 3 and stops.
        Action run = Actions.forever(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (model.getProgress() >= targetProgress) {
                    rootStage.seManager.play("se/success1.mp3");
                    // Clearing every action on the card is what ends the forever loop; it also
                    // drops any other action the card is running.
                    clearActions();
                    return;
                }
                model.setProgress(model.getProgress() + 1);
                setClearCountText();
                setNewStar();
            }
        })));
        // The returned action only installs the loop and finishes at once, so a sequence holding
        // it moves on without waiting for the count-up.
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                addAction(run);
            }
        });
    }

    private void setClearCountText() {
        fitTextSize(String.format("<%d/%d>", model.getProgress(), model.getTargetProgress()));
    }

    private String getIconRegionName() {
        // Award type 11 uses the region award-icon24; other awards use their id without padding,
        // so id 7 looks up award-icon7.
        if (model.award.award_type == 11) {
            return "award-icon24";
        } else {
            return String.format("award-icon%d", model.award.id);
        }
    }

    private void setNewStar() {
        // The flower goes into the slot picked by the model's current status: NOT_CLEAR covers the
        // left star, TASK1_CLEAR the center and TASK2_CLEAR the right; any other status adds
        // nothing and hides no star.
        AtlasImage flower = model.getFlower(rootStage, Color.WHITE);
        if (model.status == CollectionManager.AwardClearStatus.NOT_CLEAR) {
            starGroup.addActor(flower);
            PositionUtil.setAnchor(flower, Align.left, 0, 0);
            starLeft.setVisible(false);
        } else if (model.status == CollectionManager.AwardClearStatus.TASK1_CLEAR) {
            starGroup.addActor(flower);
            PositionUtil.setAnchor(flower, Align.center, 0, 0);
            starCenter.setVisible(false);
        } else if (model.status == CollectionManager.AwardClearStatus.TASK2_CLEAR) {
            starGroup.addActor(flower);
            PositionUtil.setAnchor(flower, Align.right, 0, 0);
            starRight.setVisible(false);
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
        // Tries sizes from 39 down to 1 and stops at the first whose packed width is under
        // FIT_SCALE of the card width; if none is narrow enough the label stays at size 1. Colour
        // and alignment are set again on every try.
        for (int fontSize = 39; fontSize > 0; fontSize--) {
            label.setFontSize(fontSize);
            label.setAlignment(Align.bottom);
            label.setColor(model.getTextColor());
            label.setText(text);
            label.pack();
            PositionUtil.setAnchor(label, Align.bottom, 0, 60);
            if (label.getWidth() < getWidth() * FIT_SCALE) {
                return;
            }
        }
    }
}
