/*
 * Response extending ApiResponse with recommended user codes, an enableTime and a type that
 * callers compare against the two static constants. Because TYPE_NOT_CHANGED and TYPE_SUCCESS are
 * static, Jackson neither writes nor reads them, and toString leaves them out.
 */
package com.tallerex.kasukabecity.api.social.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendUserListRes extends ApiResponse {
	/** 変更のないときのタイプ */
	public static int TYPE_NOT_CHANGED = 2;
	/** 変更されたときのタイプ */
	public static int TYPE_SUCCESS = 1;
	/** codes */
	public String[] codes;
	/** enableTime */
	public long enableTime;
	/**
	 * type (int)
	 * TYPE_NOT_CHANGED - 未変更の場合
	 * TYPE_SUCCESS - 変更された場合
	 */
	public int type;

	@Override
	public String toString() {
		return "RecommendUserListRes{" +
				"codes=" + Arrays.toString(codes) +
				", enableTime=" + enableTime +
				", type=" + type +
				'}';
	}
}
