/*
 * ApiResponse subclass returning a player's name, level, title, nickname, icon and state, plus
 * top10NameMap keyed and valued by strings.
 */
package com.tallerex.kasukabecity.api.battle.defence.help.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiveRes extends ApiResponse {
	public String name;
	public int level;
	public String title;
	public int nicknameId;
	/**
	 * Bound to the JSON key iconId2, as in Helper, so the same key lands in a field named iconId
	 * in both classes.
	 */
	@JsonProperty("iconId2")
	public int iconId;
	/**
	 * Printed with Map.toString, which shows null when the map is absent.
	 */
	public Map<String, String> top10NameMap;
	public int state;

	@Override
	public String toString() {
		return "ReceiveRes{" +
				"name='" + name + '\'' +
				", level=" + level +
				", title='" + title + '\'' +
				", nicknameId=" + nicknameId +
				", iconId=" + iconId +
				", top10NameMap=" + top10NameMap +
				", state=" + state +
				'}';
	}
}
