/*
 * Describes one reward row with an id, border, present type, present code and value, ignoring
 * unknown JSON keys.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingReward {
	public int id;
	public int border;
	public int presentType;
	/**
	 * Defaults to an empty string, so toString shows '' rather than null when the JSON omits the
	 * code.
	 */
	public String presentCode = "";
	public int value;

	@Override
	public String toString() {
		return "RankingReward{" +
				"id=" + id +
				", border=" + border +
				", presentType=" + presentType +
				", presentCode='" + presentCode + '\'' +
				", value=" + value +
				'}';
	}
}
