/*
 * Runs one boss battle screen on top of the farm scene. It builds the background, boss, status
 * panel, star layer and effect layer, turns screen taps into attacks, and plays the banners,
 * cut-ins, damage numbers and sprite effects for each event. Battle rules and the current state
 * live in BattleLogic: this scene forwards taps and skill requests to it, and BattleLogic answers
 * through the BattleListener callbacks wired in the constructor. The state starts at START, moves
 * to NORMAL, and from there enters the kurakura, fever, skill and otasuke phases. During the
 * defence tutorial, story progress values block or limit taps and hand runnables to the story
 * script so the script decides when the battle continues. When the battle ends the game data is
 * saved, the scene closes and DefenceManager.check resumes the farm flow.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.SsImage;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.staticdata.BossHit;
import com.tallerex.kasukabecity.entity.staticdata.BossHitHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkill;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkillHolder;
import com.tallerex.kasukabecity.entity.staticdata.Setting;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PackageType;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.framework.ssplayer.SsAnimation;
import com.tallerex.kasukabecity.framework.ssplayer.SsImageList;
import com.tallerex.kasukabecity.framework.ssplayer.SsJsonData;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.defence.model.BattleParameter;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.tutorial.DefenceScriptListener;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class BattleScene extends SceneObject {

    // ひろし使用キャラID & スキル
    protected final static int HIROSHI_DEFENCE_CHARA_ID = 100201;
    /**
     * Looked up while the class is being initialised, so the character table must already contain
     * HIROSHI_DEFENCE_CHARA_ID by then. The tutorial uses this skill to predict whether one more
     * tap lets the skill reach the boss's kurakura maximum.
     */
    protected final static int HIROSHI_SKILL = DefenceCharacterHolder.INSTANCE.findById(HIROSHI_DEFENCE_CHARA_ID).equip_skill;


    /**
     * Always "home". It is replayed in onCloseAnimation to replace the "battle" music started in
     * the constructor.
     */
    private final String backupBgm;
    protected final FarmScene farmScene;
    public final BattleSoundManager battleSoundManager;
    public final BattleParameter battleParameter;

    public BattleLogic battleLogic;

    private BattleBg bg;
    protected BattleBoss boss;
    private BattleStatus status;
    private AtlasImage weakEffect1;
    private AtlasImage weakEffect2;
    private SsImage attackNomalAnime;
    private SsImage attackOtasukeAnime;
    private SsImage attackFeverAnime;
    private SsImage kurakuraAnime;
    private SsImage fireTapAnime;
    private SsImage fireDamageAnime;
    /**
     * Topmost layer, added last in init, so damage numbers, banners and sprite effects draw over
     * everything. Its touch is disabled so effects never swallow taps. It also runs some of the
     * delayed follow-up actions of the fire attack.
     */
    public Group effectlayer = new Group();
    /**
     * Holds the pooled fever stars. Touchable.childrenOnly lets the stars receive taps while empty
     * space on the layer passes taps through.
     */
    public Group starlayer = new Group();
    private BattleDebugCell debugCell;
    private BattleCharaObject selectedCharaObject;
    /**
     * Cell index that the tutorial allows at progress 50, 52 and 54. The value -1 set by
     * tutorialTapAssist(-1) matches no cell, because onTap rejects negative indexes, so every tap
     * is blocked until a new index is set.
     */
    private int tutorialTapIndex;

    /**
     * Collects every SsImageList created by createSsAnimation so that unloadSsEffect can dispose
     * all of them in dispose.
     */
    private Array<SsImageList> imageLists = new Array<>();

    /**
     * Only the sound manager, logic and BGM are set up here. Actors are built later in init, so
     * the listener callbacks below must not fire before init has run because they use boss, status
     * and bg.
     */
    public BattleScene(RootStage rootStage, final FarmScene farmScene, BattleParameter battleParameter) {
        super(rootStage);
        battleSoundManager = new BattleSoundManager(rootStage.assetManager, rootStage.seManager);
        this.farmScene = farmScene;
        this.battleParameter = battleParameter;
        this.backupBgm = "home";
        rootStage.bgmManager.play("battle");
        useAnimation = false;
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        // BattleLogic reports results through this listener: success leads to successBattle,
        // failure to endBattle. Weak-point changes, tap assists and fever bonus updates go to the
        // boss and the status panel. Star creation adds a pooled star.
        battleLogic = new BattleLogic(rootStage, battleParameter, new BattleLogic.BattleListener() {
            @Override
            public void onSuccess() {
                successBattle();
            }

            @Override
            public void onFail() {
                endBattle();
            }

            @Override
            public void onChangeWeak(int type) {
                boss.showWeakPointChangeEffect(type);

            }

            @Override
            public void onChangeNotify() {
                boss.showWeakPointNotifyEffect();
            }

            @Override
            public void onTapAssist() {
                boss.showTapAssistEffect(true);
            }

            @Override
            public void onKurakura() {
                //ひろしストーリー中のガード
                if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 65) {
                    DefenceScriptListener scriptListener = (DefenceScriptListener) farmScene.storyManager.scriptListener;
                    scriptListener.setFireRunnable(new Runnable() {
                        @Override
                        public void run() {
                            showKurakura();
                        }
                    });
                    farmScene.storyManager.nextAction();
                } else {
                    showKurakura();
                }
            }

            @Override
            public void onCreateStar(int index) {
                createStarObject(index);
            }


            @Override
            public void feverBonusUp(int bonus) {
                rootStage.seManager.play("se/boss_tap4.mp3");
                status.refreshBonus(bonus);
            }
        });
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        rootStage.bgmManager.play(backupBgm);
        farmScene.setVisible(true);
    }

    @Override
    public void onShowAnimationComplete() {
        // The farm scene is hidden only after the battle has fully covered it, so nothing under
        // the battle is visible during the opening animation.
        super.onShowAnimationComplete();
        farmScene.setVisible(false);
    }

    @Override
    protected void onBack() {
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        battleLogic.act(delta);
    }

    @Override
    protected void init(Group container) {
        // Blocks until every asset queued on the asset manager has loaded, because the atlas and
        // textures below are fetched synchronously.
        rootStage.assetManager.finishLoading();
        fill.clearListeners();

        // エフェクト
        TextureAtlas atlas = rootStage.assetManager.get("image/battle.txt");
        weakEffect1 = new AtlasImage(atlas.findRegion("icon_weakpoint1"));
        weakEffect2 = new AtlasImage(atlas.findRegion("icon_weakpoint2"));

        // The weak-point icons are placed from rows 4 and 5 of the boss hit table. x is an offset
        // from the screen centre. y is measured downward from 271 units above the centre (15 +
        // 256), the same base showKurakura uses. Example: an effect of (-40, 100) gives x =
        // width/2 - 40 and y = height/2 + 171.
        BossHit bossHit = BossHitHolder.INSTANCE.findById(battleParameter.selectBoss.id);
        weakEffect1.setPosition(bossHit.effect[4][0] + getWidth() / 2f, getHeight() / 2f + 15f + 256f - bossHit.effect[4][1], Align.center);
        weakEffect2.setPosition(bossHit.effect[5][0] + getWidth() / 2f, getHeight() / 2f + 15f + 256f - bossHit.effect[5][1], Align.center);

        effectlayer.addActor(weakEffect1);
        effectlayer.addActor(weakEffect2);
        weakEffect1.setVisible(false);
        weakEffect2.setVisible(false);

        // Loads the reusable sprite animations before any tap or listener callback can try to show
        // them.
        loadSsEffect();

        String bgPath;
        // Only the DEFENCE type uses the bundled raid background. Every other type passes the
        // placeholder path through to BattleBg unchanged.
        if (battleParameter.data.type == DefenceManager.DefenceType.DEFENCE) {
            bgPath = "image/raid_bg_battle.jpg";
        } else {
            bgPath = "__RANKING_DL_BG__";
        }
        bg = new BattleBg(rootStage.gameData.sessionData, rootStage.assetManager, this, bgPath);
        autoDisposables.add(bg);
        container.addActor(bg);

        boss = new BattleBoss(rootStage.assetManager, this);
        autoDisposables.add(boss);
        container.addActor(boss);

        status = new BattleStatus(rootStage.assetManager, this);
        autoDisposables.add(status);
        container.addActor(status);

        container.addActor(starlayer);
        starlayer.setSize(getWidth(), getHeight());
        // Lets the stars take taps while the layer itself passes taps to the actors beneath it.
        starlayer.setTouchable(Touchable.childrenOnly);

        container.addActor(effectlayer);
        effectlayer.setSize(getWidth(), getHeight());
        effectlayer.setTouchable(Touchable.disabled);


        // The debug cell and the two buttons exist only in debug packages, and only when bit 2 of
        // rootStage.debugMode is set. Example: debugMode 3 (binary 11) shows them, debugMode 1
        // does not.
        if (PackageType.isDebugModePackage()) {
            if ((rootStage.debugMode & 2) > 0) {
                Logger.debug("DEBUG 表示モード ON");

                debugCell = new BattleDebugCell(BattleScene.this);
                debugCell.setVisible(false);
                autoDisposables.add(debugCell);
                container.addActor(debugCell);

                CommonButton debugbutton = new CommonButton(rootStage) {
                    @Override
                    public void onClick() {
                        debugCell.setVisible(!debugCell.isVisible());
                    }
                };
                container.addActor(debugbutton);
                LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 30);
                label.setAlignment(Align.center);
                label.setColor(0.0f, 0.0f, 0.0f, 1.0f);
                label.setText("デバッグ");
                debugbutton.imageGroup.addActor(label);
                PositionUtil.setCenter(label, 0, 0);
                PositionUtil.setAnchor(debugbutton, Align.bottomRight, 0, 0);

                CommonButton skillUp = new CommonButton(rootStage) {
                    @Override
                    public void onClick() {
                        // Adds 100 skill points to every character, which makes skills testable
                        // without playing up to them.
                        battleLogic.allSkillPointUp(100);
                    }
                };
                container.addActor(skillUp);
                label = new LabelObject(LabelObject.FontType.DEFAULT, 30);
                label.setAlignment(Align.center);
                label.setColor(0.0f, 0.0f, 0.0f, 1.0f);
                label.setText("スキルUP");
                skillUp.imageGroup.addActor(label);
                PositionUtil.setCenter(label, 0, 0);
                PositionUtil.setAnchor(skillUp, Align.bottomRight, 0, 50);
            } else {
                Logger.debug("DEBUG 表示モード OFF");
            }
        }

        // Registers a global pool for fever stars. Each new star turns its own tap into a fever
        // attack at the matching screen position and returns itself to the pool. When a star is
        // removed without a tap, it only gives its cell back to the logic.
        Pools.set(BattleFeverStar.class, new Pool<BattleFeverStar>() {
            @Override
            protected BattleFeverStar newObject() {
                Logger.debug("create Instance : BattleFeverStar ");
                return new BattleFeverStar(BattleScene.this, rootStage.assetManager) {
                    @Override
                    public void onTap(int index) {
                        // セル番号から画面上の攻撃位置を求める
                        int x = 13;
                        int hx = 53 + 20;
                        int hy = 51 + 22;
                        int startX = (index % x) * hx + hx;
                        int startY = (index / x) * hy + 51;
                        feverAttack(startX, BattleLogic.H_POS - startY, index);
                        // The star is freed and removed first, then its cell is released so
                        // BattleLogic can place a new star there.
                        removeStarObject(this);
                        battleLogic.removeStarCell(index);
                    }

                    @Override
                    public void onRemove(int index) {
                        removeStarObject(this);
                        battleLogic.removeStarCell(index);
                    }
                };
            }
        });
        // Obtains five stars and frees them again so the pool already holds five instances when
        // fever starts. Stars are then not built one by one during play, and each build is logged
        // by newObject.
        final Pool<BattleFeverStar> starPool = Pools.get(BattleFeverStar.class);
        Array<BattleFeverStar> list = new Array<>();
        for (int i = 0; i < 5; i++) {
            list.add(starPool.obtain());
        }
        starPool.freeAll(list);

        Pools.set(BattleBonusUpEffect.class, new Pool<BattleBonusUpEffect>() {
            @Override
            protected BattleBonusUpEffect newObject() {
                return new BattleBonusUpEffect(BattleScene.this, rootStage.assetManager);
            }
        });

        // Warms the bonus effect pool the same way, with six instances.
        final Pool<BattleBonusUpEffect> bonusPool = Pools.get(BattleBonusUpEffect.class);
        Array<BattleBonusUpEffect> prewarmedBonusEffects = new Array<>();
        for (int i = 0; i < 6; i++) {
            prewarmedBonusEffects.add(bonusPool.obtain());
        }
        bonusPool.freeAll(prewarmedBonusEffects);

        // The shared status bar is hidden for the battle and shown again in dispose.
        rootStage.mainStatusLayer.setVisible(false);
        startBattle();

        // The otasuke button stays dark unless the player brought otasuke power. Any value above
        // zero enables it.
        if (battleParameter.otasukePower > 0) {
            status.setDarkOtasukeButton(false);
        }
    }

    @Override
    protected void dispose() {
        rootStage.mainStatusLayer.setVisible(true);
        unloadSsEffect();
        Pools.get(BattleFeverStar.class).clear();
        battleSoundManager.allUnload();
    }

    public void onTap(float x, float y) {
        // The first switch drops taps in states where an animation or cut-in is running, or the
        // battle is over. States listed in neither switch, such as OTASUKE_DAMAGE and
        // KURAKURA_FIRE, do nothing either.
        switch (battleLogic.getBattleState()) {
            case START:
            case KURAKURA:
            case KURAKURA_FIRE:
            case SUCCESS:
            case FAIL:
            case FEVER_START:
            case SKILL_CUTIN:
            case OTASUKE_CUTIN:
                // タップ操作を無効にする状態
                return;
        }

        // タップ位置のセルを取得
        int index = battleLogic.getTapPositionIndex(x, y);
        if (index < 0) {
            // ゲーム領域外のタップ
            return;
        }
        // Each remaining state has its own tap handler. KURAKURA_WAIT ignores the cell and checks
        // the distance to the fire target.
        switch (battleLogic.getBattleState()) {
            case NORMAL:
                normalAttack(x, y, index);
                break;
            case FEVER:
                feverAttack(x, y, index);
                break;
            case KURAKURA_WAIT:
                kurakuraWait(x, y, index);
                break;
            case OTASUKE:
                otasukeAttack(x, y, index);
                break;
        }

    }

    /**
     * Each call creates a new number that floats up 20 units in 0.25 s, fades out in 0.3 s and
     * removes itself. The start is capped at 50 below the top: a tap 10 units from the top starts
     * at height-50 and ends at height-30, so the number stays on screen.
     */
    public void showDamagePoint(float x, float y, int damage) {
        float endY = y;
        if (endY > getHeight()-50) {
            endY = getHeight()-50;
        }

        BattleNumber number = new BattleNumber(this, rootStage.assetManager, BattleNumber.NumberType.DAMAGE_NORMAL, -1);
        number.setNumber(damage);
        effectlayer.addActor(number);
        number.setPosition(x, endY, Align.center);
        number.addAction(Actions.sequence(Actions.moveBy(0, 20, 0.25f, Interpolation.circleOut),
                Actions.alpha(0, 0.3f, Interpolation.fade),
                Actions.removeActor()));
    }

    /**
     * Otasuke hits reuse the special fever number style.
     */
    public void showOtasukeDamagePoint(float x, float y, int damage) {
        showFeverDamagePoint(x, y, damage);
    }

    public void showFeverDamagePoint(float x, float y, int damage) {

        float endY = y;
        if (endY > getHeight()-50) {
            endY = getHeight()-50;
        }

        BattleNumber number = new BattleNumber(this, rootStage.assetManager, BattleNumber.NumberType.DAMAGE_SPECIAL, -1);
        number.setNumber(damage);
        effectlayer.addActor(number);
        number.setPosition(x, endY, Align.center);
        number.addAction(Actions.sequence(Actions.moveBy(0, 20, 0.25f, Interpolation.circleOut),
                Actions.alpha(0, 0.3f, Interpolation.fade),
                Actions.removeActor()));
    }

    /**
     * Fire damage uses a number 1.35 times larger, a cap 60 units below the top and a 0.5 s hold
     * before the fade, so the number stays readable longer than tap numbers.
     */
    public void showFireDamagePoint(float x, float y, int damage) {

        float endY = y;
        if (endY > getHeight()-60) {
            endY = getHeight()-60;
        }

        BattleNumber number = new BattleNumber(this, rootStage.assetManager, BattleNumber.NumberType.DAMAGE_SPECIAL, -1);
        number.setNumber(damage);
        number.setScale(number.getScaleX() * 1.35f);
        effectlayer.addActor(number);
        number.setPosition(x, endY, Align.center);
        number.addAction(Actions.sequence(Actions.moveBy(0, 20, 0.25f, Interpolation.circleOut),
                Actions.delay(0.5f),
                Actions.alpha(0, 0.3f, Interpolation.fade),
                Actions.removeActor()));
    }

    /**
     * Skill damage has no tap position, so the number always appears at the screen centre. The
     * 60-unit cap changes the position only on a screen less than 120 units tall.
     */
    private void showSkillDamagePoint(int damage) {

        float x = (getWidth() / 2f);
        float y = getHeight() / 2f;

        float endY = y;
        if (endY > getHeight()-60) {
            endY = getHeight()-60;
        }

        BattleNumber number = new BattleNumber(this, rootStage.assetManager, BattleNumber.NumberType.DAMAGE_SPECIAL, -1);
        number.setNumber(damage);
        number.setScale(number.getScaleX() * 1.35f);
        effectlayer.addActor(number);
        number.setPosition(x, endY, Align.center);
        number.addAction(Actions.sequence(Actions.moveBy(0, 20, 0.25f, Interpolation.circleOut),
                Actions.delay(0.5f),
                Actions.alpha(0, 0.3f, Interpolation.fade),
                Actions.removeActor()));
    }


    /**
     * Each animation is built once and reused. The three attack effects play one loop and then
     * remove themselves from their parent. If a file fails to load, the IOException is logged and
     * loading stops, which leaves the fields after it unset.
     */
    private void loadSsEffect() {
        try {
            ObjectMapper mapper = new ObjectMapper();

            SsAnimation animation = createSsAnimation(mapper, "spritestudio/effect/other/", "attack_nomal_anime_1.json");
            attackNomalAnime = new SsImage(animation);
            attackNomalAnime.sprite.setLoop(1);
            attackNomalAnime.sprite.setEndCallback(new Runnable() {
                @Override
                public void run() {
                    attackNomalAnime.remove();
                }
            });

            animation = createSsAnimation(mapper, "spritestudio/effect/attack_otasuke/", "attack_otasuke.json");
            attackOtasukeAnime = new SsImage(animation);
            attackOtasukeAnime.sprite.setLoop(1);
            attackOtasukeAnime.sprite.setEndCallback(new Runnable() {
                @Override
                public void run() {
                    attackOtasukeAnime.remove();
                }
            });

            animation = createSsAnimation(mapper, "spritestudio/effect/other/", "attack_fever_anime_1.json");
            attackFeverAnime = new SsImage(animation);
            attackFeverAnime.sprite.setLoop(1);
            attackFeverAnime.sprite.setEndCallback(new Runnable() {
                @Override
                public void run() {
                    attackFeverAnime.remove();
                }
            });

            // The stun, fire-tap and critical animations get no end callback here. showKurakura
            // and kurakuraWait set their callbacks each time they show them.
            animation = createSsAnimation(mapper, "spritestudio/effect/other/", "kurakura_kurakura.json");
            kurakuraAnime = new SsImage(animation);
            animation = createSsAnimation(mapper, "spritestudio/effect/other/", "fire_tap_anime_1.json");
            fireTapAnime = new SsImage(animation);
            animation = createSsAnimation(mapper, "spritestudio/effect/other/", "attack_critical_anime_1.json");
            fireDamageAnime = new SsImage(animation);

        } catch (IOException e) {
            Logger.debug("spritestuid loaderr", e);
        }
    }

    /**
     * Disposes every image list created in createSsAnimation.
     */
    private void unloadSsEffect() {
        for (SsImageList list : imageLists) {
            list.dispose();
        }
    }

    /**
     * A single shared instance is used. If it is still on screen it is removed, rewound to frame 0
     * and its loop count cleared, so a quick second tap restarts the effect at the new spot
     * instead of stacking a copy.
     */
    private void showDamageEffect(float x, float y) {
        if (attackNomalAnime.getParent() != null) {
            attackNomalAnime.remove();
        }
        attackNomalAnime.sprite.setFrameNo(0);
        attackNomalAnime.sprite.clearLoopCount();

        effectlayer.addActor(attackNomalAnime);
        attackNomalAnime.setPosition(x, y, Align.center);
    }

    private void showOtasukeDamageEffect(float x, float y) {
        if (attackOtasukeAnime.getParent() != null) {
            attackOtasukeAnime.remove();
        }
        attackOtasukeAnime.sprite.setFrameNo(0);
        attackOtasukeAnime.sprite.clearLoopCount();

        effectlayer.addActor(attackOtasukeAnime);
        attackOtasukeAnime.setPosition(x, y, Align.center);
    }

    private void showFeverDamageEffect(float x, float y) {
        if (attackFeverAnime.getParent() != null) {
            attackFeverAnime.remove();
        }
        attackFeverAnime.sprite.setFrameNo(0);
        attackFeverAnime.sprite.clearLoopCount();

        effectlayer.addActor(attackFeverAnime);
        attackFeverAnime.setPosition(x, y, Align.center);
    }


    /**
     * Both icons are hidden first so only one shows at a time. A cell of type 2 shows weakEffect2
     * and type 3 shows weakEffect1, each for 1 s. clearActions drops any pending hide so a fast
     * repeat tap keeps the new icon up for a full second.
     */
    private void showWeakPoint(int index) {
        weakEffect1.setVisible(false);
        weakEffect2.setVisible(false);
        int type = battleLogic.getWeakPointCell()[index];
        if (type == 2) {
            weakEffect2.clearActions();
            weakEffect2.addAction(Actions.delay(1f, Actions.hide()));
            weakEffect2.setVisible(true);
        } else if (type == 3) {
            weakEffect1.clearActions();
            weakEffect1.addAction(Actions.delay(1f, Actions.hide()));
            weakEffect1.setVisible(true);
        }
    }

    /**
     * Plays the start banner: hidden at scale 0.3, shown after 0.5 s, grown to 1.0 in 0.25 s,
     * settled to 0.9 in 0.15 s, then held 0.5 s. Taps stay blocked in START during those 1.4 s.
     */
    private void startBattle() {
        TextureAtlas atlas = rootStage.assetManager.get("image/battle.txt");
        final AtlasImage startImage = new AtlasImage(atlas.findRegion("raid_battle_start"));
        effectlayer.addActor(startImage);
        PositionUtil.setCenter(startImage, 0f, 100f);
        startImage.setScale(0.3f);
        startImage.setVisible(false);
        rootStage.environment.runGameThread(new Runnable() {

            @Override
            public void run() {
                SequenceAction action = Actions.sequence();
                action.addAction(Actions.delay(0.5f));
                action.addAction(Actions.show());
                action.addAction(Actions.scaleTo(1f, 1f, 0.25f, Interpolation.fade));
                action.addAction(Actions.scaleTo(0.9f, 0.9f, 0.15f, Interpolation.fade));
                action.addAction(Actions.delay(0.5f));
                action.addAction(Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        // Switching to NORMAL is what enables tap attacks. In the tutorial the
                        // story script also receives this scene and takes its next step here.
                        battleLogic.setBattleState(BattleLogic.BattleState.NORMAL);

                        if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
                            Logger.debug("battle tutorial start");
                            DefenceScriptListener scriptListener = (DefenceScriptListener) farmScene.storyManager.scriptListener;
                            scriptListener.setBattleScene(BattleScene.this);
                            farmScene.storyManager.nextAction();
                        }

                    }
                }));
                action.addAction(Actions.removeActor());
                startImage.addAction(action);
                rootStage.voiceManager.play("voice/shinchan_1081.mp3");
            }
        });
    }

    /**
     * Failure path: fever visuals and stars are cleared and the boss plays its lose motion. The
     * lose SE is loaded now and played 0.5 s later together with the end banner.
     */
    private void endBattle() {

        bg.setFeverMode(false);
        clearAllStarObject();

        boss.loseBattle();
        battleSoundManager.loadSe("se/boss_lose.mp3");
        addAction(Actions.delay(0.5f, Actions.run(new Runnable() {

            @Override
            public void run() {
                TextureAtlas atlas = rootStage.assetManager.get("image/battle.txt");
                final AtlasImage startImage = new AtlasImage(atlas.findRegion("raid_battle_end"));
                effectlayer.addActor(startImage);
                PositionUtil.setCenter(startImage, 0f, 100f);
                startImage.setScale(0.3f);
                startImage.setVisible(false);
                rootStage.seManager.play("se/boss_lose.mp3");
                rootStage.voiceManager.play("voice/shinchan_1087.mp3");
                rootStage.environment.runGameThread(new Runnable() {

                    @Override
                    public void run() {
                        SequenceAction action = Actions.sequence();
                        action.addAction(Actions.delay(0.5f));
                        action.addAction(Actions.show());
                        action.addAction(Actions.scaleTo(1f, 1f, 0.25f, Interpolation.fade));
                        action.addAction(Actions.scaleTo(0.9f, 0.9f, 0.15f, Interpolation.fade));
                        // The banner is shown 0.5 s after it is created and grows in 0.4 s, then
                        // holds 3 s. The move to the main map with a save therefore starts about
                        // 4.4 s after endBattle.
                        action.addAction(Actions.delay(3f));
                        action.addAction(Actions.run(new Runnable() {

                            @Override
                            public void run() {
                                gotoMainMap(false);
                            }
                        }));
                        action.addAction(Actions.removeActor());
                        startImage.addAction(action);
                    }
                });
            }
        })));
    }

    /**
     * Success path: after the boss's death animation ends, the success banner plays like the other
     * banners, and the win SE, voice and skill point heal fire 0.5 s in.
     */
    private void successBattle() {

        bg.setFeverMode(false);
        clearAllStarObject();

        boss.showDeathAnime(new Runnable() {

            @Override
            public void run() {
                TextureAtlas atlas = rootStage.assetManager.get("image/battle.txt");
                final AtlasImage startImage = new AtlasImage(atlas.findRegion("raid_battle_success"));
                effectlayer.addActor(startImage);
                PositionUtil.setCenter(startImage, 0f, 100f);
                startImage.setScale(0.3f);
                startImage.setVisible(false);
                rootStage.environment.runGameThread(new Runnable() {

                    @Override
                    public void run() {
                        // The win SE is loaded here and played 0.5 s later in the sequence, so it
                        // is ready when the banner appears.
                        battleSoundManager.loadSe("se/boss_win.mp3");

                        SequenceAction action = Actions.sequence();
                        action.addAction(Actions.delay(0.5f));
                        action.addAction(Actions.run(new Runnable() {

                            @Override
                            public void run() {
                                rootStage.seManager.play("se/boss_win.mp3");
                                rootStage.voiceManager.play("voice/shinchan_1088.mp3");

                                battleLogic.healSkillPoint();
                            }
                        }));
                        action.addAction(Actions.show());
                        action.addAction(Actions.scaleTo(1f, 1f, 0.25f, Interpolation.fade));
                        action.addAction(Actions.scaleTo(0.9f, 0.9f, 0.15f, Interpolation.fade));
                        action.addAction(Actions.delay(3f));
                        action.addAction(Actions.run(new Runnable() {

                            @Override
                            public void run() {
                                // In the tutorial the story script continues after the win.
                                // Otherwise the game saves and leaves for the main map.
                                if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
                                    farmScene.storyManager.nextAction();
                                } else {
                                    gotoMainMap(false);
                                }
                            }
                        }));
                        action.addAction(Actions.removeActor());
                        startImage.addAction(action);
                    }
                });
            }
        });

    }

    /**
     * Shows the stun effect on the boss (hit table row 1) and the fire tap target (row 2), with
     * the same base 271 units above the centre as init. The state becomes KURAKURA_WAIT only 0.5 s
     * later, so taps during the first half second are dropped while the state is KURAKURA.
     */
    private void showKurakura() {

        kurakuraAnime.remove();
        kurakuraAnime.sprite.setFrameNo(0);
        kurakuraAnime.sprite.clearLoopCount();
        BossHit bossHit = BossHitHolder.INSTANCE.findById(battleParameter.selectBoss.id);
        effectlayer.addActor(kurakuraAnime);
        PositionUtil.setCenter(kurakuraAnime, 0 + bossHit.effect[1][0], 271f - bossHit.effect[1][1]);

        fireTapAnime.sprite.setFrameNo(0);
        fireTapAnime.sprite.clearLoopCount();
        fireTapAnime.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                battleLogic.setBattleState(BattleLogic.BattleState.KURAKURA_WAIT);
            }
        })));

        final Runnable run = new Runnable() {
            @Override
            public void run() {
                rootStage.seManager.play("se/stun_tap.mp3");
            }
        };

        // The stun tap SE plays 0.4 s after the target appears. It plays again 0.4 s after each
        // time the target animation reaches its end, so it repeats for as long as the target stays
        // on screen.
        DelayAction delay = Actions.delay(0.4f, Actions.run(run));
        fireTapAnime.addAction(delay);

        fireTapAnime.sprite.setEndCallback(new Runnable() {
            @Override
            public void run() {
                DelayAction delay2 = Actions.delay(0.4f, Actions.run(run));
                fireTapAnime.addAction(delay2);
            }

        });

        BossHit bossHit2 = BossHitHolder.INSTANCE.findById(battleParameter.selectBoss.id);
        effectlayer.addActor(fireTapAnime);
        PositionUtil.setCenter(fireTapAnime, 0+bossHit2.effect[2][0], 271f-bossHit2.effect[2][1]);
        // The stun SE loops until kurakuraWait stops it when the target is hit.
        rootStage.seManager.playLoop("se/stun.mp3");

        // Preloads the sounds used by the fire cut-in, the fire hits and the fever phase that may
        // follow.
        battleSoundManager.loadSe("se/fire_attack2.mp3");
        battleSoundManager.loadSe("se/fire_cutin1.mp3");
        battleSoundManager.loadSe("se/fire_cutin2.mp3");
        battleSoundManager.loadSe("se/fire_cutin3.mp3");
        battleSoundManager.loadSe("se/boss_tap4.mp3");
        battleSoundManager.loadSe("se/star.mp3");

    }

    /**
     * Reads the sprite JSON from internal files and uses only its first entry. Images are resolved
     * relative to filePath, and the image list is recorded so dispose can free it. Throws
     * IOException if the file cannot be read or parsed.
     */
    protected SsAnimation createSsAnimation(ObjectMapper mapper, String filePath, String jsonFileName) throws IOException {
        SsJsonData json = mapper.readValue(Gdx.files.internal(filePath).child(jsonFileName).readBytes(), SsJsonData.class);
        SsImageList imageList = new SsImageList(rootStage.assetManager, json.get(0).images, filePath);
        SsAnimation ssAnime = new SsAnimation(json.get(0).animation, imageList);
        imageLists.add(imageList);
        return ssAnime;
    }

    /**
     * A tap on a cell of type 0 does nothing. Other types deal damage, refresh the count, show
     * number, effect and weak icon, then play the SE for the type. The stun check runs before the
     * end check.
     */
    private void normalAttack(float x, float y, int index) {
        if (battleLogic.getWeakPointCell()[index] == 0) {
            return;
        }

        // Tutorial gates by RAID story progress: taps are fully blocked at 40, 64 and 65. At 50,
        // 52 and 54 only the cell in tutorialTapIndex is accepted.
        if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
            int progress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID);
            if (progress == 40) {
                Logger.debug("チュートリアル中につきブロック");
                return;
            }
            if (progress == 50 || progress == 52 || progress == 54) {
                if (index != tutorialTapIndex) {
                    Logger.debug("指定箇所以外はブロック");
                    return;
                }
            }
            if (progress == 64) {
                Logger.debug("ひろし選択待ちのためブロック");
                return;
            }
            if (progress == 65) {
                Logger.debug("ひろし発動待ちのためブロック");
                return;
            }
        }

        // A result of zero or less means BattleLogic applied no damage, so no effect, number or SE
        // is shown.
        int attack = battleLogic.tapDamage(index);
        if (attack <= 0) {
            // ダメージ処理が行われなかった
            return;
        }
        status.refreshAttackCount(battleLogic.getAttackCount());
        boss.showDamageAction(false);

        showDamagePoint(x, y + 30f, attack);
        showDamageEffect(x, y);
        showWeakPoint(index);

        // The script moves on only when the tapped cell type matches the step: type 1 at progress
        // 50, type 2 at 52, type 3 at 54. Each match clears the tap hint. Step 54 also gives the
        // script a runnable that resets the weak points.
        if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
            int progress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID);
            switch (battleLogic.getWeakPointCell()[index]) {
                case 1:
                    if (progress == 50) {
                        tutorialTapAssist(-1);
                        farmScene.storyManager.nextAction();
                    }

                    break;
                case 2:
                    if (progress == 52) {
                        tutorialTapAssist(-1);
                        farmScene.storyManager.nextAction();
                    }
                    break;
                case 3:
                    if (progress == 54) {
                        tutorialTapAssist(-1);
                        DefenceScriptListener scriptListener = (DefenceScriptListener) farmScene.storyManager.scriptListener;
                        scriptListener.setWeekRunnable(new Runnable() {
                            @Override
                            public void run() {
                                battleLogic.resetWeakPoint(true);
                            }
                        });
                        farmScene.storyManager.nextAction();
                    }
                    break;
            }
            // At progress 62 the script moves on once the current stun plus the skill's stun would
            // reach the boss maximum. Example: max 100, current 70, skill adds 30, and 100 <= 100
            // advances.
            if(progress == 62) {
                int maxValue = battleParameter.selectBoss.maxKurakura;
                int fireStartValue = battleLogic.getKurakura() + battleLogic.getSkillKurakura(DefenceSkillHolder.INSTANCE.findById(HIROSHI_SKILL));
                if (maxValue <= fireStartValue) {
                    farmScene.storyManager.nextAction();
                }
            }

        }

        // タップ時のSE
        switch (battleLogic.getWeakPointCell()[index]) {
            // Types 2 and 3 have their own SE. Type 1 and any other value fall to the default tap
            // SE.
            default:
                rootStage.seManager.play("se/boss_tap1.mp3");
                break;
            case 2:

                rootStage.seManager.play("se/boss_tap2.mp3");
                break;
            case 3:
                rootStage.seManager.play("se/boss_tap3.mp3");
                break;
        }

        // クラクラチェック
        battleLogic.checkKurakura();

        // 勝利判定
        battleLogic.checkGameEnd();
    }

    /**
     * Only a tap within 70 units of the target's centre fires. Example: offsets of (30, 40) give a
     * distance of 50 and fire, while (60, 60) gives about 84.9 and are ignored.
     */
    private void kurakuraWait(float x, float y, int index) {
        float kx = fireTapAnime.getX(Align.center) - x;
        float ky = fireTapAnime.getY(Align.center) - y;
        double length = Math.sqrt(kx * kx + ky * ky);
        if (length > 70) {
            return;
        }

        fireTapAnime.remove();
        kurakuraAnime.remove();
        // KURAKURA_FIRE is blocked in onTap, so no tap is handled until the fire sequence sets a
        // new state.
        battleLogic.setBattleState(BattleLogic.BattleState.KURAKURA_FIRE);
        rootStage.seManager.stop("se/stun.mp3");
        rootStage.seManager.stop("se/stun_tap.mp3");
        rootStage.seManager.play("se/fire_attack1.mp3");
        rootStage.voiceManager.play("voice/shinchan_1083.mp3");
        // The cut-in runs this callback when it finishes. The critical effect then plays once at
        // the fire target, the boss shows its heavy damage motion, and the fire SE repeats.
        BattleFireCutIn cutIn = new BattleFireCutIn(rootStage.seManager, rootStage.assetManager, effectlayer, battleParameter.selectChara, new Runnable() {

            @Override
            public void run() {
                fireDamageAnime.sprite.setFrameNo(0);
                fireDamageAnime.sprite.setLoop(1);
                fireDamageAnime.sprite.clearLoopCount();
                effectlayer.addActor(fireDamageAnime);
                BossHit bossHit = BossHitHolder.INSTANCE.findById(battleParameter.selectBoss.id);
                PositionUtil.setCenter(fireDamageAnime, 0+bossHit.effect[2][0], 271f-bossHit.effect[2][1]);
                boss.showDamageAction(true);
                rootStage.voiceManager.play("voice/shinchan_1084.mp3");
                // Six fire hit SEs, 0.12 s apart, run on this scene over about 0.72 s, alongside
                // the critical animation.
                addAction(Actions.repeat(6, Actions.delay(0.12f, Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        rootStage.seManager.play("se/fire_attack2.mp3");
                    }
                }))));
                // Fire damage is applied only when the critical animation ends. The number uses
                // the effect's last centre, which is still stored after remove().
                fireDamageAnime.sprite.setEndCallback(new Runnable() {

                    @Override
                    public void run() {
                        fireDamageAnime.remove();

                        SequenceAction action = Actions.sequence();
                        action.addAction(Actions.run(new Runnable() {

                            @Override
                            public void run() {
                                // The fire hit can end the battle. When boss HP is zero or less,
                                // nothing more is queued and the success or fail flow from
                                // BattleLogic takes over.
                                int fire = battleLogic.fireDamage();
                                showFireDamagePoint(fireDamageAnime.getX(Align.center), fireDamageAnime.getY(Align.center), fire);

                                // ファイヤーで倒す場合もある。
                                if (battleLogic.getBossHp() <= 0) {
                                    Logger.debug("fireでたおしたので継続処理を行わない");
                                    return;
                                }
                                SequenceAction action2 = Actions.sequence();
                                action2.addAction(Actions.delay(1));
                                action2.addAction(Actions.run(new Runnable() {

                                    @Override
                                    public void run() {
                                        // One second after the fire hit the stun is cleared, then
                                        // fever starts if BattleLogic says so. Otherwise play
                                        // returns to NORMAL with fresh weak points.
                                        battleLogic.clearKurakura();
                                        if (battleLogic.isFeverStart()) {
                                            startFever();
                                        } else {
                                            battleLogic.setBattleState(BattleLogic.BattleState.NORMAL);
                                            battleLogic.resetWeakPoint(true);
                                        }
                                    }
                                }));
                                effectlayer.addAction(action2);
                            }
                        }));
                        effectlayer.addAction(action);
                    }
                });
            }
        });
        effectlayer.addActor(cutIn);
    }

    /**
     * Starts fever. The fever BGM, bonus reset and fever background start at once, and the state
     * is FEVER_START so taps are dropped while the banner runs. The callback passed to
     * startFeverTime undoes all of this when the fever time ends.
     */
    private void startFever() {

        rootStage.bgmManager.play("battle_m");

        battleLogic.startFeverTime(new Runnable() {

            @Override
            public void run() {
                rootStage.bgmManager.play("battle");
                battleLogic.setBattleState(BattleLogic.BattleState.NORMAL);
                boss.setMode(BattleBoss.Mode.NORMAL);
                bg.setFeverMode(false);
                battleLogic.resetWeakPoint(true);

                clearAllStarObject();
            }
        });

        status.refreshBonus(0);

        bg.setFeverMode(true);

        battleLogic.setBattleState(BattleLogic.BattleState.FEVER_START);
        TextureAtlas atlas = rootStage.assetManager.get("image/battle.txt");
        final AtlasImage fever = new AtlasImage(atlas.findRegion("raid_battle_fever"));
        effectlayer.addActor(fever);
        fever.setScale(0.75f);
        // The banner starts just off the right edge, slides to the centre in 0.2 s, pulses, holds
        // 0.75 s, then leaves off the left edge. Taps are allowed only after that.
        fever.setPosition(getWidth(), getHeight() / 2f, Align.left);
        rootStage.environment.runGameThread(new Runnable() {

            @Override
            public void run() {
                SequenceAction action = Actions.sequence();
                action.addAction(Actions.delay(0.25f));
                action.addAction(Actions.moveToAligned(getWidth() / 2f, getHeight() / 2f, Align.center, 0.2f));
                action.addAction(Actions.scaleTo(1f, 1f, 0.1f, Interpolation.fade));
                action.addAction(Actions.scaleTo(0.75f, 0.75f, 0.1f, Interpolation.fade));
                action.addAction(Actions.delay(0.75f));
                action.addAction(Actions.moveToAligned(0, getHeight() / 2f, Align.right, 0.2f));
                action.addAction(Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        // Switches to FEVER, puts the boss in fever mode, adds the fever attack
                        // count and shows the attack recovery amount from the settings table.
                        Runnable parts = new Runnable() {
                            @Override
                            public void run() {
                                battleLogic.setBattleState(BattleLogic.BattleState.FEVER);
                                boss.setMode(BattleBoss.Mode.FEVER);

                                battleLogic.AddAttackCountFever();
                                status.refreshAttackCount(battleLogic.getAttackCount());

                                Setting setting = SettingHolder.INSTANCE.getSetting();
                                status.attackRecoverEffect(setting.battle_down_attack_add);
                                status.refreshTime();
                            }
                        };

                        // At progress 70 the story script decides when fever actually begins.
                        // Otherwise it begins as soon as the banner has left.
                        if(UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 70){
                            DefenceScriptListener scriptListener = (DefenceScriptListener) farmScene.storyManager.scriptListener;
                            scriptListener.setFeverRunnable(parts);
                            farmScene.storyManager.nextAction();
                        }else {
                            parts.run();
                        }
                    }
                }));
                action.addAction(Actions.removeActor());
                fever.addAction(action);

                rootStage.voiceManager.play("voice/shinchan_1086.mp3");

            }
        });
    }

    /**
     * Called both from onTap and from fever star taps, which pass the screen position worked out
     * from the star's cell. Only the weak-point 0 check, damage, number, effect and the end check
     * run. Fever taps skip the stun check and the per-type SEs.
     */
    public void feverAttack(float x, float y, int index) {
        if (battleLogic.getWeakPointCell()[index] == 0) {
            return;
        }
        // ダメージ判定
        int attack = battleLogic.feverDamage(index);
        if (attack <= 0) {
            // ダメージ処理が行われなかった
            return;
        }
        status.refreshAttackCount(battleLogic.getAttackCount());
        boss.showDamageAction(false);
        showFeverDamagePoint(x, y + 30f, attack);
        showFeverDamageEffect(x, y);


        // タップ時のSE
        rootStage.seManager.play("se/boss_tap1.mp3");

        // 勝利判定
        battleLogic.checkGameEnd();
    }

    /**
     * Applies a skill that acts at once, then calls endCallBack. Type 4 shows the AP recovery and
     * calls back after 0.05 s. Types 5 to 9 fix the damage now, apply and show it after 1 s, and
     * call back 1 s later. Type 10 adds stun now, checks it after 1 s and calls back after 2 s.
     * Other types only call back after 0.1 s.
     */
    public void instantSkill(DefenceSkill skill, final Runnable endCallBack) {
        switch (skill.skill_type) {
            case 4:
                // AP増加
                status.attackRecoverEffect(skill.skill_effect);
                addAction(Actions.delay(0.05f, Actions.run(endCallBack)));
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            {
                final int damage = battleLogic.getSkillDamage(skill);
                boss.showDamageAction(true);
                addAction(Actions.sequence(Actions.delay(1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        battleLogic.skillDamage(damage);
                        showSkillDamagePoint(damage);
                    }
                })),
                        Actions.delay(1f, Actions.run(endCallBack))));
            }
            break;
            case 10: {
                final int skillKurakura = battleLogic.getSkillKurakura(skill);
                // クラクラ
                battleLogic.skillKurakura(skillKurakura);
                boss.showDamageAction(true);
                addAction(Actions.sequence(Actions.delay(1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        battleLogic.checkKurakura();
                    }
                })),
                        Actions.delay(1f, Actions.run(endCallBack))));
            }
            break;
            default:
                addAction(Actions.delay(0.1f, Actions.run(endCallBack)));
                break;
        }
    }

    /**
     * Skills start only in NORMAL or FEVER, and any other state ignores the request. In the
     * tutorial only the HIROSHI_DEFENCE_CHARA_ID character at progress 65 may start one, and its
     * arrow is removed. Every other tutorial case skips the skill.
     */
    public void startSkill(final BattleCharaObject battleCharaObject, final int attackPosIndex) {
        switch (battleLogic.getBattleState()) {
            case FEVER:
            case NORMAL: {
                //ひろしストーリー中のガード
                if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
                    if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 65 && battleCharaObject.defenseChara.id == HIROSHI_DEFENCE_CHARA_ID) {
                        skillTutorialArraowVisible(false);
                    } else {
                        break;
                    }
                }

                rootStage.voiceManager.play("voice/shinchan_1082.mp3");
                BattleSkillCutIn cutIn = new BattleSkillCutIn(this, battleCharaObject) {

                    @Override
                    public void onClose() {
                        super.onClose();
                        DefenceCharacter defenceCharacter = DefenceCharacterHolder.INSTANCE.findById(battleCharaObject.defenseChara.id);
                        final DefenceSkill defenceSkill = DefenceSkillHolder.INSTANCE.findById(defenceCharacter.equip_skill);
                        switch (defenceSkill.skill_type) {
                            case 1:
                                battleCharaObject.setSkillAnimation(BattleCharaObject.SkillMode.AP_UP);
                                break;
                            case 2:
                                battleCharaObject.setSkillAnimation(BattleCharaObject.SkillMode.KP_UP);
                                break;
                            case 3:
                                battleCharaObject.setSkillAnimation(BattleCharaObject.SkillMode.FEVER_UP);
                                break;
                            case 11:
                                battleCharaObject.setSkillAnimation(BattleCharaObject.SkillMode.WEAK);
                                int index = battleLogic.getWeakPointIndex();
                                boss.startWeakPointSkill(index);
                                break;
                        }
                        // The runnable clears the skill animation when BattleLogic ends the skill,
                        // and for type 11 it ends the boss weak-point display.
                        battleLogic.startSkill(attackPosIndex, new Runnable() {

                            @Override
                            public void run() {
                                battleCharaObject.setSkillAnimation(BattleCharaObject.SkillMode.NONE);
                                if (defenceSkill.skill_type == 11) {
                                    boss.endWeakPointSkill();
                                }
                            }
                        });
                        // The skill may change the attack count or finish the boss, so the count
                        // is refreshed and the end check runs right after the start.
                        status.refreshAttackCount(battleLogic.getAttackCount());
                        battleLogic.checkGameEnd();
                    }
                };
                contentLayer.addActor(cutIn);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Clears the selected character, then blocks taps with OTASUKE_CUTIN until the cut-in closes.
     * The close sets OTASUKE and the boss's otasuke mode, so the next valid tap goes to
     * otasukeAttack.
     */
    public void startOtasukeSkill() {
        setSelectedBattleCharaObject(null);

        rootStage.seManager.play("se/otasuke_skill.mp3");
        rootStage.voiceManager.play("voice/action_1058.mp3");

        battleLogic.setBattleState(BattleLogic.BattleState.OTASUKE_CUTIN);
        BattleOtasukeCutin cutIn = new BattleOtasukeCutin(this) {

            @Override
            public void onClose() {
                super.onClose();
                battleLogic.setBattleState(BattleLogic.BattleState.OTASUKE);
                boss.setMode(BattleBoss.Mode.OTASUKE);
            }
        };
        contentLayer.addActor(cutIn);
    }

    /**
     * One tap per otasuke use. The SEs and the gauge animation play whether or not damage is
     * dealt. The button goes dark again and the state becomes OTASUKE_DAMAGE, which ignores taps.
     */
    private void otasukeAttack(float x, float y, int index) {
        if (battleLogic.getWeakPointCell()[index] == 0) {
            return;
        }

        rootStage.seManager.play("se/boss_tap5.mp3");
        rootStage.seManager.play("se/gauge_up.mp3");

        int attack = battleLogic.otasukeDamage(index);
        status.otasukeSpUpAnimation();
        if (attack > 0) {
            status.refreshAttackCount(battleLogic.getAttackCount());
            boss.showDamageAction(false);
            showDamagePoint(x, y + 30f, attack);
            showOtasukeDamageEffect(x, y);

            battleLogic.checkGameEnd();
        }
        status.setDarkOtasukeButton(true);
        battleLogic.setBattleState(BattleLogic.BattleState.OTASUKE_DAMAGE);
        // The return to NORMAL after 1 s is queued only when selectBoss.hp is positive.
        if (battleParameter.selectBoss.hp > 0) {
            addAction(Actions.delay(1, Actions.run(new Runnable() {

                @Override
                public void run() {
                    battleLogic.setBattleState(BattleLogic.BattleState.NORMAL);
                    boss.setMode(BattleBoss.Mode.NORMAL);
                }
            })));
        }
    }

    /**
     * Takes a star from the pool, or creates one through the pool's newObject, and places it on
     * the given cell.
     */
    private void createStarObject(int cellIndex) {
        BattleFeverStar obj = Pools.get(BattleFeverStar.class).obtain();
        obj.initCellPosition(cellIndex);
        starlayer.addActor(obj);
    }

    /**
     * Empties the pool and removes every star from the layer, so after a battle end or fever end
     * the next star is created new.
     */
    private void clearAllStarObject() {
        Pools.get(BattleFeverStar.class).clear();
        starlayer.clear();
    }

    /**
     * Returns the star to the pool and detaches it from the star layer.
     */
    private void removeStarObject(BattleFeverStar obj) {
        Pools.get(BattleFeverStar.class).free(obj);
        obj.remove();
    }

    /**
     * With isNotSave true the battle closes at once. Otherwise a loading layer is shown and the
     * game data is sent. Both callbacks switch to the game thread with runGameThread before they
     * touch the loading layer or the scene.
     */
    public void gotoMainMap(final boolean isNotSave) {
        if (isNotSave) {
            closeBattle();
        } else {

            rootStage.loadingLayer.showAndInitWaitMode();
            rootStage.loadingLayer.showNoTips();
            rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {

                @Override
                public void onSuccess() {
                    rootStage.getEnvironment().runGameThread(new Runnable() {

                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {

                                @Override
                                public void run() {
                                }
                            }, new Runnable() {

                                @Override
                                public void run() {
                                    // Closing happens only in the second runnable given to
                                    // hideWaitTime. The first runnable is empty.
                                    closeBattle();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(final int errorCode) {
                    rootStage.getEnvironment().runGameThread(new Runnable() {

                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {

                                @Override
                                public void run() {
                                }
                            }, new Runnable() {

                                @Override
                                public void run() {
                                    // A failed save shows an error dialog whose OK closes the
                                    // battle and returns to the title instead of the farm.
                                    new BattleSaveErrorDialog(rootStage) {

                                        @Override
                                        public void onOk() {
                                            BattleScene.this.closeScene();
                                            rootStage.goToTitle();
                                        }
                                    }.showScene(contentLayer);
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Moves the boss tap hint and the allowed tutorial cell together. Passing -1 clears both, so
     * at progress 50, 52 and 54 every tap is blocked.
     */
    public void tutorialTapAssist(int index) {
        boss.setTapPoint(index);
        this.tutorialTapIndex = index;
    }

    /**
     * Shows the story arrow centred above the first status character whose id is
     * HIROSHI_DEFENCE_CHARA_ID, or removes the current arrow. If no such character exists, nothing
     * is shown.
     */
    public void skillTutorialArraowVisible(boolean isVisible) {
        if (isVisible) {
            for (BattleCharaObject chara : status.battleCharaObjects) {
                if (chara.defenseChara.id == HIROSHI_DEFENCE_CHARA_ID) {

                    farmScene.storyManager.addArrow(chara);
                    farmScene.storyManager.currentArrow.setPosition(chara.getWidth() / 2f, chara.getHeight(), Align.bottom);
                    break;
                }
            }
        } else {
            farmScene.storyManager.removeArrow();
        }
    }

    /**
     * The scene closes first, then DefenceManager.check runs with the farm scene.
     */
    private void closeBattle() {
        closeScene();
        DefenceManager.check(rootStage, farmScene);
    }

    /**
     * The select effect always follows obj. The stored selection and help text are reset when obj
     * is null, or when its character or equipped skill is not in the static tables. Otherwise the
     * skill's help text is shown.
     */
    public void setSelectedBattleCharaObject(BattleCharaObject obj) {
        this.selectedCharaObject = obj;
        status.setSelectEffect(obj);
        if (obj == null) {
            status.battleSkillHelp.setDefaultText();
        } else {
            DefenceCharacter defenceCharacter = DefenceCharacterHolder.INSTANCE.findById(obj.defenseChara.id);
            if (defenceCharacter == null) {
                selectedCharaObject = null;
                status.battleSkillHelp.setDefaultText();
            } else {
                DefenceSkill skill = DefenceSkillHolder.INSTANCE.findById(defenceCharacter.equip_skill);
                if (skill == null) {
                    selectedCharaObject = null;
                    status.battleSkillHelp.setDefaultText();
                } else {
                    status.battleSkillHelp.setSkillText(skill);
                    //ひろしストーリー中のガード解除
                    if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
                        // At progress 64, selecting any character that has a known skill removes
                        // the arrow and advances the script to the next step.
                        if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 64) {
                            skillTutorialArraowVisible(false);
                            farmScene.storyManager.nextAction();
                        }
                    }
                }
            }
        }
    }

    public BattleCharaObject getSelectedBattleCharaObject() {
        return selectedCharaObject;
    }
}
