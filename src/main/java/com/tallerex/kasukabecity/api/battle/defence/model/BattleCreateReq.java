/*
 * Request body for starting a battle, with boss id, level and hp, reachedAt and a Reward.
 */
package com.tallerex.kasukabecity.api.battle.defence.model;

public class BattleCreateReq {
	public String code;
	public String clientVersion;
	public int bossId;
	public int bossLv;
	public int bossHp;
	public long reachedAt;
	public Reward reward;
	
	@Override
	public String toString() {
		// Prints every field except reward.
		return "BattleCreateReq{" +
				"code='" + code + '\'' +
				", clientVersion='" + clientVersion + '\'' +
				", bossId=" + bossId +
				", bossLv=" + bossLv +
				", bossHp=" + bossHp +
				", reachedAt=" + reachedAt +
				'}';
	}
}
