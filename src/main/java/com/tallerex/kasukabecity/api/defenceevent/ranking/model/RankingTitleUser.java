/*
 * Holds the profile shown for a title leader: code, name, level, icon id, nickname id and score,
 * all read from JSON with unknown keys ignored.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingTitleUser {
	public String code;
	public String name;
	public int level;
	public int iconId;
	public int nicknameId;
	public int score;

	@Override
	public String toString() {
		return "RankingTitleUser{" +
				"code='" + code + '\'' +
				", name='" + name + '\'' +
				", level=" + level +
				", iconId=" + iconId +
				", nicknameId=" + nicknameId +
				", score=" + score +
				'}';
	}
}
