/*
 * Battle extended with a help entry id, a name and a damage value, read from JSON with unknown
 * fields ignored.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

import com.tallerex.kasukabecity.api.battle.defence.model.Battle;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpBattle extends Battle {
	public long helpId;
	public String name;
	public int damage;

	@Override
	public String toString() {
		// Repeats the inherited Battle fields by name, so a field added to Battle must also be
		// added here to appear in this text.
		return "HelpBattle{" +
				"helpId=" + helpId +
				", name='" + name + '\'' +
				", id=" + id +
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
