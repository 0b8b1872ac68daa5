/*
 * Extends the rank and point result with a received flag that defaults to false when the key is
 * absent.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingUserResultRes extends RankingUserRankRes {
	public boolean received;

	@Override
	public String toString() {
		return "RankingUserResultRes{" +
				"rank=" + rank +
				", point=" + point +
				", received=" + received +
				'}';
	}
}
