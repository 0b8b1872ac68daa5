/*
 * Holds one row of story-script static data, read by Jackson with unknown JSON properties ignored.
 * The text getters choose between paired _ja and _en fields by Lang. compareTo lets rows be sorted
 * by their table id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryScript implements Comparable<StoryScript> {
    public int id;// スクリプトID(テーブル内ユニーク値)
    public int story_id;// ストーリーID
    public int room_id;// ルームID

    public int action;// 動作
    public int target_id;// 表示するキャラクター

    public int position_x;// 〃の座標x
    public int position_y;// 〃の座標y
    public int position_angle;// 〃の角度（90で縦、0で横）

    public int attribute;// 属性

    public String character_asset;
    public int[] adjust_position;
    public int swing_time;

    public String sentence_ja;
    public String sentence_en;

    public String[] image_file;

    public String chara_name_ja;

    public String talk_sound;// セリフに対応するSE
    public String talk_voice;// セリフに対応するボイス
    public String[] help_title_ja;
    public String[] help_title_en;
    public String[] help_sentence_ja;
    public String[] help_sentence_en;

    /**
     * Returns sentence_ja only for Lang.JA; any other value, including null, gets sentence_en.
     */
    public String getSentence(Lang lang) {
        if (lang == Lang.JA) {
            return sentence_ja;
        }
        return sentence_en;
    }

    /**
     * Picks the title array the same way as getSentence, so non-JA falls back to help_title_en.
     */
    public String[] getHelpTitle(Lang lang) {
        if (lang == Lang.JA) {
            return help_title_ja;
        }
        return help_title_en;
    }

    @JsonIgnoreProperties
    public String getCharaName(Lang lang) {
        return chara_name_ja;
    }

    @JsonIgnoreProperties
    public String[] getHelpSentence(Lang lang) {
        if (lang == Lang.JA) {
            return help_sentence_ja;
        }
        return help_sentence_en;
    }

    @Override
    public int compareTo(StoryScript o) {
        // Sorts by ascending id: for ids 3 and 7, 3 - 7 = -4, so the row with id 3 comes first.
        return id - o.id;
    }

    @Override
    public String toString() {
        // Leaves out character_asset, swing_time, chara_name_ja, talk_sound and talk_voice. Arrays
        // go through Arrays.toString, so a null array prints as "null".
        return "StoryScript{" + "id=" + id + ", story_id=" + story_id + ", room_id=" + room_id + ", action=" + action + ", target_id=" + target_id + ", position_x=" + position_x + ", position_y=" + position_y + ", position_angle=" + position_angle + ", attribute=" + attribute + ", adjust_position=" + Arrays.toString(adjust_position) + ", sentence_ja='" + sentence_ja + '\'' + ", sentence_en='" + sentence_en + '\'' + ", image_file=" + Arrays.toString(image_file) + ", help_title_ja=" + Arrays.toString(help_title_ja) + ", help_title_en=" + Arrays.toString(help_title_en) + ", help_sentence_ja=" + Arrays.toString(help_sentence_ja) + ", help_sentence_en=" + Arrays.toString(help_sentence_en) + '}';
    }
}
