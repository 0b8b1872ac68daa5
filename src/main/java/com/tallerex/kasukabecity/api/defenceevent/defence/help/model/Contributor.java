/*
 * Pairs a code with a damage figure; used as the entries of Contribution.top10.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

public class Contributor {
	public String code;
	public int damage;

	@Override
	public String toString() {
		return "Contributor{" + "code='" + code + '\'' + ", damage=" + damage + '}';
	}
}
