/*
 * Paging request for a follow list, with a code plus limit and offset ints that stay 0 unless set.
 */
package com.tallerex.kasukabecity.api.social.model;

public class FollowListReq {
	/** code */
	public String code;
	/** limit */
	public int limit;
	/** offset */
	public int offset;

	@Override
	public String toString() {
		return "FollowListReq{" +
				"code='" + code + '\'' +
				", limit=" + limit +
				", offset=" + offset +
				'}';
	}
}
