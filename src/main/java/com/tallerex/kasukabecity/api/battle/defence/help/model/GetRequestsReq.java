/*
 * Request body that carries only the player code.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

public class GetRequestsReq {
	public String code;
}
