/*
 * Shows a full-screen help scene whose pages, each an atlas image with a title and a wrapped
 * message, sit side by side in a horizontal scroll pane, one screen width per page. A single index
 * picks the page: swipes, the arrow buttons and the Next button move it by one, and updateWindow
 * scrolls to it. Per-frame actions read the same index to dim the arrows at the ends and to swap
 * the Next button for the OK button on the last page. Images come from a help atlas chosen by
 * helpId, which is loaded in init and unloaded in dispose.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;

public class TutorialHelpScene extends SceneObject {

    /**
     * Title font size; the OK label also uses it, divided by the button scale.
     */
    private static final int TEXT_SIZE_L = 28;
    private static final int TEXT_SIZE_M = 22;
    private static final int TEXT_SIZE_S = 20;
    /**
     * Box that each help image is scaled to fit into, keeping its aspect ratio.
     */
    private static final float MAX_IMAGE_W = 520;
    private static final float MAX_IMAGE_H = 275;
    private static final float WINDOW_W = RootStage.GAME_WIDTH;
    private static final float WINDOW_H = RootStage.GAME_HEIGHT;

    /**
     * Holds the image region name, title and message of one help page.
     */
    private static class WindowData {
        private final String imageName;
        private final String title;
        private final String message;

        private WindowData(String imageName, String title, String message) {
            this.imageName = imageName;
            this.title = title;
            this.message = message;
        }
    }

    private final int helpId;
    private final Array<WindowData> windowDatas = new Array<>();
    private ScrollPaneH scroll;
    private int index = 0;
    private TextureAtlas tutorialAtlas;
    private TextureAtlas helpAtlas;
    private boolean isShowMainStatus;

    public TutorialHelpScene(RootStage rootStage, int helpId, String[] imageNames, String[] titles, String[] messages) {
        super(rootStage);
        this.helpId = helpId;
        initData(imageNames, titles, messages);
    }

    /**
     * All three arrays must have the same length, because entry i of each becomes page i.
     * Otherwise the constructor throws IllegalArgumentException.
     */
    private void initData(String[] imageNames, String[] titles, String[] messages) {
        if (imageNames.length != titles.length || titles.length != messages.length) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < titles.length; i++) {
            windowDatas.add(new WindowData(imageNames[i], titles[i], messages[i]));
        }
    }

    @Override
    protected void init(Group content) {
        // Loading is blocked on until finished, because makeFrame and makeHelpImage below read
        // regions from both atlases straight away.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TUTORIAL_HELP, helpId);
        rootStage.assetManager.finishLoading();
        tutorialAtlas = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
        String assetName = String.format("image/help/help-%d.txt", helpId);
        helpAtlas = rootStage.assetManager.get(assetName, TextureAtlas.class);

        HorizontalGroup windows = makeHelpWindows();
        scroll = new ScrollPaneH(rootStage, windows);
        scroll.setSize(WINDOW_W, WINDOW_H);
        scroll.setStyle(new ScrollPane.ScrollPaneStyle()); // default
        content.addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 0);
        // Built-in flick scrolling is turned off so that a swipe moves exactly one page, through
        // the fling listener, instead of scrolling freely.
        scroll.setFlickScroll(false);
        scroll.addListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                // velocityX: 左 - ,  右 +
                final float THRESHOLD_VELOCITY = 150f;

                // A negative velocityX (swipe to the left) goes forward and a positive one goes
                // back. Swipes at 150 or slower in either direction are ignored.
                if (Math.abs(velocityX) > THRESHOLD_VELOCITY) {
                    if (velocityX < 0) {
                        next();
                    } else {
                        previous();
                    }
                }
            }
        });

        deploySwitchingWindowButton();
        deplayOkButton();
        deplayNextButton();
    }

    private void previous() {
        // The index is clamped at 0, so going back from the first page stays on page 0.
        index = Math.max(0, --index);
        updateWindow();
    }

    private void next() {
        // The index is clamped at the last page. For example, with 3 pages and index 2 it stays at
        // 2.
        index = Math.min(windowDatas.size - 1, ++index);
        updateWindow();
    }

    private void updateWindow() {
        // Every page is WINDOW_W wide in the horizontal group, so page i starts at x = i *
        // WINDOW_W. Page 2 scrolls to 2 * WINDOW_W.
        scroll.setScrollX(index * WINDOW_W);
    }

    private HorizontalGroup makeHelpWindows() {
        HorizontalGroup windows = new HorizontalGroup();
        for (WindowData data : windowDatas) {
            windows.addActor(makeHelpWindow(data));
        }
        // The group is sized to its preferred size, the page count times WINDOW_W, so the scroll
        // pane knows how far it can scroll.
        windows.setSize(windows.getPrefWidth(), windows.getPrefHeight());
        return windows;
    }

    private Group makeHelpWindow(WindowData data) {
        Group window = new Group();
        window.setSize(WINDOW_W, WINDOW_H);
        // On wide screens each page is shrunk to 90% around its centre. The page still takes a
        // full WINDOW_W slot, so scroll offsets do not change.
        if (RootStage.isWideScreen()) {
            window.setScale(0.9F);
            window.setOrigin(Align.center);
        }
        Group frame = makeFrame();
        window.addActor(frame);
        PositionUtil.setCenter(frame, 0, 15);
        AtlasImage help = makeHelpImage(data);
        window.addActor(help);
        PositionUtil.setCenter(help, 0, 38);

        Group titleGroup = new Group();
        titleGroup.setSize(320, 40);
        window.addActor(titleGroup);
        PositionUtil.setCenter(titleGroup, 0, 195);
        LabelObject title = new LabelObject(FontType.DEFAULT, TEXT_SIZE_L, Color.WHITE, ColorConstants.TEXT_BASIC);
        title.setAlignment(Align.center);
        title.setText(data.title);
        // タイトルが枠に収まらなければ縮小しておく。
        if (titleGroup.getWidth() < title.getPrefWidth()) {
            title.setFontScale(title.getFontScaleX() * titleGroup.getWidth() / title.getPrefWidth());
        }
        titleGroup.addActor(title);
        PositionUtil.setAnchor(title, Align.center, 0, 0);

        LabelObject message = new LabelObject(FontType.DEFAULT, TEXT_SIZE_M);
        message.setAlignment(Align.topLeft);
        message.setSize(MAX_IMAGE_W, 85);
        message.setWrap(true);
        message.setText(data.message);
        window.addActor(message);
        PositionUtil.setCenter(message, 0, -145);

        return window;
    }

    private Group makeFrame() {
        Group result = new Group();

        // The frame comes from the shared tutorial atlas, not the per-help atlas.
        AtlasRegion asset = tutorialAtlas.findRegion("tutori_pop");
        AtlasImage frame = new AtlasImage(asset);
        // スケールで大きさを補正
        frame.setScale(1.085F);
        // The group takes the scaled frame size, so centring the group centres what is actually
        // drawn.
        result.setSize(frame.getWidth() * frame.getScaleX(), frame.getHeight() * frame.getScaleY());
        result.addActor(frame);
        PositionUtil.setAnchor(frame, Align.bottomLeft, 3, 3);
        return result;
    }

    @Override
    protected void dispose() {
        // Unloads the same atlas set and helpId that init loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TUTORIAL_HELP, helpId);
    }

    private void deploySwitchingWindowButton() {
        // Arrow buttons are only added when there are at least two pages.
        if (windowDatas.size <= 1) {
            return;
        }

        final TextureAtlas.AtlasRegion scrollAsset = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_icon_scroll");
        AbstractButton previousButton = new AbstractButton(rootStage, scrollAsset) {
            @Override
            public void onClick() {
                previous();
            }
        };
        contentLayer.addActor(previousButton);
        PositionUtil.setCenter(previousButton, -370, 15);
        previousButton.setDefaultScale(1.3F);
        // Runs every frame and shows the back arrow at half alpha while on the first page.
        previousButton.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (index == 0) {
                    previousButton.getColor().a = 0.5F;
                } else {
                    previousButton.getColor().a = 1F;
                }
            }
        })));

        AbstractButton nextButton = new AbstractButton(rootStage, scrollAsset) {
            @Override
            public void onClick() {
                next();
            }
        };
        contentLayer.addActor(nextButton);
        PositionUtil.setCenter(nextButton, 375, 15);
        nextButton.setDefaultScale(1.3F);
        // The same scroll icon is used for both arrows, and it is mirrored here for the forward
        // arrow.
        nextButton.image.setFlip(true);
        nextButton.shadow.setFlip(true);
        nextButton.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (index == windowDatas.size - 1) {
                    nextButton.getColor().a = 0.5F;
                } else {
                    nextButton.getColor().a = 1F;
                }
            }
        })));
    }

    /**
     * Places the OK button in the same spot as the Next button. The per-frame check keeps the OK
     * button hidden except on the last page, so only one of the two is ever visible.
     */
    private void deplayOkButton() {
        CommonSmallButton okButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        okButton.setVisible(false);
        contentLayer.addActor(okButton);
        okButton.setScale(0.66F);
        PositionUtil.setCenter(okButton, 0, -245);

        // The label size is divided by the button scale so that the text appears at roughly
        // TEXT_SIZE_L once scaled. For example, 28 / 0.66 ≈ 42.4, which becomes 42 and is drawn at
        // about 27.7.
        LabelObject okLabel = new LabelObject(FontType.BOLD, (int) (TEXT_SIZE_L / okButton.getScaleX()));
        okLabel.setAlignment(Align.center);
        okLabel.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""));
        okButton.imageGroup.addActor(okLabel);
        PositionUtil.setCenter(okLabel, 0, 0);

        okButton.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                // With a single page, index 0 is also the last page, so OK shows from the start.
                okButton.setVisible(index == windowDatas.size - 1);
            }
        })));
    }

    private void deplayNextButton() {
        // With a single page there is no Next button, and OK takes its place.
        if (windowDatas.size <= 1) {
            return;
        }

        CommonSmallButton nextButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                next();
            }
        };
        nextButton.setVisible(false);
        contentLayer.addActor(nextButton);
        nextButton.setScale(0.66F);
        PositionUtil.setCenter(nextButton, 0, -245);

        // 20 / 0.66 ≈ 30.3, which becomes 30, so the text is drawn at about 20 after the 0.66
        // button scale.
        LabelObject nextLabel = new LabelObject(FontType.BOLD, (int) (TEXT_SIZE_S / nextButton.getScaleX()));
        nextLabel.setAlignment(Align.center);
        nextLabel.setText(LocalizeHolder.INSTANCE.getText("w_next", ""));
        nextButton.imageGroup.addActor(nextLabel);
        PositionUtil.setCenter(nextLabel, 0, 0);

        nextButton.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                nextButton.setVisible(index != windowDatas.size - 1);
            }
        })));
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // Remembers whether the main status layer was visible before hiding it, so
        // onCloseAnimation can put it back as it was.
        isShowMainStatus = rootStage.mainStatusLayer.isVisible();
        rootStage.mainStatusLayer.setVisible(false);
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        rootStage.mainStatusLayer.setVisible(isShowMainStatus);
    }

    /**
     * Overrides back handling with an empty body, so in this class the back action does nothing.
     */
    @Override
    protected void onBack() {
        // 何もしない
    }

    private AtlasImage makeHelpImage(WindowData data) {
        // The region name is the image name in lower case with ".png" removed. For example,
        // "Help_01.PNG" looks up "help_01".
        final AtlasRegion asset = helpAtlas.findRegion(data.imageName.toLowerCase().replace(".png", ""));
        final AtlasImage result = new AtlasImage(asset);
        result.setScale(getFitScale(result.getWidth(), result.getHeight()));
        return result;
    }

    /**
     * Width-to-height ratio of the image box, 520 / 275 ≈ 1.89.
     */
    private final static float MAX_IMAGE_WH_RATIO = MAX_IMAGE_W / MAX_IMAGE_H;

    /**
     * Returns one uniform scale so the image fits the box on its limiting side. A 1040x275 image
     * (ratio 3.78 > 1.89) gets 520 / 1040 = 0.5. A 400x400 image (ratio 1) gets 275 / 400 =
     * 0.6875.
     */
    private static float getFitScale(float w, float h) {
        float lhs = w / h;
        if (MAX_IMAGE_WH_RATIO < lhs) {
            // 横長画像
            return MAX_IMAGE_W / w;
        } else {
            // 縦長画像
            return MAX_IMAGE_H / h;
        }
    }

}
