/*
 * Custom item master record from JSON. It holds display texts, four layer asset arrays, coin
 * value, skill settings, up to four consumed items with counts, and unlock conditions. Records are
 * ordered by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Custom implements Comparable<Custom> {
    public int id;
    public String name;
    public int enable_flag; // 非公開機能用フラグ
    public String description_ja;
    public int reform_value; // 改造アップ量
    public String[] layer1; // レイヤー1
    public String[] layer2; // レイヤー2
    public String[] layer3; // レイヤー3
    public String[] layer4; // レイヤー4
    public int coin_value; // コインに変換した際の価値（コイン）
    public int key_item; // 鍵アイテムフラグ
    public int anime_speed; // アニメーションした場合の実行スピード
    public int skill_type; // スキルタイプ
    public int skill_target; // スキル効果対象
    public int skill_effect; // スキル効果数値
    public String skill_description_ja;
    /**
     * Items A to D pair by number: itemN_id with itemN_num.
     */
    public int item1_id; // アイテムA
    public int item1_num; // 消費数A
    public int item2_id; // アイテムB
    public int item2_num; // 消費数B
    public int item3_id; // アイテムC
    public int item3_num; // 消費数C
    public int item4_id; // アイテムD
    public int item4_num; // 消費数D
    public int unlock_lv; // 解除レベル
    public int unlock_develop_point; // 解除に必要な拡張ポイント
    public int order; // 商品リスト表示順

    /**
     * Both branches return name, so every Lang, null included, gets the same text.
     */
    @JsonIgnoreProperties
    public String getName(Lang lang) {
        return (lang == Lang.JA) ? name : name;
    }

    @JsonIgnoreProperties
    public String getDesCription(Lang lang) {
        return (lang == Lang.JA) ? description_ja : description_ja;
    }

    @JsonIgnoreProperties
    public String getSkillDesCription(Lang lang) {
        return (lang == Lang.JA) ? skill_description_ja : skill_description_ja;
    }

    @Override
    public int compareTo(Custom o) {
        return this.id - o.id;
    }
}
