/*
 * Holds a code, an integer target type and a client version string.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

public class RankingEventReq {
	public String code;
	public int targetType;
	public String clientVersion;
}
