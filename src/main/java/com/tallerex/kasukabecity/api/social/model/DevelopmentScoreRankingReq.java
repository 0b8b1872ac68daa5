/*
 * Request model that holds only the code sent for a development score ranking lookup.
 */
package com.tallerex.kasukabecity.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DevelopmentScoreRankingReq {
	/** code */
	public String code;

	@Override
	public String toString() {
		return "DevelopmentScoreRankingReq{" +
				"code='" + code + '\'' +
				'}';
	}
}
