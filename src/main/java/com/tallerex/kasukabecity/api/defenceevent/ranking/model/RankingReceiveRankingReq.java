/*
 * Carries an id and a code; RankingReceiveTitleReq extends it.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

public class RankingReceiveRankingReq {
	public String id;
	public String code;

	public RankingReceiveRankingReq() {
	}
}
