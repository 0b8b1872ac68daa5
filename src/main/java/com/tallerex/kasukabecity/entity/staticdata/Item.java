/*
 * Represents one item row from static data: its type, unlock level, names and unlock texts,
 * prices, timing, rewards, recipe ingredients and several ratios. ItemHolder filters these rows by
 * item_type, unlocked_lv and function_id. The nested ItemType constants give the values that
 * item_type is compared with, and the getters return the display strings for a language.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Comparable<Item> {

    public int id;
    public int orders;
    public int item_type;
    /**
     * ItemHolder's level queries compare this with <=, so an item is included at this level and at
     * every higher one.
     */
    public int unlocked_lv;
    public int function_id;
    public String name_ja;
    public String name_en;
    public int adult_flag;
    public String unlock_text_ja;
    public String unlock_text_en;
    public int required_sec;
    public int price_shell;
    public int price_sell;
    public int expansion_ruby;
    public int base_value;
    public int reward_xp;
    public int[] ingredient_id;
    public int[] ingredient_number;
    public int adv2_time_limit;
    public int adv2_select_amount;
    public int adv2_cost_min;
    public int adv2_cost_max;
    public int item_ratio;
    public int[] spot3_shortening;
    public String item_description_ja;
    public int explore_item_ratio;


    /**
     * Lang.JA gives name_ja; any other value, including null, gives name_en.
     */
    public String getName(Lang lang) {
        if (lang == Lang.JA) {
            return name_ja;
        }
        return name_en;
    }

    public String getItemDescription(Lang lang) {
        if (lang == Lang.JA) {
            return item_description_ja;
        }
        return item_description_ja;
    }

    @JsonIgnoreProperties
    public String getUnlockText(Lang lang) {
        // Written as Lang.JA.equals(lang), so a null lang returns the English text without a
        // separate null check.
        if (Lang.JA.equals(lang)) {
            return unlock_text_ja;
        }
        return unlock_text_en;
    }

    @Override
    public int compareTo(Item o) {
        // Ascending id order.
        return this.id - o.id;
    }

    /**
     * Values matched against item_type; ItemHolder.findByUnlockedLevel uses CROP.
     */
    public static class ItemType {
        public static final int CROP = 1;
        public static final int FOOD = 2;
        public static final int OHTERS = 3;
        public static final int LV_UP = 4;
        public static final int EXPANSION = 5;
        public static final int CUSTOM = 6;
        public static final int PAINT = 7;

    }

    @Override
    public String toString() {
        // Leaves out item_description_ja and explore_item_ratio, and prints the int arrays through
        // Arrays.toString.
        return "Item{" +
                "id=" + id +
                ", orders=" + orders +
                ", item_type=" + item_type +
                ", unlocked_lv=" + unlocked_lv +
                ", function_id=" + function_id +
                ", name_ja='" + name_ja + '\'' +
                ", name_en='" + name_en + '\'' +
                ", adult_flag='" + adult_flag + '\'' +
                ", unlock_text_ja='" + unlock_text_ja + '\'' +
                ", unlock_text_en='" + unlock_text_en + '\'' +
                ", required_sec=" + required_sec +
                ", price_shell=" + price_shell +
                ", price_sell=" + price_sell +
                ", expansion_ruby=" + expansion_ruby +
                ", base_value=" + base_value +
                ", reward_xp=" + reward_xp +
                ", ingredient_id=" + Arrays.toString(ingredient_id) +
                ", ingredient_number=" + Arrays.toString(ingredient_number) +
                ", adv2_time_limit=" + adv2_time_limit +
                ", adv2_select_amount=" + adv2_select_amount +
                ", adv2_cost_min=" + adv2_cost_min +
                ", adv2_cost_max=" + adv2_cost_max +
                ", item_ratio=" + item_ratio +
                ", spot3_shortening=" + Arrays.toString(spot3_shortening) +
                '}';
    }
}
