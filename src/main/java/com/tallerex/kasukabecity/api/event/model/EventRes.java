/*
 * Holds the event reply decoded by Event, along with the session ID and key inherited from
 * ApiResponse that Event copies back into the session. Unknown JSON properties are ignored, so
 * extra server fields do not make decoding fail. The language getters pick the Japanese or English
 * variant, and toString lists every field declared here for debug logging.
 */
package com.tallerex.kasukabecity.api.event.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * イベントレスポンス
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventRes extends ApiResponse {
	
	/** イベントID */
	public String id;
	
	/** イベントタイトル(日本語)*/
	public String titleJa;
	
	/** イベント説明文(日本語)*/
	public String descriptionJa;

	/** イベントタイトル(英語)*/
	public String titleEn;
	
	/** イベント説明文(英語)*/
	public String descriptionEn;
		
	/** 広告画像URL（日本語）*/
	public String imgUrlJa;
	
	/** 広告画像URL（英語）*/
	public String imgUrlEn;
	
	/** 種別 */
	public int type;
	
	/** コインボーナス倍率（％） */
	public int scaleFactor;
	
	/** 抽選確率配分 */
	public int frequency;
	
	/** 抽選成功確率配分 */
	public int probability;

	/** コイン使用数管理 */
	public int amount;
	
	/** 追加キャラクター */
	public String characterIds;
	
	/** イベント開始日時 */
	public long startDate;
	
	/** イベント期限 */
	public long endDate;
	
	/** クライアントバージョン */
	public String clientVersion;
	
	/** ターゲットタイプ */
	public int targetType;
	
	/** ゲージ数 */
	public int gageCount;
	
	/** ソロ報酬データ*/
	public Goal[] goalList;
	
	/** 協力報酬データ*/
	public Goal[] coopGoalList;
	
	/** オプショナルデータ（公開用のデータを入れる）*/
	public String optionalData;

	public EventRes() {
		super();
	}

	/**
	 * Only JA returns the Japanese title; EN and every other Lang value return titleEn. A null
	 * lang throws NullPointerException from the switch.
	 */
	public String getTitle(Lang lang) {
		switch(lang) {
		case JA: return titleJa;
		case EN: return titleEn;
		default: return titleEn;
		}
	}
	
	/**
	 * Same fallback rule as getTitle, applied to the description.
	 */
	public String getDescription(Lang lang) {
		switch(lang) {
		case JA: return descriptionJa;
		case EN: return descriptionEn;
		default: return descriptionEn;
		}
	}
	
	/**
	 * JA picks the Japanese image URL; any other language gets the English one.
	 */
	public String getImgUrl(Lang lang) {
		switch(lang) {
		case JA: return imgUrlJa;
		case EN: return imgUrlEn;
		default: return imgUrlEn;
		}
	}
	
	/**
	 * The inherited session ID and key are not printed. Arrays.toString writes null for a missing
	 * goal list, so a reply without goals still logs.
	 */
	@Override
	public String toString() {
		return "EventRes{" +
				"id='" + id + '\'' +
				", titleJa='" + titleJa + '\'' +
				", descriptionJa='" + descriptionJa + '\'' +
				", titleEn='" + titleEn + '\'' +
				", descriptionEn='" + descriptionEn + '\'' +
				", imgUrlJa='" + imgUrlJa + '\'' +
				", imgUrlEn='" + imgUrlEn + '\'' +
				", type=" + type +
				", scaleFactor=" + scaleFactor +
				", frequency=" + frequency +
				", probability=" + probability +
				", amount=" + amount +
				", characterIds='" + characterIds + '\'' +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", clientVersion='" + clientVersion + '\'' +
				", targetType=" + targetType +
				", gageCount=" + gageCount +
				", goalList=" + Arrays.toString(goalList) +
				", coopGoalList=" + Arrays.toString(coopGoalList) +
				", optionalData='" + optionalData + '\'' +
				'}';
	}
}
