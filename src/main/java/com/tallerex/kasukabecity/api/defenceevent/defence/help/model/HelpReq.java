/*
 * Body sent by Help: player code, event, help entry and damage amount.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

public class HelpReq {
	public String code;
	public String defenceEventId;
	public long helpId;
	public int damage;

}
