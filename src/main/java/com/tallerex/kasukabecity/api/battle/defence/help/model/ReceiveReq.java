/*
 * Request body sent with a help id and the helped player's code, carrying a target type, three
 * byte arrays, CoreData, client version, uuid and ApiDetail entries.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

import com.tallerex.kasukabecity.entity.ApiDetail;
import com.tallerex.kasukabecity.entity.CoreData;

import java.util.List;

public class ReceiveReq {
	public String code;
	public long helpId;
	public String helpedCode;
	public int targetType;
	public byte[] tiles;
	public byte[] tiles2;
	public byte[] userData;
	public CoreData coreData;
	public String clientVersion;
	public String uuid;
	public List<ApiDetail> details;
}
