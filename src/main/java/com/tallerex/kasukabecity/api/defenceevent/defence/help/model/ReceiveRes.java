/*
 * Reply to Receive: the inherited session fields plus a name, a level, icon and nickname ids, a
 * string-to-string top10NameMap, a state and an isProcessed flag. Unknown JSON fields are skipped,
 * and toString leaves out the session id and key.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiveRes extends ApiResponse {
	public String name;
	public int level;
	public int nicknameId;
	public int iconId;
	public Map<String, String> top10NameMap;

	public int state;
	public boolean isProcessed;

	@Override
	public String toString() {
		return "ReceiveRes{" + "name='" + name + '\'' + ", level=" + level + ", nicknameId=" + nicknameId + ", iconId=" + iconId + ", top10NameMap=" + top10NameMap + ", state=" + state + ", isProcessed=" + isProcessed + '}';
	}
}
