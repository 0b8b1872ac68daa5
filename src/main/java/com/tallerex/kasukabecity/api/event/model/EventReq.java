/*
 * Request body for the event call, turned into JSON by Event's constructor.
 */
package com.tallerex.kasukabecity.api.event.model;

public class EventReq {
	
	/** クライアントバージョン */
	public String clientVersion;
	
	/** アクセスコード */
	public String code;
	
	/** ユニークID */
	public String uuid;
	
	/** ターゲットタイプ */
	public int targetType;
	

}
