/*
 * Request body carrying a player code, a battleId and a level.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

public class RequestReq {
	public String code;
	public long battleId;
	public int level;
}
