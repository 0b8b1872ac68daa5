/*
 * Request body carrying a player code, a helpId and a damage amount.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

public class HelpReq {
	public String code;
	public long helpId;
	public int damage;
}
