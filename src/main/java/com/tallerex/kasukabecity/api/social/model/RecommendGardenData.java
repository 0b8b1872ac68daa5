/*
 * Jackson model of one recommended garden, pairing user and userData strings;
 * RecommendGardenListRes appends each entry's toString.
 */
package com.tallerex.kasukabecity.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendGardenData {
	/** user */
	public String user;
	/** userData */
	public String userData;

	@Override
	public String toString() {
		// The prefix ends in a space and each field label starts with one, so user a and userData
		// b print as RecommendGardenData{  user:a userData:b }.
		String sRes = "RecommendGardenData{ ";
		sRes += " user:" + user;
		sRes += " userData:" + userData;
		sRes += " }";

		return sRes;
	}
}
