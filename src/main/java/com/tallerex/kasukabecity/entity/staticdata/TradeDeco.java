/*
 * Static-data row for a decoration trade offer, read by Jackson with unknown properties ignored.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TradeDeco implements Comparable<TradeDeco> {

	public int id;
	public int reward_code;
	public int reward_value;
	public int slot;
	public int slot_amount;
	public int currency_type;
	public int price;

	@Override
	public int compareTo(TradeDeco deco) {
		// Orders rows by slot, not by id, so lower slot numbers sort first. Two rows in the same
		// slot compare as equal.
		return this.slot - deco.slot;
	}
}
