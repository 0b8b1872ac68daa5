/*
 * Body sent by GetRequests: a player code and a defence event id.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

public class GetRequestsReq {
	public String code;
	public String defenceEventId;

}
