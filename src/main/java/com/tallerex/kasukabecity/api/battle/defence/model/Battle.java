/*
 * Jackson-mapped battle state: boss id and level, current and maximum hp, two timestamps, a Reward
 * and an integer state. HelpBattle extends it and reuses every field.
 */
package com.tallerex.kasukabecity.api.battle.defence.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Battle {
	public long id;
	public String code;
	public String clientVersion;
	public int bossId;
	public int bossLv;
	/**
	 * Plain ints: no check here keeps hp between zero and maxHp.
	 */
	public int hp;
	public int maxHp;
	public long reachedAt;
	public Reward reward;
	public int state;
	public long createdAt;

	@Override
	public String toString() {
		return "Battle{" +
				"id=" + id +
				", code='" + code + '\'' +
				", clientVersion='" + clientVersion + '\'' +
				", bossId=" + bossId +
				", bossLv=" + bossLv +
				", hp=" + hp +
				", maxHp=" + maxHp +
				", reachedAt=" + reachedAt +
				", reward=" + reward +
				", state=" + state +
				", createdAt=" + createdAt +
				'}';
	}
}
