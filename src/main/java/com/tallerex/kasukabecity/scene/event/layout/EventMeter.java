/*
 * Draws the event progress bar, split into model.gageCount equal segments ("gages") that each
 * cover lastGoal / gageCount of progress, with a number label and reward bubble for every goal
 * placed inside the gage that contains it. init builds every actor once, from the event atlas and
 * the session goal list. updateMeterAppearanceWith then chooses the gage to display, stretches the
 * fill images and hides goal labels and bubbles outside that gage. updateMeter advances the model
 * and recolors labels, and tapping the info button steps the displayed gage. meterTexts and
 * bubbles are filled in goal-list order, so index i refers to the same goal in both lists and in
 * goalList.
 */
package com.tallerex.kasukabecity.scene.event.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.api.event.model.Goal;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.collection.component.deco.DecoItemModel;
import com.tallerex.kasukabecity.scene.collection.component.deco.DecoWindow;
import com.tallerex.kasukabecity.scene.event.EventScene;
import com.tallerex.kasukabecity.scene.event.model.EventModel;

/**
 * init must run before any update or getter here, because toZero, base, meters and meterNumber
 * stay null until it does.
 */
public class EventMeter extends AbstractComponent {
    private static final int FONT_SIZE = 22;
    private static final float TARGET_TEXT_OFFSET_Y = 5f;
    private static final float TARGET_BUBBLE_OFFSET_Y = 10f;

    private final RootStage rootStage;

    private final Array<Disposable> disposables = new Array<>();
    private final EventScene scene;
    private final EventModel model;

    /**
     * Holds one label per goal, in the order of eventData.goalList; updateMeter and
     * updateMeterAppearanceWith index it in parallel with that list and with bubbles.
     */
    private final Array<LabelObject> meterTexts = new Array<>(10);
    private final Group meterGroup = new Group();

    private final Array<Bubble> bubbles = new Array<>(true, 10, Bubble.class);
    private AtlasImage base;
    private AtlasImage[] meters;
    private LabelObject toZero;
    private LabelObject meterNumber;
    /**
     * The 1-based gage now on screen; only updateMeterNumber writes it, and the tap listener reads
     * it to pick the next gage.
     */
    private int showingMeterNumber;

    public EventMeter(final RootStage rootStage, final EventScene scene) {
        this.rootStage = rootStage;
        this.scene = scene;
        this.model = scene.model;
    }

    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get("image/explore_event.txt", TextureAtlas.class);

        // Positions later use base's unscaled width multiplied by 1.25 by hand, so this scale has
        // to stay in step with the 1.25 factors in targetX and baseScaleX.
        base = new AtlasImage(atlas.findRegion("explore_event_top_bar", 1));
        base.setScale(1.25f);
        meterGroup.addActor(base);
        setSize(base.getWidth(), base.getHeight());
        meterGroup.setSize(base.getWidth(), base.getWidth());
        PositionUtil.setCenter(base, -8, 0);

        // Allocates at least one fill even when gageCount is 0, so meters[0] always exists. All
        // fills share one left anchor and stack on each other, and a later fill draws over an
        // earlier one.
        meters = new AtlasImage[Math.max(model.gageCount, 1)];
        meters[0] = new AtlasImage(atlas.findRegion("explore_event_top_bar", 2));
        meterGroup.addActor(meters[0]);
        PositionUtil.setAnchor(meters[0], Align.left, -60, 0);
        for (int i = 1; i < meters.length; i++) {
            meters[i] = new AtlasImage(atlas.findRegion("explore_event_top_bar", 3));
            meters[i].setScaleY(1.2f);
            meterGroup.addActor(meters[i]);
            PositionUtil.setAnchor(meters[i], Align.left, -60, 0);
        }

       // The tint is set to white on every draw before the single-color shader is applied. The
       // batch shader is then reset to null so actors drawn afterwards use the default shader.
       final AtlasImage topBarBase = new AtlasImage(atlas.findRegion("explore_event_top_bar_base")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                setColor(Color.WHITE);
                batch.setShader(ShaderProgramHolder.getSingleColorShader());
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            }
        };
        topBarBase.setScale(1.25f);
        meterGroup.addActor(topBarBase);
        PositionUtil.setCenter(topBarBase, -3, -2);

        // Draws the same frame region in gray at half alpha. Inserting it before meters[0] puts it
        // behind every fill, and it sits 5 units lower than topBarBase.
        final AtlasImage dimmedBase = new AtlasImage(atlas.findRegion("explore_event_top_bar_base")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                setColor(Color.GRAY);
                getColor().a = .5f;

                batch.setShader(ShaderProgramHolder.getSingleColorShader());
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            }
        };
        dimmedBase.setScale(1.25f);
        meterGroup.addActorBefore(meters[0], dimmedBase);
        PositionUtil.setCenter(dimmedBase, -3, -7);

        AtlasImage foreground = new AtlasImage(atlas.findRegion("explore_event_top_bar_base"));
        foreground.setScale(1.25f);
        meterGroup.addActor(foreground);
        PositionUtil.setCenter(foreground, -8, 0);
        addActor(meterGroup);
        PositionUtil.setCenter(meterGroup, -8, -50);

        toZero = new LabelObject(FontType.DEFAULT, FONT_SIZE, ColorConstants.TEXT_BASIC);
        toZero.setAlignment(Align.center);
        // The "0" label turns gray as soon as any progress exists; updateMeter applies the same
        // rule after each advance.
        Color initialColor = model.getCurrentProgress() > 0 ? Color.GRAY : ColorConstants.TEXT_BASIC;
        toZero.setColor(initialColor);
        toZero.setText("0");

        addActor(toZero);
        PositionUtil.setAnchor(toZero, Align.bottomLeft, -50, TARGET_TEXT_OFFSET_Y);

        float progressPerGage = getProgressPerGage();
        for (Goal each : rootStage.gameData.sessionData.eventData.goalList) {
            LabelObject targetText = new LabelObject(FontType.DEFAULT, FONT_SIZE, ColorConstants.TEXT_BASIC);
            targetText.setAlignment(Align.center);

            addActor(targetText);

            // Finds the gage from goal - 1 so that a goal on a boundary belongs to the lower gage.
            // Example: last goal 300 with 3 gages gives 100 per gage; goal 100 maps to gage 1, and
            // offset = 100/100 = 1 places it at the right end.
            int gageNumber = getGageNumber(each.goal - 1);
            float gageStartValue = (gageNumber - 1) * progressPerGage;
            float offset = (each.goal - gageStartValue) / progressPerGage;
            float targetX = base.getWidth() * offset * 1.25f - 80;
            targetText.setColor(model.getGoalTextColor(each));
            targetText.setText(Integer.toString(each.goal));

            meterTexts.add(targetText);

            PositionUtil.setAnchor(targetText, Align.bottomLeft, targetX - targetText.getWidth() / 2, TARGET_TEXT_OFFSET_Y);

            Bubble bubble = new Bubble(each);
            bubble.setScale(.6f);

            addActor(bubble);
            bubbles.add(bubble);

            // Bubble alpha comes from the model per goal and is set once here; updateMeter does
            // not change it.
            bubble.getColor().a = model.getBubbleAlphaValue(each);

            // The bubble is shifted right 5 units per digit of the goal number, so longer numbers
            // push it further from the label.
            PositionUtil.setAnchor(bubble, Align.bottomLeft, targetX + Integer.toString(each.goal).length() * 5, TARGET_BUBBLE_OFFSET_Y);
        }

        Group decoWindowOpenButton = new Group();
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasImage iconImage = new AtlasImage(commonAtlas.findRegion("common_icon_info"));
        decoWindowOpenButton.setSize(iconImage.getWidth(), iconImage.getHeight());
        decoWindowOpenButton.addActor(iconImage);
        PositionUtil.setCenter(iconImage, 0, 0);
        meterNumber = new LabelObject(FontType.DEFAULT, 21);

        decoWindowOpenButton.addActor(meterNumber);
        // Fills in the "n/total" text before the first appearance update;
        // updateMeterAppearanceWith at the end of init overwrites it again.
        updateMeterNumber(getGageNumber(model.getCurrentProgress()));
        addActor(decoWindowOpenButton);
        decoWindowOpenButton.setScale(1.1f);
        PositionUtil.setCenter(decoWindowOpenButton, 312, -50);

        // Tapping cycles through the gages up to the current one, then back to the first
        decoWindowOpenButton.addListener(new ActorGestureListener() {
            @Override
            public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
                int currentGage = getGageNumber(model.getCurrentProgress());
                // Steps forward until the current gage, then wraps. Example with current gage 3:
                // showing 1 gives 2, 2 gives 3, and 3 gives 1. Gages beyond the current one are
                // never reached by tapping.
                int nextMeterNumber = showingMeterNumber != currentGage ? 1 + showingMeterNumber : 1;
                updateMeterAppearanceWith(model.getCurrentProgress(), nextMeterNumber);
            }
        });
        // Passing no gage number means the gage is derived from progress, which sets the initial
        // visibility, fill and gage text.
        updateMeterAppearanceWith(model.getCurrentProgress());
    }

    /**
     * Besides updating the label, this records the displayed gage for the tap listener, so every
     * change of gage should go through here.
     */
    private void updateMeterNumber(int showingMeterNumber) {
        meterNumber.setText(showingMeterNumber + "/" + model.gageCount);
        meterNumber.pack();
        PositionUtil.setCenter(meterNumber, -1, 0);
        this.showingMeterNumber = showingMeterNumber;
    }

    /**
     * Advances the model, then recolors the "0" label and every goal label. Fill scales,
     * visibility and the gage number are not updated here.
     */
    public void updateMeter() {
        model.progress();

        Color targetTextColor = model.getCurrentProgress() > 0 ? Color.GRAY : ColorConstants.TEXT_BASIC;
        toZero.setColor(targetTextColor);

        Goal[] goalList = rootStage.gameData.sessionData.eventData.goalList;
        for (int i = 0; i < goalList.length; i++) {
            // Assumes meterTexts is in the same order as goalList, which the init loop guarantees.
            LabelObject labelObject = meterTexts.get(i);
            if (labelObject != null) {
                labelObject.setColor(model.getGoalTextColor(goalList[i]));
            }
        }
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    public Actor getMeter() {
        return meterGroup;
    }

    /**
     * Returns the bubbles whose goal number equals that of an achieved goal, in bubble order. A
     * goal listed twice in achievedGoals adds its bubble twice.
     */
    public Array<Group> getTargetBubbles() {
        Array<Group> targetBubbles = new Array<>(true, bubbles.size, Group.class);
        for (Bubble bubble : bubbles) {
            for (Goal achievedGoal : model.achievedGoals) {
                if (bubble.goal.goal == achievedGoal.goal) {
                    targetBubbles.add(bubble);
                }
            }
        }

        return targetBubbles;
    }

    private float getProgressPerGage() {
        // Float division. Example: last goal 250 with 2 gages gives 125.0 per gage.
        return (float) model.getLastGoal().goal / model.gageCount;
    }

    private int getGageNumber(float progress) {
        // The cast truncates after adding 1, so progress sitting exactly on a boundary counts as
        // the next gage. Example with 100 per gage and 3 gages: 99 gives 1, 100 gives 2, and 300
        // gives 4, which is capped at 3.
        return (int) Math.min(progress / getProgressPerGage() + 1, model.gageCount);
    }

    public void updateMeterAppearanceWith(float progress) {
        // A gage number of 0 tells the overload to derive the gage from progress.
        updateMeterAppearanceWith(progress, 0);
    }

    public void updateMeterAppearanceWith(float progress, int gageNumber) {
        float progressPerGage = getProgressPerGage();

        if (gageNumber == 0) {
            gageNumber = getGageNumber(progress);
        }

        // Only gage 1 starts at zero, so the "0" label is shown only there.
        toZero.setVisible(gageNumber == 1);

        float gageStartValue = (gageNumber - 1) * progressPerGage;
        float gageEndValue = gageStartValue + progressPerGage;

        for (int i = 0; i < bubbles.size; i++) {
            Bubble bubble = bubbles.get(i);
            // The range excludes its start and includes its end. With 100 per gage, gage 2 covers
            // goals 101 to 200, which matches how init placed the labels.
            boolean inCurrentGage = gageStartValue < bubble.goal.goal && bubble.goal.goal <= gageEndValue;
            // A bubble whose parent is no longer this meter stays visible whatever gage is shown;
            // only bubbles still attached here are hidden.
            bubble.setVisible(inCurrentGage || bubble.getParent() != this);

            meterTexts.get(i).setVisible(inCurrentGage);
        }

        // From here on progress is the fraction of the last goal reached, capped at 1.
        progress = Math.min(progress / model.getLastGoal().goal, 1);
        // The scale makes a full fill span base's scaled width less 5. meters[0]'s width is used
        // for every fill.
        float baseScaleX = (base.getWidth() - 5) / meters[0].getWidth() * 1.25f;

        // Indexes meters up to gageCount; init creates one fill per gage.
        for (int i = 0; i < model.gageCount; i++) {
            AtlasImage baseImage = meters[i];
            // Each fill takes its share of the overall fraction. Example with 3 gages at 0.5: 1.5
            // gives fill 0 full, fill 1 half, and fill 2 zero after clamping −0.5.
            float clamped = MathUtils.clamp(model.gageCount * progress - i, 0f, 1f);
            baseImage.setScaleX(clamped * baseScaleX);

            // Fills after the displayed gage are hidden. Earlier ones stay full underneath, so
            // showing gage 1 hides the other fills even when they have progress.
            baseImage.setVisible(i < gageNumber);
        }
        updateMeterNumber(gageNumber);
    }

    private float fitScale(float width, float height, float targetWidth) {
        // Scales the longer side to targetWidth. Example: 40×20 with target 60 gives 1.5.
        return (width > height) ? targetWidth / width : targetWidth / height;
    }

    /**
     * A speech-bubble reward marker for one goal, built in its own init. It uses the outer meter's
     * atlas, scene and model.
     */
    private class Bubble extends AbstractComponent {
        private final Goal goal;

        public Bubble(final Goal goal) {
            this.goal = goal;
        }

        @Override
        public void init() {
            TextureAtlas eventAtlas = rootStage.assetManager.get("image/explore_event.txt", TextureAtlas.class);

            AtlasImage base = new AtlasImage(eventAtlas.findRegion("explore_event_top_hukidashi")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, .55f, 5, -5);
                    super.draw(batch, parentAlpha);
                }
            };
            base.setScale(2.1f);
            // The bubble's size is the frame's scaled size (2.1×), which sets the 60% width limit
            // for the count label below.
            setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());
            addActor(base);

            PositionUtil.setCenter(base, 0, 0);

            LabelObject numberOfEachItem = null;

            float alignHeight = 0;

            // A count exists only for reward types other than 2, 8 and 9. When it is shown, its
            // height lifts the icon so the two do not overlap.
            if (shouldShowCountOfItems()) {
                int fontSize = 32;
                numberOfEachItem = new LabelObject(FontType.BOLD, fontSize, new Color(0x2EC7FFFF), Color.WHITE);
                String text = Integer.toString(goal.rewardValue);
                numberOfEachItem.setAlignment(Align.center);
                numberOfEachItem.setText(text);
                // Steps the font size down until the count fits within 60% of the bubble's width.
                while (numberOfEachItem.getWidth() > getWidth() * .6f && --fontSize > 0) {
                    numberOfEachItem.setFontSize(fontSize);
                    numberOfEachItem.setText(text);
                }

                // The loop stops at size 1 at the latest, because the pre-decrement ends it when
                // fontSize reaches 0.
                numberOfEachItem.pack();

                alignHeight = numberOfEachItem.getHeight();
            }

            // The icon actor comes from the scene. A reward type with no case in the switch below
            // is never added, so that bubble shows only its frame and count.
            Actor icon = scene.getRewardIcon(goal);

            float offset = 20;

            switch (goal.rewardType) {
                case 0:
                case 1:
                    icon.setScale(1.3f);
                    addActor(icon);
                    PositionUtil.setAnchor(icon, Align.bottom, -2, alignHeight);
                    break;
                case 2:
                    // Type 2 fits the icon within 90% of the frame's scaled width and 80% of its
                    // height, whichever is tighter, and only this type opens a window on tap.
                    icon.setScale(Math.min(base.getWidth() * base.getScaleX() * 0.9f / icon.getWidth(),
                            base.getHeight() * base.getScaleY() * 0.8f / icon.getHeight()));
                    addActor(icon);
                    PositionUtil.setAnchor(icon, Align.bottom, 0, 30);
                    icon.addListener(new ActorGestureListener() {
                        @Override
                        public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
                            super.tap(event, x, y, count, button);
                            showDecoWindow();
                        }
                    });
                    break;
                case 3:
                    // fitScale is given the frame's unscaled height, so the icon's longer side
                    // becomes 1.15 × that height.
                    icon.setScale(fitScale(icon.getWidth(), icon.getHeight(), base.getHeight()) * 1.15f);
                    addActor(icon);
                    PositionUtil.setAnchor(icon, Align.bottom, 0, alignHeight);
                    break;
                // Types 8 and 9 show no count, so alignHeight is 0 and the icon sits 20 above the
                // bottom.
                case 8:
                    icon.setScale(icon.getScaleX() * 1.75f);
                    addActor(icon);
                    PositionUtil.setAnchor(icon, Align.bottom, 0, alignHeight + offset);
                    break;
                case 9:
                    icon.setScale(icon.getScaleX() * 1.75f);
                    addActor(icon);
                    PositionUtil.setAnchor(icon, Align.bottom, 0, alignHeight + offset);
                    break;
                case 10:
                case 11:
                    icon.setScale(fitScale(icon.getWidth(), icon.getHeight(), base.getHeight()) * 1.15f);
                    addActor(icon);
                    PositionUtil.setAnchor(icon, Align.bottom, 0, alignHeight);
                    break;
            }

            // The count is added after the icon so it draws on top, anchored 10 above the bubble's
            // bottom.
            if (numberOfEachItem != null) {
                addActor(numberOfEachItem);
                PositionUtil.setAnchor(numberOfEachItem, Align.bottom, 0, 10);
            }
        }

        private boolean shouldShowCountOfItems() {
            return !(goal.rewardType == 2 || goal.rewardType == 9 || goal.rewardType == 8);
        }

        void showDecoWindow() {
            Array<DecoItemModel> items = new Array<>();
            // Looks up the goal's shop item through the model's item id and opens a deco window
            // over the event scene with that single item at index 0.
            items.add(new DecoItemModel(ShopHolder.INSTANCE.findById(model.getItemId(goal)), rootStage.gameData, false));
            new DecoWindow(rootStage, items, 0).showScene(scene);
        }
    }

}
