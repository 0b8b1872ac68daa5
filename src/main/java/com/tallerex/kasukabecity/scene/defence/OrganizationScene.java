/*
 * Lets the player arrange a defence team of five slots by dragging character icons between a
 * scrollable pool and the team row, and shows details of the last touched character in a side
 * panel. init builds the layout from the saved select_chara list and the owned character ids.
 * After that, CharaObject touch listeners drive every edit: touchDown selects a character for the
 * panel, touchDragged moves a floating copy, and touchUp hit-tests the drop point and calls
 * changeChara, setChara or removeChara. Edits change only selectList and charaList until
 * saveSelectChara writes the slot ids through DefenceHouseManager, from the OK button or the gacha
 * confirmation. The fields touchChara, dragChara and stopScroll are shared by the listeners so one
 * icon is handled at a time and the pool stops scrolling during a drag, while story progress
 * values 20, 23 and 26 gate tutorial behaviour.
 */
package com.tallerex.kasukabecity.scene.defence;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.MeterObject;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkill;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkillHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.component.DefenceAllPowerObject;
import com.tallerex.kasukabecity.scene.defence.component.DefenceBg;
import com.tallerex.kasukabecity.scene.defence.component.DefenceCharaObject;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseBg;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseScene;
import com.tallerex.kasukabecity.scene.defence.model.DefenceParameter;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

/**
 * Scene object whose layout and background depend on whether its parent is a BossSelectScene or a
 * DefenceHouseScene; getParent() is read in init, so init must run after the scene has a parent.
 */
public class OrganizationScene extends SceneObject {

    private CloseButton closeButton;
    private CommonButton okButton;

    /**
     * Side panel with the selected character's details; setSelectChara clears and rebuilds it on
     * every selection.
     */
    private Group charaInfo;
    /**
     * Every CharaObject in the scene, team slots and pool icons alike; touchUp walks it for drop
     * hit tests and refreshes each entry after a drop.
     */
    private Array<CharaObject> charaList = new Array<CharaObject>();
    /**
     * Team slots in slot order, so the index is the slot position; saveSelectChara writes the ids
     * in this order, and empty slots hold a placeholder with id 0.
     */
    private CharaObject[] selectList = new CharaObject[5];
    private OrganizationScrollPaneH scroll;

    /**
     * Group holding the pool frame, the remove area, the scroll pane and its arrows, all rebuilt
     * by refreshHoldChara.
     */
    private Group holdChara;
    /**
     * Untouchable 570 by 200 rectangle; dropping a team slot inside it empties that slot outside
     * the tutorial.
     */
    private Group removeFrame;
    /**
     * Content of the pool scroll pane; touchUp uses it as the parent test that tells pool icons
     * from team slots when converting to stage coordinates.
     */
    private Group scrollWidget;
    private FarmScene farmScene;
    private AtlasImage tutorialFinger;
    /**
     * Anchored start position of the tutorial finger, kept so each loop of the hint animation
     * jumps back to it.
     */
    private float tutorialFingerX;
    private float tutorialFingerY;

    /**
     * Id shown in the info panel; CharaObject.refresh shows the highlight frame on every icon
     * whose id equals this value.
     */
    private int selectChara;
    /**
     * Floating copy that follows the finger while an icon is dragged; null when no drag is active.
     */
    private CharaObject dragChara;
    /**
     * Id of the character whose icon is currently pressed; every check uses 0 < touchChara, so 0
     * (the start value) and -1 (set after touchUp) both mean no icon is held.
     */
    private int touchChara;
    /**
     * Passed with defenceParameter to DefenceManager when the total power is computed.
     */
    private boolean superAttack;
    /**
     * Total power display, created only when the parent is a BossSelectScene; touchUp checks it
     * for null before updating.
     */
    private DefenceAllPowerObject powerObject;
    private DefenceParameter defenceParameter;

    /**
     * Set while an icon is being dragged so the pool scroll pane's drag listener leaves the scroll
     * position alone.
     */
    private boolean stopScroll;

    /**
     * Shared constructor; the public ones pick the initial selection. During the defence tutorial
     * at story progress 20 it removes the story arrow and advances the story before init runs.
     */
    private OrganizationScene(RootStage rootStage, FarmScene farmScene, DefenceParameter defenceParameter, int selectChara, boolean superAttack) {
        super(rootStage, false);
        this.defenceParameter = defenceParameter;
        this.selectChara = selectChara;
        this.superAttack = superAttack;
        this.farmScene = farmScene;

        if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
            int progress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID);
            if (progress == 20) {
                this.farmScene.storyManager.removeArrow();
                this.farmScene.storyManager.nextAction();
            }
        }
    }

    /**
     * Starts with the first id returned by DefenceHouseManager.getDefenceChara selected; that list
     * must not be empty, since get(0) on an empty libGDX Array throws.
     */
    public OrganizationScene(RootStage rootStage, FarmScene farmScene) {
        this(rootStage, farmScene, null, DefenceHouseManager.getDefenceChara(rootStage.gameData).get(0), false);
    }

    /**
     * Opens with the given character id already selected, without power parameters.
     */
    public OrganizationScene(RootStage rootStage, FarmScene farmScene, int selectChara) {
        this(rootStage, farmScene, null, selectChara, false);
    }

    /**
     * Used with battle parameters so the total power shown for a BossSelectScene parent can take
     * defenceParameter and superAttack into account.
     */
    public OrganizationScene(RootStage rootStage, FarmScene farmScene, DefenceParameter defenceParameter, boolean superAttack) {
        this(rootStage, farmScene, defenceParameter, DefenceHouseManager.getDefenceChara(rootStage.gameData).get(0), superAttack);
    }

    @Override
    protected void init(Group contentLayer) {

        TextureAtlas helpAtlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
        TextureAtlas defenceAtlas = rootStage.assetManager.get("image/defence.txt", TextureAtlas.class);
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);

        // The background class, and later the team frame image, the power display and the gacha
        // button, are all chosen by the type of the parent scene.
        AbstractComponent bg = (getParent() instanceof BossSelectScene) ? new DefenceBg(rootStage) : new DefenceHouseBg(rootStage);
        contentLayer.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        //L: タイトル
        AtlasImage title = new AtlasImage(helpAtlas.findRegion("raid_word_formationteam"));
        contentLayer.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, -5);

        //L: ?ボタン
        QuestionButton questionButton = new QuestionButton(this, QuestionButton.PageType.ORGANIZATION);
        contentLayer.addActor(questionButton);
        PositionUtil.setAnchor(questionButton, Align.top, 255, -25);

        //L: CharaInfo
        contentLayer.addActor(charaInfo = new Group());
        // The panel is scaled by WIDE_SCALE and its anchor offsets are multiplied by the same
        // factor so it keeps its relative place on wide layouts.
        charaInfo.setScale(RootStage.WIDE_SCALE);
        PositionUtil.setAnchor(charaInfo, Align.center, -320 * RootStage.WIDE_SCALE, -20 * RootStage.WIDE_SCALE);


        final TextureAtlas.AtlasRegion frameImage;
        //L: チーム編成枠
        Group teamFrame = new Group();
        contentLayer.addActor(teamFrame);
        teamFrame.setScale(RootStage.WIDE_SCALE);
        if (getParent() instanceof BossSelectScene) {
            frameImage = helpAtlas.findRegion("raid_window_teammember1");
        } else {
            frameImage = defenceAtlas.findRegion("defense_organization");
        }

        AtlasImage frame = new AtlasImage(frameImage);
        frame.setScale(0.88f);
        // The group takes the scaled frame size so that anchoring the group, and later the frame
        // and labels inside it, centres on the visible frame.
        teamFrame.setSize(frame.getWidth() * frame.getScaleX(), frame.getHeight() * frame.getScaleY());
        PositionUtil.setAnchor(teamFrame, Align.center, 150 * RootStage.WIDE_SCALE, 110 * RootStage.WIDE_SCALE);

        //L: team frame
        teamFrame.addActor(frame);
        PositionUtil.setAnchor(frame, Align.center, 0, 0);

        //L: chara
        int idx = 0;
        for (Integer select_chara : rootStage.gameData.userData.defence_house_data.select_chara) {
            CharaObject chara = null;
            if (select_chara != null) {
                chara = new CharaObject(true, select_chara, DefenceHouseManager.getSkillGage(rootStage.gameData, select_chara),
                        DefenceHouseManager.getLv(rootStage.gameData, select_chara));
            } else {
                chara = new CharaObject(true, 0, 0, 0);
            }
            contentLayer.addActor(chara);
            // With WIDE_SCALE 1, diff is 0 and each slot sits at GAME_HEIGHT / 2 + 44; x starts at
            // GAME_WIDTH / 2 - 58 - 82 and advances by the scaled slot width, so slot 2 is 2 * 115
            // = 230 further right.
            float diff = (1 - RootStage.WIDE_SCALE) * 2;
            chara.setPosition(RootStage.GAME_WIDTH / 2 - 29 * 2 + -82 * RootStage.WIDE_SCALE + idx * chara.getWidth() * chara.getScaleX(), RootStage.GAME_HEIGHT / 2 + 44 * (1 - diff));

            charaList.add(chara);
            selectList[idx] = chara;
            ++idx;
        }

        //L: 総合戦闘力
        if (getParent() instanceof BossSelectScene) {
            powerObject = new DefenceAllPowerObject(rootStage.assetManager);
            powerObject.setScale(0.8f);

            // Every slot id goes in, so empty slots are passed as id 0; touchUp builds the same
            // array again after each drop.
            Integer[] charaIds = new Integer[selectList.length];
            for (int i = 0; i < selectList.length; i++) {
                charaIds[i] = selectList[i].id;
            }
            powerObject.setNumber(DefenceManager.getAllPower(rootStage.gameData, defenceParameter, superAttack, charaIds),
                    DefenceManager.getBonusPower(rootStage.gameData, defenceParameter, superAttack, charaIds));
            teamFrame.addActor(powerObject);
            PositionUtil.setAnchor(powerObject, Align.center, 0, 70);
        }

        //L: メンバー
        AtlasImage member = new AtlasImage(defenceAtlas.findRegion("defense_font_member"));
        member.setScale(0.9f);
        teamFrame.addActor(member);
        PositionUtil.setAnchor(member, Align.center, 0, 70);
        // Shares the anchor used by powerObject, so the member caption shows only in the
        // DefenceHouseScene case, where no power display exists.
        member.setVisible(getParent() instanceof DefenceHouseScene);

        //L: チーム以外
        holdChara = new Group();
        holdChara.setScale(RootStage.WIDE_SCALE);
        contentLayer.addActor(holdChara);
        PositionUtil.setAnchor(holdChara, Align.center, 50 * RootStage.WIDE_SCALE, -110 * RootStage.WIDE_SCALE);
        // Fills the pool once; the team slots must already be in selectList so the pool icons can
        // mark themselves as organized in refresh.
        refreshHoldChara();

        // CTA追加
        AtlasImage cta = new AtlasImage(helpAtlas.findRegion("raid_arrow"));
        cta.setScale(0.9f, 0.8f);
        contentLayer.addActor(cta);
        PositionUtil.setAnchor(cta, Align.center, 150 * RootStage.WIDE_SCALE, 12 * RootStage.WIDE_SCALE);
        // Bobs up 5 units over 0.9 s and back down 5 over 0.6 s; the two moves cancel, so the
        // arrow never drifts.
        cta.addAction(forever(sequence(Actions.moveBy(0, 5, 0.9f, Interpolation.fade), Actions.moveBy(0, -5, 0.6f, Interpolation.fade))));

        LabelObject arrowText = new LabelObject(LabelObject.FontType.DEFAULT, 16, Color.WHITE);
        arrowText.setAlignment(Align.right);
        arrowText.setText(LocalizeHolder.INSTANCE.getText("df_text19"));
        contentLayer.addActor(arrowText);
        PositionUtil.setAnchor(arrowText, Align.bottom, 120, 30);

        // Gacha button: with unsaved edits it first asks through SceneGachaDialog, otherwise it
        // leaves at once through showGachaScene. It shows only for a BossSelectScene parent and
        // ignores touches while a story is active.
        CommonButton gachaButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                if (isModify()) {
                    new SceneGachaDialog(rootStage).showScene(OrganizationScene.this);
                } else {
                    showGachaScene();
                }
            }
        };
        gachaButton.setVisible(getParent() instanceof BossSelectScene);
        contentLayer.addActor(gachaButton);
        PositionUtil.setAnchor(gachaButton, Align.bottomRight, -200, 5);
        AtlasImage gachaIcon = new AtlasImage(commonAtlas.findRegion("expeditionhouse_icon_gacha"));
        gachaIcon.setScale(0.95f);
        gachaButton.imageGroup.addActor(gachaIcon);
        PositionUtil.setAnchor(gachaIcon, Align.center, -70, 0);
        LabelObject gachaText = new LabelObject(LabelObject.FontType.BOLD, 36);
        gachaText.setText(LocalizeHolder.INSTANCE.getText("house_text2"));
        gachaButton.imageGroup.addActor(gachaText);
        PositionUtil.setAnchor(gachaText, Align.center, -30, 0);
        if (farmScene.storyManager.isActive()) {
            gachaButton.setTouchable(Touchable.disabled);
        }

        //L: OKボタン
        okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                BossSelectScene.playVoice(rootStage, "voice/shinchan_1074.mp3");
                saveSelectChara();
                closeScene();

                if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
                    int progress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID);
                    if (progress == 26) {
                        farmScene.storyManager.removeArrow();
                        farmScene.storyManager.nextAction();
                    }
                }
            }
        };
        contentLayer.addActor(okButton);
        PositionUtil.setAnchor(okButton, Align.bottomRight, -30, 5);

        LabelObject okText = new LabelObject(LabelObject.FontType.BOLD, 36);
        okText.setAlignment(Align.center);
        okText.setText(LocalizeHolder.INSTANCE.getText("df_text20"));
        okButton.imageGroup.addActor(okText);
        PositionUtil.setCenter(okText, 0, 0);
        // Disabled while a story runs; setChara turns it back on at tutorial progress 23.
        if (farmScene.storyManager.isActive()) {
            okButton.setTouchable(Touchable.disabled);
        }

        // Runs after all team slots and pool icons exist, so the refresh inside marks the
        // highlight frame on every matching icon and the info panel is built for the initial
        // selection.
        setSelectChara(selectChara);

        //L: 戻るボタン
        closeButton = new CloseButton(rootStage) {
            @Override
            public void init() {
                super.init();
                this.se = "se/ok.mp3";
            }

            @Override
            public void onClick() {
                if (isModify()) {
                    new OrganizationCancelDialog(rootStage, OrganizationScene.this).showScene(OrganizationScene.this);
                } else {
                    closeScene();
                }
            }
        };
        // Shrinks the button to three quarters of whatever scale its own setup gave it.
        closeButton.setScale(closeButton.getScaleX() * 3 / 4);
        contentLayer.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
        closeButton.setVisible(!farmScene.storyManager.isActive());

        //L: チュートリアル
        if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
            int progress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID);

            // The dragging hint only appears at story progress 20, the same step the constructor
            // advanced the story on.
            if (progress == 20) {
                TextureAtlas tutorial = rootStage.assetManager.get("image/tutorial.txt");
                tutorialFinger = new AtlasImage(commonAtlas.findRegion("tutori_icon_finger"));
                tutorialFinger.setScale(0.6f);
                contentLayer.addActor(tutorialFinger);

                PositionUtil.setAnchor(tutorialFinger, Align.center, -10, -130);
                // The anchored position is read back and stored because the looping action in
                // addTutorialAction moves the finger back to it on each cycle.
                tutorialFingerX = tutorialFinger.getX();
                tutorialFingerY = tutorialFinger.getY();
                // Untouchable so the finger image never takes the touch meant for the icon under
                // it.
                tutorialFinger.setTouchable(Touchable.disabled);
                addTutorialAction();
            }
        }
    }

    /**
     * Compares the saved select_chara entries with the current slots index by index and returns
     * true at the first difference. A null saved entry counts as unchanged when the slot is
     * missing or its id has no DefenceCharacterHolder entry, such as the placeholder id 0 when no
     * master entry uses 0. Otherwise the Integer is unboxed and compared by value with the slot
     * id.
     */
    private boolean isModify() {
        int idx = 0;
        for (Integer select_chara : rootStage.gameData.userData.defence_house_data.select_chara) {
            if (select_chara == null) {
                // nullの場合は空
                if (selectList[idx] == null || DefenceCharacterHolder.INSTANCE.findById(selectList[idx].id) == null) {
                    // 変化なし
                } else {
                    return true;
                }
            } else if (select_chara == selectList[idx].id) {
                // 変化なし
            } else {
                return true;
            }
            ++idx;
        }
        return false;
    }

    /**
     * Both gacha paths end here, and all it does is close this scene.
     */
    public void showGachaScene() {
        closeScene();
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();

        BossSelectScene.playVoice(rootStage, "voice/shinchan_1047.mp3");
    }

    /**
     * Does nothing unless the tutorial finger was created at progress 20. One cycle jumps to the
     * start, fades in over 0.1 s, waits 0.5 s, slides up 190 over 2.1 s, waits 0.5 s, fades out
     * over 0.2 s and waits 1 s, 4.4 s in total, and repeats forever. touchUp calls it again after
     * a drop that changed nothing.
     */
    private void addTutorialAction() {
        if (tutorialFinger == null)
            return;
        tutorialFinger.setVisible(true);
        RepeatAction action = forever(sequence(moveTo(tutorialFingerX, tutorialFingerY), fadeIn(0.1f), delay(0.5f), moveTo(tutorialFingerX,
                tutorialFingerY + 190, 2.1f), delay(0.5f), fadeOut(0.2f), delay(1.0f)));
        tutorialFinger.addAction(action);
    }

    /**
     * Rebuilds the pool: frame, remove area, scroll pane and one icon per owned character id that
     * has a DefenceCharacterHolder entry, laid out in columns of two.
     */
    private void refreshHoldChara() {
        holdChara.clear();
        TextureAtlas testatlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);

        //L: チーム以外枠
        AtlasImage frame = new AtlasImage(testatlas.findRegion("raid_window_outsideteam"));
        frame.setScale(0.88f);
        holdChara.addActor(frame);
        PositionUtil.setAnchor(frame, Align.center, 100, 0);

        //L: 削除ノード
        removeFrame = new Group();
        // Only used as a hit rectangle in touchUp; being untouchable it never takes input itself.
        removeFrame.setTouchable(Touchable.disabled);
        holdChara.addActor(removeFrame);
        PositionUtil.setAnchor(removeFrame, Align.center, -185, -100);

        removeFrame.setSize(570, 200);
        Array<Integer> datas = DefenceHouseManager.getDefenceChara(rootStage.gameData);

        scrollWidget = new Group();
        // Column count is the id count divided by two, rounded up; 7 ids give 4 columns and a
        // 420-wide widget. Ids skipped below for lacking a master entry still count here.
        int w = (datas.size % 2 < 1) ? (datas.size / 2) : (datas.size / 2 + 1);
        scrollWidget.setSize(w * 105, 230);
        scroll = new OrganizationScrollPaneH(rootStage, scrollWidget);
        scroll.setSize(560, 230);
        holdChara.addActor(scroll);
        PositionUtil.setAnchor(scroll, Align.center, 100, 0);

        int idx = 0;
        // Icons are numbered by idx, which advances only for ids that were found, so skipped ids
        // leave no gap in the grid.
        for (Integer charaId : datas) {
            DefenceCharacter temp = DefenceCharacterHolder.INSTANCE.findById(charaId);
            if (temp == null) {
                continue;
            }
            CharaObject chara = new CharaObject(false, temp.id, DefenceHouseManager.getSkillGage(rootStage.gameData, temp.id),
                    DefenceHouseManager.getLv(rootStage.gameData, temp.id));
            chara.setScale(0.85f);
            scrollWidget.addActor(chara);
            // Even idx goes in the top row at y 130 and odd idx in the bottom row at y 17, each
            // pair sharing a column 100 units wide; idx 5 lands in column 2, bottom row, at (200,
            // 17).
            chara.setPosition(100 * (idx / 2), (idx % 2 == 0 ? 130 : 17));
            // Pool icons join the same charaList as team slots, which is what lets touchUp
            // hit-test both kinds in one loop.
            charaList.add(chara);
            ++idx;
        }

        // The pane's two arrow images are re-parented into holdChara and anchored to either side
        // of the pane.
        AtlasImage[] arrows = scroll.getAtlasImageArrows();
        arrows[0].setScale(0.6f);
        arrows[1].setScale(0.6f);
        holdChara.addActor(arrows[0]);
        holdChara.addActor(arrows[1]);
        PositionUtil.setAnchor(arrows[0], Align.left, -220, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, 420, 0);
    }

    /**
     * Writes the five slot ids in slot order; an empty slot is written as 0.
     */
    private void saveSelectChara() {
        Integer[] selectCharaId = new Integer[5];
        int idx = 0;
        for (CharaObject chara : selectList) {
            selectCharaId[idx] = chara.id;
            ++idx;
        }
        DefenceHouseManager.updateSelectChara(rootStage.gameData, selectCharaId);
    }

    /**
     * Stores the selection, refreshes every icon so only matching ids show the highlight frame,
     * then rebuilds the info panel from scratch. The selected id must have a
     * DefenceCharacterHolder entry, since selectCharacter is used without a null check.
     */
    private void setSelectChara(int selectChara) {
        this.selectChara = selectChara;
        for (CharaObject chara : charaList) {
            chara.refresh();
        }

        charaInfo.clear();
        TextureAtlas testatlas = rootStage.assetManager.get("image/raid/raid.txt");
        TextureAtlas icon_atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
        TextureAtlas raidCharaAtlas = rootStage.assetManager.get(TextureAtlasConstants.RAID_CHARA);

        //L: CharaInfo枠
        AtlasImage frame = new AtlasImage(icon_atlas.findRegion("raid_window_charainfo"));
        frame.setScale(0.63f);
        charaInfo.addActor(frame);
        PositionUtil.setAnchor(frame, Align.center, 0, 0);

        DefenceCharacter selectCharacter = DefenceCharacterHolder.INSTANCE.findById(this.selectChara);

        LabelObject charaName;
        int nameSize = 26;
        charaName = new LabelObject(LabelObject.FontType.BOLD, nameSize);
        charaName.setText(selectCharacter.name_ja);
        // Each text row shrinks by rebuilding the label one font size smaller until its preferred
        // width fits; the name starts at 26 and must fit 240, so a 260-wide name at 26 is retried
        // at 25, 24 and so on.
        while (240 < charaName.getPrefWidth()) {
            --nameSize;
            charaName = new LabelObject(LabelObject.FontType.BOLD, nameSize);
            charaName.setText(selectCharacter.name_ja);
        }
        charaName.setAlignment(Align.center);
        charaInfo.addActor(charaName);
        PositionUtil.setAnchor(charaName, Align.center, 0, 175);

        // キャラクター画像表示
        Group charaGroup = getCharaImage(raidCharaAtlas, this.selectChara);
        charaInfo.addActor(charaGroup);
        // Scales the image by 6 / REMOTE_SCALE, then caps its height at 170 and its width at 155.
        // For example, a 400-high image at scale 0.5 is 200 high, so the scale drops to min(0.5,
        // 170 / 400) = 0.425; the width check then uses that new scale.
        charaGroup.setScale(charaGroup.getScaleX() * 6 / TextureAtlasConstants.REMOTE_SCALE); //キャラの大きさ調整
        if (170 < charaGroup.getHeight() * charaGroup.getScaleX()) {
            charaGroup.setScale(Math.min(charaGroup.getScaleX(), 170 / charaGroup.getHeight()));
        }
        if (155 < charaGroup.getWidth() * charaGroup.getScaleX()) {
            charaGroup.setScale(Math.min(charaGroup.getScaleX(), 155 / charaGroup.getWidth()));
        }
        PositionUtil.setAnchor(charaGroup, Align.bottom, 10, -15);

        int rarity = selectCharacter.rarity;
        // One star per rarity point, 33 units apart from an offset of -80; rarity 3 puts stars at
        // -80, -47 and -14.
        for (int i = 0; i < rarity; ++i) {
            TextureAtlas.AtlasRegion star = icon_atlas.findRegion("common_rarestar_big");
            AtlasImage img = new AtlasImage(star);
            img.setScale(0.75f);
            charaInfo.addActor(img);
            PositionUtil.setAnchor(img, Align.bottomLeft, i * (33) - 80, -13);
        }


        LabelObject lv = new LabelObject(LabelObject.FontType.BOLD, 20, ColorConstants.TEXT_BASIC, Color.WHITE);
        lv.setAlignment(Align.left);
        lv.setText(LocalizeHolder.INSTANCE.getText("bs_status1") + DefenceHouseManager.getLvAndExLvText(rootStage.gameData, selectCharacter.id));

        charaInfo.addActor(lv);
        PositionUtil.setAnchor(lv, Align.center, -130, 130);

        // The skill gauge is three layers on the same anchor: the empty bar, the meter filled by
        // percent, and the max overlay on top.
        TextureAtlas.AtlasRegion empty = testatlas.findRegion("raid_skillgauge_empty");
        AtlasImage emptySkill = new AtlasImage(empty);
        charaInfo.addActor(emptySkill);
        emptySkill.setScale(0.9f);
        PositionUtil.setAnchor(emptySkill, Align.bottom, 0, -45);

        TextureAtlas.AtlasRegion decrease_skill = testatlas.findRegion("raid_skillgauge_decrease");
        MeterObject skill = new MeterObject(decrease_skill);
        charaInfo.addActor(skill);
        skill.setScale(0.9f);
        PositionUtil.setAnchor(skill, Align.bottom, 0, -45);
        // Percent is gauge over skill_point times 100 in float; a gauge of 3 with skill_point 4
        // fills 75 percent.
        skill.setPercent(((float) DefenceHouseManager.getSkillGage(rootStage.gameData, selectChara) / selectCharacter.skill_point) * 100f);

        TextureAtlas.AtlasRegion max_skill = testatlas.findRegion("raid_skillgauge_max");
        AtlasImage maxSkill = new AtlasImage(max_skill);
        charaInfo.addActor(maxSkill);
        maxSkill.setScale(0.9f);
        PositionUtil.setAnchor(maxSkill, Align.bottom, 0, -45);
        // The max overlay shows only when the gauge equals skill_point exactly.
        maxSkill.setVisible(DefenceHouseManager.getSkillGage(rootStage.gameData, selectChara) == selectCharacter.skill_point);

        LabelObject str;
        int strSize = 16;
        str = new LabelObject(LabelObject.FontType.BOLD, strSize);
        String text = LocalizeHolder.INSTANCE.getText("ch_status2") + LocalizeHolder.INSTANCE.getText("w_colon")
                + DefenceHouseManager.getApAndExApText(rootStage.gameData, selectChara);
        str.setText(text);
        while (240 < str.getPrefWidth()) {
            --strSize;
            str = new LabelObject(LabelObject.FontType.BOLD, strSize);
            str.setText(text);
        }
        charaInfo.addActor(str);
        PositionUtil.setAnchor(str, Align.center, -115, -55);

        LabelObject intellect;
        int intellectSize = 16;
        intellect = new LabelObject(LabelObject.FontType.BOLD, intellectSize);
        String intellectText = LocalizeHolder.INSTANCE.getText("ch_status4") + LocalizeHolder.INSTANCE.getText("w_colon")
                + DefenceHouseManager.getKpAndExKpText(rootStage.gameData, selectChara);
        intellect.setText(intellectText);
        while (240 < intellect.getPrefWidth()) {
            --intellectSize;
            intellect = new LabelObject(LabelObject.FontType.BOLD, intellectSize);
            intellect.setText(intellectText);
        }
        charaInfo.addActor(intellect);
        PositionUtil.setAnchor(intellect, Align.center, -115, -72);

        LabelObject battleType = new LabelObject(LabelObject.FontType.BOLD, 16);
        battleType.setText(LocalizeHolder.INSTANCE.getText("ch_status7") + LocalizeHolder.INSTANCE.getText("w_colon"));
        charaInfo.addActor(battleType);
        PositionUtil.setAnchor(battleType, Align.center, -115, -89);
        // The battle type line is three labels side by side; each x offset adds the preferred
        // widths of the labels before it, and the middle one is coloured by chara_type.
        LabelObject battleTypeStr = new LabelObject(LabelObject.FontType.BOLD, 16, DefenceManager.getBossTypeColor(selectCharacter.chara_type));
        battleTypeStr.setText(DefenceManager.getBossTypeName(selectCharacter.chara_type));
        charaInfo.addActor(battleTypeStr);
        PositionUtil.setAnchor(battleTypeStr, Align.center, -115 + battleType.getPrefWidth(), -89);
        LabelObject battleTypeEndStr = new LabelObject(LabelObject.FontType.BOLD, 16);
        battleTypeEndStr.setText(LocalizeHolder.INSTANCE.getText("ch_status9", ""));
        charaInfo.addActor(battleTypeEndStr);
        PositionUtil.setAnchor(battleTypeEndStr, Align.center, -115 + battleType.getPrefWidth() + battleTypeStr.getPrefWidth(), -89);

        Boss superBoss = BossHolder.INSTANCE.findById(selectCharacter.super_boss_id);
        LabelObject bossType;
        int bossTypeSize = 16;
        bossType = new LabelObject(LabelObject.FontType.BOLD, bossTypeSize);
        String bossTypeText;
        // The bonus against a boss is described only when super_boss_id resolves to a Boss and
        // super_ap_rate is above zero; otherwise the fallback text ch_status11 is shown.
        if (superBoss != null && 0 < selectCharacter.super_ap_rate) {
            bossTypeText = LocalizeHolder.INSTANCE.getText("ch_status8") + LocalizeHolder.INSTANCE.getText("w_colon")
                    + LocalizeHolder.INSTANCE.getText("ch_status10", superBoss.name_ja, selectCharacter.super_ap_rate);
        } else {
            bossTypeText = LocalizeHolder.INSTANCE.getText("ch_status8") + LocalizeHolder.INSTANCE.getText("w_colon")
                    + LocalizeHolder.INSTANCE.getText("ch_status11");
        }
        bossType.setText(bossTypeText);
        while (240 < bossType.getPrefWidth()) {
            --bossTypeSize;
            bossType = new LabelObject(LabelObject.FontType.BOLD, bossTypeSize);
            bossType.setText(bossTypeText);
        }
        charaInfo.addActor(bossType);
        PositionUtil.setAnchor(bossType, Align.center, -115, -106);

        //L: テクニック欄
        DefenceSkill skill_master = DefenceSkillHolder.INSTANCE.findById(selectCharacter.equip_skill);
        LabelObject skill_name = new LabelObject(LabelObject.FontType.BOLD, 16);
        String skillNameText;
        // When equip_skill has no DefenceSkill entry the name row uses the ch_status11 text and
        // the description is left empty.
        if (skill_master == null) {
            skillNameText = LocalizeHolder.INSTANCE.getText("ch_status6") + LocalizeHolder.INSTANCE.getText("w_colon") + LocalizeHolder.INSTANCE.getText("ch_status11");
        } else {
            skillNameText = LocalizeHolder.INSTANCE.getText("ch_status6") + LocalizeHolder.INSTANCE.getText("w_colon")
                    + skill_master.name_ja;
        }
        skill_name.setText(skillNameText);

        int size2 = 16;
        // The skill name fits a narrower 200 than the other rows; the label is then sized to its
        // preferred size so centring uses the real text extent.
        while (200 < skill_name.getPrefWidth()) {
            --size2;
            skill_name = new LabelObject(LabelObject.FontType.BOLD, size2);
            skill_name.setText(skillNameText);
        }
        skill_name.setSize(skill_name.getPrefWidth(), skill_name.getPrefHeight());
        charaInfo.addActor(skill_name);
        PositionUtil.setAnchor(skill_name, Align.center, 0, -145);

        LabelObject skill_desc = new LabelObject(LabelObject.FontType.BOLD, 16);
        String techDesc = skill_master == null ? "" : skill_master.description_ja;
        skill_desc.setText(techDesc);
        size2 = 16;
        while (240 < skill_desc.getPrefWidth()) {
            --size2;
            skill_desc = new LabelObject(LabelObject.FontType.BOLD, size2);
            skill_desc.setText(techDesc);
        }
        skill_desc.setSize(skill_desc.getPrefWidth(), skill_desc.getPrefHeight());
        charaInfo.addActor(skill_desc);
        PositionUtil.setAnchor(skill_desc, Align.center, 0, -177);
    }

    // キャラ画像表示
    private Group getCharaImage(TextureAtlas atlas, int mid) {
        Group displayGroup = new Group();

        TextureAtlas.AtlasRegion img = atlas.findRegion(String.format("d-%d_large", mid));
        if (img == null) {
            img = atlas.findRegion(String.format("d-%d", mid));
        }
        Actor charaImg = new Image(img);
        charaImg.setTouchable(Touchable.disabled);

        // The group takes the packed size of the region, which is the size setSelectChara measures
        // when capping height and width.
        displayGroup.setSize(img.packedWidth * 1f, img.packedHeight * 1f);
        displayGroup.addActor(charaImg);
        PositionUtil.setAnchor(charaImg, Align.bottomLeft, 0, 0);

        return displayGroup;
    }

    /**
     * Swaps two team slots: their screen positions trade through the saved point, and the loop
     * swaps their entries in selectList. Both arguments are expected to be team slots.
     */
    private void changeChara(CharaObject chara1, CharaObject chara2) {
        rootStage.seManager.play("se/set.mp3");
        Vector2 point = new Vector2(chara1.getX(), chara1.getY());
        chara1.setPosition(chara2.getX(), chara2.getY());
        chara2.setPosition(point.x, point.y);

        int idx = 0;
        for (CharaObject chara : selectList) {
            if (chara == chara1) {
                selectList[idx] = chara2;
            } else if (chara == chara2) {
                selectList[idx] = chara1;
            }
            ++idx;
        }
    }

    /**
     * Fills a team slot from a pool icon: the old slot object leaves charaList and the stage, and
     * a new team CharaObject with the pool icon's id, gauge and level takes its position and its
     * index in selectList. The pool icon stays in the pool and is marked organized at the next
     * refresh.
     */
    private void setChara(CharaObject selectCharaObject, CharaObject fromSelect) {
        rootStage.seManager.play("se/set.mp3");
        charaList.removeValue(fromSelect, true);
        fromSelect.remove();

        CharaObject chara = new CharaObject(true, selectCharaObject.id, selectCharaObject.skillGage, selectCharaObject.lv);
        contentLayer.addActor(chara);
        chara.setPosition(fromSelect.getX(), fromSelect.getY());
        charaList.add(chara);

        int i = 0;
        for (i = 0; i < selectList.length; i++) {
            if (selectList[i] == fromSelect) {
                selectList[i] = chara;
                break;
            }
        }

        if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
            int progress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID);
            // At progress 23 the new slot is locked, the story advances, the OK button is enabled
            // and a 1.3-scaled invisible target over it is given to the story arrow.
            if (progress == 23) {
                chara.setTouchable(Touchable.disabled);
                farmScene.storyManager.nextAction();
                okButton.setTouchable(Touchable.enabled);

                Group arrowTarget = new Group();
                arrowTarget.setTouchable(Touchable.disabled);
                arrowTarget.setSize(okButton.getWidth(), okButton.getHeight());
                okButton.addActor(arrowTarget);
                PositionUtil.setCenter(arrowTarget, 0, 0);
                arrowTarget.setScale(1.3f);
                farmScene.storyManager.addArrow(arrowTarget);
                farmScene.storyManager.currentArrow.setPosition(140, 120, Align.bottom);
            }
        }
    }

    /**
     * Empties a team slot by putting a placeholder with id 0 at the slot's position and in its
     * selectList index. The placeholder is added to charaList before the old slot is removed.
     */
    private void removeChara(CharaObject chara) {
        rootStage.seManager.play("se/remove.mp3");
        CharaObject newChara = new CharaObject(true, 0, 0, 0);
        contentLayer.addActor(newChara);
        newChara.setPosition(chara.getX(), chara.getY());

        charaList.add(newChara);
        charaList.removeValue(chara, true);
        chara.remove();

        int i = 0;
        for (i = 0; i < selectList.length; i++) {
            if (selectList[i] == chara) {
                selectList[i] = newChara;
                break;
            }
        }
    }

    @Override
    protected void onBack() {
        if (farmScene.storyManager.isActive()) {
            return;
        }
        closeButton.onClick();
    }

    @Override
    protected void dispose() {
        UserDataManager.updateDevelopmentScore(rootStage.gameData);
    }

    /**
     * Confirmation shown by the gacha button when there are unsaved edits. Yes saves the team and
     * then leaves through showGachaScene; No leaves the same way without saving.
     */
    private class SceneGachaDialog extends CommonWindow {

        public SceneGachaDialog(RootStage rootStage) {
            super(rootStage, true);
            this.closeSe = "";
        }

        @Override
        protected void init(Group contentLayer) {
            super.init(contentLayer);
            LabelObject labelObject = new LabelObject(LabelObject.FontType.DEFAULT, 32, Color.WHITE, ColorConstants.TEXT_BASIC);
            labelObject.setText(LocalizeHolder.INSTANCE.getText("df_text72"));
            window.addActor(labelObject);
            PositionUtil.setCenter(labelObject, 0, 100);
            labelObject.setAlignment(Align.center);

            LabelObject message2 = new LabelObject(LabelObject.FontType.BOLD, 20);
            message2.setText(LocalizeHolder.INSTANCE.getText("df_text73"));

            window.addActor(message2);
            PositionUtil.setCenter(message2, 0, 20);
            message2.setAlignment(Align.center);

            CommonSmallButton button = new CommonSmallButton(rootStage) {
                @Override
                public void init() {
                    super.init();
                    this.se = "se/ok.mp3";
                }

                @Override
                public void onClick() {
                    useAnimation = false;
                    closeScene();

                    // 保存だけは行う
                    saveSelectChara();
                    showGachaScene();
                }
            };
            window.addActor(button);
            PositionUtil.setAnchor(button, Align.bottom, -100, 55);

            LabelObject yesText = new LabelObject(LabelObject.FontType.BOLD, 20);
            yesText.setAlignment(Align.center);
            yesText.setText(LocalizeHolder.INSTANCE.getText("button_yes"));
            button.imageGroup.addActor(yesText);
            PositionUtil.setCenter(yesText, 0, 0);

            CommonSmallButton button2 = new CommonSmallButton(rootStage, 2) {
                @Override
                public void init() {
                    super.init();
                    this.se = "se/dialog2.mp3";
                }

                @Override
                public void onClick() {
                    showGachaScene();
                }
            };
            window.addActor(button2);
            PositionUtil.setAnchor(button2, Align.bottom, 100, 55);

            LabelObject noText = new LabelObject(LabelObject.FontType.BOLD, 20);
            noText.setAlignment(Align.center);
            noText.setText(LocalizeHolder.INSTANCE.getText("button_no"));
            button2.imageGroup.addActor(noText);
            PositionUtil.setCenter(noText, 0, 0);
        }
    }

    /**
     * Confirmation shown on close when there are unsaved edits. Yes closes the dialog and the
     * organization scene without saving, No closes only the dialog; the second text line depends
     * on whether getParent() is a BossSelectScene.
     */
    private class OrganizationCancelDialog extends CommonWindow {
        private OrganizationScene organizationScene;

        public OrganizationCancelDialog(RootStage rootStage, OrganizationScene organizationScene) {
            super(rootStage, true);

            this.organizationScene = organizationScene;
            this.closeSe = "";
        }

        @Override
        protected void init(Group contentLayer) {
            super.init(contentLayer);
            LabelObject labelObject = new LabelObject(LabelObject.FontType.DEFAULT, 32, Color.WHITE, ColorConstants.TEXT_BASIC);
            labelObject.setText(LocalizeHolder.INSTANCE.getText("df_text21"));
            window.addActor(labelObject);
            PositionUtil.setCenter(labelObject, 0, 100);
            labelObject.setAlignment(Align.center);

            LabelObject message2 = new LabelObject(LabelObject.FontType.BOLD, 20);
            message2.setText((getParent() instanceof BossSelectScene) ? LocalizeHolder.INSTANCE.getText("df_text22") : LocalizeHolder.INSTANCE.getText("house_text73"));

            window.addActor(message2);
            PositionUtil.setCenter(message2, 0, 20);
            message2.setAlignment(Align.center);

            CommonSmallButton button = new CommonSmallButton(rootStage) {
                @Override
                public void init() {
                    super.init();
                    this.se = "se/ok.mp3";
                }

                @Override
                public void onClick() {
                    useAnimation = false;
                    closeScene();
                    organizationScene.closeScene();
                }
            };
            window.addActor(button);
            PositionUtil.setAnchor(button, Align.bottom, -100, 55);

            LabelObject yesText = new LabelObject(LabelObject.FontType.BOLD, 20);
            yesText.setAlignment(Align.center);
            yesText.setText(LocalizeHolder.INSTANCE.getText("button_yes"));
            button.imageGroup.addActor(yesText);
            PositionUtil.setCenter(yesText, 0, 0);

            CommonSmallButton button2 = new CommonSmallButton(rootStage, 2) {
                @Override
                public void init() {
                    super.init();
                    this.se = "se/dialog2.mp3";
                }

                @Override
                public void onClick() {
                    closeScene();
                }
            };
            window.addActor(button2);
            PositionUtil.setAnchor(button2, Align.bottom, 100, 55);

            LabelObject noText = new LabelObject(LabelObject.FontType.BOLD, 20);
            noText.setAlignment(Align.center);
            noText.setText(LocalizeHolder.INSTANCE.getText("button_no"));
            button2.imageGroup.addActor(noText);
            PositionUtil.setCenter(noText, 0, 0);
        }
    }

    /**
     * One character icon, used both as a team slot (selected true) and as a pool icon (selected
     * false); id 0 marks an empty slot. Its listener holds the whole drag and drop logic.
     */
    private class CharaObject extends Group {
        private final int id;
        private final int skillGage;
        private final int lv;
        /**
         * Pool icons only: true while some team slot holds the same id, which blocks dragging this
         * icon and shows the shadow and in-formation mark.
         */
        boolean organized = false;
        private boolean selected;
        private AtlasImage frame;
        private DefenceCharaObject charaImage;
        private AtlasImage shadow;
        private AtlasImage inFormation;

        public CharaObject(final boolean selected, int id, int skillGage, int lv) {
            // Fixed 115 by 88 size with a centred origin so WIDE_SCALE and the pool's 0.85 scale
            // shrink the icon around its middle.
            setSize(115, 88);
            setOrigin(Align.center);
            setScale(RootStage.WIDE_SCALE);
            this.id = id;
            this.skillGage = skillGage;
            this.lv = lv;
            this.selected = selected;

            TextureAtlas atlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);

            //L: frame
            frame = new AtlasImage(atlas.findRegion("raid_charaicon_select"));
            frame.setScale(0.875f);
            this.addActor(frame);
            PositionUtil.setAnchor(frame, Align.center, 3, 2);

            //L: charaImage
            charaImage = new DefenceCharaObject(rootStage.assetManager, id, skillGage, lv);
            charaImage.setScale(0.87f);
            addActor(charaImage);
            PositionUtil.setAnchor(charaImage, Align.center, 0, 0);

            //L: shadow
            shadow = new AtlasImage(atlas.findRegion("raid_charaicon_select"));
            shadow.setScale(0.80f);
            shadow.setColor(0f, 0f, 0f, 0.5f);
            this.addActor(shadow);
            PositionUtil.setAnchor(shadow, Align.center, 3, 2);
            shadow.setVisible(false);

            //L: inFormation
            inFormation = new AtlasImage(atlas.findRegion("raid_ward_henseichu"));
            inFormation.setScale(1.1f);
            this.addActor(inFormation);
            PositionUtil.setAnchor(inFormation, Align.center, 0, 0);
            inFormation.setVisible(false);

            // During the defence tutorial every icon except the one with id 100101 ignores touch.
            if (id != 100101 && DefenceManager.isDefenceTutorial(rootStage.gameData)) {
                this.setTouchable(Touchable.disabled);
            }

            // The listener sits on the character image, so the frame, shadow and label layers do
            // not start drags.
            charaImage.addListener(new ClickListener() {

                // Stage y at touch down; touchDragged compares against it to tell a pull out of
                // the pool from a horizontal scroll.
                private float scrollY = 0;

                // Each early exit still calls super so ClickListener keeps its pressed state. A
                // real touch claims touchChara, hides the tutorial finger and shows this character
                // in the info panel.
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (id == 0) {
                        //L: 空の場合クリック処理しない
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    if (0 < event.getPointer()) {
                        //L: 2本指以上はクリック処理しない
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    if (0 < touchChara && touchChara != id) {
                        //L: 異なるキャラをタッチしようとした場合クリック処理しない
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    touchChara = id;

                    if (DefenceManager.isDefenceTutorial(rootStage.gameData) && tutorialFinger != null) {
                        tutorialFinger.clearActions();
                        tutorialFinger.setVisible(false);
                    }

                    setSelectChara(id);
                    scrollY = event.getStageY();
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    super.touchDragged(event, x, y, pointer);
                    if (id == 0) {
                        //L: 空の場合何もしない
                        return;
                    }
                    if (organized) {
                        return;
                    }
                    if (0 < event.getPointer()) {
                        //L: 2本指以上はクリック処理しない
                        return;
                    }

                    if (0 < touchChara && touchChara != id) {
                        //L: 異なるキャラをタッチしようとした場合クリック処理しない
                        Logger.debug("can't touch touchChara=" + selectChara);
                        return;
                    }
                    touchChara = id;

                    // Each drag event from a pool icon recomputes which team slots to shade as
                    // invalid drop targets.
                    if (!selected) {
                        disabledSelectList();
                    }

                    if (selected || (!selected && 10 < event.getStageY() - scrollY)) {
                        if (dragChara == null) {
                            //L: Dragキャラ生成
                            dragChara = new CharaObject(selected, id, skillGage, lv);
                            contentLayer.addActor(dragChara);
                            setVisible(false);
                        }
                        stopScroll = true;
                    }
                    if (dragChara != null) {
                        dragChara.setPosition(event.getStageX(), event.getStageY(), Align.center);
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    stopScroll = false;

                    if (0 < touchChara && touchChara != id) {
                        //L: 異なるキャラをタッチしようとした場合クリック処理しない
                        Logger.debug("can't touch touchChara=" + selectChara);
                        return;
                    }

                    if (id == 0 || organized) {
                        //L: 空の場合何もしない
                        touchChara = -1;

                        return;
                    }


                    boolean remove = false;

                    if (selected) {
                        // 削除処理
                        Vector2 point = new Vector2(removeFrame.getX(Align.bottomLeft), removeFrame.getY(Align.bottomLeft));
                        holdChara.localToStageCoordinates(point);
                        Vector2 stagePointLeftBottom = new Vector2(point.x, point.y);
                        if (stagePointLeftBottom.x <= event.getStageX() && event.getStageX() <= stagePointLeftBottom.x + removeFrame.getWidth()) {
                            if (stagePointLeftBottom.y <= event.getStageY() && event.getStageY() <= stagePointLeftBottom.y + removeFrame.getHeight()) {
                                if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
                                } else {
                                    removeChara(CharaObject.this);
                                    remove = true;
                                }
                            }
                        }
                    }

                    // 入れ替え処理
                    for (CharaObject chara : charaList) {

                        Vector2 stagePointLeftBottom;

                        if (scrollWidget == chara.getParent()) {
                            Vector2 point = new Vector2(chara.getX(Align.bottomLeft), chara.getY(Align.bottomLeft));
                            scrollWidget.localToStageCoordinates(point);
                            stagePointLeftBottom = new Vector2(point.x, point.y);
                        } else {
                            stagePointLeftBottom = new Vector2(chara.getX(Align.bottomLeft), chara.getY(Align.bottomLeft));
                        }

                        if (stagePointLeftBottom.x <= event.getStageX() && event.getStageX() <= stagePointLeftBottom.x + 100) {
                            if (stagePointLeftBottom.y <= event.getStageY() && event.getStageY() <= stagePointLeftBottom.y + 100) {
                                if (chara.shadow.isVisible()) {
                                    //L: 表示中is選択不可
                                    continue;
                                }
                                // Team slot on team slot swaps them outside the tutorial; pool
                                // icon on team slot fills it, and at tutorial progress 23 only
                                // slot index 0 accepts it. Any drop onto a pool icon changes
                                // nothing.
                                if (selected && chara.selected) {
                                    if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
                                        break;
                                    } else {
                                        changeChara(CharaObject.this, chara);
                                    }
                                } else if (!selected && chara.selected) {
                                    if (DefenceManager.isDefenceTutorial(rootStage.gameData)
                                            && UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 23) {
                                        int idx = 0;
                                        for (idx = 0; idx < selectList.length; idx++) {
                                            if (selectList[idx] == chara) {
                                                break;
                                            }
                                        }
                                        if (idx == 0) {
                                            setChara(CharaObject.this, chara);
                                        } else {
                                            break;
                                        }
                                    } else {
                                        setChara(CharaObject.this, chara);
                                    }
                                } else if (!selected && !chara.selected) {
                                    //L: 処理なし
                                    break;
                                } else if (selected) {
                                    //L: 処理なし
                                    break;
                                }
                                // Reached only after a swap or fill, so remove marks that the team
                                // changed.
                                remove = true;
                                break;
                            }
                        }
                    }

                    // ドラッグ処理をもとに戻す
                    enableSelectList();
                    if (!remove) {
                        addTutorialAction();
                    }
                    if (dragChara != null) {
                        dragChara.remove();
                        dragChara = null;
                    }
                    setVisible(true);
                    for (CharaObject chara : charaList) {
                        chara.refresh();
                    }

                    //総合戦闘力更新
                    Integer[] charaIds = new Integer[selectList.length];
                    for (int i = 0; i < selectList.length; i++) {
                        charaIds[i] = selectList[i].id;
                    }

                    if (powerObject != null) {
                        powerObject.setNumber(DefenceManager.getAllPower(rootStage.gameData, defenceParameter, superAttack, charaIds),
                                DefenceManager.getBonusPower(rootStage.gameData, defenceParameter, superAttack, charaIds));
                        PositionUtil.setAnchor(powerObject, Align.center, 0, 70);
                    }
                    // Releases the touch lock so another icon can be pressed.
                    touchChara = -1;
                }
            });
            refresh();
        }

        /**
         * If the dragged character shares chara_id with any team member, every other team slot,
         * empty ones included, is shaded so only the slot holding that same chara_id can take the
         * drop. When no member matches, nothing is shaded. For example, with chara_id 5 in slot 2,
         * dragging another id with chara_id 5 shades slots 0, 1, 3 and 4.
         */
        void disabledSelectList() {
            boolean targetCharaType = false;
            for (CharaObject obj : selectList) {
                if (obj != null && obj.id != 0) {
                    DefenceCharacter selected = DefenceCharacterHolder.INSTANCE.findById(obj.id);
                    DefenceCharacter checked = DefenceCharacterHolder.INSTANCE.findById(id);
                    if (selected.chara_id == checked.chara_id) {
                        targetCharaType = true;
                    }
                }
            }
            if (targetCharaType) {
                for (CharaObject obj : selectList) {
                    if (obj != null && obj.id != 0) {
                        DefenceCharacter selected = DefenceCharacterHolder.INSTANCE.findById(obj.id);
                        DefenceCharacter checked = DefenceCharacterHolder.INSTANCE.findById(id);
                        if (selected.chara_id == checked.chara_id) {
                            //L: 何もしない
                        } else {
                            obj.shadow.setVisible(true);
                        }
                    } else {
                        // Reached for empty slots with id 0; slots themselves are expected to be
                        // non-null, since this branch uses obj directly.
                        obj.shadow.setVisible(true);
                    }
                }
            }
        }

        /**
         * Clears the shade on team slots whose chara_id differs from this icon's and on empty
         * slots; slots sharing the chara_id are left alone because disabledSelectList never shaded
         * them.
         */
        void enableSelectList() {
            for (CharaObject obj : selectList) {
                if (obj != null && obj.id != 0) {
                    DefenceCharacter selected = DefenceCharacterHolder.INSTANCE.findById(obj.id);
                    DefenceCharacter checked = DefenceCharacterHolder.INSTANCE.findById(id);
                    if (selected.chara_id == checked.chara_id) {
                        //L: 何もしない
                    } else {
                        obj.shadow.setVisible(false);
                    }
                } else {
                    obj.shadow.setVisible(false);
                }
            }
        }

        /**
         * For pool icons, organized becomes true when any team slot holds a character with the
         * same master id, and the shadow and in-formation mark follow it; team slots skip this
         * part. Every icon then shows its frame only when its id equals selectChara.
         */
        void refresh() {
            if (!selected) {
                organized = false;
                for (CharaObject obj : selectList) {
                    if (obj != null && obj.id != 0) {
                        DefenceCharacter selected = DefenceCharacterHolder.INSTANCE.findById(obj.id);
                        DefenceCharacter checked = DefenceCharacterHolder.INSTANCE.findById(id);
                        if (selected.id == checked.id) {
                            organized = true;
                            break;
                        }
                    }
                }
                shadow.setVisible(organized);
                inFormation.setVisible(organized);
            }
            frame.setVisible(id == selectChara);
        }
    }

    /**
     * Horizontal pane for the pool with flick scrolling off. Its drag listener scrolls by the
     * finger's distance from the touch-down point, added to the position saved at the last
     * touchUp.
     */
    public class OrganizationScrollPaneH extends ScrollPaneH {

        public OrganizationScrollPaneH(RootStage rootStage, Actor actor) {
            super(rootStage, actor);
            this.setFlickScroll(false);
            this.addListener(new DragListener() {
                private float downX;
                private float scrollX = 0;

                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    downX = x;
                    return super.touchDown(event, x, y, pointer, button);
                }

                // With a saved scrollX of 200, touching at x 300 and dragging to x 250 gives diff
                // 50 and a scroll of 250; nothing moves while stopScroll is set by an icon drag.
                public void drag(InputEvent event, float x, float y, int pointer) {
                    float diff = downX - x;
                    if (!stopScroll) {
                        OrganizationScrollPaneH.this.setScrollX(scrollX + diff);
                    }
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // The position reached is stored so the next drag continues from it instead of
                    // jumping back.
                    scrollX = OrganizationScrollPaneH.this.getScrollX();
                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }
    }
}
