/*
 * Holds one leaderboard entry as public fields filled from JSON, skipping any unknown properties
 * rather than failing the read. BorderRanker extends it with a border value.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ranker {
	public int rank;
	public String code;
	public String name;
	public int level;
	public int iconId;
	public int nicknameId;
	public int point;

	@Override
	public String toString() {
		return "Ranker{" +
				"rank=" + rank +
				", code='" + code + '\'' +
				", name='" + name + '\'' +
				", level=" + level +
				", iconId=" + iconId +
				", nicknameId=" + nicknameId +
				", point=" + point +
				'}';
	}
}
