/*
 * Builds a one-shot scene2d cut-in over a battle view: a dim layer, a purple backdrop that fades
 * in, a centre character group that rises from below, and left and right character groups that
 * slide in from the sides, each playing its own sound effect. All timing lives in actions queued
 * in the constructor, so attaching the group to a stage is enough to play it. A white overlay then
 * fades in over everything, hides every other layer while it is opaque, and fades out. After that
 * the group removes itself and runs the caller's callback. Icons come from the cut-in atlas
 * through a lookup that falls back to an empty icon.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.SeManager;
import com.tallerex.kasukabecity.scene.defence.model.BattleParameter;

@SuppressWarnings("WeakerAccess")
public class BattleFireCutIn extends Group {

    /**
     * Prefix that createAtlasImage joins to a character id, or to "empty", to form an atlas region
     * name.
     */
    private static final String ICON = "d_fireicon-";

    /**
     * chara needs at least five entries (0 centre, 1 and 2 left front and back, 3 and 4 right
     * front and back), or the indexing throws; null entries are allowed and show the empty icon.
     * kaleidScope only supplies this group's size, and the cut-in atlas must already be loaded,
     * since AssetManager.get throws otherwise.
     */
    public BattleFireCutIn(final SeManager seManager, AssetManager assetManager, Group kaleidScope, BattleParameter.DefenceChara[] chara, final Runnable runnable){
        setSize(kaleidScope.getWidth(), kaleidScope.getHeight());

        //画面暗くする
        final FillRectObject fillRectObject = new FillRectObject(0, 0, 0, 0.60f);
        addActor(fillRectObject);
        // The layer is square (GAME_WIDTH on both sides), and scaling it about its centre by
        // 1/WIDE_SCALE enlarges it while keeping it centred on this group.
        fillRectObject.setSize(RootStage.GAME_WIDTH, RootStage.GAME_WIDTH);
        fillRectObject.setScale(1 / RootStage.WIDE_SCALE);
        fillRectObject.setOrigin(Align.center);
        fillRectObject.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        //背景用背景
        final FillRectObject backGround = new FillRectObject(89/255f, 62/255f, 148/255f, 1);
        addActor(backGround);
        backGround.setSize(RootStage.GAME_WIDTH, RootStage.GAME_WIDTH);
        backGround.setScale(1 / RootStage.WIDE_SCALE);
        backGround.setOrigin(Align.center);
        backGround.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        // Starts fully transparent; the action below waits 0.3 s, then fades it in over 0.3 s, so
        // it is opaque 0.6 s in.
        backGround.setColor(1, 1, 1, 0);
        Action background = Actions.delay(0.3f, Actions.alpha(1f, 0.3f, Interpolation.fade));
        backGround.addAction(background);

        TextureAtlas cutInAtlas = assetManager.get(TextureAtlasConstants.CUT_IN);

        //上背景
        TextureAtlas.AtlasRegion cutinUp = cutInAtlas.findRegion("cutin_fire_up");
        AtlasImage imageCutinUp = new AtlasImage(cutinUp);
        // Every image uses the same 6/REMOTE_SCALE factor, and the layout below multiplies region
        // sizes by that same factor, so changing one without the others misplaces the strips and
        // groups.
        imageCutinUp.setScale(6f / TextureAtlasConstants.REMOTE_SCALE);
        //下背景
        TextureAtlas.AtlasRegion cutinDown = cutInAtlas.findRegion("cutin_fire_down");
        AtlasImage imageCutinDown = new AtlasImage(cutinDown);
        imageCutinDown.setScale(6f / TextureAtlasConstants.REMOTE_SCALE);
        //横画像
        TextureAtlas.AtlasRegion cutinSide = cutInAtlas.findRegion("cutin_fire_side");
        AtlasImage imageCutinSideLeft = new AtlasImage(cutinSide);
        imageCutinSideLeft.setScale(6f / TextureAtlasConstants.REMOTE_SCALE);
        AtlasImage imageCutinSideRigth = new AtlasImage(cutinSide);
        imageCutinSideRigth.setFlip(true);
        imageCutinSideRigth.setScale(6f / TextureAtlasConstants.REMOTE_SCALE);
        //中央キャラ
        TextureAtlas.AtlasRegion centerCharaIcon = createAtlasImage(cutInAtlas, chara[0]);
        AtlasImage imageCharaIcon = new AtlasImage(centerCharaIcon);
        imageCharaIcon.setScale(6f / TextureAtlasConstants.REMOTE_SCALE);
        //左前キャラ
        TextureAtlas.AtlasRegion leftChara1Icon = createAtlasImage(cutInAtlas, chara[1]);
        AtlasImage imageLeftChara1Icon = new AtlasImage(leftChara1Icon);
        imageLeftChara1Icon.setScale(6f / TextureAtlasConstants.REMOTE_SCALE);
        //左後キャラ
        TextureAtlas.AtlasRegion leftChara2Icon = createAtlasImage(cutInAtlas, chara[2]);
        AtlasImage imageLeftChara2Icon = new AtlasImage(leftChara2Icon);
        imageLeftChara2Icon.setScale(6f / TextureAtlasConstants.REMOTE_SCALE);
        //右前キャラ
        TextureAtlas.AtlasRegion rightChara1Icon = createAtlasImage(cutInAtlas, chara[3]);
        AtlasImage rightChara1 = new AtlasImage(rightChara1Icon);
        rightChara1.setScale(6f / TextureAtlasConstants.REMOTE_SCALE);
        //右後キャラ
        TextureAtlas.AtlasRegion rightChara2Icon = createAtlasImage(cutInAtlas, chara[4]);
        AtlasImage rightChara2 = new AtlasImage(rightChara2Icon);
        rightChara2.setScale(6f / TextureAtlasConstants.REMOTE_SCALE);

        //中央グループ
        final Group backEndLayoutGroup = new Group();
        //左キャラグループ
        final Group leftCharaBackLayoutGroup = new Group();
        //右キャラグループ
        final Group rightCharaBackLayoutGroup = new Group();

        final FillRectObject whiteFillRectObject = new FillRectObject(Color.WHITE);

        // Add order is draw order: dim, backdrop, centre, left, right, then the white overlay,
        // which must be last to cover every other layer.
        addActor(backEndLayoutGroup);
        addActor(leftCharaBackLayoutGroup);
        addActor(rightCharaBackLayoutGroup);
        addActor(whiteFillRectObject);

        backEndLayoutGroup.setScale(0.89f);
        // Its centre starts at y = -height/2, one full group height below the middle, and it rises
        // to the middle in 0.3 s while the first sound plays at once.
        backEndLayoutGroup.setPosition(getWidth() / 2, -getHeight() / 2, Align.center);
        Action backAction = Actions.parallel(Actions.run(new Runnable() {
            @Override
            public void run() {
                seManager.play("se/fire_cutin1.mp3");
            }
        }), Actions.moveTo(getWidth() / 2, getHeight() / 2, 0.3f, Interpolation.fade));
        backEndLayoutGroup.addAction(backAction);
        backEndLayoutGroup.addActor(imageCharaIcon);
        backEndLayoutGroup.addActor(imageCutinUp);
        backEndLayoutGroup.addActor(imageCutinDown);

        imageCutinUp.setOrigin(Align.bottom);
        imageCutinDown.setOrigin(Align.top);
        imageCharaIcon.setOrigin(Align.center);

        // The up and down strips sit just beyond half the centre icon's scaled height, plus a 2 px
        // gap. originalHeight is an int, so an odd value such as 121 halves to 60 before the float
        // factor applies.
        imageCutinUp.setPosition(0, centerCharaIcon.originalHeight / 2 * 6f / TextureAtlasConstants.REMOTE_SCALE + 2, Align.bottom);
        imageCharaIcon.setPosition(0, 0, Align.center);
        imageCutinDown.setPosition(0, -centerCharaIcon.originalHeight / 2 * 6f / TextureAtlasConstants.REMOTE_SCALE - 2, Align.top);

        leftCharaBackLayoutGroup.setScale(0.89f);
        leftCharaBackLayoutGroup.setOrigin(Align.right);
        // Starts past the left edge at -(width*(1-WIDE_SCALE)); after 0.25 s it slides in over
        // 0.25 s, so it is in place 0.5 s in.
        leftCharaBackLayoutGroup.setPosition(-(getWidth() * (1 - RootStage.WIDE_SCALE)), getHeight() / 2, Align.right);
        Action leftAction = Actions.delay(0.25f, Actions.parallel(Actions.run(new Runnable() {
            @Override
            public void run() {
                seManager.play("se/fire_cutin2.mp3");
            }
        }), Actions.moveTo(getWidth() / 2 - centerCharaIcon.originalWidth / 2 * 6f / TextureAtlasConstants.REMOTE_SCALE + 10, getHeight() / 2, 0.25f, Interpolation.fade)));
        leftCharaBackLayoutGroup.addAction(leftAction);
        leftCharaBackLayoutGroup.addActor(imageLeftChara1Icon);
        leftCharaBackLayoutGroup.addActor(imageLeftChara2Icon);
        leftCharaBackLayoutGroup.addActor(imageCutinSideLeft);

        imageLeftChara1Icon.setOrigin(Align.bottomRight);
        imageLeftChara2Icon.setOrigin(Align.topRight);
        imageCutinSideLeft.setOrigin(Align.right);

        // The front icon's bottom-right and the back icon's top-right both sit on the group
        // origin, so the two stack and meet at y = 0.
        imageLeftChara1Icon.setPosition(0, 0, Align.bottomRight);
        imageLeftChara2Icon.setPosition(0, 0, Align.topRight);
        // The side strip sits further left by the front icon's scaled width plus a 10 px gap.
        imageCutinSideLeft.setPosition(-leftChara1Icon.originalWidth * 6f / TextureAtlasConstants.REMOTE_SCALE - 10, 0, Align.right);

        rightCharaBackLayoutGroup.setScale(0.89f);
        rightCharaBackLayoutGroup.setOrigin(Align.left);
        // Mirrors the left group: it starts past the right edge, waits 0.5 s, slides for 0.25 s
        // and lands at 0.75 s.
        rightCharaBackLayoutGroup.setPosition(getWidth() + (getWidth() * (1 - RootStage.WIDE_SCALE)), getHeight() / 2, Align.left);
        Action rightAction = Actions.delay(0.5f, Actions.parallel(Actions.run(new Runnable() {
            @Override
            public void run() {
                seManager.play("se/fire_cutin3.mp3");
            }
        }), Actions.moveTo(getWidth() / 2 + centerCharaIcon.originalWidth * 6f / TextureAtlasConstants.REMOTE_SCALE / 2 - 10, getHeight() / 2, 0.25f, Interpolation.fade)));
        rightCharaBackLayoutGroup.addAction(rightAction);
        rightCharaBackLayoutGroup.addActor(rightChara1);
        rightCharaBackLayoutGroup.addActor(rightChara2);
        rightCharaBackLayoutGroup.addActor(imageCutinSideRigth);

        rightChara1.setOrigin(Align.bottomLeft);
        rightChara2.setOrigin(Align.topLeft);
        imageCutinSideRigth.setOrigin(Align.left);

        rightChara1.setPosition(0, 0, Align.bottomLeft);
        rightChara2.setPosition(0, 0, Align.topLeft);
        // The strip sits to the right of the front icon's scaled width plus a 10 px gap.
        imageCutinSideRigth.setPosition(rightChara1Icon.originalWidth * 6f / TextureAtlasConstants.REMOTE_SCALE + 10, 0, Align.left);

        //全体色変更する用
        whiteFillRectObject.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        whiteFillRectObject.setScale(1 / RootStage.WIDE_SCALE);
        whiteFillRectObject.setOrigin(Align.center);
        whiteFillRectObject.setColor(1, 1, 1, 0);
        whiteFillRectObject.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        // Timeline: it waits 1.2 s, after all groups have landed at 0.75 s, then turns opaque
        // white at 1.7 s. It holds until 2.2 s, is clear again at 2.7 s, and finishes at 3.0 s.
        SequenceAction chengeColor = Actions.sequence();
        chengeColor.addAction(Actions.delay(1.2f));
        chengeColor.addAction(Actions.alpha(1, 0.5f, Interpolation.fade));
        chengeColor.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Hiding the layers while the overlay is opaque means the fade-out reveals the
                // view underneath rather than the cut-in.
                backEndLayoutGroup.setVisible(false);
                leftCharaBackLayoutGroup.setVisible(false);
                rightCharaBackLayoutGroup.setVisible(false);
                backGround.setVisible(false);
                fillRectObject.setVisible(false);
            }
        }));
        chengeColor.addAction(Actions.delay(0.5f));
        chengeColor.addAction(Actions.alpha(0, 0.5f, Interpolation.fade));
        chengeColor.addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // The group leaves its parent before the callback runs, so the callback sees a
                // stage without the cut-in.
                remove();
                runnable.run();
            }
        })));

        whiteFillRectObject.addAction(chengeColor);

    }

    /**
     * Maps a character to its icon region. A null character, or an id with no matching region,
     * yields the "empty" region instead; if that region is also missing, TextureAtlas.findRegion
     * returns null.
     */
    private TextureAtlas.AtlasRegion createAtlasImage(TextureAtlas atlas, BattleParameter.DefenceChara charaId){
        if (charaId == null) {
            //キャラがいない場合は空アイコン
            return atlas.findRegion(ICON + "empty");
        } else {
            TextureAtlas.AtlasRegion region = atlas.findRegion(ICON + charaId.id);
            if (region == null) {
                return atlas.findRegion(ICON + "empty");
            }
            return region;
        }
    }

}
