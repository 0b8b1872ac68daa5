/*
 * Defence skill record from JSON holding names, an effect value and asset, a duration in seconds
 * and a status type, ordered by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DefenceSkill implements Comparable<DefenceSkill> {
    public int id; // NO
    public String name_ja;
    public String description_ja;
    public int skill_effect;  //skill_effect 特技効果
    public int skill_effect_asset;  // skill_effect_name 特技エフェクト/吹き出し
    public int skill_time_sec ;  // skill_time/s 特技効果時間
    public int skill_type ;  // 種類 ステータスタイプ

    /**
     * Returns name_ja whatever lang is.
     */
    public String getName(Lang lang) {
        return name_ja;
    }

    /**
     * Returns description_ja whatever lang is.
     */
    public String getDescription(Lang lang) {
        return description_ja;
    }

    @Override public int compareTo(DefenceSkill o) {
        return this.id - o.id;
    }
}
