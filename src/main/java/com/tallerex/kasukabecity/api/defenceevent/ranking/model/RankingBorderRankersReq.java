/*
 * Carries an id and a code as two public string fields.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

public class RankingBorderRankersReq {
	public String id;
	public String code;

	public RankingBorderRankersReq() {
	}
}
