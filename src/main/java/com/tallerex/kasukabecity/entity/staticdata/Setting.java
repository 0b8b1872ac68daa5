/*
 * A single row of game-wide tuning integers read by Jackson. Unknown properties are skipped, and a
 * property missing from the data leaves its field at 0.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson sets these fields by reflection, so unused and deprecated-use warnings are suppressed.
 */
@SuppressWarnings({"unused", "DeprecatedIsStillUsed"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Setting {

	// Field names must match the data's property names exactly. A renamed field stays 0 with no
	// error, because unknown properties are ignored.
	public int id;
	// The break_deco values are stored exactly as read. Nothing here checks that min is at most
	// max.
	public int break_deco_min;
	public int break_deco_max;
	public int break_deco_percent;
	public int repaired_xp;
	public int recycle_unlock_lv;
	public int icon_change_coin;
	// Each reward video limit is a separate field: general, trade, farm, explore and defence, plus
	// defence item further down.
	public int reward_video_max;
	public int reward_video_max_trade;
	public int farm_reward_video_max;
	public int explore_reward_video_max;
	public int defence_reward_video_max;
	public int reward_video_ruby;
	public int reward_video_ruby_select;
	public int reward_video_item;
	public int reward_video_item_select;
	public int paint_unlock_lv;
	public int paint_time_ruby;
	public int defence_unlock_lv;
	public int defence_type_value;
	public int defence_attack_value;
	public int defence_attack_normal_num;
	public int defence_attack_super_rate;
	public int defence_stun_value;
	public int defence_item_change_duration;
	public int defence_next_price;
	public int defence_cool_price;
	public int defence_off_duration;
	public int defence_on_duration;
	public int defence_cool_duration_min;

	// A first and last level limit, with the same shape as search_first_lv_limit and
	// search_last_lv_limit below.
	public int defence_first_lv_limit;
	public int defence_last_lv_limit;

	public int defence_xp_bonus;

	public int defence_help_reuse_cost;

	public int defence_item_reward_video_max;

	// Names carry the units, as in _min and _sec. The class stores raw numbers and converts
	// nothing.
	public int battle_duration_min;
	public int battle_weak_change_sec;
	public int battle_tap_weakpoint;
	public int battle_tap_semi_weakpoint;
	public int battle_tap_weakpoint_damage;
	public int battle_tap_semi_weakpoint_damage;
	// battle_random_min/max and battle_help_random_min/max are separate bounds, each stored as
	// read.
	public int battle_random_min;
	public int battle_random_max;
	public int battle_stun_damage_rate;
	public int battle_get_skill_point;
	public int battle_assist_sec;

	public int battle_down_star_num;
	public int battle_down_star_time;
	public int battle_down_attack_add;
	public int battle_down_ready_time;
	public int battle_down_duration_sec;
	public int battle_down_damage_max;
	public int battle_down_damage_rate;

	public int battle_bonus_skill_point;

	public int battle_help_get_point;
	public int battle_help_bonus1;
	public int battle_help_bonus2;
	public int battle_help_bonus3;
	public int battle_help_bonus4;
	public int battle_help_random_min;
	public int battle_help_random_max;
	public int battle_help_bonus_rate;
	public int battle_help_damage_value;

	public int shop_limit_interval;
	public int farm_ac_minus;
	public int price_shell;
	// Deprecated does not stop Jackson from filling these two fields.
	@Deprecated
	public int search_menu_fade_time;
	@Deprecated
	public int search_menu_display_time;
	public int change_ticket_point;
	public int warehouse_default_limit;
	public int silo_default_limit;
	public int custom_unlock_lv;
	public int search_unlock_lv;
	public int search_first_lv_limit;
	public int search_last_lv_limit;

	// The specialpack1 fields cover only that one pack.
	public int specialpack1_limit_time;
	public int specialpack1_start_lv;

    public int daily_mission_change;
	public int event_unlock_lv;
	public int nickname_change_coin;
	public int first_buy_reward_lv_max;
	public int first_buy_reward_deco_id;
	public int daily_explore_change;
	public int expansion_shop_unlock_lv;
	public int expansion_item_first_price;
	public int expansion_item_add_price;
	public int talk_window_display_rate;
	public int talk_window_display_time;
	public int chara_quest_hidden_time_sec;
	public int change_trade_card;
	public int cross_promo_deco_id;

	// The explore values are plain ints like the rest. A flag such as explore_icon_enable has no
	// boolean type here.
	public int explore_icon_enable;
	public int explore_mail_price;
	public int explore_chara_bonus_ratio;
	public int explore_next_duration_min;
	public int explore_next_price;

	public int friend_request_limit;
	public int help_receive_max;
}
