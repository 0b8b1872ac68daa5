package com.tallerex.kasukabecity.api.social.model;

import com.tallerex.kasukabecity.entity.CoreData;

/**
 * Response for a friend's garden; raw byte fields are carried as received.
 */
public class FriendGardenRes {
	/** セッションID */
	public String sessionId;
	/** 秘密鍵 */
	public byte[] cryptoKey;
	/** userData */
	public byte[] userData;
	/** タイルデータ */
	public byte[] tiles;
	/** タイルデータ */
	public byte[] tiles2;
	/** コアデータ */
	public CoreData coreData;

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Key bytes print as placeholders; userData and tiles bytes are masked with 0xFF so they
		// print as 0 to 255, e.g. byte -1 prints as 255.
		String sKey = "[";
		// Throws NullPointerException if cryptoKey is null; userData and tiles have the same
		// requirement below.
		for (int i = 0; i < cryptoKey.length; i++) {
			sKey += "* ";
		}
		sKey += "]";

		String sUserData = "[";
		for (int i = 0; i < userData.length; i++) {
			sUserData += (userData[i] & 0xFF) + " ";
		}
		sUserData += "]";

		// tiles2 is not included in this output.
		String sTiles = "[";
		for (int i = 0; i < tiles.length; i++) {
			sTiles += (tiles[i] & 0xFF) + " ";
		}
		sTiles += "]";

		String sRes = "FriendGardenRes{ ";
		sRes += "sessionId:" + (sessionId == null ? null : "***");
		sRes += " cryptKey:" + sKey;
		sRes += " userData:" + sUserData;
		sRes += " tiles:" + sTiles;
		sRes += " coreData:" + coreData;
		sRes += " }";

		return sRes;
	}
}
