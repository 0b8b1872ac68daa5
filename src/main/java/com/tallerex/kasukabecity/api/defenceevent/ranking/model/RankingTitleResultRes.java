/*
 * Adds a received flag for each of the two inherited title categories, battle count and help
 * count.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingTitleResultRes extends RankingTitleProgressRes {
	/**
	 * Both flags default to false when the JSON leaves them out.
	 */
	public boolean battleCountReceived;
	public boolean helpCountReceived;

	@Override
	public String toString() {
		return "RankingTitleResultRes{" +
				"battleCountReceived=" + battleCountReceived +
				", battleCountTopUser=" + battleCountTopUser +
				", helpCountReceived=" + helpCountReceived +
				", battleCountScore=" + battleCountScore +
				", helpCountTopUser=" + helpCountTopUser +
				", helpCountScore=" + helpCountScore +
				'}';
	}
}
