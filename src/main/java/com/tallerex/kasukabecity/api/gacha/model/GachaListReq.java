/*
 * Request body for GachaList, serialized to JSON in its constructor; every field is public and set
 * before the call.
 */
package com.tallerex.kasukabecity.api.gacha.model;

public class GachaListReq {

	/** クライアントバージョン */
	public String clientVersion;

	/** アクセスコード */
	public String code;

	/** ユニークID */
	public String uuid;

	/** ターゲットタイプ */
	public int targetType;

	public GachaListReq() {
	}

}
