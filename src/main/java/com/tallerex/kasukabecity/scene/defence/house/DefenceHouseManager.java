/*
 * Reads and updates the defence characters stored in a GameData's defence_house_data, together
 * with the static character, level and setting tables. Levels, EX levels, skill gauges and level
 * caps are kept in maps keyed by character id. A missing entry falls back to a default: level 1,
 * EX level 0, gauge 0, or the first cap. AP and KP are worked out from the level on each call and
 * never stored. Every writing method ends with sessionData.requestSave. levelUp and limitUp
 * consume warehouse items and advance quests, but only after their checks pass.
 */
package com.tallerex.kasukabecity.scene.defence.house;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.DefenceHouseData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceLvHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;

import java.util.Map;

/**
 * Owned defence characters: level, level cap, EX level, skill gauge and the team. Everything is
 * read from the given GameData (which may be another player's) and the static data.
 */
public final class DefenceHouseManager {
    /** A limit up raises the level cap by this much, up to defence_last_lv_limit. */
    private static final int LIMIT_LV_INCREMENT_VALUE = 5;
    /**
     * The EX level cap, applied both when the EX level is read and when it is added.
     */
    private static final int MAX_EX_LV = 99;

    private DefenceHouseManager() {
    }

    /**
     * Does nothing if the character is already owned; a new one starts at level 1.
     */
    public static void addDefenceChara(GameData gameData, int charaId) {
        DefenceHouseData data = gameData.userData.defence_house_data;
        // Duplicates are ignored, so chara_list stays unique and an owned character's level is
        // never reset to 1.
        if (data.chara_list.contains(charaId)) {
            return;
        }
        data.chara_list.add(charaId);
        data.chara_lv.put(charaId, 1);
        gameData.sessionData.requestSave();
    }

    public static boolean isAlreadyOwnedChara(GameData gameData, int charaId) {
        return gameData.userData.defence_house_data.chara_list.contains(charaId);
    }

    /**
     * Owned ids in the order they were got.
     */
    public static Array<Integer> getDefenceChara(GameData gameData) {
        Array<Integer> ret = new Array<>();
        // A new Array is returned, so callers can change it without touching the saved list.
        for (Integer id : gameData.userData.defence_house_data.chara_list) {
            ret.add(id);
        }
        return ret;
    }

    public static int getLv(GameData gameData, int charaId) {
        Integer lv = gameData.userData.defence_house_data.chara_lv.get(charaId);
        // A missing entry counts as level 1, the same level addDefenceChara stores.
        return lv != null ? lv : 1;
    }

    private static int getExLv(GameData gameData, int charaId) {
        Integer exLv = gameData.userData.defence_house_data.chara_ex_lv.get(charaId);
        // The value is clamped on read as well, so a stored value outside 0..99 is treated as its
        // nearest bound.
        return MathUtils.clamp(exLv != null ? exLv : 0, 0, MAX_EX_LV);
    }

    /**
     * "12" or, with an EX level, "12+3".
     */
    public static String getLvAndExLvText(GameData gameData, int charaId) {
        return plusText(getLv(gameData, charaId), getExLv(gameData, charaId));
    }

    /**
     * The EX level is clamped to 0..99 after adding.
     */
    public static void addExLv(GameData gameData, int charaId, int value) {
        // For example, EX level 97 plus 5 gives 99. A negative value lowers the level but never
        // below 0.
        int exLv = MathUtils.clamp(getExLv(gameData, charaId) + value, 0, MAX_EX_LV);
        gameData.userData.defence_house_data.chara_ex_lv.put(charaId, exLv);
        gameData.sessionData.requestSave();
    }

    /**
     * AP at a level: ap_min, plus reward_ap_up_rate per level above 1, plus bonus_ap_up_rate per
     * bonus level reached (the growth GachaLogic.getMaxAP shows for the last level).
     */
    public static int getAp(int charaId, int lv) {
        DefenceCharacter chara = DefenceCharacterHolder.INSTANCE.findById(charaId);
        // An unknown id yields 0 rather than an exception; getKp, getExAp and getExKp do the same.
        if (chara == null) {
            return 0;
        }
        int bonusLv = DefenceLvHolder.INSTANCE.countBonus(chara.rarity, lv);
        // Worked example: with ap_min 100, reward_ap_up_rate 10, lv 5, bonus_ap_up_rate 30 and
        // countBonus returning 2, AP is 100 + 4*10 + 2*30 = 200.
        return chara.ap_min + (lv - 1) * chara.reward_ap_up_rate + bonusLv * chara.bonus_ap_up_rate;
    }

    /**
     * KP at a level, the same way as getAp.
     */
    public static int getKp(int charaId, int lv) {
        DefenceCharacter chara = DefenceCharacterHolder.INSTANCE.findById(charaId);
        if (chara == null) {
            return 0;
        }
        int bonusLv = DefenceLvHolder.INSTANCE.countBonus(chara.rarity, lv);
        return chara.kp_min + (lv - 1) * chara.reward_kp_up_rate + bonusLv * chara.bonus_kp_up_rate;
    }

    public static int getAp(GameData gameData, int charaId) {
        return getAp(charaId, getLv(gameData, charaId));
    }

    public static int getKp(GameData gameData, int charaId) {
        return getKp(charaId, getLv(gameData, charaId));
    }

    /**
     * Each EX level adds as much AP as one level up.
     */
    public static int getExAp(GameData gameData, int charaId) {
        DefenceCharacter chara = DefenceCharacterHolder.INSTANCE.findById(charaId);
        // With EX level 3 and reward_ap_up_rate 10, the EX AP is 30.
        return chara == null ? 0 : getExLv(gameData, charaId) * chara.reward_ap_up_rate;
    }

    /**
     * Each EX level adds as much KP as one level up.
     */
    public static int getExKp(GameData gameData, int charaId) {
        DefenceCharacter chara = DefenceCharacterHolder.INSTANCE.findById(charaId);
        return chara == null ? 0 : getExLv(gameData, charaId) * chara.reward_kp_up_rate;
    }

    public static int getApAndExAp(GameData gameData, int charaId) {
        return getAp(gameData, charaId) + getExAp(gameData, charaId);
    }

    public static int getKpAndExKp(GameData gameData, int charaId) {
        return getKp(gameData, charaId) + getExKp(gameData, charaId);
    }

    public static String getApAndExApText(GameData gameData, int charaId) {
        return plusText(getAp(gameData, charaId), getExAp(gameData, charaId));
    }

    public static String getKpAndExKpText(GameData gameData, int charaId) {
        return plusText(getKp(gameData, charaId), getExKp(gameData, charaId));
    }

    private static String plusText(int value, int plus) {
        // A plus of 0 or less adds no suffix: (12, 0) gives "12" and (12, 3) gives "12+3".
        return plus > 0 ? value + "+" + plus : String.valueOf(value);
    }

    public static int getSkillGage(GameData gameData, int charaId) {
        Integer gage = gameData.userData.defence_house_data.skill_gage.get(charaId);
        return gage != null ? gage : 0;
    }

    /**
     * Stores the gauge as given; callers keep it within skill_point.
     */
    public static void updateSkillGage(GameData gameData, int charaId, int value) {
        gameData.userData.defence_house_data.skill_gage.put(charaId, value);
        gameData.sessionData.requestSave();
    }

    /**
     * True when every character in the team has a full gauge.
     */
    public static boolean isMaxSkillGage(GameData gameData) {
        for (Integer charaId : gameData.userData.defence_house_data.select_chara) {
            // Empty slots and unknown ids are skipped, so a team with no characters counts as
            // full.
            if (charaId == null || charaId == 0) {
                continue;
            }
            DefenceCharacter chara = DefenceCharacterHolder.INSTANCE.findById(charaId);
            if (chara != null && getSkillGage(gameData, charaId) < chara.skill_point) {
                return false;
            }
        }
        return true;
    }

    /**
     * The stored cap, or defence_first_lv_limit before any limit up.
     */
    public static int getLimitLv(GameData gameData, int charaId) {
        Integer limit = gameData.userData.defence_house_data.limit_lv.get(charaId);
        return limit != null ? limit : SettingHolder.INSTANCE.getSetting().defence_first_lv_limit;
    }

    public static int getNextLimitLv(int charaId, int currentLimit) {
        // The cap rises by 5 but never past the last cap: a current cap of 20 with a last cap of
        // 23 gives 23.
        return Math.min(currentLimit + LIMIT_LV_INCREMENT_VALUE, SettingHolder.INSTANCE.getSetting().defence_last_lv_limit);
    }

    /**
     * True when the level has reached the cap, so no level up is possible.
     */
    public static boolean isLimitLv(GameData gameData, int charaId) {
        // Uses >= so that a level stored above the cap also counts as capped.
        return getLv(gameData, charaId) >= getLimitLv(gameData, charaId);
    }

    public static boolean isMaxLimitLv(GameData gameData, int charaId) {
        return getLimitLv(gameData, charaId) >= SettingHolder.INSTANCE.getSetting().defence_last_lv_limit;
    }

    /**
     * Uses requestNum of itemId for one level. Refused when the warehouse holds too few or the
     * character is at its cap.
     */
    public static void levelUp(GameData gameData, int charaId, int itemId, int requestNum) {
        int currentItemCount = WarehouseManager.getWarehouse(gameData, itemId);
        // Both checks run before anything changes, so a refused call leaves items, level and
        // quests untouched.
        if (currentItemCount < requestNum) {
            Logger.debug("item is not enough itemId = " + itemId + " requestNum = " + requestNum + " currentItemCount = " + currentItemCount);
            return;
        }
        if (isLimitLv(gameData, charaId)) {
            Logger.debug("defence chara level is already at limit charaId = " + charaId);
            return;
        }

        // The award progress counts the level up before the new level is stored.
        Award award = AwardHolder.INSTANCE.findByType(CollectionManager.Types.TYPE_LEVEL_UP_DEFENCE_CHAR, 0);
        if (award != null) {
            CollectionManager.incrementAwardProgress(gameData, award.id);
        }

        WarehouseManager.addWarehouse(gameData, itemId, -requestNum);
        // getLv runs before put, so a character with no entry goes from 1 to 2.
        gameData.userData.defence_house_data.chara_lv.put(charaId, getLv(gameData, charaId) + 1);
        // The development score is recomputed after the new level is stored, so it includes that
        // level.
        UserDataManager.updateDevelopmentScore(gameData);

        QuestManager.progressQuestType34(gameData);
        gameData.sessionData.requestSave();
    }

    /**
     * Uses requestNum of itemId to raise the level cap one step. Refused when the warehouse holds
     * too few or the cap is already the last one.
     */
    public static void limitUp(GameData gameData, int charaId, int itemId, int requestNum) {
        int currentItemCount = WarehouseManager.getWarehouse(gameData, itemId);
        if (currentItemCount < requestNum) {
            Logger.debug("item is not enough itemId = " + itemId + " requestNum = " + requestNum + " currentItemCount = " + currentItemCount);
            return;
        }
        if (isMaxLimitLv(gameData, charaId)) {
            Logger.debug("defence chara level limit is already max charaId = " + charaId);
            return;
        }

        WarehouseManager.addWarehouse(gameData, itemId, -requestNum);
        Map<Integer, Integer> limitLv = gameData.userData.defence_house_data.limit_lv;
        // Reads the current cap, or the first cap when none is stored, and stores the next step.
        limitLv.put(charaId, getNextLimitLv(charaId, getLimitLv(gameData, charaId)));

        QuestManager.progressQuestType35(gameData);
        gameData.sessionData.requestSave();
    }

    /**
     * Stores the five team slots; an id of 0 is an empty slot and is kept as null.
     */
    public static void updateSelectChara(GameData gameData, Integer[] ids) {
        // Five slots are always stored. Ids beyond the fifth are dropped, and a shorter array
        // leaves its trailing slots null.
        Integer[] select = new Integer[5];
        for (int i = 0; i < select.length && i < ids.length; i++) {
            Integer id = ids[i];
            // Turning 0 into null gives an empty slot a single stored form.
            select[i] = (id == null || id == 0) ? null : id;
        }
        gameData.userData.defence_house_data.select_chara = select;
        UserDataManager.updateDevelopmentScore(gameData);
        gameData.sessionData.requestSave();
    }
}
