/*
 * One element of HelpersRes, wrapping a Help from the shared defence model with display fields
 * such as name, level and icon ids. Unknown JSON fields are skipped when it is read.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

import com.tallerex.kasukabecity.api.defenceevent.defence.model.Help;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Helper {
	public Help help;
	public String name;
	public int level;
	public int iconId;
	public int nicknameId;
	public int state;

	@Override
	public String toString() {
		return "Helper{" + "help=" + help + ", name='" + name + '\'' + ", level=" + level + ", iconId=" + iconId + ", nicknameId=" + nicknameId + ", state=" + state + '}';
	}
}
