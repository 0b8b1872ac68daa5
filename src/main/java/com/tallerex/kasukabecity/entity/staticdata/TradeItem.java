/*
 * Static-data row for an item trade offer, with a separate price field for each weekday, read by
 * Jackson ignoring unknown properties. Rows sort by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TradeItem implements Comparable<TradeItem> {

	public int id;
	public int reward_code;
	public int reward_value;
	public int currency_type;
	/**
	 * price_mon through price_sun are seven independent prices; nothing in this class chooses
	 * among them, so that choice falls to callers.
	 */
	public int price_mon;
	public int price_tue;
	public int price_wed;
	public int price_thu;
	public int price_fri;
	public int price_sat;
	public int price_sun;

	@Override
	public int compareTo(TradeItem item) {
		return this.id - item.id;
	}

}
