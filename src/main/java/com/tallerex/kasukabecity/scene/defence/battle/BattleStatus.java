/*
 * Builds and drives the battle HUD overlay: boss HP, fever and kurakura meters, the row of
 * selected characters, the attack counter, the battle timer, the otasuke skill button and the
 * skill help panel. init loads two texture atlases from the AssetManager, which must already hold
 * them, and builds each section in turn. act then re-reads boss HP and battle state from the
 * scene's BattleLogic every frame. The scene pushes other changes in through the public refresh,
 * effect and selection methods.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.MeterObject;
import com.tallerex.kasukabecity.component.SsImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.ssplayer.SsAnimation;
import com.tallerex.kasukabecity.scene.defence.model.BattleParameter.Boss;
import com.tallerex.kasukabecity.scene.defence.model.BattleParameter.DefenceChara;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class BattleStatus extends AbstractComponent {
    private final AssetManager assetManager;
    private final BattleScene battleScene;
    /**
     * Fixed five slots, filled in selectChara order by setupCharaStatus; loops over it elsewhere
     * touch every slot.
     */
    BattleCharaObject[] battleCharaObjects = new BattleCharaObject[5];
    Group attackGroup = new Group();
    AtlasImage feverIcon;
    MeterObject bossHp, bossHpMax, bossKurakura;
    MeterObject bossFever;
    /**
     * Scale of the otasuke button after its 1.5x enlargement; its pulse animations scale relative
     * to this, and going dark resets to it.
     */
    float baseScale;
    private BattleTime battleTime;
    private BattleNumber attackNum;
    private SsImage attackCountEffect;
    private AbstractButton otasukeButton;
    AtlasImage otasukeEffect;
    /**
     * True while the otasuke skill is unavailable; checked by the button every frame and on click.
     */
    private boolean otasukeDark;
    public BattleSkillHelp battleSkillHelp;

    public BattleStatus(AssetManager assetManager, BattleScene battleScene) {
        this.assetManager = assetManager;
        this.battleScene = battleScene;
        setSize(battleScene.getWidth(), battleScene.getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        refreshHp();
    }

    @Override
    public void init() {
        TextureAtlas raid = assetManager.get("image/raid/raid.txt");
        TextureAtlas battle = assetManager.get("image/battle.txt");

        setupBg(battle);
        setupHpMeter(battle);
        setupCharaStatus(raid);
        setupAttackCount(battle);
        setupTime(raid);
        setupOtasukeButton(battle);
        // Sections are added in this order, so later ones (timer, otasuke button, skill help) draw
        // over earlier ones such as the footer background.
        setupSkillHelp(assetManager);
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            SsAnimation animation = battleScene.createSsAnimation(objectMapper, "spritestudio/effect/other/", "countrecover_anime_1.json");
            attackCountEffect = new SsImage(animation);

        } catch (IOException e) {
            Logger.debug("load error", e);
        }
        // Only children can be hit, so taps on empty parts of this full-scene overlay fall through
        // to the actors beneath.
        setTouchable(Touchable.childrenOnly);
    }

    private void setupBg(TextureAtlas battle) {
        AtlasRegion bgBase = battle.findRegion("raid_bg_battlefooter");
        AtlasImage bg = new AtlasImage(bgBase);
        addActor(bg);
        // Stretches the footer to the component's width, divided by the wide-screen factor used
        // when anchoring it.
        bg.setScale(getWidth() / bgBase.getRegionWidth() / RootStage.WIDE_SCALE);
        if (RootStage.isWideScreen()) {
            PositionUtil.setAnchor(bg, Align.bottom, 0, -bg.getHeight() * RootStage.WIDE_SCALE);
        } else {
            bg.setOrigin(Align.left | Align.bottom);
        }
    }

    private void setupHpMeter(TextureAtlas battle) {
        Group bossHpG = new Group();
        bossHpG.setTouchable(Touchable.disabled);
        addActor(bossHpG);
        // The meters share origin (0,0) inside this group, so they overlap exactly and the frame
        // is drawn beneath them because it is added first.
        bossHpG.setScale(0.9f);
        PositionUtil.setAnchor(bossHpG, Align.left, 70, -180);

        AtlasImage bossHpFrame = new AtlasImage(battle.findRegion("raid_battlehp_frame"));
        feverIcon = new AtlasImage(battle.findRegion("raid_icon_fever"));
        bossHp = new MeterObject(battle.findRegion("raid_battlehp_decrease"));
        bossHpMax = new MeterObject(battle.findRegion("raid_battlehp_max"));
        bossFever = new MeterObject(battle.findRegion("raid_bosshp_fever"));
        bossKurakura = new MeterObject(battle.findRegion("raid_bosshp_kurakura"));
        bossHpFrame.setPosition(0, 0);
        feverIcon.setPosition(16, 0);
        bossHp.setPosition(0, 0);
        bossHpMax.setPosition(0, 0);
        bossFever.setPosition(0, 0);
        bossKurakura.setPosition(0, 0);
        bossHpG.addActor(bossHpFrame);
        bossHpG.addActor(feverIcon);

        bossHpG.addActor(bossHp);
        bossHpG.addActor(bossHpMax);
        bossHpG.addActor(bossKurakura);
        // Fever is added after kurakura and draws above it, though refreshHp only ever shows one
        // of the two.
        bossHpG.addActor(bossFever);
    }

    private void setupCharaStatus(TextureAtlas raid) {
        Group charaG = new Group();
        addActor(charaG);
        PositionUtil.setAnchor(charaG, Align.center, 0, -285);
        int i = 0;
        for (DefenceChara d : battleScene.battleParameter.selectChara) {
            // Each character is placed 110 units right of the previous one: index 0 at x -300,
            // index 4 at x 140, relative to the group's bottom anchor.
            BattleCharaObject obj = battleCharaObjects[i] = new BattleCharaObject(battleScene, d, i);
            obj.setScale(0.8f);
            charaG.addActor(obj);
            PositionUtil.setAnchor(obj, Align.bottom, i * 110 - 300, 0);
            i++;
        }

    }

    private void setupAttackCount(TextureAtlas battle) {
        attackGroup.setSize(100, 100);
        addActor(attackGroup);
        PositionUtil.setAnchor(attackGroup, Align.topRight, -50, -10);
        AtlasRegion attack = battle.findRegion("raid_window_attackcount");
        AtlasImage attackP = new AtlasImage(attack);
        attackGroup.addActor(attackP);
        attackP.setScale(0.85f);
        PositionUtil.setAnchor(attackP, Align.center, 0, 0);

        AtlasRegion waku = battle.findRegion("raid_ward_attackcount");
        AtlasImage wakuP = new AtlasImage(waku);
        attackGroup.addActor(wakuP);
        wakuP.setScale(0.85f);
        PositionUtil.setAnchor(wakuP, Align.center, -5, 33);


        attackNum = new BattleNumber(battleScene, assetManager, BattleNumber.NumberType.RED, -1);
        attackGroup.addActor(attackNum);
        attackNum.setScale(0.75f);
        // Shows the starting count before centering the number, so the centering uses its sized
        // content.
        refreshAttackCount(battleScene.battleParameter.attackCount);
        PositionUtil.setCenter(attackNum, 0, -10);
    }

    public void refreshAttackCount(int attackCount) {
        attackNum.setNumber(attackCount);
    }

    private void setupTime(TextureAtlas raid) {
        battleTime = new BattleTime(battleScene, assetManager, battleScene.battleLogic);
        addActor(battleTime);
    }

    /**
     * Called every frame from act. Below max HP the decreasing bar shows bossHpPercent; at full HP
     * (hp equal to or above maxHp) the full bar replaces it. During FEVER_START or FEVER the fever
     * meter and icon show; in any other state the kurakura meter shows instead.
     */
    private void refreshHp() {
        Boss b = battleScene.battleParameter.selectBoss;
        if (b.hp < b.maxHp) {
            bossHp.setVisible(true);
            bossHpMax.setVisible(false);
            bossHp.setPercent(battleScene.battleLogic.bossHpPercent());
        } else {
            bossHp.setVisible(false);
            bossHpMax.setVisible(true);
        }
        switch (battleScene.battleLogic.getBattleState()) {
            case FEVER_START:
            case FEVER:
                bossFever.setPercent(battleScene.battleLogic.bossFeverPercent());
                bossFever.setVisible(true);
                bossKurakura.setVisible(false);
                feverIcon.setVisible(true);
                break;
            default:
                bossKurakura.setPercent(battleScene.battleLogic.bossKurakuraPercent());
                bossFever.setVisible(false);
                bossKurakura.setVisible(true);
                feverIcon.setVisible(false);
                break;
        }
    }

    public void refreshTime() {
        battleTime.refreshTime();
    }

    /**
     * Replays the recover animation and floats a "+count" number that rises 30 units over 1
     * second, fades over 0.5 seconds, then removes itself.
     */
    public void attackRecoverEffect(int count) {

        // Detaching first lets a new recovery restart the animation from frame 0 even if the
        // previous one is still playing.
        if (attackCountEffect.getParent() != null) {
            attackCountEffect.remove();
        }
        attackCountEffect.sprite.setFrameNo(0);
        attackCountEffect.sprite.clearLoopCount();
        // One loop only; the end callback then takes the effect off the stage until the next call.
        attackCountEffect.sprite.setLoop(1);
        attackGroup.addActor(attackCountEffect);
        attackCountEffect.sprite.setEndCallback(new Runnable() {
            @Override
            public void run() {
                attackCountEffect.remove();
            }
        });
        PositionUtil.setCenter(attackCountEffect, 0, 0);


        // A new instance for each call, separate from the attackNum field, so the persistent
        // counter keeps its value while this one animates away.
        BattleNumber attackNum = new BattleNumber(battleScene, assetManager, BattleNumber.NumberType.RED, -1);
        attackNum.setPlusVisible(true);
        attackNum.setNumber(count);
        attackGroup.addActor(attackNum);
        attackNum.setScale(0.5f);
        PositionUtil.setCenter(attackNum, -110, -10);

        attackNum.addAction(Actions.sequence(Actions.moveBy(0, 30, 1), Actions.alpha(0, 0.5f), Actions.removeActor()));
    }

    private void setupOtasukeButton(TextureAtlas atlas) {
        AtlasRegion region = atlas.findRegion("raid_button_otasukeskill");
        otasukeButton = new AbstractButton(battleScene.rootStage, region) {
            @Override
            public void init() {
                super.init();
                // The circle effect is inserted at index 0 of the button's image group, so it
                // draws behind the button image, centered on it.
                AtlasRegion region = ((TextureAtlas) assetManager.get(TextureAtlasConstants.COMMON)).findRegion("common_effect_circle");
                otasukeEffect = new AtlasImage(region);
                imageGroup.addActorAt(0, otasukeEffect);
                otasukeEffect.setPosition(imageGroup.getWidth() / 2, imageGroup.getHeight() / 2, Align.center);
            }

            @Override
            public void act(float delta) {
                super.act(delta);
                // Enabled state is recomputed every frame: disabled while dark, or while the
                // battle state is anything other than NORMAL.
                if (otasukeDark) {
                    setEnabled(false);
                    return;
                }
                if (battleScene.battleLogic.getBattleState() != BattleLogic.BattleState.NORMAL) {
                    setEnabled(false);
                } else {
                    setEnabled(true);
                }
            }

            @Override
            public void onClick() {
                // Repeats the act checks so a click in the same frame as a state change cannot
                // start the skill.
                if (battleScene.battleLogic.getBattleState() != BattleLogic.BattleState.NORMAL) {
                    return;
                }
                if (otasukeDark) {
                    return;
                }
                battleScene.startOtasukeSkill();
            }
        };
        otasukeButton.setSize(region.originalWidth, region.originalHeight);
        addActor(otasukeButton);
        otasukeButton.setOrigin(Align.center);
        otasukeButton.setPosition(20, getHeight() / 2 - 290);
        otasukeButton.setScale(otasukeButton.getScaleX() * 1.5f);
        // Captured after the 1.5x scale so every later pulse and reset uses the enlarged size.
        baseScale = otasukeButton.getScaleX();
        // The button starts dark, until the scene enables it.
        setDarkOtasukeButton(true);

    }

    /**
     * Dark: tints the image to half brightness, stops the pulse, hides the ring and restores
     * baseScale, so a pulse stopped midway does not leave the button enlarged. Lit: restores white
     * and starts an endless pulse of 0.15 s up to 1.2x, a 0.15 s hold, 0.40 s back down and
     * another 0.15 s hold, 0.85 s per cycle.
     */
    public void setDarkOtasukeButton(boolean flag) {
        otasukeDark = flag;
        if (flag) {
            otasukeButton.image.setColor(0.5f, 0.5f, 0.5f, 1);
            otasukeButton.clearActions();
            otasukeEffect.clearActions();
            otasukeEffect.setVisible(false);
            otasukeButton.setScale(baseScale);
        } else {
            otasukeButton.image.setColor(Color.WHITE);
            otasukeButton.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(baseScale * 1.2f, baseScale * 1.2f, 0.15f, Interpolation.fade), Actions.delay(0.15f),
                    Actions.scaleTo(baseScale, baseScale, 0.40f, Interpolation.fade), Actions.delay(0.15f))));

            otasukeEffect.setVisible(true);
            // The ring runs the same cycle but starts 0.15 s later, so it trails the button's
            // pulse.
            otasukeEffect.addAction(Actions.sequence(Actions.delay(0.15f), Actions.forever(Actions.sequence(Actions.scaleTo(baseScale * 1.2f, baseScale * 1.2f, 0.15f, Interpolation.fade), Actions.delay(0.15f),
                    Actions.scaleTo(baseScale, baseScale, 0.40f, Interpolation.fade), Actions.delay(0.15f)))));
        }
    }

    public void refreshBonus(int currentBonusCount) {
        Logger.debug("star bonus:" + currentBonusCount);
        battleTime.refreshBonus(currentBonusCount);
    }

    public void otasukeSpUpAnimation() {
        // Calls every one of the five slots.
        for (BattleCharaObject obj : battleCharaObjects) {
            obj.otasukeSpUpAnimation();
        }
    }

    private void setupSkillHelp(AssetManager assetManager) {
        battleSkillHelp = new BattleSkillHelp(battleScene.farmScene.rootStage.gameData, assetManager);
        addActor(battleSkillHelp);
        PositionUtil.setAnchor(battleSkillHelp, Align.right, 50, -205);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The skill help panel is released after the base component's own dispose.
        battleSkillHelp.dispose();
    }

    /**
     * Marks only the matching character as selected and clears the rest; an object not in the row
     * deselects all of them.
     */
    public void setSelectEffect(BattleCharaObject obj) {
        for (BattleCharaObject o : battleCharaObjects) {
            o.setSelected(o == obj);
        }
    }


}
