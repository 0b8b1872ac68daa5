/*
 * ApiResponse subclass adding two arrays, HelpBattle entries and Contribution entries; unknown
 * JSON fields are skipped.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetRequestsRes extends ApiResponse {
	public HelpBattle[] helpBattles;
	public Contribution[] contributions;

	@Override
	public String toString() {
		// Arrays.toString prints each element through its own toString and yields null for a null
		// array.
		return "GetRequestsRes{" +
				"helpBattles=" + Arrays.toString(helpBattles) +
				", contributions=" + Arrays.toString(contributions) +
				'}';
	}
}
