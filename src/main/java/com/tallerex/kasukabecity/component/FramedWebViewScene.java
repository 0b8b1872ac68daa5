/*
 * Shows a web page inside a framed, clipped window that has a close button and back and forward
 * buttons, as a scene on the root stage. The web view is created hidden in the constructor, shown
 * once init has built the window, and removed when the scene closes. Both control buttons share
 * that web view and check its history every frame to switch themselves on or off. While the scene
 * is open the main status layer is hidden and a voice plays; both are restored by the close
 * animation. Tutorial mode shows an arrow at the close button and ignores the back action.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.farm.TutorialArrow;

public class FramedWebViewScene extends SceneObject {
    private static final int WEB_VIEW_WIDTH = 756;
    private static final int WEB_VIEW_HEIGHT = RootStage.GAME_HEIGHT - 150;
    /**
     * Shared with both ControlButtons, which read its history and navigate it.
     */
    private final Environment.WebView webView;
    private TextureAtlas infoAtlas;
    private Runnable onClickCloseButton;
    /**
     * Visibility of the main status layer from before this scene hid it, so onCloseAnimation can
     * put back whatever state it found.
     */
    private boolean isShowMainStatus;
    private Runnable onShowAnimationComplete;
    /**
     * When true, the arrow points at the close button and onBack does nothing, so closing goes
     * through the close button and its callback.
     */
    private boolean isTutorial;

    public FramedWebViewScene(RootStage rootStage, String url) {
        // No show callback, no close callback and no tutorial mode.
        this(rootStage, url, null, null, false);
    }

    public FramedWebViewScene(RootStage rootStage, String url, Runnable onShowAnimationComplete, Runnable onClickCloseButton, boolean isTutorial) {
        super(rootStage);
        // The view's width and height are the design size multiplied by RootStage.WIDE_SCALE.
        webView = rootStage.environment.getWebView(url, 0, -17, WEB_VIEW_WIDTH * RootStage.WIDE_SCALE, WEB_VIEW_HEIGHT * RootStage.WIDE_SCALE);
        this.onClickCloseButton = onClickCloseButton;
        this.onShowAnimationComplete = onShowAnimationComplete;
        this.isTutorial = isTutorial;
        // Kept hidden until init has built the frame, so the page never shows before the window is
        // ready.
        webView.setVisible(false);
    }

    @Override
    protected void init(Group rootGroup) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WEBVIEW);
        // finishLoading blocks until the queued atlas is loaded; without it, assetManager.get on
        // the next line would fail for an asset that is not yet loaded.
        rootStage.assetManager.finishLoading();
        infoAtlas = rootStage.assetManager.get("image/info.txt", TextureAtlas.class);

        Group window = createNewsWindow();
        rootGroup.addActor(window);
        PositionUtil.setAnchor(window, Align.center, 0, -20);

        // クローズボタン
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // The scene is closed before the caller's callback runs, so the callback sees the
                // web view already removed.
                FramedWebViewScene.this.closeScene();
                if (onClickCloseButton != null) {
                    onClickCloseButton.run();
                }
            }
        };
        window.addActor(closeButton);
        // Shrinks the button to 70% of whatever scale it already has, rather than setting an
        // absolute scale.
        closeButton.setScale(closeButton.getScaleX() * 0.7f);
        PositionUtil.setAnchor(closeButton, Align.topRight, 45, 30);


        // Rotated 180 degrees and added as a child of the close button, so it follows the button's
        // position and scale.
        final TutorialArrow arrow = new TutorialArrow(rootStage);
        arrow.setRotation(180);
        closeButton.addActor(arrow);
        PositionUtil.setAnchor(arrow, Align.center, 10, -120);
        arrow.setVisible(isTutorial);

        // The frame now exists behind it, so the page can be shown.
        webView.setVisible(true);
    }

    @Override
    public void closeScene() {
        // The web view is removed before the scene closes.
        webView.remove();
        super.closeScene();
    }

    @Override
    protected void dispose() {
        // Releases the atlas set that init loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WEBVIEW);
    }

    private Group createNewsWindow() {
        final Group window = new Group();
        // The window is 46 wider than the web view, so with a width of 756 it is 802 wide.
        window.setSize(WEB_VIEW_WIDTH + 46, RootStage.GAME_HEIGHT - 100);

        // 背景(枠付き)
        AbstractComponent backGroundFrame = new AbstractComponent() {

            // localRect is the area to clip, and scissor receives the result computed from it.
            // Both are kept in step with the actor's size and position, so draw does not need to
            // allocate.
            final Rectangle localRect = new Rectangle();
            final Rectangle scissor = new Rectangle();

            @Override
            protected void sizeChanged() {
                super.sizeChanged();
                localRect.setSize(getWidth(), getHeight());
                scissor.setSize(getWidth(), getHeight());
            }

            @Override
            protected void positionChanged() {
                super.positionChanged();
                localRect.setPosition(getX(), getY());
                scissor.setPosition(getX(), getY());
            }

            @Override
            public void init() {
                // The frame is 5 smaller than the window on each axis.
                setSize(window.getWidth() - 5, window.getHeight() - 5);

                TextureAtlas.AtlasRegion backgroundRegion = infoAtlas.findRegion("info_window");
                AtlasImage infoWindowImage = new AtlasImage(backgroundRegion);
                // Separate X and Y factors stretch the background to fill the frame exactly, even
                // if that changes its aspect ratio.
                infoWindowImage.setScale(getWidth() / infoWindowImage.getWidth(), getHeight() / infoWindowImage.getHeight());
                addActor(infoWindowImage);
                PositionUtil.setAnchor(infoWindowImage, Align.bottomLeft, 0, 0);
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Flushing first keeps sprites batched before this point from being clipped by the
                // new scissor.
                batch.flush();
                rootStage.calculateScissors(localRect, scissor);
                // pushScissors returns false when the clip area is empty, and then the frame is
                // not drawn at all. The second flush sends the clipped sprites before the scissor
                // is popped.
                if (ScissorStack.pushScissors(scissor)) {
                    super.draw(batch, parentAlpha);
                    batch.flush();
                    ScissorStack.popScissors();
                }
            }
        };
        window.addActor(backGroundFrame);
        PositionUtil.setCenter(backGroundFrame, 0, 0);

        // Called after the background is added, so anything a subclass puts in the header is drawn
        // on top of the frame.
        header(window);

        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        TextureAtlas.AtlasRegion scrollIconRegion = commonAtlas.findRegion("common_icon_scroll");
        // The same scroll icon serves both buttons; the forward button mirrors it in its own init.
        goBackButton = new ControlButton(rootStage, scrollIconRegion, webView, ControlButton.ButtonType.GOBACK);
        goBackButton.setScale(goBackButton.getScaleX() * 2);
        window.addActor(goBackButton);
        PositionUtil.setAnchor(goBackButton, Align.topLeft, 0, 30);

        goForwardButton = new ControlButton(rootStage, scrollIconRegion, webView, ControlButton.ButtonType.GOFORWARD);
        goForwardButton.setScale(goForwardButton.getScaleX() * 2);
        window.addActor(goForwardButton);
        PositionUtil.setAnchor(goForwardButton, Align.topLeft, 100, 30);

        return window;
    }

    /**
     * Assigned in createNewsWindow, so they are only set once init has run.
     */
    AbstractButton goBackButton;
    AbstractButton goForwardButton;

    /**
     * Empty hook that subclasses override to add header actors to the window.
     */
    protected void header(Group window) {
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // Records the current visibility before hiding the layer.
        isShowMainStatus = rootStage.mainStatusLayer.isVisible();
        rootStage.mainStatusLayer.setVisible(false);
        // Subclasses can choose another voice by overriding getVoiceName.
        rootStage.voiceManager.play(getVoiceName());
        if(onShowAnimationComplete != null) {
            onShowAnimationComplete.run();
        }
    }

    protected String getVoiceName() {
        return "voice/shinchan_1019.mp3";
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        rootStage.mainStatusLayer.setVisible(isShowMainStatus);
        rootStage.voiceManager.stop();
    }

    @Override
    protected void onBack() {
        // In tutorial mode the back action is swallowed.
        if (isTutorial) {
            return;
        }
        super.onBack();
    }

    /**
     * A history-navigation button tied to one web view. Its enum type picks both the action and
     * the test that enables it.
     */
    private static class ControlButton extends AbstractButton {
        public enum ButtonType {
            GOBACK() {
                @Override
                void onTapped(Environment.WebView webView) {
                    // History is checked again at tap time, because enablement is only refreshed
                    // once per act and may be stale.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }

                @Override
                boolean isEnabled(Environment.WebView webView) {
                    return webView.canGoBack();
                }
            },
            GOFORWARD() {
                @Override
                void onTapped(Environment.WebView webView) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }

                @Override
                boolean isEnabled(Environment.WebView webView) {
                    return webView.canGoForward();
                }
            };

            abstract void onTapped(Environment.WebView webView);

            abstract boolean isEnabled(Environment.WebView webView);
        }

        private AtlasImage black;
        private final Environment.WebView webView;
        private final ButtonType type;

        public ControlButton(RootStage rootStage, TextureAtlas.AtlasRegion region, Environment.WebView webView, ButtonType type) {
            super(rootStage, region);
            this.webView = webView;
            this.type = type;
        }

        @Override
        public void init() {
            super.init();
            TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_scroll");
            setDefaultScale(0.7f);
            if (type == ButtonType.GOFORWARD) {
                image.setFlip(true);
                shadow.setFlip(true);
            }

            // A half-transparent black overlay drawn over the icon while the button is disabled.
            black = new AtlasImage(region){
                @Override
                public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                    // Draws the region in its actor color through a single-color shader, then
                    // resets to the batch's default shader so later sprites are unaffected.
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            black.setColor(0, 0, 0, 0.5f);
            black.setScale(0.7f);
            addActor(black);
            if (type == ButtonType.GOFORWARD) {
                black.setFlip(true);
            }
            // Starts disabled, showing the overlay and ignoring taps, until the first act finds
            // history to move through.
            disable();
        }

        @Override
        public void onClick() {
            // The navigation call is posted through runUiThread rather than made directly.
            rootStage.environment.runUiThread(new Runnable() {
                @Override
                public void run() {
                    type.onTapped(webView);
                }
            });
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Each frame the history check is posted through runUiThread, and enable or disable
            // then posts the actor changes back through runGameThread.
            rootStage.environment.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type.isEnabled(webView)) {
                        enable();
                    } else {
                        disable();
                    }
                }
            });
        }

        /**
         * Hiding the overlay and enabling touch are done together, so the look of the button
         * always matches whether it accepts taps.
         */
        private void enable() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    setTouchable(Touchable.enabled);
                    black.setVisible(false);
                }
            });
        }

        private void disable() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    setTouchable(Touchable.disabled);
                    black.setVisible(true);
                }
            });
        }
    }
}
