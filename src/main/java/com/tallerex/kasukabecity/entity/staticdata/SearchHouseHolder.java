/*
 * Holds SearchHouse records under "search_house", via INSTANCE.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class SearchHouseHolder extends AbstractHolder<SearchHouse> {

	public static final SearchHouseHolder INSTANCE = new SearchHouseHolder();

	public SearchHouseHolder() {
		super("search_house", SearchHouse.class);
	}
}
