/*
 * ApiResponse subclass wrapping an array of Helper profiles, tolerant of unknown JSON fields.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpersRes extends ApiResponse {
	public Helper[] helpers;

	@Override
	public String toString() {
		// A null helpers array prints as null through Arrays.toString.
		return "HelpersRes{" +
				"helpers=" + Arrays.toString(helpers) +
				'}';
	}
}
