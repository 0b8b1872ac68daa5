/*
 * Pairs a top user with a score for battle count and for help count, on top of the shared
 * ApiResponse fields. RankingTitleResultRes extends it with received flags.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingTitleProgressRes extends ApiResponse {
	/**
	 * Stays null when the JSON lacks it, and toString then prints "null" for it.
	 */
	public RankingTitleUser battleCountTopUser;
	public int battleCountScore;
	public RankingTitleUser helpCountTopUser;
	public int helpCountScore;

	@Override
	public String toString() {
		return "RankingTitleRes{" +
				"battleCountTopUser=" + battleCountTopUser +
				", battleCountScore=" + battleCountScore +
				", helpCountTopUser=" + helpCountTopUser +
				", helpCountScore=" + helpCountScore +
				'}';
	}
}
