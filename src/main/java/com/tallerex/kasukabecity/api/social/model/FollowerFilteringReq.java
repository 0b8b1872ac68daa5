/*
 * Request that pairs a code with an array of target ids; when ids are unset, toString prints
 * targetIds=null through Arrays.toString.
 */
package com.tallerex.kasukabecity.api.social.model;

import java.util.Arrays;

public class FollowerFilteringReq {
	/** code */
	public String code;
	/** targetIds */
	public String[] targetIds;

	@Override
	public String toString() {
		return "FollowerFilteringReq{" +
				"code='" + code + '\'' +
				", targetIds=" + Arrays.toString(targetIds) +
				'}';
	}
}
