package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Static master row for one defence character.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefenceCharacter implements Comparable<DefenceCharacter> {
    public int id; // NO
    public int chara_type;
    public String name_ja; // 日本語キャラクター名
    public int rarity; // レア
    public String description_ja; // 日本語説明
    public int chara_id; // キャラID
    public int ap_min; // AP
    public int kp_min; // KP
    public int develop_pt; // 親密度
    public int develop_pt_up; // 特別-親密度UP
    public int skill_point; // 特技/スキルポイント
    public int equip_skill; // スキル
    public int super_boss_id;
    public int given_flag; // 標準配布フラグ
    public int bonus_ap_up_rate; // BOSSボーナスAP UP
    public int bonus_kp_up_rate; // BOSSボーナスKP UP
    public int reward_ap_up_rate; // 達成ボーナスAP UP
    public int reward_kp_up_rate; // 達成ボーナスKP UP
    public String special_descript; // 特別説明表示
    public int enable_flag; // 非公開機能用フラグ
    public int super_ap_rate; // 必殺技AP ボーナス（超必殺のみ）
    public int orders; // 購入場合の順序値

    /**
     * lang is not read: the Japanese name is always returned.
     */
    public String getName(Lang lang) {
        return name_ja;
    }

    /**
     * lang is not read: description_ja is always returned.
     */
    public String getDescription(Lang lang) {
        return description_ja;
    }

    /**
     * Subtraction compare by id, exact only while the id difference fits in an int.
     */
    @Override public int compareTo(DefenceCharacter o) {
        return this.id - o.id;
    }
}
