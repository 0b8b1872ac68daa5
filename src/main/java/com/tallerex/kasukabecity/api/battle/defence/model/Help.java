/*
 * Jackson-mapped help record linking a helperCode to a battleId with a code and damage; embedded
 * in Helper and listed in BattleUpdateReq.
 */
package com.tallerex.kasukabecity.api.battle.defence.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Help {
	public long id;
	public String helperCode;
	public long battleId;
	public String code;
	public int damage;

	@Override
	public String toString() {
		return "Help{" +
				"id=" + id +
				", helperCode='" + helperCode + '\'' +
				", battleId=" + battleId +
				", code='" + code + '\'' +
				", damage=" + damage +
				'}';
	}
}
