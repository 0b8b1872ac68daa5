/*
 * Shows a popup announcing a boss visit, drawn into the window group provided by
 * CommonCollectionWindow. The constructor queues the DEFENCE atlas set, init blocks until loading
 * finishes before reading atlases, and dispose unloads the set. The boss id and level come from
 * sessionData.battle for DEFENCE and from sessionData.eventBattle for every other type. When the
 * show animation completes, the dialog plays music and a voice line and records that the popup was
 * displayed; on close it refreshes the farm's defence-button badge and calls
 * DefenceManager.restartCheck. The remaining-time label is filled at once and then refreshed every
 * second.
 */
package com.tallerex.kasukabecity.scene.defence.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonCollectionWindow;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class BossVisitDialog extends CommonCollectionWindow {

    /**
     * This is the only label changed after init. refresh writes to it, so refresh must not run
     * before init assigns it.
     */
    private LabelObject restTime;
    private RootStage rootStage;
    private FarmScene farmScene;
    private DefenceManager.DefenceType type;

    public BossVisitDialog(RootStage rootStage, FarmScene farmScene, DefenceManager.DefenceType type) {
        super(rootStage);
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.type = type;
        // This only queues the atlas set; init calls finishLoading before any atlas is read.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE);
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        rootStage.bgmManager.play("home_b");
        rootStage.voiceManager.play("voice/shinchan_1078.mp3");
        // Records that the popup for this type has been shown.
        DefenceManager.updatePopupDisplayed(rootStage.gameData, type);
    }

    @Override
    public void onCloseAnimation() {
        // The badge is driven by DefenceManager.unConfirmedBoss, so it reflects the state after
        // this popup was recorded as displayed.
        farmScene.iconLayer.farmIconLayer.defenceButton.useIconBadge(DefenceManager.unConfirmedBoss(rootStage.gameData));
        DefenceManager.restartCheck(rootStage.gameData);
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE);
    }

    @Override
    protected void init(Group parent) {
        super.init(parent);
        // Blocks until every queued asset, including the DEFENCE set from the constructor, is
        // loaded. Without this, assetManager.get would throw for an atlas still in the queue.
        rootStage.assetManager.finishLoading();

        final TextureAtlas atlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
        TextureAtlas atlas32 = rootStage.assetManager.get(TextureAtlasConstants.RAID32, TextureAtlas.class);

        // Only DEFENCE reads the regular battle; HELP, HELP_EVENT and EVENT all read eventBattle.
        // The level lookup below follows the same rule.
        int bossId =
                type == DefenceManager.DefenceType.DEFENCE ? rootStage.gameData.sessionData.battle.bossId : rootStage.gameData.sessionData.eventBattle.bossId;
        Boss boss = BossHolder.INSTANCE.findById(bossId);

        // raid_word_visit
        final AtlasImage visitLabel = new AtlasImage(atlas.findRegion("raid_word_visit", 1));
        visitLabel.setScale(0.83f);
        window.addActor(visitLabel);
        PositionUtil.setAnchor(visitLabel, Align.top, 0, -50);
        // Plays a three-frame reveal once: frame 1 at start, frame 2 after 1.15 s (1 + 0.15), and
        // frame 3 after 1.3 s.
        visitLabel.addAction(Actions.sequence(Actions.delay(1f), Actions.delay(0.15f), Actions.run(new Runnable() {

            @Override
            public void run() {
                visitLabel.updateAtlasRegion(atlas.findRegion("raid_word_visit", 2));
            }
        }), Actions.delay(0.15f), Actions.run(new Runnable() {

            @Override
            public void run() {
                visitLabel.updateAtlasRegion(atlas.findRegion("raid_word_visit", 3));
            }
        })));

        // raid_illust_left
        AtlasImage leftImage = new AtlasImage(atlas.findRegion("raid_illust_left"));
        leftImage.setScale(0.9f);
        window.addActor(leftImage);
        PositionUtil.setAnchor(leftImage, Align.center, -340, -65);
        // Loops a shake that steps the rotation in 2-degree moves to 4, back through 0 to -4, and
        // back to 0. Each cycle takes 0.34 s: eight 0.02 s rotations plus 0.18 s of delays.
        leftImage.addAction(Actions.forever(Actions.sequence(Actions.rotateTo(2, 0.02f), Actions.delay(0.02f), Actions.rotateTo(4, 0.02f), Actions.delay(0.03f),
                Actions.rotateTo(2, 0.02f), Actions.delay(0.02f), Actions.rotateTo(0, 0.02f), Actions.delay(0.02f), Actions.rotateTo(-2, 0.02f),
                Actions.delay(0.02f), Actions.rotateTo(-4, 0.02f), Actions.delay(0.03f), Actions.rotateTo(-2, 0.02f), Actions.delay(0.02f), Actions.rotateTo(0, 0.02f),
                Actions.delay(0.02f))));

        // raid_illust_right
        AtlasImage rightImage = new AtlasImage(atlas32.findRegion("raid_illust_right"));
        rightImage.setScale(1.125f);
        window.addActor(rightImage);
        PositionUtil.setAnchor(rightImage, Align.center, 340, -45);
        // The bottom origin keeps the base in place while the figure squashes vertically to
        // 1.1025, which is 98% of 1.125. Each parallel step lasts 0.3 s, and the -7 and +7 moves
        // cancel out, so one cycle is 0.65 s and does not drift.
        rightImage.setOrigin(Align.bottom);
        rightImage.addAction(Actions.forever(Actions.sequence(
                Actions.parallel(Actions.scaleTo(1.125f, 1.1025f, 0.3f), Actions.moveBy(0, -7, 0.15f, Interpolation.bounce)), Actions.delay(0.05f),
                Actions.parallel(Actions.scaleTo(1.125f, 1.125f, 0.3f), Actions.moveBy(0, 7, 0.25f, Interpolation.bounce)))));

        // raid_bosstype
        TextureAtlas.AtlasRegion bossType = null;
        switch (type) {
            case DEFENCE:
                bossType = atlas.findRegion("raid_bosstype_nomal");
                break;
            case HELP:
            case HELP_EVENT:
                bossType = atlas.findRegion("raid_bosstype_help");
                break;
            case EVENT:
                bossType = atlas.findRegion("raid_bosstype_event");
                break;
        }
        AtlasImage bossTypeLabel = new AtlasImage(bossType);
        bossTypeLabel.setScale(0.90f);
        window.addActor(bossTypeLabel);
        PositionUtil.setAnchor(bossTypeLabel, Align.center, -190, 40);

        LabelObject label1 = new LabelObject(LabelObject.FontType.BOLD, 28);
        window.addActor(label1);
        PositionUtil.setAnchor(label1, Align.center, -20, 60);
        int level =
                type == DefenceManager.DefenceType.DEFENCE ? rootStage.gameData.sessionData.battle.bossLv : rootStage.gameData.sessionData.eventBattle.bossLv;
        label1.setText(LocalizeHolder.INSTANCE.getText("bs_status1") + level);
        label1.setAlignment(Align.right);

        // bossType
        LabelObject bossTypeLabel1 = new LabelObject(LabelObject.FontType.BOLD, 28, DefenceManager.getBossTypeColor(boss.boss_type));
        window.addActor(bossTypeLabel1);
        PositionUtil.setAnchor(bossTypeLabel1, Align.center, 0, 60);
        bossTypeLabel1.setText(DefenceManager.getBossTypeName(boss.boss_type));

        LabelObject label3 = new LabelObject(LabelObject.FontType.BOLD, 24);
        window.addActor(label3);
        // The x offset equals bossTypeLabel1's preferred width, so this text follows the boss type
        // name. That only works because setText runs before the width is measured.
        PositionUtil.setAnchor(label3, Align.center, bossTypeLabel1.getPrefWidth(), 60);
        label3.setText(LocalizeHolder.INSTANCE.getText("df_text17"));

        // labelBossName
        LabelObject labelBossName = new LabelObject(LabelObject.FontType.BOLD, 34);
        window.addActor(labelBossName);
        PositionUtil.setAnchor(labelBossName, Align.center, 0, 15);
        labelBossName.setText(boss.name_ja);
        labelBossName.setAlignment(Align.center);
        float maxWidth = 300;
        if (maxWidth < labelBossName.getPrefWidth()) {
            // The ratio is set as the absolute font scale; e.g. a prefWidth of 400 gives 300 / 400
            // = 0.75.
            labelBossName.setFontScale(maxWidth / labelBossName.getPrefWidth());
        }

        // event_rest_time
        LabelObject label4 = new LabelObject(LabelObject.FontType.BOLD, 18);
        window.addActor(label4);
        String text;
        // When fastEventEndTime is true, the label shows ranking_event49 and sits 10 px further
        // left. Otherwise it joins df_time_remaining and w_remaining.
        if (DefenceManager.fastEventEndTime(rootStage.gameData, type)) {
            PositionUtil.setAnchor(label4, Align.center, -40, -19);
            text = LocalizeHolder.INSTANCE.getText("ranking_event49");
        } else {
            PositionUtil.setAnchor(label4, Align.center, -30, -19);
            text = LocalizeHolder.INSTANCE.getText("df_time_remaining") + LocalizeHolder.INSTANCE.getText("w_remaining");
        }

        label4.setText(text);
        label4.setAlignment(Align.center);

        // event time
        restTime = new LabelObject(LabelObject.FontType.BOLD, 22, ColorConstants.TEXT_SHORT);
        window.addActor(restTime);
        PositionUtil.setAnchor(restTime, Align.center, 35, -17);

        LabelObject label5 = new LabelObject(LabelObject.FontType.BOLD, 22);
        window.addActor(label5);
        PositionUtil.setAnchor(label5, Align.center, 0, -85);
        label5.setText(LocalizeHolder.INSTANCE.getText("df_text30"));
        label5.setAlignment(Align.center);

        CommonButton btn1 = new CommonButton(rootStage) {

            @Override
            public void onClick() {
                // Closes this dialog before the farm scene opens the boss selection.
                closeScene();
                farmScene.openBossSelectScene();
            }

        };
        btn1.setScale(0.65f);
        window.addActor(btn1);
        PositionUtil.setAnchor(btn1, Align.bottom, 0, 55);

        LabelObject label6 = new LabelObject(LabelObject.FontType.BOLD, 28);
        btn1.imageGroup.addActor(label6);
        PositionUtil.setAnchor(label6, Align.center, -70, 0);
        label6.setText(LocalizeHolder.INSTANCE.getText("df_text45"));
        label6.setAlignment(Align.center);

        LabelObject label7 = new LabelObject(LabelObject.FontType.BOLD, 34);
        btn1.imageGroup.addActor(label7);
        PositionUtil.setAnchor(label7, Align.center, 40, 0);
        label7.setText(LocalizeHolder.INSTANCE.getText("df_text46"));
        label7.setAlignment(Align.center);

        // The first fill happens here, so the time is not blank during the first second before the
        // repeating action fires.
        refresh();

        // update the remaining time every second
        addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {

            @Override
            public void run() {
                refresh();
            }
        }))));

    }

    private void refresh() {
        // The remaining time is computed against the current wall-clock milliseconds on every
        // call, so each tick shows a fresh value rather than counting down locally.
        restTime.setText(DefenceManager.getRestTimeFormat(DefenceManager.getRestTime(rootStage.gameData, type, System.currentTimeMillis())));
    }

}
