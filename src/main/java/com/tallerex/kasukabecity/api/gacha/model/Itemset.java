/*
 * Named set of Items with an item type, decoded into Gacha.itemSets; unknown JSON fields are
 * ignored.
 */
package com.tallerex.kasukabecity.api.gacha.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Itemset {

	/** セットID */
	public String id;
	
	/** 名称 */
	public String name;

	/** タイプ */
	public int itemType;

	/** アイテムリスト */
	public Item[] items;
	
	public Itemset() {
		
	}

	/**
	 * Arrays.toString prints each Item in its compact form, and writes null when the items array
	 * is missing.
	 */
	@Override
	public String toString() {
		return "Itemset{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", itemType=" + itemType +
				", items=" + Arrays.toString(items) +
				'}';
	}
}
