/*
 * Request model with code and uuid strings for the recommended garden list.
 */
package com.tallerex.kasukabecity.api.social.model;

public class RecommendGardenListReq {

	/** コード */
	public String code;
	/** uuid */
	public String uuid;
}
