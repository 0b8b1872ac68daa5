/*
 * Jackson-mapped profile of one helper: an embedded Help record plus name, level, title, icon,
 * nickname and state.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

import com.tallerex.kasukabecity.api.battle.defence.model.Help;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Helper {
	public Help help;
	public String name;
	public int level;
	public String title;
	/**
	 * The JSON key is iconId2 while the Java field and toString use iconId; renaming either side
	 * breaks the mapping.
	 */
	@JsonProperty("iconId2")
	public int iconId;
	public int nicknameId;
	public int state;

	@Override
	public String toString() {
		return "Helper{" +
				"help=" + help +
				", name='" + name + '\'' +
				", level=" + level +
				", title='" + title + '\'' +
				", iconId=" + iconId +
				", nicknameId=" + nicknameId +
				", state=" + state +
				'}';
	}
}
