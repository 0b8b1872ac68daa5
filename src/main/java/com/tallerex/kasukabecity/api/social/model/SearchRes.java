/*
 * Search response holding SocialUser entries. users defaults to an empty array, so a reply without
 * a users key gives zero results instead of null.
 */
package com.tallerex.kasukabecity.api.social.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchRes extends ApiResponse {
	/** users */
	public SocialUser[] users = {};

	@Override
	public String toString() {
		return "SearchRes{" +
				"users=" + Arrays.toString(users) +
				'}';
	}
}
