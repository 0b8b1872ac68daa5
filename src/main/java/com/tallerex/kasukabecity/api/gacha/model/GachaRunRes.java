/*
 * Reply to GachaRun: the drawn items, coupons, a gacha list and a bonus coupon, plus the session
 * fields from ApiResponse that GachaRun copies into the session.
 */
package com.tallerex.kasukabecity.api.gacha.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GachaRunRes extends ApiResponse {

	/** ガチャ結果 */
	public Item[] items;

	/** クーポン */
	public Coupon[] coupons;

	/** ガチャ */
	public Gacha[] rouletteList;

	public Coupon bonusCoupon;

	/**
	 * Leaves out the inherited session ID and key, so logging the reply in onSuccess does not
	 * print them.
	 */
	@Override
	public String toString() {
		return "GachaRunRes{" +
				"items=" + Arrays.toString(items) +
				", coupons=" + Arrays.toString(coupons) +
				", rouletteList=" + Arrays.toString(rouletteList) +
				", bonusCoupon=" + bonusCoupon +
				'}';
	}
}
