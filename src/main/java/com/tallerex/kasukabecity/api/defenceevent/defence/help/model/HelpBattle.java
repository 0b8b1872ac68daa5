/*
 * A Battle extended with a help id, a name and a damage figure, used as the elements of
 * GetRequestsRes.helpBattles. Unknown JSON fields are skipped, and toString prints the inherited
 * Battle fields alongside helpId and name.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

import com.tallerex.kasukabecity.api.defenceevent.defence.model.Battle;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpBattle extends Battle {
	public long helpId;
	public String name;
	public int damage;

	@Override
	public String toString() {
		return "HelpBattle{" + "helpId=" + helpId + ", name='" + name + '\'' + ", id=" + id + ", code='" + code + '\'' + ", clientVersion='" + clientVersion + '\'' + ", bossId=" + bossId + ", bossLv=" + bossLv + ", hp=" + hp + ", maxHp=" + maxHp + ", reachedAt=" + reachedAt + ", reward=" + reward + ", state=" + state + ", createdAt=" + createdAt + '}';
	}
}
