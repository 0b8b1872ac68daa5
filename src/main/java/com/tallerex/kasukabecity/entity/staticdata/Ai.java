/*
 * Ai is a row of the "ai" static table, holding interval, unlock-level, XP and emotion display
 * parameters. AiHolder reads the single row with id 0. Rows sort by ascending id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ai implements Comparable<Ai> {
	public int id;
	public int chara_icon_interval;
	public int icon1_unlock_lv;
	public int icon1_xp;
	public int icon2_unlock_lv;
	public int icon2_xp;
	public int icon2_percentage;
	public int chara_linkage_interval;
	public int emo_lottery_time;
	public int emo_display_percentage;
	public int emo_display_time;
	public int emo_display_limit;

	@Override
	public int compareTo(Ai other) {
		return id - other.id;
	}

	@Override
	public String toString() {
		// Only the id is printed.
		return "Ai{id=" + id + "}";
	}
}
