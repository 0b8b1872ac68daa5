/*
 * Response extending ApiResponse with an array of DevelopmentScoreRanker entries. ranking has no
 * initial value, so a reply without it prints as ranking=null.
 */
package com.tallerex.kasukabecity.api.social.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DevelopmentScoreRankingRes extends ApiResponse {
	/** ranking */
	public DevelopmentScoreRanker[] ranking;

	@Override
	public String toString() {
		return "DevelopmentScoreRankingRes{" +
				"ranking=" + Arrays.toString(ranking) +
				'}';
	}
}
