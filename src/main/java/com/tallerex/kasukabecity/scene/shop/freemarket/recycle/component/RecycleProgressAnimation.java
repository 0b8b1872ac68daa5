/*
 * Recycle progress widget: a KidsTotemPole character image that changes with points and shows a
 * ticket count, beside a meter of coloured gauges with a points label. setPoints stores a target
 * and updates the label at once. A ShowingPercentageManager, run by a forever action, moves a
 * separate shown value toward that target by at most 91.3 points per run and pushes its floor to
 * both the meter and the pole. Tapping the widget jumps the shown value to the target. init must
 * run before setPoints or setShowingPoints, because it creates the children and the manager those
 * methods use.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class RecycleProgressAnimation extends AbstractComponent {
    private final int pointsPerTicket;
    private final RootStage rootStage;
    private final Array<Disposable> disposables;
    private KidsTotemPole kidsTotemPole;
    private PointsDiaplay pointsDisplay;
    private int currentPoints;
    private ShowingPercentageManager showingPercentageManager;

    public RecycleProgressAnimation(RootStage rootStage, int pointsPerTicket, float width, float height) {
        this.rootStage = rootStage;
        this.pointsPerTicket = pointsPerTicket;
        this.disposables = new Array<>();
        setSize(width, height);
    }

    @Override
    public void init() {
        addActor(kidsTotemPole = new KidsTotemPole(rootStage, pointsPerTicket));
        kidsTotemPole.setScale(kidsTotemPole.getScaleX() * 0.875f * 0.95f);
        PositionUtil.setAnchor(kidsTotemPole, Align.bottomRight, -10, 8);

        addActor(pointsDisplay = new PointsDiaplay(rootStage, pointsPerTicket));
        pointsDisplay.setScale(0.83125f);
        PositionUtil.setAnchor(pointsDisplay, Align.bottomLeft, 11, 5);

        // The manager runs once per act of this actor, so the animation advances per frame rather
        // than per unit of time.
        addAction(Actions.forever(Actions.run(showingPercentageManager = new ShowingPercentageManager(this))));

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float tapX, float tapY, int pointer, int button) {
                // Skips the remaining animation by setting the shown value straight to the current
                // target.
                setShowingPoints(getPoints());
            }
        });
    }

    /**
     * Sets the target like setPoints but leaves the points label unchanged. The gauge and pole
     * still animate toward the new value.
     */
    public void setPercentage(int percentage) {
        this.currentPoints = percentage;
    }

    public int getPoints() {
        return currentPoints;
    }

    /**
     * The label shows the new value immediately, while the gauge and pole catch up through
     * ShowingPercentageManager. canPopLabel adds a short scale pop to the label.
     */
    public void setPoints(int points, boolean canPopLabel) {
        currentPoints = points;
        pointsDisplay.updatePointsLabel(points);
        if (canPopLabel) {
            pointsDisplay.startPopPointsLabelAnimation();
        }
    }

    public void setShowingPoints(int points) {
        showingPercentageManager.setShowingPercentage(points);
    }

    KidsTotemPole getKidsTotemPole() {
        return kidsTotemPole;
    }

    PointsDiaplay getPointsDisplay() {
        return pointsDisplay;
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /**
     * Character image whose atlas frame, index 0 to 5, advances with points, plus a tilted ticket
     * icon and count label that appear once at least one ticket's worth is shown. The constructor
     * state matches 0 points, which update uses as its first previous value.
     */
    private static class KidsTotemPole extends Group {
        private final int pointsToShowLastImage;
        private final AtlasImage kidsImage;
        private final AtlasImage ticketImage;
        private final LabelObject numberOfTicketsLabel;
        private final Group numberOfTicketsLabelWrapper;
        private int currentPoints;
        private TextureAtlas recycleAtlas;

        public KidsTotemPole(RootStage rootStage, int pointsToShowLastImage) {
            recycleAtlas = rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);
            this.pointsToShowLastImage = pointsToShowLastImage;

            kidsImage = new AtlasImage(recycleAtlas.findRegion("recycle_chara", 0));
            setSize(kidsImage.getWidth(), kidsImage.getHeight());
            addActor(kidsImage);
            PositionUtil.setCenter(kidsImage, 0F, 0F);

            TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            ticketImage = new AtlasImage(commonAtlas.findRegion("common_icon_ticket"));
            ticketImage.setScale(0.35f);
            ticketImage.setVisible(false);
            ticketImage.setRotation(10f);
            addActor(ticketImage);
            PositionUtil.setAnchor(ticketImage, Align.top, -44, -20);

            numberOfTicketsLabel = new LabelObject(LabelObject.FontType.BOLD, 22, ColorConstants.TEXT_BASIC, Color.WHITE);
            numberOfTicketsLabelWrapper = new Group();
            numberOfTicketsLabelWrapper.addActor(numberOfTicketsLabel);
            numberOfTicketsLabelWrapper.setVisible(false);
            numberOfTicketsLabelWrapper.setRotation(-2.5f);
            addActor(numberOfTicketsLabelWrapper);
        }

        /**
         * Compares the new value with the previous one. It swaps the atlas region or rewrites the
         * ticket label only when the frame index or ticket count changes, so calls with nearby
         * values do little work.
         */
        public void update(int points) {
            int prevPoints = currentPoints;
            currentPoints = points;

            int currentKidsImage = getKidsImageIndex(currentPoints);
            int prevKidsImageIndex = getKidsImageIndex(prevPoints);
            if (prevKidsImageIndex != currentKidsImage) {
                kidsImage.updateAtlasRegion(recycleAtlas.findRegion("recycle_chara", currentKidsImage));
            }

            int numberOfTickets = getNumberOfTickets(currentPoints);
            int prevNumberOfTickets = getNumberOfTickets(prevPoints);
            if (prevNumberOfTickets != numberOfTickets) {
                boolean showTicket = numberOfTickets != 0;
                ticketImage.setVisible(showTicket);
                numberOfTicketsLabelWrapper.setVisible(showTicket);
                if (showTicket) {
                    numberOfTicketsLabel.setText(LocalizeHolder.INSTANCE.getText("recycle_text10", String.valueOf(numberOfTickets)));
                    numberOfTicketsLabel.pack();
                    numberOfTicketsLabelWrapper.setSize(numberOfTicketsLabel.getWidth(), numberOfTicketsLabel.getHeight());
                    // Anchoring comes after the wrapper is sized to the packed label, so each new
                    // count text is placed by its own size.
                    PositionUtil.setAnchor(numberOfTicketsLabelWrapper, Align.top, 20, -33.5f);
                }

            }
        }

        /**
         * Splits points into five steps of pointsToShowLastImage / 5 and caps the index at 5. With
         * 1000, 450 points gives 450/200 = 2, and 1200 gives 6, capped to 5. pointsToShowLastImage
         * must be at least 5, otherwise the integer step is 0.
         */
        private int getKidsImageIndex(int points) {
            return Math.min(5, points / (pointsToShowLastImage / 5));
        }

        private int getNumberOfTickets(int points) {
            // Counts whole tickets only: 2500 points at 1000 per ticket gives 2.
            return points / pointsToShowLastImage;
        }
    }

    /**
     * Meter built from a star, a frame, one of seven coloured gauges that cycle per ticket with
     * the previous colour full behind it, a white blink overlay and the points label. The order in
     * which these children are added is their back-to-front draw order.
     */
    private static class PointsDiaplay extends Group {
        private final TextureAtlas recycleAtlas;
        private final AccumulationGage[] gages;
        private final Group gagesLayer;
        private final LabelObject pointsLabel;
        private final LabelObject pointsLabelWhite;
        private final Group blinkPointsLabel;
        private final int pointsPerTicket;
        private AtlasImage blinkBaseImage;
        private Action labelPopAction;
        private Action pointsLabelBlinkAction;
        private Action baseImageBlinkAction;

        public PointsDiaplay(RootStage rootStage, int pointsPerTicket) {
            this.pointsPerTicket = pointsPerTicket;
            recycleAtlas = rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);
            AtlasImage base = new AtlasImage(recycleAtlas.findRegion("recycle_meter_waku"));
            setSize(base.getWidth(), base.getHeight());

            AtlasImage star = new AtlasImage(recycleAtlas.findRegion("recycle_meter_star"));
            addActor(star);
            PositionUtil.setAnchor(star, Align.top, 0, -20);

            gages = new AccumulationGage[7];
            gages[0] = new AccumulationGage(recycleAtlas.findRegion("recycle_meter_blue"), pointsPerTicket);
            gages[1] = new AccumulationGage(recycleAtlas.findRegion("recycle_meter_pink"), pointsPerTicket);
            gages[2] = new AccumulationGage(recycleAtlas.findRegion("recycle_meter_yellow"), pointsPerTicket);
            gages[3] = new AccumulationGage(recycleAtlas.findRegion("recycle_meter_green"), pointsPerTicket);
            gages[4] = new AccumulationGage(recycleAtlas.findRegion("recycle_meter_navy"), pointsPerTicket);
            gages[5] = new AccumulationGage(recycleAtlas.findRegion("recycle_meter_orange"), pointsPerTicket);
            gages[6] = new AccumulationGage(recycleAtlas.findRegion("recycle_meter_violet"), pointsPerTicket);
            for (AccumulationGage gage : gages) {
                // All gauges share one position, so the back gauge and main gauge overlap exactly.
                gage.setPosition(30.875F, 63);
            }

            blinkBaseImage = new AtlasImage(recycleAtlas.findRegion("recycle_meter_waku")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The overlay frame is drawn with getSingleColorShader. Setting the shader to
                    // null afterwards returns the batch to its default shader for later actors.
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            blinkBaseImage.setColor(Color.WHITE);
            blinkBaseImage.setVisible(false);

            gagesLayer = new Group();

            pointsLabel = new LabelObject(LabelObject.FontType.BOLD, 24, ColorConstants.TEXT_BASIC, Color.WHITE);
            pointsLabelWhite = new LabelObject(LabelObject.FontType.BOLD, 24, Color.WHITE, Color.WHITE);
            pointsLabelWhite.setVisible(false);
            blinkPointsLabel = new Group();
            blinkPointsLabel.addActor(pointsLabel);
            blinkPointsLabel.addActor(pointsLabelWhite);

            addActor(base);
            addActor(gagesLayer);
            addActor(blinkBaseImage);
            addActor(blinkPointsLabel);
        }

        /**
         * Starts at alpha 0.1, then loops forever: up to 0.75 in 0.1 s, down to 0 in 0.7 s, then a
         * 0.2 s pause, giving a one-second cycle. Each call builds a new action, so the frame and
         * the white label each get their own.
         */
        private static Action createBlinkImageAlphaAction() {
            SequenceAction sequence = Actions.sequence();
            sequence.addAction(Actions.alpha(0.1f));
            sequence.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(0.75f, 0.1f, Interpolation.linear),
                    Actions.alpha(0, 0.7f, Interpolation.fade),
                    Actions.delay(0.2f)
            )));
            return sequence;
        }

        public void updatePointsLabel(int points) {
            String pointsText = String.valueOf(points);
            pointsLabel.setText(pointsText);
            pointsLabelWhite.setText(pointsText);
            pointsLabel.pack();
            pointsLabelWhite.pack();
            blinkPointsLabel.setSize(pointsLabel.getWidth(), pointsLabel.getHeight());
            resetPointsLabelScale();
            PositionUtil.setAnchor(blinkPointsLabel, Align.bottom, 3, 20);
        }

        private void resetPointsLabelScale() {
            // Labels wider than 100 are shrunk to 0.9. This is also the base scale the pop
            // animation returns to.
            if (blinkPointsLabel.getWidth() > 100) {
                blinkPointsLabel.setScale(0.9f);
            } else {
                blinkPointsLabel.setScale(1f);
            }
        }

        /**
         * Rebuilds the gauge layer on each call. Blink actions are added or removed only when the
         * overlay's visibility is about to change, so repeated calls while blinking do not stack
         * actions. Example with 1000 per ticket and 2300 points: the back gauge is index 1, filled
         * to 1000. The main gauge is index 2, filled to 300 and added after it, so it draws on
         * top.
         */
        public void updateGage(int points) {
            gagesLayer.clear();
            boolean showBlink = points >= pointsPerTicket;
            if (showBlink) {
                if (blinkBaseImage.isVisible() != showBlink) {
                    baseImageBlinkAction = createBlinkImageAlphaAction();
                    pointsLabelBlinkAction = createBlinkImageAlphaAction();
                    blinkBaseImage.addAction(baseImageBlinkAction);
                    pointsLabelWhite.addAction(pointsLabelBlinkAction);
                }
            } else {
                if (blinkBaseImage.isVisible() != showBlink) {
                    blinkBaseImage.removeAction(baseImageBlinkAction);
                    pointsLabelWhite.removeAction(pointsLabelBlinkAction);
                }
            }
            blinkBaseImage.setVisible(showBlink);
            pointsLabelWhite.setVisible(showBlink);

            AccumulationGage subGage = getBackGage(points);
            if (subGage != null) {
                subGage.setPoints(pointsPerTicket);
                gagesLayer.addActor(subGage);
            }

            AccumulationGage mainGage = getMainGage(points);
            mainGage.setPoints(points % pointsPerTicket);
            gagesLayer.addActor(mainGage);
        }

        /**
         * There is no back gauge before the first ticket. After that it is the previous colour,
         * wrapping after seven: 7500 points at 1000 gives index 6.
         */
        private AccumulationGage getBackGage(int points) {
            if (points < pointsPerTicket) {
                return null;
            }

            int backgageIndex = points / pointsPerTicket - 1;
            return gages[(backgageIndex)% gages.length];
        }

        /**
         * 7500 points at 1000 gives 7 % 7 = 0, so the colours repeat from the first after seven
         * tickets.
         */
        private AccumulationGage getMainGage(int points) {
            int mainGageIndex = points / pointsPerTicket;
            return gages[mainGageIndex % gages.length];
        }

        public void startPopPointsLabelAnimation() {
            // The two scaleBy steps are relative. Cancelling a running pop and resetting the scale
            // first keeps overlapping pops from leaving the label enlarged.
            if (labelPopAction != null) {
                blinkPointsLabel.removeAction(labelPopAction);
                labelPopAction = null;
            }
            resetPointsLabelScale();
            labelPopAction = Actions.sequence(
                    Actions.scaleBy(0.3f, 0.3f, 0.1f, Interpolation.pow3InInverse),
                    Actions.scaleBy(-0.3f, -0.3f, 0.1f, Interpolation.pow3InInverse)
            );
            blinkPointsLabel.addAction(labelPopAction);
        }
    }

    /**
     * Gauge image revealed from the bottom up in proportion to points out of gageMaxPercentage, by
     * clipping its drawing.
     */
    private static class AccumulationGage extends AtlasImage {
        private final int gageMaxPercentage;
        private float percentage;

        public AccumulationGage(TextureAtlas.AtlasRegion atlasRegion, int gageMaxPercentage) {
            super(atlasRegion);
            this.gageMaxPercentage = gageMaxPercentage;
            percentage = 0f;
        }

        public void setPoints(float points) {
            // Clamped to the range 0 to gageMaxPercentage, so 1200 with a maximum of 1000 shows a
            // full gauge.
            percentage = MathUtils.clamp(points, 0, gageMaxPercentage);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Flushing before clipBegin keeps sprites already batched from being clipped. Flushing
            // again before clipEnd draws this gauge while the clip is active. The clip height is
            // the scaled height times the fill fraction: 300 of 1000 on a 200-high image gives 60.
            // At zero fill clipBegin returns false and nothing is drawn.
            batch.flush();
            float percentage1 = percentage / gageMaxPercentage;
            float gageHeight = getHeight() * getScaleY();
            if (clipBegin(getX(), getY(), getWidth(), gageHeight * percentage1)) {
                super.draw(batch, parentAlpha);
                batch.flush();
                clipEnd();
            }
        }
    }

    private static class ShowingPercentageManager implements Runnable {
        private float showingPoints;
        private final RecycleProgressAnimation progressAnimation;

        public ShowingPercentageManager(RecycleProgressAnimation progressAnimation) {
            showingPoints = 0;
            this.progressAnimation = progressAnimation;
        }

        @Override
        public void run() {
            float currentPoints = progressAnimation.getPoints();
            if (currentPoints == showingPoints) {
                return;
            }

            // Moves at most 91.3 points per run toward the target without passing it. From 0 to
            // 300 the shown value goes 91.3, 182.6, 273.9, then 300.
            if (currentPoints < showingPoints) {
                showingPoints = Math.max(showingPoints - 91.3f, currentPoints);
            } else {
                showingPoints = Math.min(showingPoints + 91.3f, currentPoints);
            }
            applyShowingPoints();
        }

        private void applyShowingPoints() {
            // Flooring passes whole points to the meter and pole, so a shown 273.9 is drawn as
            // 273.
            int points = (int) Math.floor(showingPoints);
            progressAnimation.getPointsDisplay().updateGage(points);
            progressAnimation.getKidsTotemPole().update(points);
        }

        /**
         * Jumps without animation and applies the value at once. If it equals the target, the next
         * run returns without changes.
         */
        public void setShowingPercentage(float points) {
            showingPoints = points;
            applyShowingPoints();
        }

    }
}
