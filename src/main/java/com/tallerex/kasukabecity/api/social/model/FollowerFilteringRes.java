/*
 * Response extending ApiResponse with a followerIds string array. The array stays null when the
 * reply does not set it, and then prints as followerIds=null.
 */
package com.tallerex.kasukabecity.api.social.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;

import java.util.Arrays;

public class FollowerFilteringRes extends ApiResponse {
	/** followerIds */
	public String[] followerIds;

	@Override
	public String toString() {
		return "FollowerFilteringRes{" +
				"followerIds=" + Arrays.toString(followerIds) +
				'}';
	}
}
