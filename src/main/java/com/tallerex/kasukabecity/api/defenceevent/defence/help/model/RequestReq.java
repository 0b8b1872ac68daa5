/*
 * Body sent by Request: player code, event, battle id and level.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

public class RequestReq {
	public String code;
	public String defenceEventId;
	public long battleId;
	public int level;

}
