/*
 * Pairs a player code with a damage count; Contribution keeps an array of these in top10.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

public class Contributor {
	public String code;
	public int damage;

	@Override
	public String toString() {
		return "Contributor{" +
				"code='" + code + '\'' +
				", damage=" + damage +
				'}';
	}
}
