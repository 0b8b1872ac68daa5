/*
 * Request body reporting a damage amount for a battleId, with three byte arrays, CoreData,
 * ApiDetail entries, a list of Help records, uuid and targetType.
 */
package com.tallerex.kasukabecity.api.battle.defence.model;

import com.tallerex.kasukabecity.entity.ApiDetail;
import com.tallerex.kasukabecity.entity.CoreData;

import java.util.List;

public class BattleUpdateReq {
	public String code;
	public long battleId;
	public String clientVersion;
	public int damage;
	public byte[] tiles;
	public byte[] tiles2;
	public byte[] userData;
	public CoreData coreData;
	public List<ApiDetail> details;
	public List<Help> helps;
	public String uuid;
	public int targetType;
}
