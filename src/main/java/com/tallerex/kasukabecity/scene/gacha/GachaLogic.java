/*
 * Static helpers over the static game data for the gacha feature. They check whether gacha is
 * unlocked by player level, and they compute the highest attack, defence or reward count a
 * character reaches at the final level. Each of those maxima is the base value, plus (last level
 * limit - 1) times the per-level rate, plus the number of bonus levels for the character's rarity
 * times the bonus rate. They also map an already-owned gacha character to the item it converts
 * into, using its rarity, and list every such conversion item ID.
 */
package com.tallerex.kasukabecity.scene.gacha;

import com.badlogic.gdx.utils.IntArray;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.ChangeItem;
import com.tallerex.kasukabecity.entity.staticdata.ChangeItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceLv;
import com.tallerex.kasukabecity.entity.staticdata.DefenceLvHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchLv;
import com.tallerex.kasukabecity.entity.staticdata.SearchLvHolder;
import com.tallerex.kasukabecity.entity.staticdata.Setting;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;

public class GachaLogic {

  private GachaLogic() {
  }

  /**
   * Check specific condition to play Gacha.
   */
  public static boolean isEnabled(GameData gameData) {
    // Unlocks at level 4 or higher, so a player at level 3 gets false and one at level 4 gets
    // true.
    return gameData.coreData.lv >= 4;
  }

  /**
   * このキャラクターの最大の攻防力を取得する。
   *
   * @param defenceCharacter このキャラクターのデータ
   * @return このキャラクターの最大の攻防力
   */
  public static int getMaxAP(DefenceCharacter defenceCharacter) {
    Setting setting = SettingHolder.INSTANCE.getSetting();
    // The first level gives no growth, hence limit - 1. For example, with a limit of 10,
    // reward_ap_up_rate 5, ap_min 100, bonus_ap_up_rate 8 and two bonus levels, the result is 100
    // + 9*5 + 2*8 = 161.
    int int_of_reward_up_ap = (setting.defence_last_lv_limit - 1) * defenceCharacter.reward_ap_up_rate;
    int bonusLv = countDefenceLvBonus(defenceCharacter);
    int int_of_lv_up_ap = bonusLv * defenceCharacter.bonus_ap_up_rate;
    return defenceCharacter.ap_min + int_of_reward_up_ap + int_of_lv_up_ap;
  }

  /**
   * Same formula as getMaxAP, using the kp fields of the character and the same bonus-level count
   * for its rarity.
   */
  public static int getMaxKP(DefenceCharacter defenceCharacter) {
    Setting setting = SettingHolder.INSTANCE.getSetting();
    int reward_up_kp = (setting.defence_last_lv_limit - 1) * defenceCharacter.reward_kp_up_rate;
    int bonusLv = countDefenceLvBonus(defenceCharacter);
    int int_of_lv_up_kp = bonusLv * defenceCharacter.bonus_kp_up_rate;
    return defenceCharacter.kp_min + reward_up_kp + int_of_lv_up_kp;
  }

  /**
   * このキャラクター、つまりこのレアリティのもの、で「ボーナストレジャー」が設定されているものを数える。
   */
  private static int countDefenceLvBonus(DefenceCharacter defenceCharacter) {
    int result = 0;
    // Only rows whose bonus_lvup is exactly 1 are counted, so a rarity with no rows or no flagged
    // rows gives 0 and adds no bonus.
    for (DefenceLv defenceLv : DefenceLvHolder.INSTANCE.findByRarity(defenceCharacter.rarity)) {
      if (defenceLv.bonus_lvup == 1) {
        result++;
      }
    }
    return result;
  }

  /**
   * このキャラクターをレベルマックス、かつ「ボーナストレジャー」が存在する場合それを加味して、最大どれだけの報酬束数を獲得できるのかを取得する。
   *
   * @param searchCharacter このキャラクターのデータ
   * @return このキャラクターの最大の報酬を獲得できる束数
   */
  public static int getMaxRewardNum(SearchCharacter searchCharacter) {
    Setting setting = SettingHolder.INSTANCE.getSetting();
    // Same shape as the defence maxima, using search_last_lv_limit. For example, reward_num 3,
    // limit 5, reward_up_rate 2 and one bonus level with bonus_up_rate 4 give 3 + 4*2 + 1*4 = 15.
    int int_of_reward_up = (setting.search_last_lv_limit - 1) * searchCharacter.reward_up_rate;

    int bonusLv = countExpeditionLvBonus(searchCharacter);

    int int_of_lv_up = bonusLv * searchCharacter.bonus_up_rate;
    return searchCharacter.reward_num + int_of_reward_up + int_of_lv_up;
  }

  /**
   * このキャラクター、つまりこのレアリティのもの、で「ボーナストレジャー」が設定されているものを数える。
   */
  private static int countExpeditionLvBonus(SearchCharacter searchCharacter) {
    int result = 0;
    for (SearchLv searchLv : SearchLvHolder.INSTANCE.findByRarity(searchCharacter.rarity)) {
      if (searchLv.bonus_lvup == 1) {
        result++;
      }
    }
    return result;
  }

  /**
   * ガチャにおいてガチャキャラクターを所有していた場合、重複報酬の変換先のアイテムIDを取得する。
   */
  public static int getItemIdOfDuplicationReward(ItemModel item) {
    // The character's rarity is used directly as the ChangeItem ID, so each rarity needs its own
    // ChangeItem row.
    ChangeItem changeItem = ChangeItemHolder.INSTANCE.findById(item.rarity);
    if (item.type == GachaType.DEFENCE_CHARA) {
      return changeItem.defence_change_item;
    } else if (item.type == GachaType.EXPEDITION_CHARA) {
      return changeItem.search_change_item;
    } else {
      // Any gacha item type other than a defence or expedition character has no conversion target
      // and is rejected here.
      throw new IllegalArgumentException("変換後アイテムIDが設定されていないガチャアイテムを変換しようとしました。");
    }
  }

  /**
   * ガチャにおいてガチャキャラクターを所有していた場合、重複報酬の変換先のアイテムIDを取得する。
   */
  public static int getItemIdOfDuplicationReward(SearchCharacter searchCharacter) {
    // The parameter type already fixes the character kind, so no type check is needed; only the
    // search column of the rarity's row is read.
    ChangeItem changeItem = ChangeItemHolder.INSTANCE.findById(searchCharacter.rarity);
    return changeItem.search_change_item;
  }

  public static int getItemIdOfDuplicationReward(DefenceCharacter defenceCharacter) {
    ChangeItem changeItem = ChangeItemHolder.INSTANCE.findById(defenceCharacter.rarity);
    return changeItem.defence_change_item;
  }

  /**
   * 強化アイテム（防衛・探索の変換先アイテム）のIDを取得する。
   */
  public static int[] getPowerUpItemsIds() {
    // Each ChangeItem row adds two IDs, the defence one then the search one, so the array holds
    // twice the row count; repeated IDs are kept.
    IntArray ids = new IntArray();
    for (ChangeItem changeItem : ChangeItemHolder.INSTANCE.findAll()) {
      ids.add(changeItem.defence_change_item);
      ids.add(changeItem.search_change_item);
    }
    return ids.toArray();
  }
}
