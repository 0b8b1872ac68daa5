/*
 * Request body carrying only a player code.
 */
package com.tallerex.kasukabecity.api.battle.defence.model;

public class BattleReq {
	public String code;
}
