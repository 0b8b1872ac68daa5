/*
 * Defines the ranking title categories, each holding a display name, a competition description and
 * a two-line form of that description. MOST_BATTLED and MOST_SAVED resolve their texts through
 * LocalizeHolder when the enum class initializes, while BOSS_DAMAGE carries fixed literal strings.
 */
package com.tallerex.kasukabecity.scene.ranking.model;

import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;

public enum RankingTitle {
	/** 最もタワーに挑戦した */
	MOST_BATTLED(LocalizeHolder.INSTANCE.getText("ranking_event36"), LocalizeHolder.INSTANCE.getText("ranking_event38"), LocalizeHolder.INSTANCE.getText("ranking_event46")),

	/** もっとも都市を守った */
	MOST_SAVED(LocalizeHolder.INSTANCE.getText("ranking_event37"), LocalizeHolder.INSTANCE.getText("ranking_event39"), LocalizeHolder.INSTANCE.getText("ranking_event47")),

	/** ボスにもっともダメージを与えた **/
	BOSS_DAMAGE("（仮）\nヒーロー", "３つめはここに表示", "３つめは\nここに表示");

	public final String titleName;

	public final String competition;

	/**
	 * The same description as competition, but with a line break, as the BOSS_DAMAGE value shows.
	 */
	public final String competition2linesForm;

	private RankingTitle(String titleName, String competition, String competition2linesForm) {
		this.titleName = titleName;
		this.competition = competition;
		this.competition2linesForm = competition2linesForm;
	}
}
