/*
 * A shell record read by Jackson with amount, price and orders. Sorting uses id, not orders.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shell implements Comparable<Shell> {

	public int id;
	public int amount;
	public int price;
    public int orders;

	@Override
	public int compareTo(Shell o) {
		return id - o.id;
	}
}
