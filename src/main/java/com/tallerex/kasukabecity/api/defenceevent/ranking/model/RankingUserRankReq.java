/*
 * Carries an id and a code as two public string fields.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

public class RankingUserRankReq {
	public String id;
	public String code;

	public RankingUserRankReq() {
	}
}
