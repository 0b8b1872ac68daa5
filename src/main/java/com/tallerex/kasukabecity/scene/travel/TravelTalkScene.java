/*
 * Plays a travel conversation scene: it lays out a background and two characters, walks a
 * character in, then steps through a queue of deferred actions, one per tap. init fills
 * actionQueue with one run action per talk, and, when the reward's ruby count is positive, a
 * money-icon reveal followed by more talks. onClick takes the head of the queue and hands it to
 * addAction, or calls the subclass's onFinish once the queue is empty. showTalk and
 * initTalkComponent share the left and right balloon groups and rebuild their contents for every
 * talk. The touch layer stays hidden until the intro animation has run the first queued action
 * itself, so taps cannot advance the talk before that.
 */
package com.tallerex.kasukabecity.scene.travel;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.ExploreTalk;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.travel.logic.TravelLogic;
import com.tallerex.kasukabecity.scene.travel.logic.TravelReward;
import com.tallerex.kasukabecity.scene.travel.model.TravelDestinationModel;

public abstract class TravelTalkScene extends SceneObject {
    /**
     * Used for the standing left character, whose drawn height also sets the scale of the right
     * character image.
     */
    public final static float CHARA_SCALE = 1.1f;
    public static final int WAITING_ANIMATION_ID = 6;

    private Group balloonGroup = new Group();
    private Group leftBalloonGroup = new Group();
    private Group rightBalloonGroup = new Group();
    private Group touchLayer = new Group();

    private CharaImage leftCharaImage;
    private final TravelDestinationModel destModel;
    private final TravelReward reward;

    /**
     * Holds entries in play order: the destination talks first, then the money reveal and its
     * talks. Each entry is removed as it is played, so it runs once.
     */
    private Array<Action> actionQueue = new Array<>();

    public TravelTalkScene(RootStage rootStage, TravelDestinationModel destModel, TravelReward reward) {
        super(rootStage);
        this.destModel = destModel;
        this.reward = reward;
    }

    @Override
    protected void init(Group root) {
        TextureAtlas travelAtlas = rootStage.assetManager.get(
                TextureAtlasConstants.TRAVEL, TextureAtlas.class);
        TextureAtlas charaAtlas = rootStage.assetManager.get(
                TextureAtlasConstants.EXPLORE_CHARA, TextureAtlas.class);

        //背景
        String backgroundFileName = String.format("explore_illust_back%d", destModel.getExploreType());
        // The region name carries the explore type, e.g. type 2 gives "explore_illust_back2".
        AtlasImage backgroundImage = new AtlasImage(travelAtlas.findRegion(backgroundFileName));
        backgroundImage.setScale(0.875f);
        root.addActor(backgroundImage);
        PositionUtil.setCenter(backgroundImage, 0, 0);

        //吹き出し群
        balloonGroup.setSize(backgroundImage.getWidth() * backgroundImage.getScaleX(), backgroundImage.getHeight() * backgroundImage.getScaleY());
        // The group was sized to the background's drawn size (its size times 0.875), so the
        // character and balloon anchor offsets below are relative to the visible background.
        root.addActor(balloonGroup);
        PositionUtil.setCenter(balloonGroup, 0, 0);

        //キャラクター左
        Chara charaLeft = CharaHolder.INSTANCE.findById(200101);
        leftCharaImage = new CharaImage(rootStage.assetManager, charaLeft, WAITING_ANIMATION_ID, true);
        leftCharaImage.setFlip(true);
        leftCharaImage.setScale(CHARA_SCALE);
        balloonGroup.addActor(leftCharaImage);
        int exploreOffsetY = 45;
        PositionUtil.setAnchor(leftCharaImage, Align.bottomLeft, 60, exploreOffsetY);

        //キャラクター右
        String imageFileName = String.format("explore_chara-%d", destModel.getExploreId());
        final AtlasImage rightCharaImage = new AtlasImage(charaAtlas.findRegion(imageFileName));
        // Scales the right image so its drawn height matches the left character's. For example, a
        // left height of 200 at scale 1.1 gives 220, so a 110-high right image gets scale 2.0.
        rightCharaImage.setScale(leftCharaImage.getHeight() * leftCharaImage.getScaleY() / rightCharaImage.getHeight());
        balloonGroup.addActor(rightCharaImage);
        PositionUtil.setAnchor(rightCharaImage, Align.bottomRight, -90, exploreOffsetY);

        //タッチエリア
        touchLayer.setVisible(false); //最初は隠しておく
        // Every tap on the layer advances the conversation by one queued entry.
        touchLayer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClick();
            }
        });
        // The layer covers the whole game area and is added after balloonGroup, so it sits on top
        // and catches taps anywhere on screen.
        touchLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        root.addActor(touchLayer);
        PositionUtil.setCenter(touchLayer, 0, 0);

        //吹き出しグループ最初は非表示
        leftBalloonGroup.setVisible(false);
        // Scale 0 lets the first pop-in in showTalk grow the balloon from nothing.
        leftBalloonGroup.setScale(0f);
        rightBalloonGroup.setVisible(false);
        rightBalloonGroup.setScale(0f);

        //左キャラを隠しておく
        leftCharaImage.setVisible(false);

        // 歩いて登場するキャラクター
        final Chara walkChara = CharaHolder.INSTANCE.findById(200101);
        final CharaImage walkingCharaImage = new CharaImage(rootStage.assetManager, walkChara, 1, false);
        walkingCharaImage.setFlip(true);
        walkingCharaImage.setScale(1.2826f);
        balloonGroup.addActor(walkingCharaImage);
        // Starts 40 px left of the group's left edge. The 100 px move below ends it at x = 60, the
        // same offset used for the standing left character.
        PositionUtil.setAnchor(walkingCharaImage, Align.bottomLeft, -40, exploreOffsetY);
        walkingCharaImage.addAction(Actions.sequence(
                Actions.moveBy(100f, 0, 0.75f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Swaps the walking image for the standing one at the spot where the walk
                        // ended.
                        walkingCharaImage.setVisible(false);
                        leftCharaImage.setVisible(true);
                        // The right character hops up 20 px over 0.4 s and back down over 0.2 s,
                        // ending at its anchored position.
                        rightCharaImage.addAction(Actions.sequence(
                                Actions.moveBy(0, 20f, 0.4f, Interpolation.pow2),
                                Actions.moveBy(0, -20f, 0.2f, Interpolation.pow2),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Plays the first queued talk automatically, or calls
                                        // onFinish if the queue is empty. Only then are taps
                                        // enabled.
                                        onClick();
                                        touchLayer.setVisible(true);
                                    }
                                })
                        ));
                    }
                })
        ));

        //会話セットアップ
        Array<ExploreTalk> exploreTalks = TravelLogic.findTalks(rootStage.gameData, destModel.index);
        for (final ExploreTalk talk : exploreTalks) {
            actionQueue.add(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Each runnable captures its own final loop variable, so every queued entry
                    // shows the talk it was created for.
                    rootStage.seManager.play("se/pop.mp3");
                    showTalk(talk);
                }
            }));
        }

        // With no positive ruby reward, the queue holds only the destination talks.
        if (reward.ruby > 0) {
            //アクションカード入手セットアップ
            actionQueue.add(Actions.run(new Runnable() {
                @Override
                public void run() {
                    rootStage.seManager.play("se/success2.mp3");
                    showActionCard();
                }
            }));
            //アクションカード入手会話セットアップ
            Array<ExploreTalk> goldTalks = TravelLogic.findActionCardTalks(rootStage.gameData, destModel.index);
            for (final ExploreTalk talk : goldTalks) {
                actionQueue.add(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.seManager.play("se/pop.mp3");
                        showTalk(talk);
                    }
                }));
            }
        }
    }

    /**
     * The queue works first in, first out: each call takes index 0, so entries play in the order
     * init added them.
     */
    private void onClick() {
        if (actionQueue.size > 0) {
            //アクションをキューから取り出す
            Action action = actionQueue.removeIndex(0);
            addAction(action);
        } else {
            onFinish();
        }
    }

    private void showTalk(ExploreTalk talk) {
        // Position 1 maps to index 1 and any other value maps to 0. Index 1 speaks from the left
        // balloon and 0 from the right, e.g. talk_position 1 shows in leftBalloonGroup.
        int index = talk.talk_position == 1 ? 1 : 0;

        // The other side is reset; the shown side keeps its visibility but drops its last balloon
        // and text.
        if (index == 0) {
            resetBalloon(leftBalloonGroup);
            rightBalloonGroup.clearChildren();
        }
        if (index != 0) {
            resetBalloon(rightBalloonGroup);
            leftBalloonGroup.clearChildren();
        }

        // initTalkComponent adds a fresh balloon image to both groups on every talk, so the
        // clearing above keeps images from piling up.
        initTalkComponent(talk);
        Group group = index != 0 ? leftBalloonGroup : rightBalloonGroup;
        // The balloon pops in (overshooting to 1.3, then settling to 1) only when its group was
        // hidden. Otherwise it is simply shown at full scale.
        if((index != 0 && !leftBalloonGroup.isVisible())
                || (index == 0 && !rightBalloonGroup.isVisible())){
            group.setVisible(true);
            group.addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.scaleTo(1f, 1f, 0.1f)));
        }else{
            group.setVisible(true);
            group.setScale(1f);
        }

        // The voice starts after the balloon is set up and does not wait for the pop-in to finish.
        playVoice(talk.talk_voice);
    }

    private void initTalkComponent(ExploreTalk talk) {
        // Must map positions the same way as showTalk, or the label would land in the group that
        // showTalk does not show.
        int index = talk.talk_position == 1 ? 1 : 0;
        TextureAtlas uiAtlas = rootStage.assetManager.get(
                TextureAtlasConstants.COMMON, TextureAtlas.class);

        //吹き出し左
        AtlasImage balloonLeftImage = new AtlasImage(uiAtlas.findRegion("explore_fukidasi", 1));
        leftBalloonGroup.setSize(balloonLeftImage.getWidth(), balloonLeftImage.getHeight());
        // addActor on a group that already has a parent moves it, so the group is re-added each
        // talk rather than duplicated.
        balloonGroup.addActor(leftBalloonGroup);
        // The left group sits 180 px from the left and 220 px up. The right group mirrors it at
        // -180 from the right.
        PositionUtil.setAnchor(leftBalloonGroup, Align.bottomLeft, 180, 220);

        leftBalloonGroup.addActor(balloonLeftImage);
        // The image is scaled to 18/28 (about 0.64) but the group keeps its unscaled size, so
        // centering places the smaller image in the middle of the group.
        balloonLeftImage.setScale(18f / 28f);
        PositionUtil.setCenter(balloonLeftImage, 0, 0);

        //吹き出し右
        AtlasImage balloonRightImage = new AtlasImage(uiAtlas.findRegion("explore_fukidasi", 2));
        rightBalloonGroup.setSize(balloonRightImage.getWidth(), balloonRightImage.getHeight());
        balloonGroup.addActor(rightBalloonGroup);
        PositionUtil.setAnchor(rightBalloonGroup, Align.bottomRight, -180, 220);

        rightBalloonGroup.addActor(balloonRightImage);
        balloonRightImage.setScale(18f / 28f);
        PositionUtil.setCenter(balloonRightImage, 0, 0);

        LabelObject talkLabel = new LabelObject(LabelObject.FontType.DEFAULT, 15);
        // The sentence is picked by the session's language.
        String sentence = talk.getTalkSentence(rootStage.gameData.sessionData.lang);

        //タイミングにかかわらず会話の設定
        talkLabel.setAlignment(Align.center);
        // A fixed 150 by 100 box with wrapping. The layout call below computes the wrapped lines
        // before the label is anchored.
        talkLabel.setSize(150, 100);
        talkLabel.setWrap(true);
        talkLabel.setText(sentence);

        talkLabel.layout();

        int align = Align.center;
        if (index != 0) {
            leftBalloonGroup.addActor(talkLabel);
        } else {
            rightBalloonGroup.addActor(talkLabel);
        }

        // Centers the label in its balloon group, raised 10 px.
        PositionUtil.setAnchor(talkLabel, align, 0, 10);
    }

    private void showActionCard() {
        // Hides both balloons so only the money icon stays in view.
        resetBalloon(leftBalloonGroup);
        resetBalloon(rightBalloonGroup);


        //テクスチャの準備
        TextureAtlas uiAtlas = rootStage.assetManager.get(
                TextureAtlasConstants.COMMON, TextureAtlas.class);

        //お金アイコン
        AtlasImage balloonRightImage = new AtlasImage(uiAtlas.findRegion("common_icon_money2"));
        balloonGroup.addActor(balloonRightImage);
        // Starts 50 px below center; the bounce-out move of 50 px lands it at center after 0.5 s.
        PositionUtil.setCenter(balloonRightImage, 0, -50);
        balloonRightImage.addAction(Actions.moveBy(0, 50f, 0.5f, Interpolation.bounceOut));
    }

    private void resetBalloon(Group balloonGroup) {
        // Group.clear also drops actions and listeners, so a pop-in still running on the group
        // stops; clearChildren in showTalk keeps them.
        balloonGroup.clear();
        balloonGroup.setVisible(false);
        balloonGroup.setScale(0f);
    }


    @Override
    protected void onBack() {
        // During the tutorial the back input is ignored, so the player has to tap through the
        // conversation.
        if(FarmScene.isTutorial(rootStage.gameData)){
            return;
        }
        onFinish();
    }

    public abstract void onFinish();

    @Override
    protected void dispose() {
        // Stops any voice still playing from the last talk when the scene is disposed.
        rootStage.voiceManager.stop();
    }

    private void playVoice(String voiceFileName) {
        if (voiceFileName != null && !voiceFileName.isEmpty()) {
            // A null or empty name plays nothing. Otherwise, e.g., "a01.wav" becomes
            // "voice/a01.mp3".
            String voicePath = "voice/" + voiceFileName.replace(".wav", ".mp3");

            rootStage.voiceManager.play(voicePath);
        }
    }

}
