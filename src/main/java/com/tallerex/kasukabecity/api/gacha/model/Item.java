/*
 * One entry of an item set, holding an ID, an item string and a weight. It is decoded with unknown
 * JSON fields ignored.
 */
package com.tallerex.kasukabecity.api.gacha.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {

	/** アイテムID */
	public int id;
	
	/** アイテム */
	public String item;

	/** 重み */
	public int weight;
	
	public Item() {
	}

	
	@Override
	public String toString() {
		return "Item {"
				+" id:"+id
				+" item:"+item
				+" weight:"+weight
				+" }";
	}
}
