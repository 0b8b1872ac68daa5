/*
 * Runs the stage for a story conversation: a base layer holds a character layer and the message
 * window, and a top-right skip button sits on a layer that swallows touches. Callers open the
 * scene with start, which stores a callback that runs once the show animation completes, and close
 * it with end or through the skip confirmation, which also calls the overridable onSkip hook. The
 * show, hide and move methods each play a short scene2d action and then run the given Runnable, so
 * a story driver can chain steps one after another. Characters are kept in charaImages by id from
 * showChara until hideChara removes and disposes them, and most calls stop any playing voice
 * first.
 */
package com.tallerex.kasukabecity.scene.talk;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.ResourceManager.TextureAtlasSet;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.scene.talk.TalkMessageWindow.FontSize;
import com.tallerex.kasukabecity.scene.talk.TalkMessageWindow.MessageWindowType;
import com.tallerex.kasukabecity.scene.talk.TalkMessageWindow.ShakeMode;

/**
 * 会話シーン
 */
public class TalkScene extends SceneObject {

    /** スキップの確認でスキップをクリックした時に呼ばれる */
    public void onSkip(StoryScript currentStroyScript) {
    }

    /** 下地用レイヤー */
    private Group baseLayer;

    /** キャラ表示用レイヤー */
    private Group charaLayer;

    /** メッセージウィンドウ */
    private TalkMessageWindow messageWindow;

    /** スキップボタン */
    private CommonButton skipButton;

    /** ストーリーデータ */
    private final StoryManager storyManager;

    /** 初期化完了後コールバック */
    private Runnable initComplete;

    /** 現在表示されているキャラ画像 */
    private final IntMap<TalkChara> charaImages = new IntMap<TalkChara>();

    /**
     * Pid passed to the most recent playVoice call.
     */
    private String last;

    public TalkScene(RootStage stage, StoryManager storyManager) {
        super(stage, false);
        useAnimation = false;

        this.storyManager = storyManager;
    }

    @Override
    protected void init(Group background) {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        ResourceManager.INSTANCE.loadTextureAtlas(TextureAtlasSet.TALK);
        // finishLoading blocks until the queued atlas is loaded, so the get on the next line finds
        // it.
        rootStage.assetManager.finishLoading();
        TextureAtlas resources = rootStage.assetManager.get("image/talk.txt");

        // 背景の下地
        baseLayer = new Group();
        baseLayer.setSize(getWidth(), 576.90137f);
        baseLayer.setTouchable(Touchable.disabled);
        background.addActor(baseLayer);

        // キャラ表示用レイヤー
        charaLayer = new Group();
        // Same size as baseLayer, so the character x positions below are measured from the
        // horizontal centre of the base layer.
        charaLayer.setSize(baseLayer.getWidth(), baseLayer.getHeight());
        baseLayer.addActor(charaLayer);

        // メッセージウィンドウ
        messageWindow = new TalkMessageWindow(rootStage, this);
        baseLayer.addActor(messageWindow);

        // スキップボタンの後ろに透明なレイヤーをはり、その領域のタッチを止める
        Group skipButtonLayer = new Group();
        background.addActor(skipButtonLayer);
        PositionUtil.setAnchor(skipButtonLayer, Align.topRight, -5, -5);
        skipButtonLayer.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stopping the event and returning true claims the touch, so taps near the skip
                // button never reach the actors behind it.
                event.stop();
                return true;
            }

        });

        // スキップボタン
        skipButton = new CommonButton(rootStage) {

            @Override
            public void onClick() {
                // ボタンとメッセージウィンドが表示されている場合だけスキップ確認を表示
                if (isVisible() && messageWindow.isVisible()) {
                    Logger.debug("skip button tap");

                    // The script is read when the button is tapped, not when OK is pressed, so
                    // onSkip receives the step that was on screen at the tap.
                    final StoryScript current = storyManager.getCurrentScript();
                    new SkipDialog(rootStage) {

                        @Override
                        public void onOk() {
                            skip(current);
                        }
                    }.showScene(rootStage.helpLayer);

                } else {
                    Logger.debug("ボタン、または会話ウインドウがすでに非表示のためなにもしない");
                }
            }

        };
        skipButton.setScale(0.66f);
        skipButtonLayer.addActor(skipButton);
        PositionUtil.setAnchor(skipButton, Align.topRight, 0, 0);

        // Stays hidden until showSkipButton is called.
        skipButton.setVisible(false);

        // テキストスキップ
        LabelObject skipButtonTex = new LabelObject(FontType.DEFAULT, 34);
        skipButtonTex.setAlignment(Align.center);
        String text = LocalizeHolder.INSTANCE.getText("button_skip", "");
        skipButtonTex.setText(text);

        // The label is added to the button's imageGroup, so it scales with the button's 0.66.
        skipButton.imageGroup.addActor(skipButtonTex);
        PositionUtil.setCenter(skipButtonTex, 0, 0);

    }

    @Override
    public void onShowAnimationComplete() {
        // Dims the scene's fill to half-opaque black, then hands control to the callback stored by
        // start.
        fill.setColor(0, 0, 0, 0.5f);
        initComplete.run();
    }

    /**
     * メッセージウィンドを表示する
     */
    public void showMessageWindow(MessageWindowType windowType, float scale, final Runnable complete) {
        messageWindow.setWindowType(windowType);
        messageWindow.setVisible(true);
        messageWindow.setScale(scale);
        // The window starts at the given scale and grows to full size over 0.33 seconds, and only
        // then is complete run.
        messageWindow.addAction(Actions.sequence(Actions.scaleTo(1.0f, 1.0f, 0.33f, Interpolation.fade), Actions.run(complete)));
    }

    /**
     * メッセージウィンドを削除して再表示する
     */
    public void changeMessageWindow(final MessageWindowType windowType, final Runnable complete) {
        stopVoice();
        hideMessageWindow(0.9f, new Runnable() {

            @Override
            public void run() {
                // After hiding at 0.9 scale, the new type reopens from 0.9 to 1.0, so the swap
                // reads as a brief shrink and regrow.
                showMessageWindow(windowType, 0.9f, complete);
            }
        });
    }

    /**
     * メッセージウィンドを隠す
     */
    public void hideMessageWindow(float scale, final Runnable complete) {
        stopVoice();
        // The text is cleared at once. Visibility is turned off only after the 0.33 second shrink,
        // and then complete is run.
        messageWindow.hideText();
        messageWindow.addAction(Actions.sequence(Actions.scaleTo(scale, scale, 0.33f, Interpolation.fade), Actions.run(new Runnable() {

            @Override
            public void run() {
                messageWindow.setVisible(false);
                complete.run();
            }
        })));
    }

    /**
     * キャラ表示
     * @param id
     * @param pid
     * @param offsetX キャラの原点は中央下部。offsetxが0の時画面中央にいることになる
     * @param offsetY
     * @param isFlip
     */
    public void showChara(final int id, String pid, float offsetX, final float offsetY, boolean isFlip, boolean isImmediate, final Runnable complete) {
        stopVoice();
        // キャラ表示
        final TalkChara chara = new TalkChara(rootStage, id, pid);

        charaLayer.addActor(chara);
        chara.setFlip(isFlip);
        // The origin is bottom centre. For a layer 1000 wide, offsetX -200 puts the character's
        // bottom centre at x 300, and y is offsetY.
        chara.setPosition(charaLayer.getWidth() / 2 + offsetX, offsetY, Align.bottom);
        // A later showChara with the same id replaces the map entry.
        charaImages.put(id, chara);

        SequenceAction seq = Actions.sequence();
        // 即時表示でなければフェードインする
        if (!isImmediate) {
            chara.setColor(1, 1, 1, 0);
            seq.addAction(Actions.fadeIn(0.5f, Interpolation.fade));
        }

        // フェードしない場合もコールバックは呼ばれる
        seq.addAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                complete.run();
            }
        }));

        chara.addAction(seq);
    }

    /**
     * キャラ変更
     * @param charaId
     * @param pid
     * @param isFlip
     */
    public void changeChara(final int charaId, final String pid, final boolean isFlip, final Runnable complete) {
        stopVoice();
        // 現在表示されてるキャラを消す
        TalkChara hide = charaImages.get(charaId);
        // 新しく表示するキャラに対し隠したキャラのオフセットで表示してあげる
        final float offsetX = hide.getX(Align.bottom) - charaLayer.getWidth() / 2;
        final float offsetY = hide.getY(Align.bottom);
        // The old image is removed immediately, and the new one is shown immediately with complete
        // passed through, so no fade happens during the swap.
        hideChara(charaId, true, new Runnable() {

            @Override
            public void run() {
                showChara(charaId, pid, offsetX, offsetY, isFlip, true, complete);
            }
        });
    }

    /**
     * キャラを隠す
     * @param charaId
     * @param complete
     */
    public void hideChara(final int charaId, boolean isImmediate, final Runnable complete) {
        stopVoice();
        TalkChara hideChara = charaImages.get(charaId);
        SequenceAction seq = Actions.sequence();

        if (!isImmediate) {
            seq.addAction(Actions.fadeOut(0.5f, Interpolation.fade));
        }
        seq.addAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                // The entry is taken out of the map, detached from the layer and disposed before
                // complete runs, so the id is free for a new showChara.
                TalkChara removeChara = charaImages.remove(charaId);
                removeChara.remove();
                removeChara.dispose();
                complete.run();
            }
        }));

        hideChara.addAction(seq);
    }

    /**
     * キャラを動かす
     */
    public void moveChara(int charaId, float offsetX, float offsetY, float duration, final Runnable complete) {
        stopVoice();
        TalkChara chara = charaImages.get(charaId);
        SequenceAction seq = Actions.sequence();
        // Uses the same coordinate rule as showChara: offsets are relative to the layer's
        // horizontal centre and the character's bottom centre.
        seq.addAction(Actions.moveToAligned(charaLayer.getWidth() / 2 + offsetX, offsetY, Align.bottom, duration, Interpolation.fade));
        seq.addAction(Actions.run(complete));
        chara.addAction(seq);
    }

    /** 表示順を一番前に */
    public void toFrontChara(int charaId) {
        stopVoice();
        charaImages.get(charaId).toFront();
    }

    /** 表示順を一番後ろに */
    public void toBackChara(int charaId) {
        stopVoice();
        charaImages.get(charaId).toBack();
    }

    /** 表示順を一つ前に */
    public void toPrevChara(int charaId) {
        stopVoice();
        TalkChara chara = charaImages.get(charaId);
        // A higher z-index draws the character above the sibling that was next in order.
        chara.setZIndex(chara.getZIndex() + 1);
    }

    /** 表示順を一つ後ろに */
    public void toNextChara(int charaId) {
        stopVoice();
        TalkChara chara = charaImages.get(charaId);
        // A lower z-index draws the character beneath the sibling that was just below it.
        chara.setZIndex(chara.getZIndex() - 1);
    }

    /**
     * テキスト登録
     * @param text
     */
    public void showText(String text, FontSize fontType, String name, String pid, Runnable onTap) {
        messageWindow.showText(text, name, fontType, pid, onTap);
    }

    /**
     * テキストを登録してゆれる
     * @param text
     */
    public void showTextAndShake(String text, FontSize fontType, ShakeMode shakeMode, int count, String name, String pid, final Runnable onTap) {
        messageWindow.startShake(shakeMode, count);
        // The tap callback is wrapped so the shake is cleared before the caller's onTap runs.
        showText(text, fontType, name, pid, new Runnable() {

            @Override
            public void run() {
                messageWindow.clearShake();
                onTap.run();
            }
        });
    }

    @Override
    protected void onBack() {

    }

    @Override
    protected void dispose() {
        // Characters still on screen were never disposed by hideChara, so they are released here
        // before the atlas loaded in init is unloaded.
        for (TalkChara chara : charaImages.values()) {
            chara.dispose();
        }

        ResourceManager.INSTANCE.unloadTextureAtlas(TextureAtlasSet.TALK);
    }

    /**
     * The callback is stored before the scene is shown, because onShowAnimationComplete runs it
     * without a null check. This is the only way to show the scene, since showScene and showQueue
     * throw.
     */
    public void start(Group layer, Runnable initComplete) {
        this.initComplete = initComplete;

        super.showScene(layer);
    }

    public void end() {
        stopVoice();
        closeScene();
    }

    @Override
    public void showScene(Group layer) {
        throw new UnsupportedOperationException("startメソッドを使ってください");
    }

    @Override
    public void showQueue() {
        throw new UnsupportedOperationException("startメソッドを使ってください");
    }

    private void skip(StoryScript currentScript) {
        stopVoice();
        // end closes the scene before the onSkip hook runs with the script captured at tap time.
        end();
        onSkip(currentScript);
    }

    public void showSkipButton() {
        stopVoice();
        skipButton.setVisible(true);
    }

    public void hideSkipButton() {
        stopVoice();
        skipButton.setVisible(false);
    }

    /**
     * 音声再生
     * @param pid
     */
    public void playVoice(String pid) {
        // Stopping first means a new voice replaces the previous one instead of overlapping it.
        stopVoice();
        last = pid;
        rootStage.voiceManager.play(pid);
    }

    public void stopVoice() {
        rootStage.voiceManager.stop();
    }

}
