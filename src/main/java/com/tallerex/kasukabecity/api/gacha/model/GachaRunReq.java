/*
 * Request body for GachaRun. It names the client, the gacha by rouletteId, the draw count and the
 * target type, and carries coreData, four byte arrays and a detail list alongside.
 */
package com.tallerex.kasukabecity.api.gacha.model;

import com.tallerex.kasukabecity.entity.ApiDetail;
import com.tallerex.kasukabecity.entity.CoreData;

import java.util.List;

public class GachaRunReq {

	/** クライアントバージョン */
	public String clientVersion;

	/** アクセスコード */
	public String code;

	/** ユニークID */
	public String uuid;

	/** コアデータ */
	public CoreData coreData;

	public byte[] homeData;

	public byte[] tiles;

	public byte[] tiles2;

	public byte[] userData;

	/** 回数 */
	public int count;

	/** ガチャID */
	public String rouletteId;

	/** ターゲットタイプ */
	public int targetType;

	/** 詳細データ */
	public List<ApiDetail> details;

}
