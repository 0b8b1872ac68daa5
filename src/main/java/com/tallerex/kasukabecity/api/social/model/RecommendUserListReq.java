/*
 * Request for recommended users that sends a code and an enableTime long, which is 0 unless set;
 * unknown keys are ignored on read.
 */
package com.tallerex.kasukabecity.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendUserListReq {
	/** code */
	public String code;
	/** enableTime */
	public long enableTime;

	@Override
	public String toString() {
		return "RecommendUserListReq{" +
				"code='" + code + '\'' +
				", enableTime=" + enableTime +
				'}';
	}
}
