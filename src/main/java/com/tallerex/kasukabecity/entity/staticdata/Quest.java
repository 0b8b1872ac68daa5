/*
 * A quest record read by Jackson, with Japanese and English name and hint text, unlock conditions,
 * reward fields and a numeric icon_code that IconCode can name. Quests order by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Quest implements Comparable<Quest> {

    /**
     * Names the icon codes 0 to 9, each tied to its int id.
     */
    public enum IconCode{
        OTHER(0),
        TRAVEL(1),
        SOCIAL(2),
        FUNCTION_UPGRADE(3),
        FUNCTION(4),
        HATAKE(5),
        DECO(6),
        EXPANTION(7),
        REFORM(8),
        POWER_UP(9),
        ;

        private final int id;

        private IconCode(int id) {
            this.id = id;
        }

        /**
         * Scans the values in order for a matching id. Any code outside 0 to 9 returns null, so
         * callers must check the result.
         */
        public static IconCode valueOf( int code ){
            for (IconCode e : IconCode.values()) {
                if(e.id == code){
                    return e;
                }
            }
            return null;
        }
    }

	public int id;
	public String name_ja;
	public String name_en;
	public String hint_ja;
	public String hint_en;
	public int icon_code;
	public int unlocked_lv;
	public int unlocked_quest_id;
	public int quest_type;
	public int id_specified;
	public int value_specified;
	public int reward_id;
	public int reward_type;
	public int reward_number;
	public int reward_xp;
	public int reward_shell;
	public int reward_flag;
	public int orders;

	@JsonIgnoreProperties
	public String getName(Lang lang) {
		// Compares with ==, so Lang.JA gets Japanese while null and every other language get
		// English.
		if (lang == Lang.JA) {
			return name_ja;
		} else {
			return name_en;
		}
	}

	@JsonIgnoreProperties
	public String getHint(Lang lang) {
		// Uses the same rule as getName: only JA gets hint_ja.
		if (lang == Lang.JA) {
			return hint_ja;
		} else {
			return hint_en;
		}
	}

	@Override
	public int compareTo(Quest o) {
		return id - o.id;
	}
}
