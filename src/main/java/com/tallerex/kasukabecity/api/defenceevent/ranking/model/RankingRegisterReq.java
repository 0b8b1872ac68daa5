/*
 * Bundles a code, an id, a client version string and an integer target type, ignores unknown JSON
 * keys, and writes all four fields in toString.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingRegisterReq {
	public String code;
	public String id;
	public String clientVersion;
	public int targetType;

	public RankingRegisterReq() {
	}

	@Override
	public String toString() {
		return "RankingRegisterReq{" +
				"code='" + code + '\'' +
				", id='" + id + '\'' +
				", clientVersion='" + clientVersion + '\'' +
				", targetType=" + targetType +
				'}';
	}
}
