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
		// Masking with 0xFF prints each byte unsigned, e.g. -128 prints as 128.
		String sKey = "[";
		// Throws NullPointerException if cryptoKey is null, unlike recommendList below.
		for (int i = 0; i < cryptoKey.length; i++) {
			sKey += (cryptoKey[i] & 0xFF) + " ";
		}
		sKey += "]";

		String sRes = "RecommendGardenListRes{ ";
		sRes += "sessionId:" + sessionId;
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
