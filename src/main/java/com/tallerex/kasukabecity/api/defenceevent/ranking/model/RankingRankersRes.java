/*
 * Wraps a list of plain ranker entries on top of the shared ApiResponse fields, ignoring unknown
 * JSON keys.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingRankersRes extends ApiResponse {
	/**
	 * Starts empty, so a missing key gives zero entries rather than null.
	 */
	public Ranker[] rankers = new Ranker[0];

	@Override
	public String toString() {
		return "RankingRankersRes{" +
				"rankers=" + Arrays.toString(rankers) +
				'}';
	}
}
