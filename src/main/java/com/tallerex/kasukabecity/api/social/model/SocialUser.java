/*
 * Jackson model of a user as returned in SearchRes: code, name, lv, lastLogin, iconId and
 * nicknameId. Unknown keys are skipped, and toString quotes only the two strings.
 */
package com.tallerex.kasukabecity.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialUser {
	/** code */
	public String code;
	/** name */
	public String name;
	/** lv */
	public int lv;
	/** lastLogin */
	public long lastLogin;
	/** iconId */
	public int iconId;
	/** nicknameId */
	public int nicknameId;

	@Override
	public String toString() {
		return "SocialUser{" +
				"code='" + code + '\'' +
				", name='" + name + '\'' +
				", lv=" + lv +
				", lastLogin=" + lastLogin +
				", iconId=" + iconId +
				", nicknameId=" + nicknameId +
				'}';
	}
}
