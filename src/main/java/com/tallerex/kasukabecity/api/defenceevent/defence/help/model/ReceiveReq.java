/*
 * Body sent by Receive: help identifiers, a target type and point, a detail list, core data, two
 * tile byte arrays, user data bytes and a uuid.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

import com.tallerex.kasukabecity.entity.ApiDetail;
import com.tallerex.kasukabecity.entity.CoreData;

import java.util.List;

public class ReceiveReq {
	public String code;
	public String helpedCode;
	public String defenceEventId;
	public long helpId;
	public String clientVersion;
	public int targetType;
	public int point;

	public List<ApiDetail> details;

	public CoreData coreData;
	public byte[] tiles;
	public byte[] tiles2;
	public byte[] userData;
	public String uuid;
}
