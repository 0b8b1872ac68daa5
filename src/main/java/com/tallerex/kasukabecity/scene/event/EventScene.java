/*
 * Builds the event popup: event artwork, description, end date, earned points and a progress meter
 * inside a centred window group, then plays a timed action sequence chosen by the model's status.
 * init lays out every actor, then queues that sequence 0.2 seconds later. NONE only fades the
 * window in. ONLY_PROGRESS animates the meter and then allows closing again. REWARD dims the
 * screen, lifts the meter, its target bubbles and the points panel onto an effect layer, sparkles
 * each target bubble and opens a ReceiveDialog. The killBack flag and the close button's touchable
 * state together block closing while these animations run, and closing refreshes the farm scene's
 * shop badge.
 */
package com.tallerex.kasukabecity.scene.event;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.event.model.Goal;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.SpaceCutDecoImage;
import com.tallerex.kasukabecity.component.effect.KiraKiraEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.EventManager;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.logic.TextureManager;
import com.tallerex.kasukabecity.scene.event.layout.EventMeter;
import com.tallerex.kasukabecity.scene.event.model.EventModel;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class EventScene extends SceneObject {
    /**
     * Scale of the meter inside the window; foregroundTarget applies it again when the meter and
     * bubbles are moved to the effect layer, so they keep the size they had in the window.
     */
    private static final float METER_SCALE = 0.7f;
    /**
     * Highlight colour shared by the total label and the earned-points number.
     */
    private static final Color POINT_COLOR = new Color(0xf74ebeff);
    public final EventModel model;
    public final FarmScene farmScene;
    private CloseButton closeButton;
    private EventMeter meter;
    private FillRectObject fillLayer;
    private Group effectLayer;
    /**
     * Always the same actor as earnedPoints; it is kept under this name so setupLayerAction can
     * lift the points panel above the dim layer.
     */
    private Actor eventName;
    private EarnedPoints earnedPoints;
    private final Group window = new Group();
    /**
     * True while the progress or reward sequence runs, and onBack returns early while it is set.
     * Only afterAction clears it, so on the REWARD path it stays set and the scene is closed
     * through ReceiveDialog instead.
     */
    private boolean killBack = false;

    /**
     * Builds the model with a callback that does nothing and event type 0.
     */
    public EventScene(final RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.model = new EventModel(rootStage.gameData, new EventManager.EventCallback() {
            @Override
            public void onFinish() {
            }
        }, 0);
        this.farmScene = farmScene;
        useAnimation = false;
    }

    public EventScene(RootStage rootStage, FarmScene farmScene, EventManager.EventCallback callback, int eventType) {
        super(rootStage);
        this.model = new EventModel(rootStage.gameData, callback, eventType);
        this.farmScene = farmScene;
        useAnimation = false;
    }

    @Override
    public void onShowAnimationComplete() {
        fill.getColor().a = 1;
    }

    @Override
    protected void init(Group stage) {
        // finishLoading blocks until all queued assets are loaded, so the assetManager.get calls
        // below find their atlases ready instead of failing on assets that are not loaded yet.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.EVENT);
        rootStage.assetManager.finishLoading();
        EventManager.setEventDisplayed(rootStage.gameData);

        TextureAtlas atlas = rootStage.assetManager.get("image/common_pop.txt", TextureAtlas.class);
        AtlasImage background = new AtlasImage(atlas.findRegion("common_pop")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        // The window takes the size of the scaled background, so every anchor below is relative to
        // the visible panel rather than to the unscaled region.
        background.setScale(background.getScaleX() * 1.02f);
        window.setSize(background.getWidth() * background.getScaleX(), background.getHeight() * background.getScaleY());
        stage.addActor(window);
        PositionUtil.setCenter(window, 0, -6);
        window.addActor(background);
        PositionUtil.setCenter(background, 0, 0);

        TextureAtlas eventAtlas = rootStage.assetManager.get("image/explore_event.txt", TextureAtlas.class);

        Group imageFrame = new Group();
        // The artwork area is 90% of the window width and 85% of its height, pinned to the top
        // edge, which leaves the strip below for the meter and point labels.
        imageFrame.setSize(window.getWidth() * 0.9f, window.getHeight() * 0.85f);
        window.addActor(imageFrame);
        PositionUtil.setAnchor(imageFrame, Align.top, 0, 0);

        AtlasImage bgImage = new AtlasImage(0, 0);
        // Artwork from the session's eventImage bytes takes priority over the atlas region. A
        // loaded texture goes into autoDisposables, so it is released together with the scene.
        Texture externalTex = TextureManager.loadBytes(rootStage.gameData.sessionData.eventImage);
        if (externalTex != null) {
            autoDisposables.add(externalTex);
            TextureAtlas.AtlasRegion tr = new TextureAtlas.AtlasRegion(externalTex, 0, 0, externalTex.getWidth(), externalTex.getHeight());
            bgImage.updateAtlasRegion(tr);
        } else {
            bgImage.updateAtlasRegion(eventAtlas.findRegion(model.getBackgroundImageName(EventManager.getCurrentEventType(rootStage.gameData))));
        }
        // Fits the artwork to the frame. It first scales to the frame width, then shrinks further
        // if the height still overflows. Example: a 600x400 image in a 540x340 frame gets 0.9,
        // giving a height of 360, which is above 340, so the scale becomes 0.9*340/360 = 0.85 and
        // the image is 510x340.
        bgImage.setScale(imageFrame.getWidth() / bgImage.getWidth());
        if (bgImage.getHeight() * bgImage.getScaleY() > imageFrame.getHeight()) {
            bgImage.setScale(bgImage.getScaleY() * (imageFrame.getHeight() / (bgImage.getHeight() * bgImage.getScaleY())));
        }
        imageFrame.addActor(bgImage);
        PositionUtil.setAnchor(bgImage, Align.center, 0, 2);

        // Wraps the description at 95% of the artwork's on-screen width.
        DescriptionLabel description = new DescriptionLabel(model.getEventDescription(), (int)(bgImage.getWidth() * bgImage.getScaleX() * 0.95f));
        imageFrame.addActor(description);
        PositionUtil.setAnchor(description, Align.center, 10, -165);

        LabelObject deadline = new LabelObject(LabelObject.FontType.DEFAULT, 20, Color.WHITE, ColorConstants.TEXT_BASIC);
        deadline.setText(model.getEventEndDate(rootStage.environment.getTimeZone()));
        window.addActor(deadline);
        PositionUtil.setAnchor(deadline, Align.top, 80, -45);

        earnedPoints = new EarnedPoints();
        window.addActor(earnedPoints);
        eventName = earnedPoints;
        PositionUtil.setAnchor(eventName, Align.bottomLeft, 80, 60);

        // The meter is registered in autoDisposables, so it is released together with the scene.
        meter = new EventMeter(rootStage, this);
        autoDisposables.add(meter);
        meter.setScale(METER_SCALE);
        window.addActor(meter);
        PositionUtil.setAnchor(meter, Align.bottom, 70, 60);

        LabelObject current = new LabelObject(LabelObject.FontType.BOLD, 15, ColorConstants.TEXT_BASIC, Color.WHITE);
        current.setText(LocalizeHolder.INSTANCE.getText("w_current"));

        LabelObject total = new LabelObject(LabelObject.FontType.BOLD, 20, POINT_COLOR, Color.WHITE);
        total.setText(String.valueOf(model.getCurrentProgress()));

        LabelObject totalPt = new LabelObject(LabelObject.FontType.BOLD, 15, ColorConstants.TEXT_BASIC, Color.WHITE);
        totalPt.setText(LocalizeHolder.INSTANCE.getText("limited_event05"));

        window.addActor(totalPt);
        window.addActor(current);
        window.addActor(total);
        PositionUtil.setAnchor(current, Align.bottom, 0, 18);
        PositionUtil.setAnchor(total, Align.bottom, 0, 0);
        // Moves the unit label right by 20 plus 10 per digit so it sits after the number; for
        // example, progress 1234 has four digits, giving an offset of 60.
        PositionUtil.setAnchor(totalPt, Align.bottom, 20 + String.valueOf(model.getCurrentProgress()).length() * 10, 0);

        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                EventScene.this.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 15);

        // The dim layer and the effect layer exist only in the REWARD case, so setupLayerAction
        // and foregroundTarget must only run in that sequence. The dim layer is a half-transparent
        // black rectangle scaled by 1/WIDE_SCALE, and it stays hidden until the reward animation
        // begins.
        if (model.status == EventModel.Status.REWARD) {
            fillLayer = new FillRectObject(0, 0, 0f, 0.5f);
            fillLayer = new FillRectObject(0, 0, 0f, 0.5f);
            fillLayer.setScale(1 / RootStage.WIDE_SCALE);
            stage.addActor(fillLayer);
            PositionUtil.setCenter(fillLayer, 0, 0);
            fillLayer.setVisible(false);
            effectLayer = new Group();
            effectLayer.setSize(getParent().getWidth(), getParent().getHeight());
            stage.addActor(effectLayer);
            PositionUtil.setCenter(effectLayer, 0, 0);
        }

        // The sequence steps run in order, but fadeInAction and the bubble animations only hand
        // their work to other actors. The fixed delays are what actually pace the sequence.
        SequenceAction seq = new SequenceAction();
        switch (model.status) {
            case NONE:
                seq.addAction(fadeInAction());
                break;
            case ONLY_PROGRESS:
                closeButton.setTouchable(Touchable.disabled);
                killBack = true;
                seq.addAction(fadeInAction());
                seq.addAction(Actions.delay(1.5f));
                seq.addAction(increaseMeterAction());
                seq.addAction(updateMeterAction());
                seq.addAction(afterAction());
                break;
            case REWARD:
                closeButton.setTouchable(Touchable.disabled);
                killBack = true;
                seq.addAction(fadeInAction());
                seq.addAction(setupLayerAction());
                seq.addAction(increaseMeterAction());
                seq.addAction(updateMeterAction());
                // Queues one sparkle step and a 0.1 second gap for each target bubble, in the
                // order getTargetBubbles returns them, before the dialog appears.
                for (Group bubble : meter.getTargetBubbles()) {
                    seq.addAction(getRewardAction(bubble));
                    seq.addAction(Actions.delay(0.1f));
                }
                seq.addAction(showDialogAction());
                break;
        }
        // The window starts fully transparent; the fade in the sequence makes it visible.
        window.setColor(new Color(1, 1, 1, 0));
        addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                addAction(seq);
            }
        })));
    }

    /**
     * Actions.addAction starts the fade on the window and finishes at once, so the sequence moves
     * to its next step without waiting for the 0.3 second fade.
     */
    private Action fadeInAction() {
        return Actions.addAction(Actions.fadeIn(0.3f, Interpolation.fade), window);
    }

    /**
     * After 1.5 seconds, shows the dim layer and moves the meter bar, each target bubble and the
     * points panel onto the effect layer, so they draw above the dim.
     */
    private Action setupLayerAction() {
        return Actions.delay(1.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                fillLayer.setVisible(true);
                foregroundTarget(meter.getMeter(), METER_SCALE);
                for (Group bubble : meter.getTargetBubbles()) {
                    foregroundTarget(bubble, METER_SCALE);
                }
                foregroundTarget(eventName, 1);
            }
        }));
    }

    /**
     * Animates the meter from the current progress to progress plus the newly earned points. Both
     * ends are clamped to the last goal, so the bar never runs past it. The repeat has no count
     * limit; each time it acts it adds 0.2 and redraws, then stops itself once the end is reached.
     * Example: goal 100, current 95, point 10 gives a start of 95 and an end of 100, so the bar is
     * done after about 25 steps. When the start already equals the end, one step still runs.
     */
    private Action increaseMeterAction() {
        final float goal = (float) model.getLastGoal().goal;
        final float startProgress = Math.min((float) model.getCurrentProgress(), goal);
        final float endProgress = Math.min((float) (model.getCurrentProgress() + model.point), goal);
        RepeatAction repeat = new RepeatAction();
        repeat.setCount(-1);
        repeat.setAction(Actions.run(new Runnable() {
            public float progress = startProgress;
            public boolean sePlayed = false;
            @Override
            public void run() {
                if (!sePlayed) {
                    sePlayed = true;
                }
                progress += 0.2f;
                meter.updateMeterAppearanceWith(progress);
                if (progress >= endProgress) {
                    repeat.finish();
                }
            }
        }));
        return repeat;
    }

    /**
     * Half a second after the bar animation ends, rebuilds the meter and the points number from
     * the model's current values.
     */
    private Action updateMeterAction() {
        return Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                meter.updateMeter();
                earnedPoints.update();
            }
        }));
    }

    /**
     * The bubble's slide of 10 pixels and its scale to 1.01 are added to the bubble itself, so the
     * parallel action finishes at once. The sound and the sparkle start right away, and the
     * sequence waits only the 0.1 second gap before the next bubble. The sparkle is created when
     * the sequence is built, not when it runs.
     */
    private Action getRewardAction(final Group bubble) {
        final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
        kira.setScale(0.3f);
        return Actions.parallel(
                Actions.addAction(Actions.moveBy(10f, 0f, 0.5f, Interpolation.fade), bubble),
                Actions.addAction(Actions.scaleTo(1.01f, 1.01f, 0.5f, Interpolation.fade), bubble),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.seManager.play("se/bonus_tap.mp3");
                        bubble.addActor(kira);
                        PositionUtil.setAnchor(kira, Align.center, 0, 0);
                    }
                })
        );
    }

    /**
     * Opens the first reward dialog 1.8 seconds after the last sparkle. ReceiveDialog reads the
     * first entry of achievedGoals, so this step needs at least one achieved goal.
     */
    private Action showDialogAction() {
        return Actions.delay(1.8f, Actions.run(new Runnable() {
            @Override
            public void run() {
                new ReceiveDialog(rootStage, EventScene.this, model.achievedGoals).showScene(EventScene.this);
            }
        }));
    }

    /**
     * Ends the ONLY_PROGRESS sequence by letting the close button and the back key close the scene
     * again.
     */
    private Action afterAction() {
        return Actions.delay(0.3f, Actions.run(new Runnable() {
            @Override
            public void run() {
                closeButton.setTouchable(Touchable.enabled);
                killBack = false;
            }
        }));
    }

    /**
     * Reads the actor's bottom-centre point in stage coordinates before moving it, because
     * reparenting changes which coordinate space its position refers to. It then places that point
     * at the same spot in the effect layer and puts the origin at the bottom, so later scaling
     * grows the actor upward from its base.
     */
    private void foregroundTarget(Actor actor, float scale) {
        Vector2 t = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, 0));
        actor.setScale(scale);
        effectLayer.addActor(actor);
        actor.setPosition(t.x, t.y, Align.bottom);
        actor.setOrigin(Align.bottom);
    }

    @Override
    public void dispose() {
        // Unloads the event atlas set that init loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.EVENT);
    }

    @Override
    public void onBack() {
        if (killBack) return;

        super.onBack();
    }

    @Override
    public void closeScene() {
        // After closing, the farm scene's shop badge is updated with the current number of new
        // decorations.
        super.closeScene();
        farmScene.iconLayer.showShopBadge(rootStage.gameData.userData.new_decos.size());
    }

    /**
     * Picks the reward's look by rewardType: 2 gives a decoration image, 9 a defence icon, 8 an
     * expedition icon, and any other type an atlas image with a drop shadow. Any exception while
     * building falls through to an empty Actor, so callers always get an actor back.
     */
    public Actor getRewardIcon(final Goal goal) {
        try {
            if (goal.rewardType == 2) {
                return new SpaceCutDecoImage(rootStage.assetManager, model.getItemId(goal));
            }
            if (goal.rewardType == 9) {
                return new GeneralIcon(rootStage, GeneralIcon.IconType.DEFENCE, model.getItemId(goal), 1.0f, true);
            }
            if (goal.rewardType == 8) {
                return new GeneralIcon(rootStage, GeneralIcon.IconType.EXPEDITION, model.getItemId(goal), 1.0f, true);
            }
            TextureAtlas atlas = rootStage.assetManager.get(model.getAtlasName(goal), TextureAtlas.class);
            return new AtlasImage(atlas.findRegion(model.getRegionName(goal))) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -3f);
                    super.draw(batch, parentAlpha);
                }
            };
        } catch (Exception e) {

        }

        return new Actor();
    }

    private static class DescriptionLabel extends Group {
        public DescriptionLabel(String text, int width) {
            LabelObject label = createLabelObject(text, width, Color.WHITE, ColorConstants.TEXT_BASIC);
            // The group is 6 pixels larger than the label, so copies anchored to its edges and
            // corners sit 3 pixels off the centred label in each direction.
            setSize(label.getWidth() + 6, label.getHeight() + 6);

            int[] yPatterns = {Align.bottom, Align.center, Align.top};
            int[] xPatterns = {Align.left, Align.center, Align.right};

            // white copies around the label act as an outline
            for (int xAlign : xPatterns) {
                for (int yAlign : yPatterns) {
                    // The centre slot is left for the coloured label itself, so eight white copies
                    // are made.
                    if (yAlign == Align.center && xAlign == Align.center) continue;
                    LabelObject outline = createLabelObject(text, width, Color.WHITE, Color.WHITE);
                    addActor(outline);
                    PositionUtil.setAnchor(outline, yAlign | xAlign, 0, 0);
                }
            }
            addActor(label);
            PositionUtil.setCenter(label, 0, 0);
        }

        private LabelObject createLabelObject(String text, int width, Color color, Color shadowColor) {
            LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 21, color, shadowColor);
            label.setAlignment(Align.left);
            label.setWidth(width);
            label.setWrap(true);
            label.setText(text);
            return label;
        }
    }

    /**
     * Panel with a background, an icon, a caption and the points number. The number label is kept
     * as a field so update can change its text later.
     */
    private class EarnedPoints extends AbstractComponent {
        private final LabelObject points = new LabelObject(LabelObject.FontType.BOLD, 24);
        private boolean inited = false;

        @Override
        public void init() {
            // inited keeps a second call from adding a second set of children.
            if (inited) return;
            TextureAtlas eventAtlas = rootStage.assetManager.get("image/explore_event.txt", TextureAtlas.class);
            AtlasImage pointBack = new AtlasImage(eventAtlas.findRegion("explore_event_top_point"));
            pointBack.setScale(pointBack.getScaleX() * 0.9f);
            setSize(pointBack.getWidth() * pointBack.getScaleX(), pointBack.getHeight() * pointBack.getScaleY());
            addActor(pointBack);
            PositionUtil.setAnchor(pointBack, Align.center, -60, -50);

            AtlasImage icon = new AtlasImage(eventAtlas.findRegion("explore_event_icon_himawari"));
            icon.setScale(0.23f);
            addActor(icon);
            PositionUtil.setCenter(icon, -130, -30);

            LabelObject earned = new LabelObject(LabelObject.FontType.DEFAULT, 18, ColorConstants.TEXT_BASIC, Color.WHITE);
            earned.setAlignment(Align.center);
            this.addActor(earned);
            PositionUtil.setAnchor(earned, Align.top, -20, -70);
            earned.setText(LocalizeHolder.INSTANCE.getText("limited_event15"));

            addActor(points);
            points.setAlignment(Align.center);
            points.setColor(POINT_COLOR);
            String txt = Integer.toString(model.getCurrentProgress());
            points.setText(txt);
            PositionUtil.setAnchor(points, Align.bottom | Align.center, -45, -5);

            inited = true;
        }

        /**
         * Rereads the current progress and resets the font size and alignment before setting the
         * text, so the label's layout matches the new number.
         */
        public void update() {
            String txt = Integer.toString(model.getCurrentProgress());
            points.setFontSize(24);
            points.setAlignment(Align.center);
            points.setText(txt);
        }
    }
}
