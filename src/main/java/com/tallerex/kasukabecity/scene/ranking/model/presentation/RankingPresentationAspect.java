/*
 * Enumerates the ranking list views, each labelled with a localized name, and turns the model's
 * rankers for a view into PlayerRankingInfo rows using the session language. next and previous
 * step through the views in declaration order and wrap at both ends.
 */
package com.tallerex.kasukabecity.scene.ranking.model.presentation;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.Ranker;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.ranking.model.PlayerRankingInfo;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel;

public enum RankingPresentationAspect {
	TOP300(LocalizeHolder.INSTANCE.getText("ranking_event08")), 
	FRIEND(LocalizeHolder.INSTANCE.getText("ranking_event09")), 
	BORDER(LocalizeHolder.INSTANCE.getText("ranking_event11"));

	public final String aspectName;

	private RankingPresentationAspect(String aspectName) {
		this.aspectName = aspectName;
	}

	public Array<PlayerRankingInfo> extractRankings(RootStage stage, RankingEventModel rankingEventModel) {
		final Array<PlayerRankingInfo> playerList = new Array<PlayerRankingInfo>();

		Ranker[] players = rankingEventModel.getPlayersFor(this);
		// A null player array yields an empty list rather than null, so callers can iterate the
		// result directly.
		if (players == null)
			return playerList;

		for (Ranker player : players) {
			playerList.add(new PlayerRankingInfo(player, stage.gameData.sessionData.lang));
		}
		return playerList;
	}

	public RankingPresentationAspect next() {
		final RankingPresentationAspect[] values = RankingPresentationAspect.values();
		for (int i = 0; i < values.length; i++) {
			RankingPresentationAspect mode = values[i];
			if (mode == this) {
				// Example: BORDER is index 2 of 3, so (2 + 1) % 3 gives 0, which is TOP300.
				return values[(i + 1) % values.length];
			}
		}
		return this;
	}

	public RankingPresentationAspect previous() {
		final RankingPresentationAspect[] values = RankingPresentationAspect.values();
		for (int i = 0; i < values.length; i++) {
			RankingPresentationAspect mode = values[i];
			if (mode == this) {
				// Adding values.length keeps the operand non-negative: for TOP300, (3 + 0 - 1) % 3
				// gives 2, which is BORDER.
				return values[(values.length + i - 1) % values.length];
			}
		}
		return this;
	}

}
