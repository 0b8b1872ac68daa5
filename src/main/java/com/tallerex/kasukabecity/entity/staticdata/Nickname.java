/*
 * A nickname record read by Jackson, with Japanese text only, ordered by orders.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Nickname implements Comparable<Nickname> {

	public int id;
	public String name_ja;
	public String nickname_description_ja;
	public int rarity;
	public int orders;
	public int enable_flag;

	@JsonIgnoreProperties
	public String getName(Lang lang) {
		// Both branches return name_ja, so every language, null included, gets the Japanese name.
		if (lang == Lang.JA) {
			return name_ja;
		} else {
			//英語が無いため、日本語を返す
			return name_ja;
		}
	}

	@JsonIgnoreProperties
	public String getNicknameDescription(Lang lang) {
		// As in getName, every language gets nickname_description_ja.
		if (lang == Lang.JA) {
			return nickname_description_ja;
		} else {
			//英語が無いため、日本語を返す
			return nickname_description_ja;
		}
	}

	@Override
	public int compareTo(Nickname o) {
		// Sorts ascending by orders, not by id.
		return orders - o.orders;
	}
}
