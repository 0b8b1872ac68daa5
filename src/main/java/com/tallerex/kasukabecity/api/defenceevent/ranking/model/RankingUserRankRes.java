/*
 * Returns a user's rank and point on top of the shared ApiResponse fields; RankingUserResultRes
 * adds a received flag.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingUserRankRes extends ApiResponse {
	public int rank;
	public int point;

	@Override
	public String toString() {
		return "RankingUserRankRes{" +
				"rank=" + rank +
				", point=" + point +
				'}';
	}
}
