/*
 * Request body pairing a player code with a battleId.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

public class GetAvailablesReq {
	public String code;
	public long battleId;
}
