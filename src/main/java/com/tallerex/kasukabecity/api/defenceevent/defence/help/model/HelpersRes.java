/*
 * Reply shared by GetAvailables and Request: the inherited session fields plus an array of Helper.
 * toString prints the array, or null when it is absent.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpersRes extends ApiResponse {
	public Helper[] helpers;

	@Override
	public String toString() {
		return "HelpersRes{" + "helpers=" + Arrays.toString(helpers) + '}';
	}
}
