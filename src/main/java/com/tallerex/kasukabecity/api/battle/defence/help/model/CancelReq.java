/*
 * Plain request body carrying a player code and the helpId of one help entry.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

public class CancelReq {
	public String code;
	public long helpId;
}
