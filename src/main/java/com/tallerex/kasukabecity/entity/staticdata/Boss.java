/*
 * Boss is a row of the "boss" static table. It holds HP and stun ranges, battle modifiers, growth
 * type, drop and damage rewards, and English status texts for a boss. BossType names the boss_type
 * values, and BossHolder checks add_battle_down_damage_rate against the game Setting. Rows sort by
 * ascending id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Boss implements Comparable<Boss> {

	/**
	 * Named values for boss_type.
	 */
	public static class BossType {
		public static final int MONSTER = 1;
		public static final int ALIEN = 2;
		public static final int EARTHLING = 3;
		public static final int ROBOT = 4;
	}

	public int id;
	public String name_ja;
	public int story_id;
	public int boss_type;
	public int hp_min;
	public int hp_max;
	public int stun_min;
	public int stun_max;

	/**
	 * BossHolder.validate requires this plus Setting.battle_down_damage_rate to be at least 1.
	 */
	public int add_battle_down_damage_rate;
	public int add_battle_help_damage_value;
	public int add_battle_stun_damage_rate;
	public int down_rate;

	public int add_defence_type_value;
	public int add_defence_attack_value;
	public int add_defence_stun_value;

	/**
	 * Selects the rows in BossGrowthHolder whose boss_growth_type_id equals this value.
	 */
	public int boss_growth_type;

	public int ev_flag;
	public int drop_ev_point;

	public int drop_reward_item_type;
	public int drop_reward_num;
	public int drop_reward_rate;

	public int add_battle_tap_weakpoint;
	public int add_battle_tap_semi_weakpoint;
	public int add_battle_tap_weakpoint_damage;
	public int add_battle_tap_semi_weakpoint_damage;

	public int damage_reward_shell;
	public int damage_reward_xp;

	public String status1_text1_en;
	public String status1_text2_en;
	public String status1_text3_en;
	public String status1_text4_en;
	public String status2_text_en;
	public String status3_text_en;

	@Override
	public int compareTo(Boss other) {
		return id - other.id;
	}

}
