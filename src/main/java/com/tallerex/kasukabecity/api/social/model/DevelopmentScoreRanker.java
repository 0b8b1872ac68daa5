/*
 * Jackson model for one entry of the development score ranking, read from the ranking array of
 * DevelopmentScoreRankingRes. Unknown JSON keys are skipped, and toString prints every field for
 * debug logs, quoting only code and name.
 */
package com.tallerex.kasukabecity.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DevelopmentScoreRanker {
	/** code */
	public String code;
	/** name */
	public String name;
	/** level */
	public int level;
	/** iconId */
	public int iconId;
	/** nicknameId */
	public int nicknameId;
	/** developmentScore */
	public int developmentScore;
	/** createdAt */
	public long createdAt;

	@Override
	public String toString() {
		return "DevelopmentScoreRanker{" +
				"code='" + code + '\'' +
				", name='" + name + '\'' +
				", level=" + level +
				", iconId=" + iconId +
				", nicknameId=" + nicknameId +
				", developmentScore=" + developmentScore +
				", createdAt=" + createdAt +
				'}';
	}
}
