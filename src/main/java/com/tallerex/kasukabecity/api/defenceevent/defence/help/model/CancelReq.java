/*
 * Body sent by Cancel, naming one help entry by helpId within a defence event.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

public class CancelReq {
	public String code;
	public String defenceEventId;
	public long helpId;

}
