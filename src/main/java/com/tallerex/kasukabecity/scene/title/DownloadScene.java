/*
 * Runs the download-then-decompress phase of the title flow while showing progress over the title
 * art, with an embedded web page beside it. The flow has three steps. `init` builds the UI and
 * calls `addDownloadActions`, whose once-a-second poller starts `addDecompressActions` when the
 * download finishes. That method's poller in turn calls `onComplete`, which makes the screen
 * tappable so a tap closes the scene. `mainLabel` and `labelGroup` are created inside
 * `ProgressComponent` but are also used by the scene's later steps. A download or decompress
 * failure shows a network error dialog, and closing that dialog closes this scene.
 */
package com.tallerex.kasukabecity.scene.title;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.asset.model.AssetInfo;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ProgressBar;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.constant.Url;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.title.model.DownloadModel;

class DownloadScene extends SceneObject {
    /**
     * Covers the whole stage and starts untouchable; `onComplete` enables it, and its first click
     * removes it so the close runs only once.
     */
    private final Actor touchArea = new Actor();
    /**
     * Holds the three animated dot labels that `ProgressComponent` creates; `onComplete` stops
     * their animations and detaches them.
     */
    private final Array<LabelObject> dots = new Array<>(false, 3, LabelObject.class);
    private final DownloadModel model;
    private final WebViewWindow webViewWindow;
    private LabelObject mainLabel;
    private HorizontalGroup labelGroup;
    /**
     * The poller for whichever phase is active; `addDownloadActions` sets it, then
     * `addDecompressActions` replaces it.
     */
    private RepeatAction waitCompleteAction;

    public DownloadScene(RootStage rootStage, Array<AssetInfo> assetInfos) {
        super(rootStage, false);
        this.model = new DownloadModel(assetInfos);
        // The web view is created hidden here; `WebViewWindow.init` shows it once its frame has
        // been built.
        this.webViewWindow = new WebViewWindow();
    }

    @Override
    protected void init(Group group) {
        final TextureAtlas textureAtlas;

        textureAtlas = rootStage.assetManager.get("image/title32.txt");
        AtlasImage atlasImage = new AtlasImage(textureAtlas.findRegion("title_illust"));
        group.addActor(atlasImage);
        PositionUtil.setCenter(atlasImage, 0, 0);

        final FillRectObject fillRectObject;
        fillRectObject = new FillRectObject(0, 0, 0, 0.588235294f);
        group.addActor(fillRectObject);
        fillRectObject.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        PositionUtil.setCenter(fillRectObject, 0, 0);

        final ProgressComponent progressComponent = new ProgressComponent();
        progressComponent.setScale(RootStage.WIDE_SCALE);
        group.addActor(progressComponent);
        // Places the progress panel just below the vertical middle of the web view window, 10
        // units lower than half the window height.
        PositionUtil.setAnchor(progressComponent, Align.center, 0, -webViewWindow.height / 2 - 10);

        group.addActor(touchArea);
        // Stays disabled until both phases finish, so taps during loading do nothing.
        touchArea.setTouchable(Touchable.disabled);
        // Divided by `WIDE_SCALE` so that the area still fills the stage once scaling is applied.
        touchArea.setSize(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE, RootStage.GAME_HEIGHT / RootStage.WIDE_SCALE);
        touchArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                touchArea.remove();
                onTapAfterDownloadAndDecompress();
            }
        });

        group.addActor(webViewWindow);
        PositionUtil.setCenter(webViewWindow, 0, 60);

        TextureAtlas loadingAtlas = rootStage.assetManager.get(TextureAtlasConstants.LOADING32, TextureAtlas.class);

        AtlasImage illust = new AtlasImage(loadingAtlas.findRegion("add_illust", 1));
        illust.setScale(0.7f / TextureAtlasConstants.LOADING32_SCALE);
        group.addActor(illust);
        PositionUtil.setAnchor(illust, Align.bottomLeft, 55, 20);

        AtlasImage illust2 = new AtlasImage(loadingAtlas.findRegion("add_illust", 2));
        illust2.setScale(0.7f / TextureAtlasConstants.LOADING32_SCALE);
        group.addActor(illust2);
        PositionUtil.setAnchor(illust2, Align.bottomRight, -35, 20);

        // Must run after `ProgressComponent` is added, because the later steps use the `mainLabel`
        // and `labelGroup` that its `init` assigns.
        addDownloadActions();
    }

    /**
     * Starts the download after a 0.1 s delay. A poller then checks once a second whether it has
     * finished. The failure callback only reports the error; the poller keeps running.
     */
    void addDownloadActions() {
        final DelayAction downloadAssets = Actions.delay(0.1f, Actions.run(new Runnable() {
            public void run() {
                model.download(rootStage, new Runnable() {
                    public void run() {
                        onFailureToDealWithAssets();
                    }
                });
            }
        }));

        waitCompleteAction = Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
            public void run() {
                if (!model.completesDownload()) return;

                // Must happen before `addDecompressActions`: that call reassigns
                // `waitCompleteAction`, and reversing the order would remove the new decompress
                // poller instead of this one.
                removeAction(waitCompleteAction);
                addDecompressActions();
            }
        })));

        addAction(downloadAssets);
        addAction(waitCompleteAction);
    }

    /**
     * Switches the label to the decompress text and recenters the repacked group, then starts
     * decompression, passing this scene to the model. It then polls once a second, just as the
     * download phase does, and calls `onComplete` when decompression is done.
     */
    void addDecompressActions() {
        final RunnableAction decompressAssets = Actions.run(new Runnable() {

            public void run() {
                String text = LocalizeHolder.INSTANCE.getText("system_17");
                mainLabel.setText(text);
                // The new text changes the label's width, so the group is repacked and recentred
                // at the same offset as in `ProgressComponent`.
                labelGroup.pack();
                PositionUtil.setCenter(labelGroup, 0, 17);

                model.decompress(rootStage, DownloadScene.this, new Runnable() {
                    public void run() {
                        onFailureToDealWithAssets();
                    }
                });
            }
        });

        waitCompleteAction = Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
            public void run() {
                if (!model.completesDecompress()) return;

                removeAction(waitCompleteAction);
                onComplete();
            }
        })));

        addAction(decompressAssets);
        addAction(waitCompleteAction);
    }

    /**
     * Switches the panel to its ready state. It enables the tap area, hides and detaches the dots
     * so that `pack` measures only the main label, and shows the start text pulsing through an
     * endless one-second fade in and one-second fade out.
     */
    private void onComplete() {
        touchArea.setTouchable(Touchable.enabled);

        for (LabelObject dot : dots) {
            dot.clearActions();
            dot.setVisible(false);
        }

        Color newColor = new Color(0xf30a6fff);
        // Alpha is forced to full opacity before the fade loop starts, so the first fade-in begins
        // from a visible colour.
        newColor.a = 1;
        mainLabel.setColor(newColor);

        String text = LocalizeHolder.INSTANCE.getText("top_start", "");
        mainLabel.setAlignment(Align.center);
        mainLabel.setText(text);

        for (LabelObject dot : dots) {
            labelGroup.removeActor(dot);
        }

        labelGroup.pack();
        PositionUtil.setCenter(labelGroup, 0, 17);

        RepeatAction textAnimation = Actions.forever(Actions.sequence(Actions.fadeIn(1, Interpolation.fade), Actions.fadeOut(1, Interpolation.fade)));
        mainLabel.addAction(textAnimation);
    }

    @Override
    protected void onBack() {
    }

    @Override
    protected void dispose() {
        // Frees the download texture atlas set when the scene is disposed.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DOWNLOAD);
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // The web view comes from the environment rather than from this scene's actor group, so it
        // is removed explicitly after the normal close.
        webViewWindow.webView.remove();
    }

    public void onTapAfterDownloadAndDecompress() {
        closeScene();
    }

    /**
     * May be called from a non-game thread, so the work is posted to the game thread. The web view
     * is hidden before the dialog opens. The dialog subclass chains its own close to `onFailure`,
     * so dismissing the error also closes this scene.
     */
    void onFailureToDealWithAssets() {
        rootStage.environment.runGameThread(new Runnable() {
            public void run() {
                webViewWindow.webView.setVisible(false);
                NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                    @Override
                    public void closeScene() {
                        super.closeScene();
                        onFailure();
                    }
                };
                dialog.showScene(DownloadScene.this);
            }
        });
    }

    public void onFailure() {
        closeScene();
    }

    /**
     * Frames the environment web view with a clipped info-window background, plus back and forward
     * buttons that follow the page history.
     */
    private class WebViewWindow extends AbstractComponent {
        /**
         * The window takes 70% of the game height, scaled by `WIDE_SCALE`.
         */
        private final float height = RootStage.GAME_HEIGHT * 0.7f * RootStage.WIDE_SCALE;
        private final float offsetY = 60;
        private final int flameSize = 28;
        private final float width = 590;
        private final Environment.WebView webView;

        public WebViewWindow() {
            String downoadingInfoUrl = Url.getDownloadingInfoUrl(rootStage.gameData.sessionData.lang, rootStage.environment.getOsName());
            // The page is inset by the frame thickness on each side; for example, the width is 590
            // - 2 × 28 = 534.
            webView = rootStage.environment.getWebView(downoadingInfoUrl, 0, offsetY, width - flameSize * 2, height - flameSize * 2);
            webView.setVisible(false);
        }

        @Override
        public void init() {
            // Two units wider than the nominal width.
            setSize(width + 2, height);

            final TextureAtlas infoAtlas = rootStage.assetManager.get("image/info.txt", TextureAtlas.class);

            // Clips everything it draws to its own bounds. `localRect` and `scissor` are kept in
            // step with its size and position, and each draw converts them through
            // `rootStage.calculateScissors`.
            class InfoWindow extends AbstractComponent {
                private final Rectangle localRect = new Rectangle();
                private final Rectangle scissor = new Rectangle();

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
                    // Extends 110 units wider than the outer window and is centred on it, so it
                    // overhangs both sides.
                    setSize(WebViewWindow.this.getWidth() + 110, WebViewWindow.this.getHeight());

                    TextureAtlas.AtlasRegion region = infoAtlas.findRegion("info_window");
                    AtlasImage atlasImage = new AtlasImage(region);
                    // The frame image is stretched to 7 units less than the window in each axis
                    // and inset by 3, leaving a small margin.
                    atlasImage.setScale((getWidth() - 7) / atlasImage.getWidth(), (getHeight() - 7) / atlasImage.getHeight());
                    addActor(atlasImage);
                    PositionUtil.setAnchor(atlasImage, Align.bottomLeft, 3, 3);
                }

                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Sprites already batched are flushed before the clip changes, so they are not
                    // cut by this scissor. The second flush draws the clipped children before the
                    // clip is popped. If `pushScissors` returns false, nothing inside is drawn.
                    batch.flush();
                    rootStage.calculateScissors(localRect, scissor);
                    if (ScissorStack.pushScissors(scissor)) {
                        super.draw(batch, parentAlpha);
                        batch.flush();
                        ScissorStack.popScissors();
                    }
                }
            }

            InfoWindow infoWindow = new InfoWindow();
            addActor(infoWindow);
            PositionUtil.setCenter(infoWindow, 0, 0);

            //ボタン生成
            final TextureAtlas.AtlasRegion buttonAtlasRegion = getHistoryButtonRegion();

            // Both buttons share the scroll-arrow region. Each asks the web view whether it can
            // move through history, and runs navigation on the UI thread, where the web view is
            // used.
            HistoryButton backButton = new HistoryButton(rootStage, buttonAtlasRegion) {

                @Override
                boolean hasHistory() {
                    return webView.canGoBack();
                }

                @Override
                public void onClick() {
                    rootStage.environment.runUiThread(new Runnable() {
                        public void run() {
                            webView.goBack();
                        }
                    });
                }
            };
            addActor(backButton);
            backButton.setScale(0.73f);
            PositionUtil.setAnchor(backButton, Align.topLeft, 0, 25);

            HistoryButton forwardButton = new HistoryButton(rootStage, buttonAtlasRegion) {

                @Override
                boolean hasHistory() {
                    return webView.canGoForward();
                }

                @Override
                public void onClick() {
                    rootStage.environment.runUiThread(new Runnable() {
                        public void run() {
                            webView.goForward();
                        }
                    });
                }
            };
            addActor(forwardButton);
            forwardButton.setScale(0.73f);
            // Mirrors the shared arrow so that it points the other way, and places it 100 units
            // right of the back button.
            forwardButton.flip();

            PositionUtil.setAnchor(forwardButton, Align.topLeft, 100, 25);

            // The web view is shown only now, once its frame and buttons exist.
            webView.setVisible(true);
        }

        private TextureAtlas.AtlasRegion getHistoryButtonRegion() {
            TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            return textureAtlas.findRegion("common_icon_scroll");
        }

        /**
         * A history button that starts disabled and keeps its enabled state in sync with
         * `hasHistory` after every frame.
         */
        private abstract class HistoryButton extends AbstractButton {
            public HistoryButton(RootStage rootStage, TextureAtlas.AtlasRegion atlasRegion) {
                super(rootStage, atlasRegion);
            }

            @Override
            public void init() {
                super.init();
                // Enlarges the button's touch target to 1.5 times its scale and recentres it.
                touchArea.setScale(touchArea.getScaleX() * 1.5f);
                PositionUtil.setCenter(touchArea, 0, 0);

                setEnabled(false);
                // Runs each frame with no delay. Each run posts a new query to the UI thread. A
                // fresh `GameUpdater` is made on every pass, so each round trip carries its own
                // result.
                addAction(Actions.forever(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        class GameUpdater implements Runnable {
                            boolean enabled;

                            @Override
                            public void run() {
                                HistoryButton.this.setEnabled(enabled);
                            }
                        }

                        final GameUpdater game = new GameUpdater();

                        // The web view is queried on the UI thread, the button is updated on the game thread
                        Runnable uiThread = new Runnable() {
                            @Override
                            public void run() {
                                game.enabled = HistoryButton.this.hasHistory();
                                rootStage.environment.runGameThread(game);
                            }
                        };

                        rootStage.environment.runUiThread(uiThread);
                    }
                })));
            }

            public void flip() {
                // Flips the shadow along with the image so that the two stay aligned.
                image.setFlip(!image.isFlip());
                shadow.setFlip(!shadow.isFlip());
            }

            abstract boolean hasHistory();

            public abstract void onClick();
        }
    }

    /**
     * The loading panel with the status label, the animated dots, a progress bar and the
     * percentage text. Both the label and the bar read from the shared model every frame.
     */
    private class ProgressComponent extends AbstractComponent {
        /**
         * For example, a progress of 0.42 gives "(42/100%)".
         */
        private static final String PROGRESS_TEXT_FORMAT = "(%d/100%%)";
        private RepeatAction waitCompleteAction;

        @Override
        public void init() {
            TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.LOADING, TextureAtlas.class);
            TextureAtlas.AtlasRegion windowRegion = textureAtlas.findRegion("loading_window", 1);
            AtlasImage atlasImage = new AtlasImage(windowRegion) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(atlasImage);
            atlasImage.setScale(0.35f / TextureAtlasConstants.LOADING_SCALE);
            // The component takes the scaled window image's size, so the children below are
            // centred on the visible panel.
            setSize(atlasImage.getWidth() * atlasImage.getScaleX(), atlasImage.getHeight() * atlasImage.getScaleY());
            PositionUtil.setCenter(atlasImage, 0, 0);

            // Assigned to the scene's field so that the later steps can change its text and
            // colour.
            mainLabel = new LabelObject(LabelObject.FontType.DEFAULT, 23);
            mainLabel.setColor(ColorConstants.TEXT_BASIC);
            mainLabel.setAlignment(Align.center);

            String text = LocalizeHolder.INSTANCE.getText("system_15", "");
            mainLabel.setText(text);

            labelGroup = new HorizontalGroup();
            labelGroup.addActor(mainLabel);

            for (int i = 1; i <= 3; i++) {
                LabelObject dot = new LabelObject(LabelObject.FontType.DEFAULT, 20);
                dots.add(dot);

                dot.setAlignment(Align.center);
                text = LocalizeHolder.INSTANCE.getText("system_16", "");
                dot.setText(text);

                labelGroup.addActor(dot);

                // Each dot hides for i × 0.8 s and shows for (4 − i) × 0.8 s. That makes every
                // cycle 3.2 s, so the three stay in step. Dot 1 appears after 0.8 s, dot 2 after
                // 1.6 s and dot 3 after 2.4 s, and then all hide together.
                dot.addAction(Actions.forever(Actions.sequence(Actions.hide(), Actions.delay(i * 0.8f), Actions.show(), Actions.delay((4 - i) * 0.8f))));
            }
            labelGroup.pack();
            addActor(labelGroup);
            PositionUtil.setCenter(labelGroup, 0, 17);

            final ProgressBar progressBar = new ProgressBar(rootStage);
            addActor(progressBar);
            progressBar.setScale(progressBar.getScaleX() * 1);
            PositionUtil.setCenter(progressBar, 0, -15);

            final LabelObject progressLabel = new LabelObject(LabelObject.FontType.DEFAULT, 14);
            addActor(progressLabel);
            progressLabel.setAlignment(Align.center);
            progressLabel.setColor(Color.WHITE);
            progressLabel.setText(String.format(PROGRESS_TEXT_FORMAT, 0));
            PositionUtil.setCenter(progressLabel, 0, -11.5f);

            progressLabel.addAction(Actions.forever(Actions.run(new Runnable() {
                public void run() {
                    progressLabel.setText(getText());
                    progressBar.update(getProgress());
                }

                private String getText() {
                    if (!model.completesDownload()) {
                        // The cast truncates, so 0.999 shows as 99; download progress is shown
                        // until the download completes, and decompress progress after that.
                        return String.format(PROGRESS_TEXT_FORMAT, (int) (model.downloadProgress * 100));
                    }
                    return String.format(PROGRESS_TEXT_FORMAT, (int) (model.decompressProgress * 100));
                }

                private float getProgress() {
                    if (!model.completesDownload()) {
                        return model.downloadProgress;
                    }
                    return model.decompressProgress;
                }
            })));

            // This field belongs to the component and is separate from the scene's
            // `waitCompleteAction`. It removes only itself, once a second after the download
            // completes.
            addAction(waitCompleteAction = Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
                public void run() {
                    if (!model.completesDownload()) return;
                    removeAction(waitCompleteAction);
                }
            }))));
        }
    }
}
