/*
 * Body sent by GetAvailables: player code, defence event id and battle id.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

public class GetAvailablesReq {
	public String code;
	public String defenceEventId;
	public long battleId;

}
