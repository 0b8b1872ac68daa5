/*
 * A search character record read by Jackson, holding reward, bonus item, develop point and event
 * boss fields, plus descriptions in two languages. Characters order by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchCharacter implements Comparable<SearchCharacter> {

	/**
	 * The two named reward type values are 1 and 2.
	 */
	public static final int REWARD_TYPE_XP = 1;
	public static final int REWARD_TYPE_COIN = 2;

	public int id;
	public int rarity;
	public int reward_interval;
	public int reward_type;
	public int reward_num;
	public int reward_up_rate;
	public int bonus_up_rate;
	public int bonus_item_rate;
	public int bonus_item_id1;
	public int bonus_item_id2;
	public int bonus_item_id3;
	public int bonus_item_id4;
	public String description_ja;
	public String description_en;
	public int orders;
	public int enable_flag;
	public int develop_pt;
	public int develop_pt_up;
	public int ev_super_boss_id; //散策中イベントボスのID
	public int ev_super_rate; //散策中イベントボスが表示される確率

    public String special_descript; //スペシャル演出の説明（ログ用）
    public int given_flag; //ログ演出で限定演出が出るかどうか

	public String getDescription(Lang lang) {
		// Calls equals on lang, so lang must not be null. Any language other than JA gets
		// description_en.
		if (lang.equals(Lang.JA)) {
			return description_ja;
		} else {
			return description_en;
		}
	}

	@Override
	public String toString() {
		// Omits develop_pt, develop_pt_up, the ev_super fields, special_descript and given_flag.
		return "SearchCharacter{" +
				"id=" + id +
				", rarity=" + rarity +
				", reward_interval=" + reward_interval +
				", reward_type=" + reward_type +
				", reward_num=" + reward_num +
				", reward_up_rate=" + reward_up_rate +
				", bonus_up_rate=" + bonus_up_rate +
				", bonus_item_rate=" + bonus_item_rate +
				", bonus_item_id1=" + bonus_item_id1 +
				", bonus_item_id2=" + bonus_item_id2 +
				", bonus_item_id3=" + bonus_item_id3 +
				", bonus_item_id4=" + bonus_item_id4 +
				", description_ja='" + description_ja + '\'' +
				", description_en='" + description_en + '\'' +
				", orders=" + orders +
				", enable_flag=" + enable_flag +
				'}';
	}

	@Override
	public int compareTo(SearchCharacter o) {
		// Sorts ascending by id.
		return this.id - o.id;
	}
}
