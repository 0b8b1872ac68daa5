/*
 * Jackson-mapped record of one help contribution: helper and player codes, boss id and level,
 * rank, a Reward, and a top10 array of Contributor entries. Unknown JSON properties are ignored
 * when reading.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

import com.tallerex.kasukabecity.api.battle.defence.model.Reward;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contribution {
	public long id;
	public String helperCode;
	public String code;
	public int rank;
	public int bossId;
	public int bossLv;
	public Reward reward;
	/**
	 * Printed through Arrays.toString, so a null array shows as null instead of throwing.
	 */
	public Contributor[] top10;

	@Override
	public String toString() {
		return "Contribution{" +
				"id=" + id +
				", helperCode='" + helperCode + '\'' +
				", code='" + code + '\'' +
				", rank=" + rank +
				", bossId=" + bossId +
				", bossLv=" + bossLv +
				", reward=" + reward +
				", top10=" + Arrays.toString(top10) +
				'}';
	}
}
