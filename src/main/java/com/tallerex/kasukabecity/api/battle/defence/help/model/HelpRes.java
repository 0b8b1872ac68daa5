/*
 * ApiResponse subclass adding one integer resultCode; extra JSON fields are ignored.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpRes extends ApiResponse {
	public int resultCode;
	/**
	 * Prints only resultCode, not any fields inherited from ApiResponse.
	 */
	@Override
	public String toString() {
		return "HelpRes{" +
				"resultCode=" + resultCode +
				'}';
	}
}
