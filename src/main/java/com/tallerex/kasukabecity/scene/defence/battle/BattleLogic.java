/*
 * Runs the rules of a boss battle played on a 13-by-5 grid of cells. The caller calls act once per
 * frame: it counts down the battle clock, rotates the weak point, ticks skill timers and, during
 * fever, spawns stars. The tap, fever, helper, fire and skill methods scale a base value by
 * per-mille rates from the global Setting plus per-boss additions. They then subtract the result
 * from the shared boss HP through damageImpl. The caller sets battleState, and checkKurakura and
 * checkGameEnd move it to KURAKURA, SUCCESS or FAIL.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHit;
import com.tallerex.kasukabecity.entity.staticdata.BossHitHolder;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkill;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkillHolder;
import com.tallerex.kasukabecity.entity.staticdata.Setting;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;
import com.tallerex.kasukabecity.scene.defence.model.BattleParameter;

public class BattleLogic {
    public final static int TUTORIAL_TAP1 = 58;
    public final static int TUTORIAL_TAP2 = 32;
    public final static int TUTORIAL_TAP3 = 20;

    public final static int WEAK_CHANGE_SEC = 10;

    /**
     * Pixel offsets and cell size used by getTapPositionIndex, so the grid spans 13*73=949 pixels
     * wide and 5*73=365 pixels tall.
     */
    public static final int OFFSET_X = 37;
    public static final int OFFSET_Y = 15;
    public static final int CELL_SIZE = 73;
    public final static int H_POS = RootStage.GAME_HEIGHT / 2 + 286;
    private final RootStage rootStage;

    private final BattleParameter battleParameter;
    /**
     * Remaining milliseconds per character slot. -1 means no timed skill is active, and fever-type
     * skills use Integer.MAX_VALUE so they end only when fever starts.
     */
    private final int[] skillTime = new int[]{
            -1,
            -1,
            -1,
            -1,
            -1
    };
    /**
     * End callbacks, indexed by the same slot as skillTime and the three bonus arrays.
     */
    private Runnable[] skillOnEnd = new Runnable[5];
    private final Boss boss;
    private final int[] mmss = new int[2];
    private final int[] feverDisplayTime = new int[2];

    /**
     * One entry per grid cell (13*5=65). 0 means the cell cannot be hit, a positive value comes
     * from the boss hit table, 2 marks a neighbour of the weak point and 3 marks the weak point
     * itself.
     */
    private final int[] weakPoint = new int[65];
    /**
     * Per-slot per-mille bonuses, which are summed over all slots whenever damage or stun is
     * computed.
     */
    private final int[] damageSkillBonus = new int[5];
    private final int[] kurakuraSkillBonus = new int[5];
    private final int[] feverSkillBonus = new int[5];
    private final int addSkillPoint;
    private final int otasukePower;
    private final int attackBaseDamage;
    private final int attackBaseKurakura;
    private final int fireDamage;
    private final int battleDownDurationSec;
    private int weakPointIndex;
    private BattleListener battleListener;
    private BattleState battleState = BattleState.START;
    /**
     * Remaining battle time in milliseconds, clamped at 0 by act.
     */
    private long time;
    /**
     * Clock value at which the tap-assist hint fires. Setting it to -1000000 disables the hint,
     * because time never drops below 0.
     */
    private long tapAssistTime;
    private long feverTime;
    private int attackCount;
    private int kurakura = 0;
    /**
     * Star multiplier for fever damage. It starts at 1 and rises by one per tapped star.
     */
    private int feverBonus = 1;
    /**
     * Maps a cell index to 1 for a spawned star or 2 for a star the caller marked as tapped.
     */
    private final IntIntMap starMap = new IntIntMap();
    private boolean isFirstDamage = true;
    /**
     * Clock values at which the weak point rotates and, 3 seconds earlier, the rotation warning
     * fires. Both are recomputed by resetWeakPoint.
     */
    private long changeTime;
    private long changeTimeNotify;
    private Runnable onCompleteFever;
    private int sumDamage;

    public BattleLogic(RootStage rootStage, BattleParameter battleParameter, BattleListener battleListener) {
        this.rootStage = rootStage;
        this.battleParameter = battleParameter;
        this.battleListener = battleListener;
        Setting setting = SettingHolder.INSTANCE.getSetting();
        // Durations are kept in milliseconds, so a 3 minute setting gives 180000, and an assist of
        // 20 seconds puts tapAssistTime at 160000.
        time = setting.battle_duration_min * 60 * 1000;
        tapAssistTime = time - setting.battle_assist_sec * 1000;
        boss = BossHolder.INSTANCE.findById(battleParameter.selectBoss.id);
        attackCount = battleParameter.attackCount;
        attackBaseDamage = battleParameter.damage;
        fireDamage = battleParameter.fireDamage;
        attackBaseKurakura = battleParameter.stun;
        otasukePower = battleParameter.otasukePower;
        addSkillPoint = setting.battle_get_skill_point;
        battleDownDurationSec = setting.battle_down_duration_sec + battleParameter.bonusDownDuration;

        // This must come after time is set, because resetWeakPoint schedules the next rotation
        // from time. Passing false keeps the listener from being notified during construction.
        resetWeakPoint(false);
        this.battleListener = battleListener;
    }


    public void act(float delta) {
        switch (battleState) {
        case NORMAL:
            // The warning fires once per rotation period, because changeTimeNotify is pushed far
            // below any reachable time. It is skipped once 10 seconds or less remain.
            if (time <= changeTimeNotify && time > 10000) {
                changeTimeNotify = -1000000;
                battleListener.onChangeNotify();
            }
            // resetWeakPoint moves changeTime forward, so rotation repeats every
            // battle_weak_change_sec. No rotation happens in the last 7 seconds.
            if (time <= changeTime && time > 7000) {
                resetWeakPoint(true);
            }
            if (time <= tapAssistTime) {
                tapAssistTime = -1000000;
                battleListener.onTapAssist();
            }
            // fall through
        // いつでもカウントダウン
        case KURAKURA:
        case KURAKURA_WAIT:
        case FEVER:
            // The clock is frozen in the tutorial, but skill timers below still run.
            if (!DefenceManager.isDefenceTutorial(rootStage.gameData)) {
                time -= delta * 1000;
                if (time < 0) {
                    time = 0;
                }
            }
            // 防衛キャラスキル反映
            defenceCharaSkillAct(delta);
            break;
        case KURAKURA_FIRE:
            break;
        case FEVER_START:
            break;
        case OTASUKE:
            break;
        case OTASUKE_CUTIN:
            break;
        case OTASUKE_DAMAGE:
            break;
        case SKILL_CUTIN:
        case FAIL:
        case SUCCESS:
        case START:
            break;
        }

        // Fever is handled after the switch. When feverTime reaches 0 the stored callback runs
        // once and the stars are cleared. Until then, one star is added per frame until
        // battle_down_star_num stars exist.
        if (battleState == BattleState.FEVER) {
            feverTime -= delta * 1000;
            if (feverTime <= 0) {
                feverTime = 0;
                if (onCompleteFever != null) {
                    starMap.clear();
                    onCompleteFever.run();
                    onCompleteFever = null;
                }
            } else {
                Setting setting = SettingHolder.INSTANCE.getSetting();
                if (getStarCount() < setting.battle_down_star_num) {
                    int stardCellIndex = addStarCell();
                    battleListener.onCreateStar(stardCellIndex);
                }
            }
        }

        // Runs every frame whatever the state, so a battle can end in the middle of fever or a
        // skill.
        checkGameEnd();
    }

    public int getBossHp() {
        return battleParameter.selectBoss.hp;
    }

    public int tapDamage(int clickedCellIndex) {
        // With no attacks left the tap changes nothing and deals 0.
        if (attackCount <= 0) {
            return 0;
        }

        Setting setting = SettingHolder.INSTANCE.getSetting();
        // Any tap cancels a pending assist hint.
        tapAssistTime = -1000000;
        attackCount--;
        int baseDamage = getAttackBaseDamage();
        int baseKurakura = getAttackBaseKurakura();

        // The bonuses are per mille: with base 100 and a bonus sum of 500, damage is
        // 100+100*500/1000=150. A weak-point rate of 2000 then doubles it to 300.
        int damage = baseDamage + baseDamage * currentDamageBonusSum() / 1000;
        int kurakura = baseKurakura + baseKurakura * currentKurakuraBonusSum() / 1000;
        if (clickedCellIndex == weakPointIndex) {
            damage = damage * (setting.battle_tap_weakpoint_damage + boss.add_battle_tap_weakpoint_damage) / 1000;
            kurakura = kurakura * (setting.battle_tap_weakpoint + boss.add_battle_tap_weakpoint) / 1000;
        } else if (weakPoint[clickedCellIndex] == 2) {
            damage = damage * (setting.battle_tap_semi_weakpoint_damage + boss.add_battle_tap_semi_weakpoint_damage) / 1000;
            kurakura = kurakura * (setting.battle_tap_semi_weakpoint + boss.add_battle_tap_semi_weakpoint) / 1000;
        }

        // The qualified name is needed because the local kurakura shadows the field. Capping at
        // maxKurakura lets checkKurakura's equality test succeed.
        BattleLogic.this.kurakura += kurakura;
        if (battleParameter.selectBoss.maxKurakura < BattleLogic.this.kurakura) {
            BattleLogic.this.kurakura = battleParameter.selectBoss.maxKurakura;
        }

        // Only damage is randomized, and the stun amount is added as computed.
        int damageResult = randomDamage(damage);

        Logger.debug("ダメージ:" + damageResult);
        Logger.debug("クラクラ:" + kurakura);
        damageImpl(damageResult);
        allSkillPointUp(addSkillPoint);
        return damageResult;
    }

    public void allSkillPointUp(int point) {
        for (BattleParameter.DefenceChara chara : battleParameter.selectChara) {
            if (chara != null) {
                skillPointUp(chara, point);
            }
        }
    }

    public int feverDamage(int clickedCellIndex) {
        if (attackCount <= 0) {
            return 0;
        }
        attackCount--;
        Setting setting = SettingHolder.INSTANCE.getSetting();
        // A star counts only if the caller marked the cell with setTapStarCell before this call.
        // feverBonus is capped at maxStar: a maximum of 5000 with a rate of 500 gives 10.
        if (isTapStarCell(clickedCellIndex)) {
            int maxStar = setting.battle_down_damage_max / (setting.battle_down_damage_rate + boss.add_battle_down_damage_rate);
            if (feverBonus < maxStar) {
                feverBonus++;
                battleListener.feverBonusUp(feverBonus);
            }
        }

        // With feverBonus 3 and a rate of 500, bonus is 1500, so a base of 100 yields 100+150=250
        // before randomizing.
        int bonus = feverBonus * (setting.battle_down_damage_rate + boss.add_battle_down_damage_rate);
        int damage = getAttackBaseDamage() + getAttackBaseDamage() * bonus / 1000;
        damage = randomDamage(damage);
        Logger.debug("skill ダメージ:" + damage);
        damageImpl(damage);
        allSkillPointUp(addSkillPoint);
        return damage;
    }

    public int getSkillDamage(DefenceSkill defenceSkill) {
        int baseDamage = getAttackBaseDamage();

        // skill_effect is per mille of base damage, so 2500 gives 2.5 times base.
        int damage = baseDamage * defenceSkill.skill_effect / 1000;

        damage += damage * currentDamageBonusSum() / 1000;

        // Skill types 5 to 8 map to boss types 1 to 4. Any other skill type keeps bossType 0 and
        // gets the type bonus only against a boss whose boss_type is 0.
        int bossType = 0;
        switch (defenceSkill.skill_type) {
        case 5:
            bossType = 1;
            break;
        case 6:
            bossType = 2;
            break;
        case 7:
            bossType = 3;
            break;
        case 8:
            bossType = 4;
            break;
        }
        if (boss.boss_type == bossType) {
            Logger.debug("ダメージスキルボーナス");
            // 効果処理
            damage = damage * (SettingHolder.INSTANCE.getSetting().defence_type_value + boss.add_defence_type_value) / 1000;
        }

        // The damage is returned but not applied, and the caller applies it through skillDamage.
        damage = randomDamage(damage);
        tapAssistTime = -1000000;
        return damage;
    }

    public int otasukeDamage(int clickedCellIndex) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int baseDamage = otasukePower;
        // Helper damage is based on otasukePower rather than the attack stat, and it uses no
        // attack count.
        int damage = baseDamage * (setting.battle_help_damage_value + boss.add_battle_help_damage_value + battleParameter.bonusHelpDamage) / 1000;

        if (clickedCellIndex == weakPointIndex) {
            damage = damage * (setting.battle_tap_weakpoint_damage + boss.add_battle_tap_weakpoint_damage) / 1000;
        } else if (weakPoint[clickedCellIndex] == 2) {
            damage = damage * (setting.battle_tap_semi_weakpoint_damage + boss.add_battle_tap_semi_weakpoint_damage) / 1000;
        }

        damage = randomDamage(damage);
        Logger.debug("オタスケダメージ:" + damage);
        damageImpl(damage);
        allSkillPointUp(setting.battle_help_get_point);
        tapAssistTime = -1000000;
        // Records the helper as used in game data.
        DefenceManager.usedHelpSkill(rootStage.gameData, battleParameter.data);
        return damage;
    }

    public int getSkillKurakura(DefenceSkill defenceSkill) {
        int baseKurakura = getAttackBaseKurakura();

        // Scaled like getSkillDamage but without randomizing or a boss-type bonus, and applied
        // separately through skillKurakura.
        int kurakura = baseKurakura * defenceSkill.skill_effect / 1000;
        kurakura += kurakura * currentKurakuraBonusSum() / 1000;
        return kurakura;
    }

    public void skillDamage(int damage) {
        Logger.debug("Skillダメージ:" + damage);
        damageImpl(damage);
    }

    public void skillKurakura(int kurakura) {
        // Uses the same cap as tapDamage so that a full gauge equals maxKurakura exactly.
        BattleLogic.this.kurakura += kurakura;
        if (battleParameter.selectBoss.maxKurakura < BattleLogic.this.kurakura) {
            BattleLogic.this.kurakura = battleParameter.selectBoss.maxKurakura;
        }
    }

    public float bossHpPercent() {
        return battleParameter.selectBoss.hp * 100f / battleParameter.selectBoss.maxHp;
    }

    public float bossKurakuraPercent() {
        return kurakura * 100f / battleParameter.selectBoss.maxKurakura;
    }

    public float bossFeverPercent() {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        // Remaining fever as a percentage of the full duration set in startFeverTime.
        return feverTime * 100f / (battleDownDurationSec * 1000);
    }

    public int[] getTime() {
        // For 125400 ms this gives 2 minutes and 5 seconds. The same array is returned and
        // overwritten on every call.
        int mm = (int) (time / 1000 / 60);
        int ss = (int) (time / 1000 % 60);
        mmss[0] = mm;
        mmss[1] = ss;
        return mmss;
    }

    public void resetWeakPoint(boolean updateUI) {
        BossHit bossHit = BossHitHolder.INSTANCE.findById(battleParameter.selectBoss.id);
        Setting setting = SettingHolder.INSTANCE.getSetting();

        // Schedules the next rotation and the warning 3 seconds before it.
        changeTime = time - setting.battle_weak_change_sec * 1000;
        changeTimeNotify = changeTime + 3000;
        IntArray tmp = new IntArray();
        // Copies the boss hit table over the grid, which also clears the previous 3 and 2 marks,
        // and collects every hittable cell as a candidate.
        for (int i = 0; i < bossHit.hit.length; i++) {
            int hit = bossHit.hit[i];
            weakPoint[i] = hit;
            if (hit > 0) {
                tmp.add(i);
            }
        }
        weakPointIndex = tmp.random();
        // The tutorial forces the first placement to TUTORIAL_TAP3, but later rotations are
        // random.
        if (DefenceManager.isDefenceTutorial(rootStage.gameData) && !updateUI) {
            weakPointIndex = TUTORIAL_TAP3;

        }
        weakPoint[weakPointIndex] = 3;
        // Cell 20, for example, is column 7 of row 1.
        int x = weakPointIndex % 13;
        int y = weakPointIndex / 13;
        // Marks each of up to eight neighbours inside the grid as semi-weak, but only where the
        // hit table makes the cell hittable.
        for (int cy = -1; cy < 2; cy++) {
            int py = y + cy;
            if (py < 0 || py >= 5)
                continue;
            for (int cx = -1; cx < 2; cx++) {
                if (cx == 0 && cy == 0)
                    continue;
                int px = x + cx;
                if (px < 0 || px >= 13)
                    continue;
                int pIndex = py * 13 + px;
                if (weakPoint[pIndex] != 0) {
                    weakPoint[pIndex] = 2;
                }
            }
        }

        if (updateUI) {
            battleListener.onChangeWeak(weakPointIndex);
        }
    }

    public int getWeakPointIndex() {
        return weakPointIndex;
    }

    public int[] getWeakPointCell() {
        // Returns the live array, which the next rotation changes.
        return weakPoint;
    }

    public int getAttackBaseDamage() {
        // A stat of zero or less becomes 1, so damage is never based on 0.
        return attackBaseDamage <= 0 ? 1 : attackBaseDamage;
    }

    public int getAttackBaseKurakura() {
        // Only a negative stat becomes 1, and a stun stat of 0 stays 0.
        return attackBaseKurakura < 0 ? 1 : attackBaseKurakura;
    }

    public int getTapPositionIndex(float cellX, float cellY) {
        float x = cellX - OFFSET_X;
        if (x < 0) {
            return -1;
        }
        if (x >= (CELL_SIZE * 13)) {
            return -1;
        }
        // Rows count downward from H_POS. A point 150 pixels right of OFFSET_X and 80 pixels below
        // the grid top gives column 2, row 1, so index 15. Points outside the grid return -1.
        float y = H_POS - cellY - OFFSET_Y;
        if (y < 0) {
            return -1;
        }
        if (y >= (CELL_SIZE * 5)) {
            return -1;
        }
        int cx = (int) (x / CELL_SIZE);
        int cy = (int) (y / CELL_SIZE);
        return cy * 13 + cx;
    }

    public int getAttackCount() {
        return attackCount;
    }

    public int getKurakura() {
        return kurakura;
    }

    public BattleState getBattleState() {
        return battleState;
    }

    public void skillPointUp(BattleParameter.DefenceChara chara, int pt) {
        // Until RAID story progress reaches 100, every gain is replaced by 20 whatever pt is.
        if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) < 100) {
            pt = 20;
        }
        chara.skillGage += pt;
        DefenceCharacter defenceCharacterData = DefenceCharacterHolder.INSTANCE.findById(chara.id);
        if (chara.skillGage > defenceCharacterData.skill_point) {
            chara.skillGage = defenceCharacterData.skill_point;
        }

        // Saves the gauge to game data after the cap is applied.
        DefenceHouseManager.updateSkillGage(rootStage.gameData, chara.id, chara.skillGage);
    }

    public void setBattleState(BattleState battleState) {
        Logger.debug("battle state変更:" + battleState);
        this.battleState = battleState;
    }

    public void clearKurakura() {
        kurakura = 0;
    }

    public int fireDamage() {
        // Fire damage is fixed, without random scaling or attack cost.
        int damage = fireDamage;
        Logger.debug("fire ダメージ:" + damage);
        damageImpl(damage);
        return damage;
    }

    public void AddAttackCountFever() {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        attackCount += setting.battle_down_attack_add;
    }

    public int[] getFeverTime() {
        // The values are seconds and hundredths, not minutes: 7340 ms becomes 734 centiseconds, so
        // 7 and 34.
        int mm = (int) (feverTime / 10 / 100);
        int ss = (int) (feverTime / 10 % 100);
        feverDisplayTime[0] = mm;
        feverDisplayTime[1] = ss;
        return feverDisplayTime;
    }

    public void startFeverTime(Runnable callback) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        feverTime = battleDownDurationSec * 1000;
        // feverSkill
        for (int i = 0; i < feverSkillBonus.length; i++) {
            if (feverSkillBonus[i] > 0) {
                endSkillLogic(i);
            }
        }
        onCompleteFever = callback;
        // Each fever starts with the multiplier back at 1 and no stars.
        feverBonus = 1;
        starMap.clear();
    }

    public void checkGameEnd() {
        // Only the first check with a listener fires. HP reaching 0 takes precedence over running
        // out of attacks or time in the same check.
        if (battleListener != null) {
            if (battleParameter.selectBoss.hp <= 0) {
                fireSuccessListener();
            } else if (getAttackCount() <= 0) {
                fireFailListener();
            } else if (time <= 0) {
                fireFailListener();
            }
        }
    }

    private void fireFailListener() {
        // The listener is cleared before the callback runs, so a re-entrant checkGameEnd cannot
        // fire a second result.
        BattleListener listener = BattleLogic.this.battleListener;
        BattleLogic.this.battleListener = null;
        setBattleState(BattleState.FAIL);
        listener.onFail();
    }

    private void fireSuccessListener() {
        BattleListener listener = BattleLogic.this.battleListener;
        BattleLogic.this.battleListener = null;
        setBattleState(BattleState.SUCCESS);
        listener.onSuccess();
    }

    private void defenceCharaSkillAct(float delta) {
        // Frame time is truncated to whole milliseconds.
        int margin = (int) (delta * 1000);
        int index = 0;
        for (BattleParameter.DefenceChara chara : battleParameter.selectChara) {
            if (chara != null) {
                if (skillTime[index] >= 0) {
                    skillTime[index] -= margin;
                    // skill終了
                    if (skillTime[index] <= 0) {
                        endSkillLogic(index);
                    }
                }
            }
            // The index advances for empty slots too, so it stays aligned with the skill arrays.
            index++;
        }
    }

    public void startSkill(int index, Runnable skillEndCallBack) {
        BattleParameter.DefenceChara chara = battleParameter.selectChara[index];
        if (chara != null && chara.id != 0) {
            DefenceCharacter data = DefenceCharacterHolder.INSTANCE.findById(chara.id);
            DefenceSkill skillData = DefenceSkillHolder.INSTANCE.findById(data.equip_skill);

            // Type 1 gives a timed damage bonus, type 2 a timed stun bonus and type 3 a
            // fever-chance bonus until fever starts. Type 4 adds attacks at once with no timer,
            // and type 11 only runs a timer with its callback. Types 5 to 8 change no state here.
            switch (skillData.skill_type) {
            case 1:
                skillTime[index] = skillData.skill_time_sec * 1000;
                skillOnEnd[index] = skillEndCallBack;
                damageSkillBonus[index] = skillData.skill_effect;
                break;
            case 2:
                skillTime[index] = skillData.skill_time_sec * 1000;
                skillOnEnd[index] = skillEndCallBack;
                kurakuraSkillBonus[index] = skillData.skill_effect;
                break;
            case 3:
                skillTime[index] = Integer.MAX_VALUE;
                feverSkillBonus[index] = skillData.skill_effect;
                skillOnEnd[index] = skillEndCallBack;
                break;
            case 4:
                attackCount += skillData.skill_effect;
                break;
            case 11:
                skillTime[index] = skillData.skill_time_sec * 1000;
                skillOnEnd[index] = skillEndCallBack;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                break;
            }

            // The gauge is emptied and saved for every skill type.
            battleParameter.selectChara[index].skillGage = 0;
            BattleParameter.DefenceChara chara1 = battleParameter.selectChara[index];
            DefenceHouseManager.updateSkillGage(rootStage.gameData, chara1.id, chara1.skillGage);
        }
    }

    public int getSkillTime(int index) {
        int i = skillTime[index];
        // Hides the -1 inactive marker from callers.
        if (i < 0) {
            i = 0;
        }

        return i;
    }

    private int randomDamage(int damage) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        // MathUtils.random is inclusive, so with a rate of 950 a value of 200 becomes 190.
        int rate = MathUtils.random(setting.battle_help_random_min, setting.battle_help_random_max);
        Logger.debug(String.format("attack random rate=%d(%d～%d)", rate, setting.battle_help_random_min, setting.battle_help_random_max));
        return damage * rate / 1000;
    }

    private int currentDamageBonusSum() {
        int sum = 0;
        for (int value : damageSkillBonus) {
            sum += value;
        }
        return sum;
    }

    private int currentKurakuraBonusSum() {
        int sum = 0;
        for (int value : kurakuraSkillBonus) {
            sum += value;
        }
        return sum;
    }

    public void checkKurakura() {
        if (battleParameter.selectBoss.hp > 0) {
            switch (BattleLogic.this.getBattleState()) {
            case NORMAL:
            case SKILL_CUTIN:
                // Stun triggers only when the gauge equals its maximum exactly, in NORMAL or
                // SKILL_CUTIN and while the boss is alive.
                if (BattleLogic.this.getKurakura() == battleParameter.selectBoss.maxKurakura) {
                    setBattleState(BattleState.KURAKURA);
                    battleListener.onKurakura();
                }
                break;
            case FAIL:
            case SUCCESS:
            case START:
            case KURAKURA:
            case KURAKURA_FIRE:
            case FEVER_START:
            case FEVER:
            case KURAKURA_WAIT:
            case OTASUKE:
            case OTASUKE_CUTIN:
            case OTASUKE_DAMAGE:
                break;
            }
        }
    }

    private int getFeverRate() {
        int rate = getFerverBaseRate() + getFerverSkillRate();
        // The tutorial forces a per-mille rate of 1000, so fever always starts.
        if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
            rate = 1000;
        }
        return rate;
    }

    public int getFerverBaseRate() {
        return boss.down_rate;
    }

    public int getFerverSkillRate() {
        int nowRate = 0;
        for (int value : feverSkillBonus) {
            nowRate += value;
        }
        return nowRate;
    }

    public boolean isFeverStart() {
        int rate = getFeverRate();
        // The draw is inclusive from 1 to 1000, so a rate of 300 gives a 30% chance.
        int random = MathUtils.random(1, 1000);
        Logger.debug("fever rate = " + rate + "/random = " + random);

        return random <= rate;
    }

    private void endSkillLogic(int index) {
        // The slot is cleared before the callback runs, so the callback may start a new skill in
        // the same slot.
        skillTime[index] = -1;
        Runnable skillEndLogic = skillOnEnd[index];
        skillOnEnd[index] = null;
        damageSkillBonus[index] = 0;
        kurakuraSkillBonus[index] = 0;
        feverSkillBonus[index] = 0;
        skillEndLogic.run();
    }

    public void setTapStarCell(int cellIndex) {
        starMap.put(cellIndex, 2);
    }

    private boolean isTapStarCell(int cellIndex) {
        // Unknown cells default to 1, so only cells marked 2 count as tapped.
        return starMap.get(cellIndex, 1) == 2;
    }

    public int getStarCount() {
        return starMap.size;
    }

    private int addStarCell() {
        int index = findStarSpaceCell();
        starMap.put(index, 1);
        return index;
    }

    private int findStarSpaceCell() {
        // Free cells are hittable cells that do not yet hold a star.
        IntArray spaceArray = new IntArray();
        int index = 0;
        for (int entity : weakPoint) {
            if (entity > 0) {
                if (!starMap.containsKey(index)) {
                    spaceArray.add(index);
                }
            }
            index++;
        }
        return spaceArray.random();
    }

    public void removeStarCell(int cellIndex) {
        starMap.remove(cellIndex, 0);
    }

    protected void damageImpl(int damage) {
        // HP is clamped at 0 for checkGameEnd. The first damage of the battle also runs the
        // parameter's callback, but only once.
        battleParameter.selectBoss.hp -= damage;
        if (battleParameter.selectBoss.hp < 0) {
            battleParameter.selectBoss.hp = 0;
        }
        if (isFirstDamage) {
            battleParameter.callBack.run();
            isFirstDamage = false;
        }
        // The whole value is added to sumDamage, including any part beyond the remaining HP, and
        // the total is saved to game data.
        sumDamage += damage;
        Logger.debug("boss 蓄積ダメージ:" + sumDamage);
        DefenceManager.updateTmpDamage(rootStage.gameData, battleParameter.data, sumDamage);
    }

    public void healSkillPoint() {
        Setting s = SettingHolder.INSTANCE.getSetting();
        // Each unused attack grants battle_bonus_skill_point to every character, so 5 left at 10
        // points each gives 50.
        int healSkillPoint = s.battle_bonus_skill_point * attackCount;
        Logger.debug("勝利時スキルポイント回復：" + healSkillPoint);
        allSkillPointUp(healSkillPoint);
    }

    /**
     * Phases of a battle. act counts the clock down in NORMAL, KURAKURA, KURAKURA_WAIT and FEVER.
     */
    public enum BattleState {
        START, NORMAL,
        KURAKURA, KURAKURA_WAIT, KURAKURA_FIRE,

        FEVER_START, FEVER,
        SKILL_CUTIN,

        SUCCESS, FAIL,

        OTASUKE_CUTIN, OTASUKE, OTASUKE_DAMAGE
    }

    /**
     * Receives battle events. Success and fail are delivered once, after which the logic drops the
     * listener.
     */
    public interface BattleListener {
        void onKurakura();

        void onChangeWeak(int index);

        void onCreateStar(int cellIndex);

        void onTapAssist();

        void onSuccess();

        void onFail();

        void feverBonusUp(int feverBonus);

        void onChangeNotify();
    }
}
