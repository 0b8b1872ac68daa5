/*
 * Shows a speech-bubble window that pops in, steps through title and message pages on each tap,
 * then shrinks away and runs a finish callback. show resets the labels and starts the pop-in,
 * whose last step calls next for the first page. Later taps call next, which fades the old page
 * out and the new one in, or calls close once the pages run out. The isAnimating flag is set for
 * every animation and cleared at its end, and taps are ignored while it is set. The TALK atlas set
 * is loaded in the constructor and unloaded when close finishes.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class TutorialMessageWindow extends AbstractComponent {

    /**
     * Pairs an Align constant with a vertical pixel offset: +10 for BOTTOM, -10 for TOP, 0 for
     * CENTER.
     */
    public static enum VALIGN {
        BOTTOM(Align.bottom, 10),
        TOP(Align.top, -10),
        CENTER(Align.center, 0);

        private final int align;
        private final int offset;

        private VALIGN(int align, int offset) {
            this.align = align;
            this.offset = offset;
        }

        public int getAlign() {
            return align;
        }

        public int getOffset() {
            return offset;
        }
    }

    private static final float ANIMATION_SCALE = 0.3F;
    private static final int TEXT_SIZE = 25;

    /**
     * Maps 0 to BOTTOM, 1 to TOP and 2 to CENTER. Any other value, including negatives, gives TOP.
     */
    public static VALIGN getValign(int valign) {
        final VALIGN[] TO_VALIGN = {VALIGN.BOTTOM, VALIGN.TOP, VALIGN.CENTER};
        switch (valign) {
        case 0:
        case 1:
        case 2:
            return TO_VALIGN[valign];

        default:
            return VALIGN.TOP;  // デフォルト
        }
    }

    private final RootStage rootStage;
    /**
     * When true, show hides the main status layer and close restores the visibility it had before.
     */
    private final boolean isRestorMainStatus;
    private final Array<String> titles = new Array<>();
    private final Array<String> messages = new Array<>();
    private Group contentLayer;
    private Runnable onFinish;
    private int index = 0;
    private boolean isAnimating;
    private LabelObject toTitle;
    private LabelObject toText;
    private AtlasImage arrow;
    private TextureAtlas atlas;
    private TextureAtlas talkAtlas;
    private Group titleAndText;
    private boolean isShowMainStatus;

    public TutorialMessageWindow(RootStage rootStage, boolean restorMainStatus) {
        this.rootStage = rootStage;
        isRestorMainStatus = restorMainStatus;
        // Only queues the TALK atlas. init must run before show, because init waits for loading to
        // finish and builds the labels that show uses.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TALK);
    }

    @Override
    public void init() {
        rootStage.assetManager.finishLoading();
        atlas = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
        talkAtlas = rootStage.assetManager.get("image/talk.txt", TextureAtlas.class);
        contentLayer = makeContentLayer();
        // The window stays hidden until show runs its pop-in animation.
        contentLayer.setVisible(false);
        setSize(contentLayer.getWidth(), contentLayer.getHeight());
        addActor(contentLayer);
        PositionUtil.setCenter(contentLayer, 0, 0);
        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Taps while a page or the window is animating, or while the window is hidden, are
                // dropped, so a page cannot be skipped halfway through its fade.
                if (isAnimating || !contentLayer.isVisible()) {
                    return;
                }
                next();
            }
        });
    }

    public void show(String[] titles, String[] messages, Runnable onFinish) {
        if (isRestorMainStatus) {
            isShowMainStatus = rootStage.mainStatusLayer.isVisible();
            rootStage.mainStatusLayer.setVisible(false);
        }
        setting(titles, messages, onFinish);
        initComponent();
        index = 0;
        // isAnimating stays true through the delayed pop-in (0 to 1.3 to 1 scale), and the final
        // run step clears it before showing the first page.
        isAnimating = true;
        contentLayer.setScale(0);
        contentLayer.addAction(Actions.sequence(
            Actions.delay(0.5F),
            Actions.show(),
            Actions.scaleTo(1.3F, 1.3F, 0.25F),
            Actions.scaleTo(1F, 1F, 0.15F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    isAnimating = false;
                    next();
                }
            })));
    }

    /**
     * Copies both arrays into the fields. A null onFinish is replaced by an empty Runnable, so
     * close can always run it.
     */
    private void setting(String[] titles, String[] messages, Runnable onFinish) {
        if (titles.length != messages.length) {
            throw new IllegalArgumentException("タイトルとメッセージの数は同じ");
        }
        this.titles.clear();
        for (String title : titles) {
            this.titles.add(title);
        }
        this.messages.clear();
        for (String message : messages) {
            this.messages.add(message);
        }
        this.onFinish = onFinish == null ? new Runnable() {
            @Override
            public void run() {
            }
        } : onFinish;
    }

    /**
     * Hides the text group and arrow at alpha 0 and empties both labels before any page is shown.
     */
    private void initComponent() {
        titleAndText.getColor().a = 0.0F;
        toTitle.setAlignment(Align.top);
        toTitle.setText("");
        toText.setAlignment(Align.center);
        toText.setText("");
        arrow.getColor().a = 0.0F;
    }

    private void next() {
        if (hasNext()) {
            // 続きがある
            final int titleIndex = index % this.titles.size;
            if (titleIndex == 0) {
                // 最初のページはfadeOutしない
                showText(titles.get(titleIndex), messages.get(titleIndex));
            } else {
                hideText(new Runnable() {
                    @Override
                    public void run() {
                        showText(titles.get(titleIndex), messages.get(titleIndex));
                    }
                });
            }
        } else {
            // 完了
            close();
        }
        // index goes up on every call, including the call that closes. With 3 titles, calls with
        // index 0, 1 and 2 show pages 0, 1 and 2, and index 3 closes.
        ++index;
    }

    private void showText(String title, String message) {
        isAnimating = true;
        initComponent();
        toTitle.setAlignment(Align.top);
        // The labels wrap at a width of 1024 and are then packed, so long text grows in height
        // before it is anchored.
        toTitle.setWidth(1024);
        toTitle.setWrap(true);
        toTitle.setText(title);
        toTitle.pack();
        PositionUtil.setAnchor(toTitle, Align.top, 0, -25);
        toText.setAlignment(Align.center);
        toText.setWidth(1024);
        toText.setWrap(true);
        toText.setText(message);
        toText.pack();
        PositionUtil.setAnchor(toText, Align.center, 0, -15);

        // The arrow only appears, and taps only resume, once the fade-in has finished.
        titleAndText.addAction(Actions.sequence(
            Actions.fadeIn(0.5F, Interpolation.linear),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    isAnimating = false;
                    arrow.getColor().a = 1F;
                }
            })));
    }

    /**
     * The arrow is hidden first, then the text fades out over 0.5 s, and then onFinish runs. next
     * uses that callback to show the following page.
     */
    private void hideText(final Runnable onFinish) {
        isAnimating = true;
        titleAndText.addAction(Actions.sequence(
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    arrow.getColor().a = 0F;
                }
            }),
            Actions.fadeOut(0.5F, Interpolation.linear),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    isAnimating = false;
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            })));
    }

    /**
     * Pops to 1.3, shrinks to 0, hides, and resets the scale to 1 before the final step.
     */
    private void close() {
        isAnimating = true;
        contentLayer.addAction(Actions.sequence(
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    arrow.getColor().a = 0F;
                }
            }),
            Actions.scaleTo(1.3F, 1.3F, 0.1F),
            Actions.scaleTo(0F, 0F, 0.2F),
            Actions.hide(), Actions.scaleTo(1F, 1F),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The main status is restored before onFinish runs, so the callback sees the
                    // original visibility.
                    if (isRestorMainStatus) {
                        rootStage.mainStatusLayer.setVisible(isShowMainStatus);
                    }
                    isAnimating = false;
                    isShowMainStatus = false;
                    if (onFinish != null) {
                        onFinish.run();
                    }
                    // Unloads the TALK atlas and removes this window from its parent.
                    dispose();
                    remove();
                }
            })));
    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TALK);
    }

    private Group makeContentLayer() {
        Group result = new Group();
        TextureAtlas tutorial = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion asset = tutorial.findRegion("tutori_window_serifu");
        AtlasImage window = new AtlasImage(asset) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55F, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        result.addActor(window);
        // The window is scaled to fill the game width minus a 5-pixel margin and the notch offset
        // on both sides. With a notch offset of 0 it spans GAME_WIDTH - 5.
        float marginTotal = PositionUtil.IPhoneX.getNotchOffset() * 2;
        final float SIDE_MARGIN = 5; // 左右余白
        float contentScale = (RootStage.GAME_WIDTH - SIDE_MARGIN - marginTotal) / window.getWidth();
        window.setScale(contentScale);
        // The layer takes the scaled window size, so centring and setSize in init use what is
        // actually drawn.
        result.setSize(window.getWidth() * window.getScaleX(), window.getHeight() * window.getScaleY());
        PositionUtil.setCenter(window, 0, 0);

        // タイトルとテキスト
        titleAndText = makeTitleAndText(result.getWidth(), result.getHeight());
	titleAndText.setScale(contentScale);
        result.addActor(titleAndText);
        PositionUtil.setCenter(titleAndText, 0, 0);

        TextureAtlas.AtlasRegion arrowAsset = talkAtlas.findRegion("talk_icon_serifu");
        arrow = new AtlasImage(arrowAsset) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66F, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        result.addActor(arrow);
        // The arrow sits at the bottom centre and moves up 8 pixels and back each second. It stays
        // invisible until a page finishes fading in.
        PositionUtil.setAnchor(arrow, Align.bottom, 0, 0);
        RepeatAction arrowAction = Actions.forever(Actions.sequence(
            Actions.moveBy(0, 8, 0.5F, Interpolation.linear),
            Actions.moveBy(0, -8, 0.5F, Interpolation.linear)));
        arrow.addAction(arrowAction);
        arrow.getColor().a = 0F;
        return result;
    }

    private Group makeTitleAndText(float contentW, float contentH) {
        // アニメーションで動かすのはここ
        final Group result = new Group();
        result.setSize(contentW, contentH);

        // ワイド画面ではフォントを小さくする
        final float DYN_FONT_SIZE_RATE = RootStage.isWideScreen() ? 0.8F : 1.0F;
        int curScaledFontSize = (int)(DYN_FONT_SIZE_RATE * TEXT_SIZE);

        toTitle = new LabelObject(FontType.DEFAULT, curScaledFontSize);
        result.addActor(toTitle);
        toText = new LabelObject(FontType.DEFAULT, curScaledFontSize);
        result.addActor(toText);
        return result;
    }

    /**
     * A cycle of titles.size + 1 calls: the first titles.size values of index show pages and the
     * next one closes. With 3 titles, index 0 to 2 is true and index 3 is false. With no titles,
     * index 0 is already false, so next closes at once.
     */
    private boolean hasNext() {
        return index % (titles.size + 1) < titles.size;
    }

    /**
     * Reports this component as hit for any coordinates, so taps anywhere on the stage reach its
     * tap listener.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        return this;
    }

}
