/*
 * ChangeItem is a row of the "change_item" static table. It pairs a search change item with a
 * defence change item. Rows sort by ascending id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeItem implements Comparable<ChangeItem> {
	public int id;
	public int search_change_item;
	public int defence_change_item;

	@Override
	public int compareTo(ChangeItem other) {
		return id - other.id;
	}

	@Override
	public String toString() {
		// The label reads "Item", not the class name.
		return "Item{" + "id=" + id + ", search_change_item=" + search_change_item + ", defence_change_item=" + defence_change_item + '}';
	}
}
