/*
 * Shows one party slot in the battle party row. The slot holds a character portrait, a selection
 * frame, one pulsing skill icon, a skill countdown label, a tap hint and two sprite effects. Each
 * frame, act() reads the skill gauge and skill time from battleScene.battleLogic to grey the
 * portrait, show the tap hint and update the countdown. When the time runs out, act() clears the
 * skill display. Taps go through onTap: the first tap makes this slot the scene's selection, and a
 * second tap asks battleScene to start the skill. A null defenseChara builds an empty slot with
 * only the portrait and frame.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.SsImage;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ssplayer.SsAnimation;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.defence.component.DefenceCharaObject;
import com.tallerex.kasukabecity.scene.defence.model.BattleParameter;
import com.fasterxml.jackson.databind.ObjectMapper;

public class BattleCharaObject extends Group {

    /**
     * setSkillAnimation picks the display from this value. AP_UP, KP_UP and FEVER_UP each show
     * their own pulsing icon. WEAK shows only the effect and the countdown. ONECE plays the effect
     * with setLoop(1) and no countdown.
     */
    public enum SkillMode {
        NONE, AP_UP, KP_UP, FEVER_UP, WEAK, ONECE,
    }

    public BattleParameter.DefenceChara defenseChara;
    public DefenceCharaObject defenseCharaObject;
    private AtlasImage selectEffect;
    private final BattleScene battleScene;
    private final DefenceCharacter defenceCharaData;
    private AtlasImage apUpImage, kpUpImage, feverUpImage;
    private final int charaIndex;
    private LabelObject skillTime;
    private AtlasImage raidIconTap;
    private SsImage skillEffect; // スキル発動時のエフェクト
    private SsImage otasukeSkillUpEffect;
    private SkillMode skillMode = SkillMode.NONE;
    /**
     * Set only at the end of the constructor for a non-null defenseChara. While it is false, act()
     * skips all per-frame work, because the icons and data it reads were never built.
     */
    private boolean inited;

    public BattleCharaObject(BattleScene battleScene, BattleParameter.DefenceChara defenseChara, int index) {
        this.defenseChara = defenseChara;
        this.charaIndex = index;
        this.battleScene = battleScene;
        AssetManager assetManager = battleScene.rootStage.assetManager;
        defenseCharaObject = new DefenceCharaObject(assetManager, defenseChara);
        // Fixed slot size. The selection frame is centred in it, at (67.5, 72.5).
        setSize(135f, 145f);
        selectEffect = new AtlasImage(assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class)
                .findRegion("common_effect_square"));
        selectEffect.setColor(1f, 1f, 0f, 1f);
        selectEffect.setScale(0.9f, 1.1f);
        addActor(selectEffect);
        selectEffect.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(defenseCharaObject);
        // Puts the slot's centre on the parent's origin until it is moved.
        setPosition(0f, 0f, Align.center);
        // An empty slot stops here, so its icons, label, effects and tap listener are never built.
        // This is why the other methods return early on a null defenseChara.
        if (defenseChara == null) {
            defenceCharaData = null;
            return;
        }
        defenceCharaData = DefenceCharacterHolder.INSTANCE.findById(defenseChara.id);
        TextureAtlas atlas = assetManager.get("image/battle.txt", TextureAtlas.class);
        apUpImage = new AtlasImage(atlas.findRegion("raid_icon_apup"));
        addActor(apUpImage);
        // Icons are placed and scaled from their bottom edge, so the pulse from createAction grows
        // them upward from (100, 125).
        apUpImage.setPosition(100f, 125f, Align.bottom);
        apUpImage.setOrigin(Align.bottom);
        apUpImage.setVisible(false);

        kpUpImage = new AtlasImage(atlas.findRegion("raid_icon_kpup"));
        addActor(kpUpImage);
        kpUpImage.setPosition(100f, 125f, Align.bottom);
        kpUpImage.setOrigin(Align.bottom);
        kpUpImage.setVisible(false);

        feverUpImage = new AtlasImage(atlas.findRegion("raid_icon_feverup"));
        addActor(feverUpImage);
        feverUpImage.setPosition(100f, 120f, Align.bottom);
        feverUpImage.setOrigin(Align.bottom);
        feverUpImage.setVisible(false);

        skillTime = new LabelObject(LabelObject.FontType.BOLD, 18, new Color(0x00C0FFFF), Color.WHITE);
        skillTime.setAlignment(Align.right);
        skillTime.setText("");
        addActor(skillTime);
        skillTime.setPosition(130f, 110f, Align.right);
        skillTime.setVisible(false);

        raidIconTap = new AtlasImage(atlas.findRegion("raid_icon_tap"));
        addActor(raidIconTap);
        raidIconTap.setPosition(getWidth() / 2f - 3f, -12f, Align.bottom);
        raidIconTap.setOrigin(Align.center);
        raidIconTap.setVisible(false);
        raidIconTap.setScale(1.05f);
        // Pulses between 1.05 and 1.05 × 1.05 ≈ 1.10 scale, taking 0.3 s each way, forever. act()
        // only switches its visibility.
        raidIconTap.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f * 1.05f, 1.05f * 1.05f, 0.3f, Interpolation.fade),
                Actions.scaleTo(1.05f, 1.05f, 0.3f, Interpolation.fade))));

        // One mapper is shared by both animation loads below.
        ObjectMapper mapper = new ObjectMapper();

        try {
            SsAnimation animation = battleScene.createSsAnimation(mapper, "spritestudio/effect/other/", "skill_icon_anime_1.json");
            skillEffect = new SsImage(animation);
            addActor(skillEffect);
            skillEffect.setVisible(false);
            PositionUtil.setCenter(skillEffect, 0, 0);
            // おたすけ時のメーター上昇のエフェクト
            animation = battleScene.createSsAnimation(mapper, "spritestudio/effect/attack_otasuke/", "otasuke_skillgauge.json");
            otasukeSkillUpEffect = new SsImage(animation);
            // Plays through once per trigger. otasukeSpUpAnimation rewinds it for each new play.
            otasukeSkillUpEffect.sprite.setLoop(1);
            addActor(otasukeSkillUpEffect);
            otasukeSkillUpEffect.setVisible(false);
            PositionUtil.setCenter(otasukeSkillUpEffect, 0, 0);
        } catch (Exception e) {
        }

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                onTap();
            }
        });

        inited = true;
        // A new slot starts with its frame hidden.
        setSelected(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!inited) {
            return;
        }
        // Hidden every frame and shown again below only while this slot is both the scene's
        // selection and fully charged. It disappears as soon as either stops being true.
        raidIconTap.setVisible(false);
        // The portrait stays at half brightness until the gauge reaches skill_point. For example,
        // a gauge of 80 against a skill_point of 100 stays grey.
        if (defenseChara.skillGage < defenceCharaData.skill_point) {
            defenseCharaObject.setCharaColor(0.5f, 0.5f, 0.5f, 1f);
        } else {
            defenseCharaObject.setCharaColor(1f, 1f, 1f, 1f);
            if (battleScene.getSelectedBattleCharaObject() == this) {
                raidIconTap.setVisible(true);
            }
        }
        // This local shadows the label field. The value is treated as milliseconds: 2500 becomes
        // "2" by integer division, followed by the localized w_sec text.
        int skillTime = battleScene.battleLogic.getSkillTime(charaIndex);
        if (skillTime > 0) {
            this.skillTime.setText((skillTime / 1000) + LocalizeHolder.INSTANCE.getText("w_sec"));
        } else if (skillMode != SkillMode.NONE && skillMode != SkillMode.ONECE) {
            setSkillAnimation(SkillMode.NONE);
        }
    }

    public void setSkillAnimation(SkillMode skillMode) {
        // A null mode is treated as NONE.
        if (skillMode == null) {
            skillMode = SkillMode.NONE;
        }
        this.skillMode = skillMode;
        // The mode is stored even for an empty slot, which has no icons to update.
        if (defenseChara == null) {
            return;
        }
        // Everything is hidden first, so switching straight from one mode to another leaves only
        // the new mode's icon.
        skillTime.setVisible(false);
        skillEffect.setVisible(false);
        apUpImage.setVisible(false);
        kpUpImage.setVisible(false);
        feverUpImage.setVisible(false);
        if (skillMode == SkillMode.NONE) {
            // Stops the forever pulses added by createAction and resets the scale. Without this, a
            // hidden icon would keep its pulse and reappear mid-scale.
            apUpImage.clearActions();
            kpUpImage.clearActions();
            feverUpImage.clearActions();
            apUpImage.setScale(1.0f);
            kpUpImage.setScale(1.0f);
            feverUpImage.setScale(1.0f);
            return;
        }

        skillTime.setVisible(true);
        // Rewinds the effect to frame 0 with its loop count cleared, so every call replays it from
        // the start.
        skillEffect.sprite.setLoop(0);
        skillEffect.sprite.clearLoopCount();
        skillEffect.sprite.setFrameNo(0);
        skillEffect.setVisible(true);

        switch (skillMode) {
            case AP_UP:
                apUpImage.setVisible(true);
                apUpImage.addAction(createAction());
                break;
            case KP_UP:
                kpUpImage.setVisible(true);
                kpUpImage.addAction(createAction());
                break;
            case FEVER_UP:
                feverUpImage.setVisible(true);
                feverUpImage.addAction(createAction());
                // Fever up shows its icon but no countdown.
                skillTime.setVisible(false);
                break;
            case WEAK:
                break;
            case ONECE:
                skillTime.setVisible(false);
                // Replaces the setLoop(0) applied above.
                skillEffect.sprite.setLoop(1);
                break;
            case NONE:
                break;
        }
    }

    /**
     * Replays the gauge effect from its first frame on each call. An empty slot ignores the call.
     */
    public void otasukeSpUpAnimation() {
        if (defenseChara == null) {
            return;
        }
        otasukeSkillUpEffect.sprite.setFrameNo(0);
        otasukeSkillUpEffect.sprite.clearLoopCount();
        otasukeSkillUpEffect.setVisible(true);
    }

    private void onTap() {
        if (defenseChara == null) {
            return;
        }
        // Looks the character data up again and ignores taps when the id is unknown.
        DefenceCharacter data = DefenceCharacterHolder.INSTANCE.findById(defenseChara.id);
        if (data == null) {
            return;
        }
        // The first tap only selects. During the tutorial, only character 100201 at story progress
        // 64 can be selected.
        if (battleScene.getSelectedBattleCharaObject() != this) {
            if (DefenceManager.isDefenceTutorial(battleScene.rootStage.gameData)) {
                int storyProgress = UserDataManager.getStoryProgress(battleScene.rootStage.gameData, StoryId.RAID);
                if (storyProgress == 64 && defenseChara.id == 100201) {
                    battleScene.setSelectedBattleCharaObject(this);
                }
            } else {
                battleScene.setSelectedBattleCharaObject(this);
            }
        } else {
            // A second tap on the selected slot fires the skill only if all four conditions hold.
            // The gauge must be full, and no skill time may be left. The battle state must be
            // NORMAL, and the boss weak-point skill must be hidden.
            if (defenseChara.skillGage >= data.skill_point && battleScene.battleLogic.getSkillTime(charaIndex) <= 0) {
                if (battleScene.battleLogic.getBattleState() == BattleLogic.BattleState.NORMAL
                        && !battleScene.boss.isWeakPointSkillVisible()) {
                    if (DefenceManager.isDefenceTutorial(battleScene.rootStage.gameData)) {
                        int storyProgress = UserDataManager.getStoryProgress(battleScene.rootStage.gameData, StoryId.RAID);
                        // During the tutorial, only character 100201 at story progress 65 may
                        // fire.
                        if (storyProgress != 65 || defenseChara.id != 100201) {
                            return;
                        }
                    }
                    battleScene.startSkill(this, charaIndex);
                    // Clearing the selection after the skill starts means the next tap selects
                    // again instead of firing again.
                    battleScene.setSelectedBattleCharaObject(null);
                }
            }
        }
    }

    /**
     * One cycle lasts 1.0 s: 0.3 s up to 1.2, 0.3 s back to 1, then a 0.4 s pause.
     */
    private Action createAction() {
        return Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.circle),
                Actions.scaleTo(1f, 1f, 0.3f, Interpolation.circle),
                Actions.delay(0.4f)));
    }

    /**
     * Changes only the frame's visibility. Which slot is selected is tracked by battleScene.
     */
    public void setSelected(boolean flg) {
        selectEffect.setVisible(flg);
    }
}
