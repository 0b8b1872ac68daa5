/*
 * One reward step of an event: a goal value with its reward type, item and count. It is decoded
 * with unknown JSON fields ignored.
 */
package com.tallerex.kasukabecity.api.event.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Goal {

	/** 目標値 */
	public int goal;

	/** 報酬タイプ */
	public int rewardType;

	/** 報酬アイテム */
	public String rewardItem;

	/** 報酬数 */
	public int rewardValue;

	@Override
	public String toString() {
		// Compact form, printed inside EventRes.toString through Arrays.toString.
		return "{" +
				" goal:" + goal +
				" rewardType:" + rewardType +
				" rewardItem:" + rewardItem +
				" rewardValue:" + rewardValue +
				'}';
	}

}
