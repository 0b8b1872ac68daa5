/*
 * Award is a row of the "award" static table. It carries localized names, a type with a specified
 * value, an enable flag, three required numbers and a display order. Rows sort by ascending id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Award implements Comparable<Award> {
	public int id;
	public String name_ja;
	public String name_en;
	public int award_type;
	public int value_specified;
	public int enable_flag;
	public int required_number_1;
	public int required_number_2;
	public int required_number_3;
	public int orders;

	public String getName(Lang lang) {
		// Only Lang.JA gets the Japanese name; any other value, including null, gets the English
		// one.
		return lang == Lang.JA ? this.name_ja : this.name_en;
	}

	@Override
	public int compareTo(Award other) {
		return id - other.id;
	}

	@Override
	public String toString() {
		return "Award{" + "id=" + id + ", name_ja=" + name_ja + '}';
	}
}
