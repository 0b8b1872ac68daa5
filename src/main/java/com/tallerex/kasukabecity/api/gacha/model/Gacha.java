/*
 * Describes one gacha as the server sends it in GachaListRes and GachaRunRes: localized titles,
 * messages and image URLs, the period, draw counts, bonuses and its item set. Unknown JSON
 * properties are ignored when decoding. itemSet is a numeric ID, while itemSets holds the decoded
 * Itemset object. Four getters choose the Japanese or English variant, and toString writes every
 * field for logging.
 */
package com.tallerex.kasukabecity.api.gacha.model;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Gacha {

		/** ガチャID */
		public String id;

		/** ガチャタイトル（日本語）*/
		public String titleJa;

		/** メッセージ（日本語）*/
		public String messageJa;

		/** ガチャタイトル（英語）*/
		public String titleEn;

		/** メッセージ（英語）*/
		public String messageEn;

		/** 開始期限 */
		public long startDate;

		/** 終了期限 */
		public long endDate;

		/** クライアントバージョン */
		public String clientVersion;

		/** セットID */
		public long itemSet;

		/** 種別 */
		public int type;

		/** 初回回数 */
		public int firstUnit;

		/** 通常回数 */
		public int unit;

		/** 優先順位 */
		public int priority;

		/** ターゲット */
		public int targetType;

		/** 備考 */
		public String remarks;

		/** アイテムリスト */
		public Itemset itemSets;

		/** 実行された抽選回数 */
		public int executedSingle;

		/** 抽選券ID */
		public int ticket;

		/** 画像URL（日本語） */
		public String imgUrlJa;

		/** 画像URL（英語） */
		public String imgUrlEn;

		/** ガチャ説明画像URL（日本語） */
		public String detailUrlJa;

		/** ガチャ説明画像URL（英語） */
		public String detailUrlEn;

		/** 連続ガチャ中 */
		public int continuityCount;

		/** ボーナス */
		public GachaBonus singleBonus;

		/** ボーナス */
		public GachaBonus multiBonus;

		/** コインガチャ回数 */
		public int medalUnit;

		/**
		 * Empty constructor used when Jackson creates the object from JSON.
		 */
		public Gacha() {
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
		 * Same rule as getTitle, applied to the message text.
		 */
		public String getMessage(Lang lang) {
			switch(lang) {
			case JA: return messageJa;
			case EN: return messageEn;
			default: return messageEn;
			}
		}

		/**
		 * JA picks the Japanese image URL; anything else gets the English one.
		 */
		public String getImgUrl(Lang lang) {
			switch(lang) {
			case JA: return imgUrlJa;
			case EN: return imgUrlEn;
			default: return imgUrlEn;
			}
		}

		/**
		 * Same JA-or-English choice, applied to the detail image URL.
		 */
		public String getDetailUrl(Lang lang) {
			switch(lang) {
			case JA: return detailUrlJa;
			case EN: return detailUrlEn;
			default: return detailUrlEn;
			}
		}

	/**
	 * Nested itemSets and bonuses print through their own toString, so one Gacha log line can be
	 * long.
	 */
	@Override
	public String toString() {
		return "Gacha{" +
				"id='" + id + '\'' +
				", titleJa='" + titleJa + '\'' +
				", messageJa='" + messageJa + '\'' +
				", titleEn='" + titleEn + '\'' +
				", messageEn='" + messageEn + '\'' +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", clientVersion='" + clientVersion + '\'' +
				", itemSet=" + itemSet +
				", type=" + type +
				", firstUnit=" + firstUnit +
				", unit=" + unit +
				", priority=" + priority +
				", targetType=" + targetType +
				", remarks='" + remarks + '\'' +
				", itemSets=" + itemSets +
				", executedSingle=" + executedSingle +
				", ticket=" + ticket +
				", imgUrlJa='" + imgUrlJa + '\'' +
				", imgUrlEn='" + imgUrlEn + '\'' +
				", detailUrlJa='" + detailUrlJa + '\'' +
				", detailUrlEn='" + detailUrlEn + '\'' +
				", continuityCount=" + continuityCount +
				", singleBonus=" + singleBonus +
				", multiBonus=" + multiBonus +
				", medalUnit=" + medalUnit +
				'}';
	}
}
