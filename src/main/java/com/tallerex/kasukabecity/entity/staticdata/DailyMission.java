/*
 * Daily mission record from JSON. It holds a mission type with a target and required count, a
 * reward, and a level window. MissionType maps the numeric mission_type to named constants, and
 * records are ordered by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyMission implements Comparable<DailyMission> {
    public int id;

    public int group_id; // グループ番号
    public String name_ja; // 日本語タイトル
    public String hint_ja; // 日本語ヒント
    public int mission_type; // ミッション種類
    public int mission_target; // 補足用対象
    public int mission_select; // 補足用選択数
    public int required_number; // 必要数量
    public int reward_type; // 報酬種類
    public int reward_id; // 報酬ID
    public int reward_number; // 報酬数量
    public int unlock_lv; // 解除レベルX
    public int lock_lv; // 解除レベルY

    @JsonIgnoreProperties()
    public String getName(Lang lang) {
        return (lang == Lang.JA) ? name_ja : name_ja;
    }

    @JsonIgnoreProperties()
    public String getHint(Lang lang) {
        return (lang == Lang.JA) ? hint_ja : hint_ja;
    }

    @Override public int compareTo(DailyMission o) {
        return this.id - o.id;
    }

    /**
     * Each constant carries the numeric code stored in mission_type, from 1 to 8.
     */
    public static enum MissionType {
        ITEM(1), SELL_ITEM(2), CM(3), FREE_MARKET(4), TRAVEL(5), DECO(6), BATTLE(7), EMO(8);

        final int id;

        private MissionType(int id) {
            this.id = id;
        }

        /**
         * Overloads the generated valueOf(String) and scans the eight constants, e.g. 5 gives
         * TRAVEL. An unknown code such as 0 or 9 gives null, so callers must check the result.
         */
        public static MissionType valueOf(int id) {
            for (MissionType mt : MissionType.values()) {
                if (mt.id == id) return mt;
            }
            return null;
        }
    }
}
