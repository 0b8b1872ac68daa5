package com.tallerex.kasukabecity.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Response for the recommended garden list; unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendGardenListRes {
	/** セッションID */
	public String sessionId;
	/** 秘密鍵 */
	public byte[] cryptoKey;
	/** recommendList */
	public RecommendGardenData[] recommendList;

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Each key byte prints as a placeholder, so only the key length shows.
		String sKey = "[";
		// Throws NullPointerException if cryptoKey is null, unlike recommendList below.
		for (int i = 0; i < cryptoKey.length; i++) {
			sKey += "* ";
		}
		sKey += "]";

		String sRes = "RecommendGardenListRes{ ";
		sRes += "sessionId:" + (sessionId == null ? null : "***");
		sRes += " cryptKey:" + sKey;
		sRes += " userList [";
		// A missing list prints as empty brackets instead of failing.
		if (recommendList != null) {
			for (RecommendGardenData recommendGardenData : recommendList) {
				sRes += recommendGardenData;
			}
		}
		sRes += "]";
		sRes += " }";

		return sRes;
	}
}
