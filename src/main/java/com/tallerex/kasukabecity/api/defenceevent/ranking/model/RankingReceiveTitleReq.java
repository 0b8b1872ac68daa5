/*
 * Adds an integer type to the inherited id and code, and ignores unknown JSON keys.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingReceiveTitleReq extends RankingReceiveRankingReq {
	public int type;

	public RankingReceiveTitleReq() {
	}
}
