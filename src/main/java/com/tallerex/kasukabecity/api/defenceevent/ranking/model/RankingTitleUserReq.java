/*
 * Carries an id and a code, ignores unknown JSON keys, and prints code before id in toString.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingTitleUserReq {
	public String id;
	public String code;

	public RankingTitleUserReq() {
	}

	@Override
	public String toString() {
		return "RankingTitleUserReq{" +
				"code='" + code + '\'' +
				", id='" + id + '\'' +
				'}';
	}
}
