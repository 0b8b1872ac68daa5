/*
 * ApiResponse subclass returning a single battleId; unknown JSON fields are ignored.
 */
package com.tallerex.kasukabecity.api.battle.defence.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BattleCreateRes extends ApiResponse {
	public long battleId;

	@Override
	public String toString() {
		return "BattleCreateRes{" +
				"battleId=" + battleId +
				'}';
	}
}
