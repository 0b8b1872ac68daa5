/*
 * Jackson-mapped reward of xp, coin and an itemId, shared by Battle, BattleCreateReq and
 * Contribution.
 */
package com.tallerex.kasukabecity.api.battle.defence.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Reward {
	public int xp;
	public int coin;
	public int itemId;

	@Override
	public String toString() {
		return "Reward{" +
				"xp=" + xp +
				", coin=" + coin +
				", itemId=" + itemId +
				'}';
	}
}
