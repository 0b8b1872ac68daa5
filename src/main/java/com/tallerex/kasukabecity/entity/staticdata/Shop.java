/*
 * A shop item record read by Jackson, holding Japanese and English texts, prices, unlock level,
 * flags and a skill_type code that SkillType names. The text getters choose the Japanese field for
 * JA and the English field otherwise. Shops order by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shop implements Comparable<Shop> {

    /**
     * Names skill_type codes 1 to 3. No int lookup is given here, so callers compare against
     * value.
     */
    public enum SkillType {
        AP(1), KP(2), ATTACK_COUNT(3),;

        public final int value;

        private SkillType( int value ) {
            this.value = value;
        }
    }

    public int id;
    public String name_en;
    public String name_ja;
    public int tab_number;
    public int grid_position;
    public int rare;
    public int size;
    public int price_card;
    public int price_coin;
    public int unlocked_lv;
    public int orders;
    public int always_sell_flag;
    public int skill_type;
    public int skill_effect;
    public int effect;
    public String popup_text_en;
    public String popup_text_ja;
    public int trade_point;
    public int move_flag;
    public int character_move_flag;
    public int unbreak_flag;
    public int develop_pt;
    public int animation;
    public String unlock_text_en;
    public String unlock_text_ja;
    public int tall_flag;
    public int land_effect;
    public int priority;
    public int purchase_limit;

    public String decoskill_info_ja; //デコスキルの効果説明テキスト（日本語のみ）

    @JsonIgnoreProperties
    public String getName( Lang lang ) {
        if ( lang == Lang.JA ) {
            return name_ja;
        } else {
            return name_en;
        }
    }

    @JsonIgnoreProperties
    public String getPopupText( Lang lang ) {
        // Uses the same rule as getName, picking between the two popup_text fields.
        if ( lang == Lang.JA ) {
            return popup_text_ja;
        } else {
            return popup_text_en;
        }
    }

    @JsonIgnoreProperties
    public String getUnlockText( Lang lang ){
        // JA.equals(lang) accepts null, and null gets unlock_text_en.
        if( Lang.JA.equals(lang) ){
            return unlock_text_ja;
        }else{
            return unlock_text_en;
        }
    }

    @JsonIgnoreProperties
    public String getDecoSkillInfoText( Lang lang ) {
        // Both branches return decoskill_info_ja, the only language this field has.
        if (Lang.JA.equals(lang)) {
            return decoskill_info_ja;
        } else {
            return decoskill_info_ja;
        }
    }

    @Override
    public int compareTo( Shop o ) {
        // Sorts ascending by id.
        return this.id - o.id;
    }

    @Override
    public String toString() {
        // Shows only id and name_ja.
        return "Shop{" +
                "id=" + id +
                ", name_ja=" + name_ja +
                '}';
    }
}
