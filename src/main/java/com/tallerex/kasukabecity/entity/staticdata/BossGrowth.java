/*
 * BossGrowth is a row of the "boss_growth" static table. For one growth type and level it gives
 * HP, stun and an added ev point. Rows sort by ascending id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BossGrowth implements Comparable<BossGrowth> {
	public int id;
	public int boss_growth_type_id;
	public int lv;
	public int hp;
	public int stun;
	public int ev_add_point;

	@Override
	public int compareTo(BossGrowth other) {
		return id - other.id;
	}
}
