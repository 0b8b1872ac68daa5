/*
 * Reports whether a register call was processed, on top of the shared ApiResponse fields, ignoring
 * unknown JSON keys.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingRegisterRes extends ApiResponse {
	public boolean isProcessed;

	@Override
	public String toString() {
		// Prints cryptoKey and sessionId, inherited from ApiResponse, before this class's own
		// flag.
		return "RankingRegisterRes{" +
				"cryptoKey=" + Arrays.toString(cryptoKey) +
				", sessionId='" + sessionId + '\'' +
				", isProcessed=" + isProcessed +
				'}';
	}
}
