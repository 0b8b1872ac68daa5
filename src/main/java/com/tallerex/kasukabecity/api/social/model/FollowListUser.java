/*
 * One follow list entry: a user code and its created_at time stored as a long.
 */
package com.tallerex.kasukabecity.api.social.model;

public class FollowListUser {
	/** code */
	public String code;
	/** created_at */
	public long created_at;

	@Override
	public String toString() {
		return "FollowListUser{" +
				"code='" + code + '\'' +
				", created_at=" + created_at +
				'}';
	}
}
