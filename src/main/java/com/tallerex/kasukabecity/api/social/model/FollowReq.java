/*
 * Follow request that pairs code with targetCode; toString quotes both strings.
 */
package com.tallerex.kasukabecity.api.social.model;

public class FollowReq {
	/** code */
	public String code;
	/** targetCode */
	public String targetCode;

	@Override
	public String toString() {
		return "FollowReq{" +
				"code='" + code + '\'' +
				", targetCode='" + targetCode + '\'' +
				'}';
	}
}
