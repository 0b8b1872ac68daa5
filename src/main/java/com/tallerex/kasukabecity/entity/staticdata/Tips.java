/*
 * One tip row from static data, holding a level requirement plus Japanese and English title and
 * text. Lang.JA selects the _ja strings and any other value selects the _en ones. Tips sort by id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tips implements Comparable<Tips>{
	public int id;

	/**
	 * Lowest level at which TipsHolder.getUnlockedTips includes this tip; the comparison is
	 * inclusive.
	 */
	public int required_lv;

	public String title_ja;
	public String title_en;

	public String text_ja;
	public String text_en;

	public String getTitle(Lang lang){
		if (lang == Lang.JA){
			return title_ja;
		}
		return title_en;
	}

	public String getText(Lang lang){
		if (lang == Lang.JA){
			return text_ja;
		}
		return text_en;
	}

	@Override
	public int compareTo(Tips tips) {
		return this.id - tips.id;
	}
}
