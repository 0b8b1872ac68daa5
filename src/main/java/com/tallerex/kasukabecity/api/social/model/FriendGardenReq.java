/*
 * Request model with code, uuid and friendCode strings and no toString.
 */
package com.tallerex.kasukabecity.api.social.model;

public class FriendGardenReq {

	/** コード */
	public String code;
	/** uuid */
	public String uuid;
	/** フレンドのユーザCode */
	public String friendCode;
}
