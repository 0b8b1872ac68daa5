/*
 * ApiResponse subclass wrapping one Battle; toString delegates to Battle.toString and prints null
 * when it is absent.
 */
package com.tallerex.kasukabecity.api.battle.defence.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BattleRes extends ApiResponse {
	public Battle battle;

	@Override
	public String toString() {
		return "BattleRes{" +
				"battle=" + battle +
				'}';
	}
}
