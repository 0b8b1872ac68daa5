/*
 * Describes one ranking event read from JSON: its id, timestamps, boss id, duration, Japanese and
 * English titles and image URLs, four reward tables, and whether the user is registered. Each of
 * the four getters selects the Japanese or English variant of one text field from a Lang value and
 * falls back to English for any other constant. toString writes most fields out as text.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking.model;

import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingEventRes extends ApiResponse {
	public String id;
	public long announceDate;
	public long startDate;
	public long endDate;
	public long resultStartDate;
	public long resultEndDate;
	public int bossId;
	public int onDurationSec;
	public String titleJa;
	public String titleEn;
	public String bgUrlJa;
	public String bgUrlEn;
	public String iconUrlJa;
	public String iconUrlEn;
	public String bossBgUrlJa;
	public String bossBgUrlEn;
	/**
	 * These reward arrays have no initializer, so they stay null when the JSON lacks them, and
	 * Arrays.toString then prints "null".
	 */
	public RankingReward[] rankingRewards;
	public RankingReward[] pointRewards;
	public RankingReward[] battleCountRewards;
	public RankingReward[] helpCountRewards;
	public boolean registered;

	/**
	 * Returns titleJa for JA and titleEn for EN or any other constant; a null lang throws
	 * NullPointerException at the switch.
	 */
	public String getTitle(Lang lang) {
		switch (lang) {
			case JA:
				return titleJa;
			case EN:
				return titleEn;
			default:
				return titleEn;
		}
	}

	/**
	 * Uses the same JA-or-English fallback as getTitle, applied to the background URL.
	 */
	public String getBgUrl(Lang lang) {
		switch (lang) {
			case JA:
				return bgUrlJa;
			case EN:
				return bgUrlEn;
			default:
				return bgUrlEn;
		}
	}

	/**
	 * Uses the same fallback for the icon URL.
	 */
	public String getIconUrl(Lang lang) {
		switch (lang) {
			case JA:
				return iconUrlJa;
			case EN:
				return iconUrlEn;
			default:
				return iconUrlEn;
		}
	}

	/**
	 * Uses the same fallback for the boss background URL.
	 */
	public String getBossBgUrl(Lang lang) {
		switch (lang) {
			case JA:
				return bossBgUrlJa;
			case EN:
				return bossBgUrlEn;
			default:
				return bossBgUrlEn;
		}
	}

	@Override
	public String toString() {
		return "RankingEventRes{" +
				"id='" + id + '\'' +
				", announceDate=" + announceDate +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", resultStartDate=" + resultStartDate +
				", resultEndDate=" + resultEndDate +
				", bossId=" + bossId +
				", onDurationSec='" + onDurationSec + '\'' +
				", titleJa='" + titleJa + '\'' +
				", titleEn='" + titleEn + '\'' +
				", bgUrlJa='" + bgUrlJa + '\'' +
				", bgUrlEn='" + bgUrlEn + '\'' +
				", iconUrlJa='" + iconUrlJa + '\'' +
				", iconUrlEn='" + iconUrlEn + '\'' +
				", rankingRewards=" + Arrays.toString(rankingRewards) +
				", pointRewards=" + Arrays.toString(pointRewards) +
				", battleCountRewards=" + Arrays.toString(battleCountRewards) +
				", helpCountRewards=" + Arrays.toString(helpCountRewards) +
				", registered=" + registered +
				'}';
	}
}
