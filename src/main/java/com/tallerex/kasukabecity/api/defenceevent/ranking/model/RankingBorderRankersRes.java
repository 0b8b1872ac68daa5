/*
 * Wraps a list of border ranker entries on top of the shared ApiResponse fields, ignoring unknown
 * JSON keys.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingBorderRankersRes extends ApiResponse {
	/**
	 * Starts as an empty array, so a response without this key yields no entries instead of null.
	 */
	public BorderRanker[] borderRankers = new BorderRanker[0];

	@Override
	public String toString() {
		return "RankingRankersRes{" +
				"borderRankers=" + Arrays.toString(borderRankers) +
				'}';
	}
}
