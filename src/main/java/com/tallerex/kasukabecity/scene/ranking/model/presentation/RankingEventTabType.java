/*
 * Lists the ranking event screen tabs. For each tab it gives the atlas region names of the gray
 * and highlighted icons, the content panel the tab builds, and whether the tab is visible for the
 * current model state. Visibility checks model.isLocked() first and then model.eventStatus. While
 * the event is locked, only MAIN and REWARD show. Otherwise MAIN hides during RESULT, RANKING and
 * TITLE show only during EVENT or RESULT, and REWARD always shows. A tab is selectable exactly
 * when it is visible.
 */
package com.tallerex.kasukabecity.scene.ranking.model.presentation;

import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.ranking.RankingEventScene;
import com.tallerex.kasukabecity.scene.ranking.component.content.AbstractTabContent;
import com.tallerex.kasukabecity.scene.ranking.component.content.MainContent;
import com.tallerex.kasukabecity.scene.ranking.component.content.RankingContent;
import com.tallerex.kasukabecity.scene.ranking.component.content.RewardContent;
import com.tallerex.kasukabecity.scene.ranking.component.content.TitleContent;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;

public enum RankingEventTabType {
	MAIN {
		@Override
		public String getNotSelectingTabIconImageRegionName() {
			return "event_tab_main_gray";
		}

		@Override
		public String getSelectingTabIconImageRegionName() {
			return "event_tab_main";
		}

		@Override
		public AbstractTabContent createTabContent(RootStage stage, RankingEventScene rankingEventScene) {
			// Builds a new content instance on every call, so a caller that wants to reuse a tab's
			// panel must keep the returned object itself.
			return new MainContent(stage, rankingEventScene);
		}

		// Example: when not locked, status RESULT gives false and any other status gives true.
		@Override
		public boolean shouldShow(RankingEventModel model) {
			// ロック中はMAINを表示
			if (model.isLocked()) {
				return true;
			}
			// 結果発表中は非表示
			return model.eventStatus != RankingEventStatus.RESULT;
		}

	},
	RANKING {
		@Override
		public String getNotSelectingTabIconImageRegionName() {
			return "event_tab_ranking_gray";
		}

		@Override
		public String getSelectingTabIconImageRegionName() {
			return "event_tab_ranking";
		}

		@Override
		public AbstractTabContent createTabContent(RootStage stage, RankingEventScene rankingEventScene) {
			return new RankingContent(stage, rankingEventScene);
		}

		// Any status other than EVENT or RESULT hides this tab, even when the event is unlocked.
		@Override
		public boolean shouldShow(RankingEventModel model) {
			// ロック中はRANKINGタブ非表示
			if (model.isLocked()) {
				return false;
			}
			// イベント真っ最中、結果発表中は表示
			return model.eventStatus == RankingEventStatus.EVENT || model.eventStatus == RankingEventStatus.RESULT;
		}

	},
	TITLE {
		@Override
		public String getNotSelectingTabIconImageRegionName() {
			return "event_tab_title_gray";
		}

		@Override
		public String getSelectingTabIconImageRegionName() {
			return "event_tab_title";
		}

		@Override
		public AbstractTabContent createTabContent(RootStage stage, RankingEventScene rankingEventScene) {
			return new TitleContent(stage, rankingEventScene);
		}

		// Same rule as RANKING, so these two tabs always appear and disappear together.
		@Override
		public boolean shouldShow(RankingEventModel model) {
			// ロック中はTITLEタブ非表示
			if (model.isLocked()) {
				return false;
			}
			// イベント真っ最中、結果発表中は表示
			return model.eventStatus == RankingEventStatus.EVENT || model.eventStatus == RankingEventStatus.RESULT;
		}

	},
	REWARD {
		@Override
		public String getNotSelectingTabIconImageRegionName() {
			return "event_tab_incentive_gray";
		}

		@Override
		public String getSelectingTabIconImageRegionName() {
			return "event_tab_incentive";
		}

		@Override
		public AbstractTabContent createTabContent(RootStage stage, RankingEventScene rankingEventScene) {
			return new RewardContent(stage, rankingEventScene);
		}

		// REWARD ignores the model entirely, so at least one tab is visible in every state.
		@Override
		public boolean shouldShow(RankingEventModel model) {
			// 常に表示
			return true;
		}
	},
	/**
	 * The lone semicolon ends the constant list so that the abstract methods below can follow.
	 */
	;

	/**
	 * タブが選択されている状態で表示されるアイコンの画像リージョン名を返す
	 * @return 選択されているタブで表示される画像リージョン名
	 */
	public abstract String getSelectingTabIconImageRegionName();

	/**
	 * タブが選択されていない状態で表示されるアイコンの画像リージョン名を返す
	 * @return 選択されていないタブで表示される画像リージョン名
	 */
	public abstract String getNotSelectingTabIconImageRegionName();

	/**
	 * タブ内容を生成する
	 * @param stage ルートステージ
	 * @param rankingEventScene ランキングイベントシーン
	 * @return タブ内容として生成されたActor
	 */
	public abstract AbstractTabContent createTabContent(RootStage stage, RankingEventScene rankingEventScene);

	/**
	 * タブを表示するかを判定する。網羅的に指定する。
	 * @param rankingEventModel ランキングイベントモデル
	 * @return trueの場合表示、falseの場合は非表示
	 */
	public abstract boolean shouldShow(RankingEventModel rankingEventModel);

	/**
	 * タブは選択可能なのか？を判定する。表示されるタブは選択可能
	 * @param rankingEventModel ランキングイベントモデル
	 * @return 選択可能な場合はtrue、不可な場合はfalse
	 */
	public boolean isSelectable(RankingEventModel rankingEventModel) {
		// Delegating keeps visibility and selectability in step; overriding this in one constant
		// would let a shown tab become unselectable.
		return shouldShow(rankingEventModel);
	}
}
