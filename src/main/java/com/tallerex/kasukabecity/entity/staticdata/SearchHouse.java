/*
 * A search house record read by Jackson, holding an unlock level, unlock id, currency type and
 * cost, ordered by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchHouse implements Comparable<SearchHouse> {

	/**
	 * The two currency_type values, 1 and 2, as the field's comment lists.
	 */
	public static final int CURRENCY_TYPE_DIAMOND = 1;
	public static final int CURRENCY_TYPE_CROWN = 2;

	public int id;
	public int unlock_lv;
	public int unlock_id; //ループ解放ID
	public int currency_type; //通貨タイプ 1:ダイヤ 2:クラウン
	public int unlock_cost; //解放に必要なコスト(単純な数値選択肢)

	@Override
	public String toString() {
		return "SearchHouse{" +
				"id=" + id +
				", unlock_lv=" + unlock_lv +
				", unlock_id=" + unlock_id +
				", currency_type=" + currency_type +
				", unlock_cost=" + unlock_cost +
				'}';
	}

	@Override
	public int compareTo(SearchHouse o) {
		// Sorts ascending by id.
		return this.id - o.id;
	}
}
