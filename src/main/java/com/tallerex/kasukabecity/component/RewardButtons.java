/*
 * Builds a group holding the farm scene's reward-offer button and runs the offer flow when it is
 * clicked. Use create(): it builds the platform's single button (the iOS banner on iOS, the other
 * button elsewhere), then setup() positions whatever was added, so the constructor alone leaves
 * the group empty. Both buttons route clicks to clickTapjoy. That method blocks input, shows
 * loading, picks a platform-specific OffersCallback and asks the offers manager to show offers
 * after a short delay. While offers are up, the callback hides the farm status bar, covers the
 * parent's content with a fill rectangle and pauses music, and it later restores them or shows an
 * error dialog.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.framework.ad.tapjoy.TapjoyManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

/**
 * Group whose buttons share one click handler and one blink call.
 */
public class RewardButtons extends Group {
    /**
     * Built only off iOS by initTapjoy, so it stays null on iOS.
     */
    private BlinkButton tapjoy;
    /**
     * Built only on iOS by initIOSReward, and setup reads it only in the iOS branch.
     */
    private BlinkButton iosReward;
    /**
     * Ordered list of the buttons in creation order, which setup reverses and blink walks. It
     * holds exactly one button, since each init method returns early on the other platform.
     */
    private final Array<BlinkButton> buttons = new Array<BlinkButton>(true, 3, BlinkButton.class);
    private final RootStage rootStage;
    private final FarmScene farmScene;
    /**
     * Scene whose contentLayer receives the cover rectangle and over which error dialogs are
     * shown.
     */
    private final SceneObject parent;

    /**
     * Fixed at construction from the running application type. It decides the atlas, which button
     * is built and the layout.
     */
    private final boolean ios;
    private final TextureAtlas atlas;

    public RewardButtons(RootStage rootStage, FarmScene farmScene, SceneObject parent) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.parent = parent;

        ios = (Gdx.app.getType() == Application.ApplicationType.iOS);
        // Each platform has its own atlas, and it must already be loaded in the asset manager
        // because get() does not load it.
        String textureAtlasPath = ios ? "image/reward_ios.txt" : "image/reward_android.txt";
        atlas = rootStage.assetManager.get(textureAtlasPath, TextureAtlas.class);
        // The group ignores touches itself so only its buttons react, and gaps between them pass
        // input through.
        setTouchable(Touchable.childrenOnly);
    }

    public static RewardButtons create(RootStage rootStage, FarmScene farmScene, SceneObject parent) {
        var self = new RewardButtons(rootStage, farmScene, parent);
        // Both init calls must run before setup, which positions the buttons they added.
        self.initIOSReward();
        self.initTapjoy();
        self.setup();
        return self;
    }

    private void setup() {
        if (ios) {
            // On iOS the one banner is anchored to the top right, offset 60 units left and 10 up.
            PositionUtil.setAnchor(iosReward, Align.topRight, -60, 10);
        } else {
            // Reversed so the last-created button takes the rightmost slot; with a single button
            // it changes nothing.
            buttons.reverse();
            int i = 0;
            for (var button : buttons) {
                // Hidden buttons are skipped without using a slot, so the visible ones stay packed
                // against the right edge.
                if (!button.isVisible()) {
                    continue;
                }
                // Slot i is offset -(120i + 100) from the right edge, so slot 0 sits at -100 and
                // slot 1 at -220, each 5 units below the top.
                PositionUtil.setAnchor(button, Align.topRight, -(i * 100f) - 10 - i * 20 - 90, -5);
                i++;
            }
            // Off iOS the whole group draws at 80% size, which also shrinks those offsets on
            // screen.
            setScale(0.8F);
        }

    }

    private void initIOSReward() {
        if (!ios) {
            return;
        }
        iosReward = new BlinkButton(rootStage, atlas.findRegion("reward_banner_ja")) {

            @Override
            public void onClick() {
                RewardButtons.this.clickTapjoy();
            }

        };
        // Enlarged by half, and its shadow is hidden by scaling it to zero.
        iosReward.setScale(iosReward.getScaleX() * 1.5f);
        iosReward.shadow.setScale(0);

        buttons.add(iosReward);
        addActor(iosReward);
    }

    private void initTapjoy() {
        if (ios) {
            return;
        }
        var region = atlas.findRegion("tapjoy_ja");
        tapjoy = new BlinkButton(rootStage, region) {

            @Override
            public void onClick() {
                RewardButtons.this.clickTapjoy();
            }

        };
        // The scale grows by 1.3 here and by 2 again after the button is added, giving 2.6 times
        // the starting scale.
        tapjoy.setScale(tapjoy.getScaleX() * 1.3F);

        buttons.add(tapjoy);
        addActor(tapjoy);

        tapjoy.setScale(tapjoy.getScaleX() * 2);
        // The image group stops taking input so that only the touch area receives clicks.
        tapjoy.imageGroup.setTouchable(Touchable.disabled);
        // The image shrinks to 70%, and the button then takes the image's scaled size; for
        // example, an image 100 wide becomes a button 70 wide.
        tapjoy.image.setScale(tapjoy.image.getScaleX() * 0.7f);
        tapjoy.setSize(tapjoy.image.getWidth() * tapjoy.image.getScaleX(), tapjoy.image.getHeight() * tapjoy.image.getScaleY());
        PositionUtil.setCenter(tapjoy.image, 0f, 0f);
        // The shadow shrinks by the same 70% and is centred 3 right and 3 down, so it stays an
        // offset drop shadow under the smaller image.
        tapjoy.shadow.setScale(tapjoy.shadow.getScaleX() * 0.7F);
        PositionUtil.setCenter(tapjoy.shadow, 3f, -3f);
        // The touch area shrinks with the image so the clickable region matches what is drawn.
        tapjoy.touchArea.setScale(tapjoy.touchArea.getScaleX() * 0.7F);
        PositionUtil.setCenter(tapjoy.touchArea, 0f, 0f);
        PositionUtil.setCenter(tapjoy.imageGroup, 0f, 0f);

    }

    private void clickTapjoy() {
        // The block layer stops other input and the loading indicator appears without tips before
        // anything is requested.
        rootStage.blockLayer.setVisible(true);
        rootStage.loadingLayer.showNoTips();

        // White rectangle sized to this group. onAppear puts it over the parent's content while
        // offers are on screen.
        final var fillRect = new FillRectObject(1, 1, 1, 1);
        fillRect.setSize(getWidth(), getHeight());
        final TapjoyManager.OffersCallback callback;
        // The callback differs by platform. On Android the screen is restored in onReady and
        // onDisappear does nothing; elsewhere onReady does nothing and onDisappear restores it.
        switch (Gdx.app.getType()) {
        case Android:
            callback = new TapjoyManager.OffersCallback() {

                @Override
                public void onReady() {
                    // Each handler posts its work through runGameThread, so scene changes happen
                    // on the game thread.
                    rootStage.environment.runGameThread(new Runnable() {

                        @Override
                        public void run() {
                            // Fades the cover out over 0.3 s and then removes it; this is skipped
                            // when onAppear never attached it.
                            if (fillRect.hasParent()) {
                                fillRect.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.fade), Actions.removeActor()));
                            }
                            rootStage.loadingLayer.setVisible(false);
                            rootStage.blockLayer.setVisible(false);

                            // Waits 0.3 s, the fade length, before showing the status bar and
                            // resuming music; the action is queued on the cover itself.
                            fillRect.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {

                                @Override
                                public void run() {
                                    farmScene.mainStatus.setVisible(true);
                                    rootStage.bgmManager.resume();
                                }
                            })));
                        }
                    });
                }

                @Override
                public void onError(final TapjoyManager.OffersErrorType errorType) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            SceneObject dialog;

                            // Limited ad tracking gets its own message dialog. Every other error
                            // type shows the generic network error dialog, and both are shown over
                            // the parent.
                            switch (errorType) {
                            case AdTrackingLimited:
                                dialog = new AdTrackingLimitedDialog(rootStage);
                                break;
                            default:
                                dialog = new NetworkErrorDialog(rootStage);
                                break;
                            }
                            dialog.showScene(RewardButtons.this.parent);
                        }
                    });
                }

                @Override
                public void onAppear() {
                    rootStage.environment.runGameThread(new Runnable() {

                        @Override
                        public void run() {

                            // When offers appear, the loading indicator goes, the status bar
                            // hides, the cover goes over the parent's content and music pauses,
                            // while the block layer stays up.
                            rootStage.loadingLayer.setVisible(false);

                            farmScene.mainStatus.setVisible(false);
                            parent.contentLayer.addActor(fillRect);
                            rootStage.bgmManager.pause();
                        }
                    });
                }

                @Override
                public void onDisappear() {
                }

            };

            break;
        default:
            callback = new TapjoyManager.OffersCallback() {

                @Override
                public void onReady() {

                }

                @Override
                public void onError(final TapjoyManager.OffersErrorType errorType) {

                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            SceneObject dialog;

                            switch (errorType) {
                            case AdTrackingLimited:
                                dialog = new AdTrackingLimitedDialog(rootStage);
                                break;
                            default:
                                dialog = new NetworkErrorDialog(rootStage);
                                break;
                            }
                            dialog.showScene(RewardButtons.this.parent);
                        }
                    });
                }

                @Override
                public void onAppear() {
                    rootStage.environment.runGameThread(new Runnable() {

                        @Override
                        public void run() {
                            rootStage.loadingLayer.setVisible(false);

                            farmScene.mainStatus.setVisible(false);
                            parent.contentLayer.addActor(fillRect);
                            rootStage.bgmManager.pause();
                        }
                    });
                }

                @Override
                public void onDisappear() {
                    rootStage.environment.runGameThread(new Runnable() {

                        @Override
                        public void run() {
                            // Off Android this handler restores the screen: it shows the status
                            // bar, fades the cover, resumes music and hides both layers.
                            farmScene.mainStatus.setVisible(true);
                            if (fillRect.hasParent()) {
                                fillRect.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.fade), Actions.removeActor()));
                            }
                            rootStage.bgmManager.resume();
                            rootStage.loadingLayer.setVisible(false);
                            rootStage.blockLayer.setVisible(false);
                        }
                    });
                }

            };
            break;
        }

        // Loading is shown and music paused before the request starts, whichever callback variant
        // was chosen.
        rootStage.loadingLayer.setVisible(true);
        rootStage.bgmManager.pause();
        // The manager is called 0.1 s later through an action on this group, so the call runs in
        // the game loop and only while the group is on a stage.
        addAction(Actions.delay(0.1f, Actions.run(new Runnable() {

            @Override
            public void run() {
                rootStage.environment.getTapjoyManager().showOffers(callback);
            }
        })));
    }

    /**
     * Turns on the pulsing white overlay of each button that has one; buttons without
     * setWhiteImage are skipped.
     */
    public void blink() {
        for (var b : buttons) {
            b.blink();
        }
    }

    /**
     * Button that can carry a pulsing white copy of its image; subclasses supply onClick.
     */
    private abstract class BlinkButton extends AbstractButton {
        /**
         * Stays null until setWhiteImage runs, which is why blink checks for it.
         */
        private AtlasImage white;

        public BlinkButton(RootStage root, TextureAtlas.AtlasRegion textureRegion) {
            super(root, textureRegion);
        }

        /**
         * Only makes the overlay visible, because the pulse already runs from setWhiteImage and
         * nothing here hides the overlay again.
         */
        private void blink() {
            if (white == null) {
                return;
            }
            white.setVisible(true);
        }

        /**
         * Builds the overlay from region and copies scale, origin and position from image so it
         * lies exactly on top. The overlay starts hidden with alpha 0.1.
         */
        public void setWhiteImage(final AtlasImage image, TextureAtlas.AtlasRegion region) {
            final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();
            white = new AtlasImage(region) {

                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Draws with the single-colour shader, then resets the batch to its default
                    // shader so actors drawn after it render normally.
                    batch.setShader(shader);
                    super.draw(batch, parentAlpha);

                    batch.setShader(null);
                }

            };
            imageGroup.addActor(white);
            white.setScale(image.getScaleX());
            white.setVisible(false);
            white.setOrigin(image.getOriginX(), image.getOriginY());
            white.setPosition(image.getX(), image.getY());
            white.setColor(1, 1, 1, 0.1f);
            // Pulses alpha from 0.1 up to 0.85 and back down, 0.5 s each way, repeating for as
            // long as the overlay exists.
            RepeatAction action = Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.5f, Interpolation.fade), Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
            white.addAction(action);
        }
    }

    /**
     * Dialog for the AdTrackingLimited error, with its body text taken from the localisation
     * table.
     */
    private static class AdTrackingLimitedDialog extends CommonMessageDialog {
        public AdTrackingLimitedDialog(RootStage root) {
            super(root, createTitle(), createContent(), false);
        }

        private static String createTitle() {
            return "";
        }

        private static String createContent() {
            return LocalizeHolder.INSTANCE.getText("sh_text22");
        }

        @Override
        protected void showContent(String content) {
            super.showContent(content);
            // The body is re-anchored to the dialog centre after the base class has laid it out.
            PositionUtil.setAnchor(this.content, Align.center, 0, 0);
        }

    }
}
