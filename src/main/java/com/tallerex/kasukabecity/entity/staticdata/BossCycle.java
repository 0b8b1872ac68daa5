/*
 * BossCycle is a row of the "boss_cycle" static table. It places a boss_id at a position given by
 * order, lasting duration_day days; BossCycleHolder walks rows by order. The natural ordering is
 * by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BossCycle implements Comparable<BossCycle> {
	public int id;
	public int boss_id;
	public int order;
	public int duration_day;

	@Override
	public int compareTo(BossCycle other) {
		return id - other.id;
	}
}
