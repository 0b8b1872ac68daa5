/*
 * Holds the static rules and save-data updates for custom decorations in the reform feature.
 * getReformList builds the decos to show, and getStatus ranks each one. The is... checks test
 * level, score, item, key-item and coin requirements against warehouse and core data. The mutators
 * add ids to the saved known and owned lists or change the equipped id, and each one requests a
 * save. getSkillEffect reads the equipped deco's bonus, while the tutorial and new-deco checks
 * drive badge state.
 */
package com.tallerex.kasukabecity.scene.custom.reform;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Custom;
import com.tallerex.kasukabecity.entity.staticdata.CustomHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;

import java.util.Comparator;

public class ReformManager {

    /**
     * The deco seeded by firstReformData, and always the first one added in getReformList before
     * sorting.
     */
    static public int DEFAULT_CUSTOM_ID = 10201;

    /**
     * Gathers the default deco, every deco whose key-item condition holds, every known id and
     * every owned id, without repeats, then sorts the result.
     */
    static public Array<Custom> getReformList(GameData gameData) {
        Array<Custom> array = new Array<Custom>();
        array.add(CustomHolder.INSTANCE.findById(DEFAULT_CUSTOM_ID));
        for (Custom c : CustomHolder.INSTANCE.findAll()) {
            if (isCompleteKeyItem(gameData, c)) {
                // contains with identity comparison, so repeats are caught only when findById and
                // findAll hand back the same instances.
                if (!array.contains(c, true)) {
                    array.add(c);
                }
            }
        }
        for (int customId : gameData.userData.reform_data.known_custom_deco) {
            Custom c = CustomHolder.INSTANCE.findById(customId);
            if (!array.contains(c, true)) {
                array.add(c);
            }
        }
        for (int customId : gameData.userData.reform_data.custom_deco) {
            Custom c = CustomHolder.INSTANCE.findById(customId);
            if (!array.contains(c, true)) {
                array.add(c);
            }
        }
        // Sorts ascending by order, using the difference of the two order values as the comparison
        // result.
        array.sort(new Comparator<Custom>() {
            @Override
            public int compare(final Custom object1, final Custom object2) {
                return object1.order - object2.order;

            }
        });
        return array;
    }

    /**
     * Marks a deco as seen, which clears its new flag in isNewReformDeco; a save is requested even
     * when the id was already known.
     */
    static public void confirmation(GameData gameData, Custom custom) {
        if (!gameData.userData.reform_data.known_custom_deco.contains(custom.id)) {
            gameData.userData.reform_data.known_custom_deco.add(custom.id);
        }
        gameData.sessionData.requestSave();
    }

    static public void addCustomDeco(GameData gameData, Custom custom) {
        if (!gameData.userData.reform_data.custom_deco.contains(custom.id)) {
            gameData.userData.reform_data.custom_deco.add(custom.id);
        }
        gameData.sessionData.requestSave();
    }

    /**
     * Equips the deco after adding it to the owned list, so getStatus reports SELECT for it now
     * and UNLOCK once another deco is equipped.
     */
    static public void set(GameData gameData, Custom custom) {
        addCustomDeco(gameData, custom);
        gameData.coreData.custom_deco_id = custom.id;
        if (!gameData.userData.reform_data.custom_deco.contains(custom.id)) {
            gameData.userData.reform_data.custom_deco.add(custom.id);
        }
        gameData.sessionData.requestSave();
    }

    /**
     * Checks run in priority order: equipped beats owned, and owned beats open. Example: an owned
     * deco that is also equipped returns SELECT; an unowned one at level 20 needing level 15, with
     * enough development score, returns OPEN.
     */
    static public CustomDecoStatus getStatus(GameData gameData, Custom custom) {
        if (gameData.coreData.custom_deco_id == custom.id) {
            return CustomDecoStatus.SELECT;
        }
        if (gameData.userData.reform_data.custom_deco.contains(custom.id)) {
            return CustomDecoStatus.UNLOCK;
        }
        if (isOpen(gameData, custom)) {
            return CustomDecoStatus.OPEN;
        }
        return CustomDecoStatus.LOCK;
    }

    /**
     * Both thresholds are inclusive, so an equal level or score passes.
     */
    static public boolean isOpen(GameData gameData, Custom custom) {
        if (gameData.coreData.lv < custom.unlock_lv) return false;
        if (gameData.userData.max_development_score < custom.unlock_develop_point) return false;
        return true;
    }

    /**
     * All four item slots must be covered by warehouse stock.
     */
    static public boolean isCompleteReqItem(GameData gameData, Custom custom) {
        if (WarehouseManager.getWarehouse(gameData, custom.item1_id) < custom.item1_num) return false;
        if (WarehouseManager.getWarehouse(gameData, custom.item2_id) < custom.item2_num) return false;
        if (WarehouseManager.getWarehouse(gameData, custom.item3_id) < custom.item3_num) return false;
        if (WarehouseManager.getWarehouse(gameData, custom.item4_id) < custom.item4_num) return false;
        return true;
    }

    /**
     * Owned but unequipped decos are charged reform_value instead of coin_value. Example: with
     * coin_value 500 and reform_value 100, an owned, unequipped deco needs only 100 shell.
     */
    static public boolean isCompleteCoin(GameData gameData, Custom custom) {
        int shell = custom.coin_value;
        if (getStatus(gameData, custom) == CustomDecoStatus.UNLOCK) {
            shell = custom.reform_value;
        }
        if (shell > gameData.coreData.shell) return false;
        return true;
    }

    static public boolean isCompleteKeyItem(GameData gameData, Custom custom) {
        // Zero means no key item is needed; otherwise a single one in the warehouse is enough.
        if (custom.key_item == 0) return true;
        if (WarehouseManager.getWarehouse(gameData, custom.key_item) >= 1) return true;
        return false;
    }


    /**
     * Maps item id to the missing count and leaves out items already covered. Example: needing 5
     * of an item with 2 stored puts 3 under its id. If two slots share an id, only the later
     * shortfall is kept, since put replaces.
     */
    static public IntIntMap shortItem(GameData gameData, Custom custom) {
        IntIntMap map = new IntIntMap();
        int shortNum = custom.item1_num - WarehouseManager.getWarehouse(gameData, custom.item1_id);
        if (shortNum > 0) {
            map.put(custom.item1_id, shortNum);
        }
        shortNum = custom.item2_num - WarehouseManager.getWarehouse(gameData, custom.item2_id);
        if (shortNum > 0) {
            map.put(custom.item2_id, shortNum);
        }
        shortNum = custom.item3_num - WarehouseManager.getWarehouse(gameData, custom.item3_id);
        if (shortNum > 0) {
            map.put(custom.item3_id, shortNum);
        }
        shortNum = custom.item4_num - WarehouseManager.getWarehouse(gameData, custom.item4_id);
        if (shortNum > 0) {
            map.put(custom.item4_id, shortNum);
        }
        return map;
    }

    /**
     * Seeds a save with the default deco as known, owned and equipped; it adds without checking
     * for repeats, so running it twice adds the id twice.
     */
    static public void firstReformData(GameData gameData) {
        gameData.userData.reform_data.known_custom_deco.add(DEFAULT_CUSTOM_ID);
        gameData.userData.reform_data.custom_deco.add(DEFAULT_CUSTOM_ID);
        gameData.coreData.custom_deco_id = DEFAULT_CUSTOM_ID;
        gameData.sessionData.requestSave();
    }

    static public int getSkillEffect(GameData gameData, SkillType skillType) {
        return getSkillEffect(gameData, skillType, 0);
    }

    /**
     * Only the equipped deco contributes, so the result is its skill_effect or 0. Skill types with
     * skill_target set also need the deco's target to equal skillTarget; the two-argument overload
     * passes target 0.
     */
    static public int getSkillEffect(GameData gameData, SkillType skillType, int skillTarget) {
        int skillEffect = 0;
        Custom custom = CustomHolder.INSTANCE.findById(gameData.coreData.custom_deco_id);
        if (skillType.skill_target) {
            if (custom != null && custom.skill_type == skillType.id && custom.skill_target == skillTarget) {
                skillEffect = custom.skill_effect;
            }
        } else {
            if (custom != null && custom.skill_type == skillType.id) {
                skillEffect = custom.skill_effect;
            }
        }
        return skillEffect;
    }

    /**
     * True once the player has reached the setting's unlock level while reform story progress is
     * still below 100, the value treated as complete.
     */
    static public boolean isStartReformTutorial(GameData gameData) {
        if (SettingHolder.INSTANCE.getSetting().custom_unlock_lv > gameData.coreData.lv) return false;
        if (UserDataManager.getStoryProgress(gameData, StoryId.REFORM) >= 100) return false;
        return true;
    }

    static public boolean isCompleteReformTutorial(GameData gameData) {
        if (100 <= UserDataManager.getStoryProgress(gameData, StoryId.REFORM)) {
            return true;
        }
        return false;
    }

    /**
     * Scene-wide badge check: false until the reform tutorial is complete, then true if any deco
     * would show its own new badge.
     */
    static public boolean isNewReformDeco(GameData gameData) {
        if (!isCompleteReformTutorial(gameData)) return false;
        for (Custom c : CustomHolder.INSTANCE.findAll()) {
            if (isNewReformDeco(gameData, c)) return true;
        }
        return false;
    }

    static public boolean isNewReformDeco(GameData gameData, Custom custom) {
        if (!isCompleteKeyItem(gameData, custom)) return false;
        return !gameData.userData.reform_data.known_custom_deco.contains(custom.id);
    }

    /**
     * id is matched against Custom.skill_type; skill_target marks the types whose bonus also
     * depends on a matching target in getSkillEffect.
     */
    static public enum SkillType {
        FIRE_ATTACK(1, false),
        HELP_POWER(2, false),
        DOWN_DURATION(3, false),
        SEARCH_INTERVAL(4, false),
        SEARCH_BONUS_ITEM_RATE(5, false),
        FUNCTION_REQ_TIME(6, true),
        ;
        public final int id;
        public final boolean skill_target;

        private SkillType(int id, boolean skill_target) {
            this.id = id;
            this.skill_target = skill_target;
        }

    }

    /**
     * Declared in the same order getStatus checks them, from equipped down to unavailable.
     */
    static public enum CustomDecoStatus {
        SELECT,
        UNLOCK,
        OPEN,
        LOCK,
    }
}
