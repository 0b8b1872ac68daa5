/*
 * One contribution record inside GetRequestsRes, holding boss details, a reward and the top
 * contributors. Unknown JSON fields are ignored when it is read. toString prints the top10 array
 * element by element, or null when the array is absent.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help.model;

import com.tallerex.kasukabecity.api.defenceevent.defence.model.Reward;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contribution {
	public long id;
	public String helperCode;
	public String code;
	public int rank;
	public int bossId;
	public int bossLv;

	public Reward reward;
	public Contributor[] top10;

	@Override
	public String toString() {
		return "Contribution{" + "id=" + id + ", helperCode='" + helperCode + '\'' + ", code='" + code + '\'' + ", rank=" + rank + ", bossId=" + bossId + ", bossLv=" + bossLv + ", reward=" + reward + ", top10=" + Arrays.toString(top10) + '}';
	}
}
