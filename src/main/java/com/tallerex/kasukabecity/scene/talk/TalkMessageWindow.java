/*
 * Bottom message window of the talk scene. showText builds a name label and a body label, then
 * reveals the body one character every 0.033s before switching to a waiting state that shows a
 * bobbing tap icon. Taps on the scene's content layer first complete the text, then clear it and
 * run the callback passed to showText. The mode field ties these steps together. setWindowType
 * selects one of four frame images, and the shake methods move only the frame group.
 */
package com.tallerex.kasukabecity.scene.talk;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class TalkMessageWindow extends Group {

    private final RootStage rootStage;
    private LabelObject labelObject;
    private AtlasImage noneWindow;
    private AtlasImage leftWindow;
    private AtlasImage rightWindow;
    private AtlasImage strongWindow;
    private Group textLayer;
    private Runnable waitTapRunnable;
    private String completeText;
    private Mode mode = Mode.ETC;
    private AtlasImage icon;
    private Group windowGroup;
    private final TalkScene talkScene;

    public enum MessageWindowType {
        TYPE_NONE, TYPE_LEFT, TYPE_RIGHT, TYPE_STRONG
    }

    public TalkMessageWindow(RootStage rootStage, final TalkScene talkScene) {
        this.rootStage = rootStage;
        this.talkScene = talkScene;
        // The fixed 1024x180 size is the basis for the frame scaling, text layer size and shake
        // positions below.
        setSize(1024, 180);

        // The talk atlas must already be loaded in the asset manager before construction.
        TextureAtlas atlas = rootStage.assetManager.get("image/talk.txt");
        setOrigin(Align.center);

        // The window starts hidden and is not made visible anywhere in this class.
        setVisible(false);

        windowGroup = new Group();
        addActor(windowGroup);
        // windowGroup holds only the frame images, so shaking moves the frames while the text and
        // icon stay still.
        PositionUtil.setAnchor(windowGroup, Align.bottom, 0, 0);

        // Frames are scaled to 1024 minus the notch offset on both sides. For example, an offset
        // of 44 gives a width of 936, a scale of about 0.914 for a 1024-wide region.
        float padding = PositionUtil.IPhoneX.getNotchOffset() * 2;
        {
            // Index -1 looks up the region that has no index.
            TextureAtlas.AtlasRegion region = atlas.findRegion("talk_window_message_nobody", -1);
            noneWindow = new AtlasImage(region);
            float scale = (1024-padding) / (float) region.originalWidth;
            noneWindow.setScale(scale);
            windowGroup.addActor(noneWindow);
            PositionUtil.setAnchor(noneWindow, Align.bottom, 0, 0);

            region = atlas.findRegion("talk_window_message", -1);
            leftWindow = new AtlasImage(region);
            scale = (1024-padding) / (float) region.originalWidth;
            leftWindow.setScale(scale);
            windowGroup.addActor(leftWindow);
            PositionUtil.setAnchor(leftWindow, Align.bottom, 0, 0);

            // The right frame and the strong frame start hidden, so until setWindowType runs, the
            // left frame is drawn over the none frame.
            region = atlas.findRegion("tutori_window_message_r", -1);
            rightWindow = new AtlasImage(region);
            scale = (1024-padding) / (float) region.originalWidth;
            rightWindow.setScale(scale);
            windowGroup.addActor(rightWindow);
            PositionUtil.setAnchor(rightWindow, Align.bottom, 0, 0);
            rightWindow.setVisible(false);

            // The strong frame is index 2 of the same region name used for the left frame.
            region = atlas.findRegion("talk_window_message", 2);
            strongWindow = new AtlasImage(region);
            scale = (1024-padding) / (float) region.originalWidth;
            strongWindow.setScale(scale);
            windowGroup.addActor(strongWindow);
            PositionUtil.setAnchor(strongWindow, Align.bottom, 0, 0);
            strongWindow.setVisible(false);
        }

        textLayer = new Group();
        textLayer.setSize(getWidth(),getHeight());
        // On iPhone X the text is scaled by the same notch margin instead of being resized. An
        // offset of 44 gives 1 - 88/1024 ≈ 0.914, scaled toward the default bottom-left origin.
        textLayer.setScale(RootStage.isIPhoneX ? 1f - (PositionUtil.IPhoneX.getNotchOffset() * 2f / getWidth()) : 1f);
        addActor(textLayer);

        {
            TextureAtlas.AtlasRegion region = atlas.findRegion("talk_icon_serifu");
            icon = new AtlasImage(region);
            addActor(icon);
            // The icon sits 60 px in from the right edge and 15 px up, and bobs 10 px down and
            // back forever, 0.75s each way.
            PositionUtil.setAnchor(icon, Align.bottomRight, -60, 15);
            icon.setVisible(false);
            icon.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, -10, 0.75f, Interpolation.fade), Actions
                    .moveBy(0, 10, 0.75f, Interpolation.fade))));
        }

        // The listener sits on the scene's content layer rather than this group, so a tap anywhere
        // on that layer advances the text.
        talkScene.contentLayer.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Only button 0 (a touch or the primary mouse button) counts.
                if (button != 0) {
                    return;
                }
                onTap();
            }
        });
    }

    private void onTap() {
        // ETC means no text is pending, so the tap is ignored.
        if (mode == Mode.ETC) {
            return;
        }
        if (mode == Mode.TEXT) {
            // Clearing this group's actions stops the typing action; without it, characters would
            // keep being appended after the full text is set.
            clearActions();
            labelObject.setText(completeText);
            icon.setVisible(true);
            mode = Mode.WAIT;
        } else {
            // The callback is taken and the state reset before it runs, so the callback can call
            // showText again without that new text and callback being overwritten.
            Runnable r = waitTapRunnable;
            waitTapRunnable = null;
            labelObject.clear();
            icon.setVisible(false);
            mode = Mode.ETC;
            r.run();
        }
    }

    public enum FontSize {
        SMALL, LARGE
    }

    public void showText(String name, String text, FontSize fontSize, final String voiceFile, Runnable runnable) {
        // Labels from the previous message are removed before new ones are built.
        textLayer.clear();
        float paddingLeft = PositionUtil.IPhoneX.getNotchOffset();

        // With no name the body starts 47 px below the top; a name label takes that slot and
        // pushes the body down to 87 px.
        float startY = -47;
        if (name != null && !name.isEmpty()) {
            LabelObject labelObject = new LabelObject(LabelObject.FontType.BOLD, 25);
            labelObject.setWrap(true);
            labelObject.setSize(904, 110);
            labelObject.setText(name + ":");
            labelObject.setAlignment(Align.topLeft);
            textLayer.addActor(labelObject);
            PositionUtil.setAnchor(labelObject, Align.topLeft, 60 + paddingLeft, -47);
            startY = -87;
        }

        int fontSizeInt = 25;
        if (fontSize == FontSize.LARGE) {
            // LARGE doubles the body font from 25 to 50.
            fontSizeInt = 50;
        }
        labelObject = new LabelObject(LabelObject.FontType.BOLD, fontSizeInt);
        labelObject.setWrap(true);
        labelObject.setSize(904, 110);
        // The body starts empty and is filled by the typing action or by a tap.
        labelObject.setText("");
        labelObject.setAlignment(Align.topLeft);
        textLayer.addActor(labelObject);
        icon.setVisible(false);
        PositionUtil.setAnchor(labelObject, Align.topLeft, 60 + paddingLeft, startY);

        this.waitTapRunnable = runnable;
        this.completeText = text;
        // The mode is TEXT from the start, so a tap during typing completes the text at once.
        mode = Mode.TEXT;
        // Empty text skips typing and goes straight to waiting with the icon shown.
        if (text.isEmpty()) {
            icon.setVisible(true);
            mode = Mode.WAIT;
        } else {
            // reveal the text one character at a time
            final StringBuilder currentText = new StringBuilder();
            // The action repeats once per character, each after a 0.033s delay, so 30 characters
            // take about 0.99s. It runs on this group, which is why clearActions in onTap stops
            // it.
            addAction(Actions.repeat(text.length(), Actions.delay(0.033f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The current length indexes the next character of completeText to append.
                    currentText.append(completeText.charAt(currentText.length()));
                    labelObject.setText(currentText);
                    // After the last character is appended, the window waits for a tap.
                    if(completeText.length() == (currentText.length())) {
                        icon.setVisible(true);
                        mode = Mode.WAIT;
                    }
                }
            }))));
        }
        if (voiceFile != null && !voiceFile.isEmpty()) {
            // The voice path swaps .wav for .mp3 under voice/, so "a01.wav" becomes
            // "voice/a01.mp3".
            String voicePath = "voice/" + voiceFile.replace(".wav", ".mp3");
            talkScene.playVoice(voicePath);
        }

    }

    /**
     * Only the labels are removed; the mode, the pending callback and the icon stay as they were.
     */
    public void hideText() {
        textLayer.clear();
    }

    /**
     * TEXT is typing, WAIT is a full text waiting for a tap, and ETC means nothing is pending.
     */
    private enum Mode {
        TEXT, WAIT, ETC
    }

    public void setWindowType(MessageWindowType windowId) {
        // All four frames are hidden first, so exactly one is visible after any listed type.
        noneWindow.setVisible(false);
        rightWindow.setVisible(false);
        leftWindow.setVisible(false);
        strongWindow.setVisible(false);
        switch (windowId) {
        case TYPE_NONE:
            noneWindow.setVisible(true);
            break;
        case TYPE_LEFT:
            leftWindow.setVisible(true);
            break;
        case TYPE_RIGHT:
            rightWindow.setVisible(true);
            break;
        case TYPE_STRONG:
            strongWindow.setVisible(true);
            break;
        }
    }

    /**
     * Shakes the window until {@code limit} milliseconds have passed.
     */
    public void startShake(ShakeMode mode, final int limit) {
        Logger.debug("会話ウインドウ 揺れ開始");
        // The time limit is checked once per shake cycle, so the shake stops at the first check
        // past the limit. With a 0.1s cycle and a 250 ms limit, it stops at about 300 ms.
        final long startTime = System.currentTimeMillis();
        // LARGE_SLOW waits 0.15s between moves; the other modes wait 0.05s.
        final float time = (mode == ShakeMode.LARGE_SLOW ? 0.15f : 0.05f);
        // SMALL moves 3 px up and down; LARGE and LARGE_SLOW move 10 px.
        final float point = (mode == ShakeMode.SMALL ? 3 : 10);
        // Each cycle sets the group's bottom-center to half the width, first at +point and then at
        // -point.
        windowGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(time), //
                Actions.moveToAligned(getWidth() / 2, point, Align.bottom), //
                Actions.delay(time), //
                Actions.moveToAligned(getWidth() / 2, -point, Align.bottom), //
                Actions.run(new Runnable() {
                    public void run() {
                        Logger.debug("揺れ時間チェック");
                        if (System.currentTimeMillis() >= startTime + limit) {
                            clearShake();
                        }
                    }
                }))));
    }

    public void clearShake() {
        Logger.debug("会話ウインドウ 揺れ停止");
        // Clearing the actions ends the forever loop, even when called from the loop's own check,
        // and re-anchoring returns the frames to their resting bottom position.
        windowGroup.clearActions();
        PositionUtil.setAnchor(windowGroup, Align.bottom, 0, 0);
    }

    public enum ShakeMode {
        SMALL, LARGE, LARGE_SLOW
    }

}
