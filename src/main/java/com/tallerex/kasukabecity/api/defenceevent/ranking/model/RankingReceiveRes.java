/*
 * Returns the coupons granted by a receive call, on top of the shared ApiResponse fields, ignoring
 * unknown JSON keys.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingReceiveRes extends ApiResponse {
	/**
	 * Defaults to an empty array, so toString and callers see no coupons instead of null when the
	 * key is absent.
	 */
	public Coupon[] coupons = new Coupon[0];

	@Override
	public String toString() {
		return "RankingReceiveRes{" +
				"coupons=" + Arrays.toString(coupons) +
				'}';
	}
}
