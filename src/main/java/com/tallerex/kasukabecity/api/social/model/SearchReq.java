/*
 * Search request carrying a code and the ids to look up; toString prints ids=null when the array
 * is unset.
 */
package com.tallerex.kasukabecity.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchReq {
	/** code */
	public String code;
	/** ids */
	public String[] ids;

	@Override
	public String toString() {
		return "SearchReq{" +
				"code='" + code + '\'' +
				", ids=" + Arrays.toString(ids) +
				'}';
	}
}
