/*
 * Wraps the ranking row in a horizontal scroll pane and fills it from the development-score ranker
 * array in session data. Rankers get competition-style ranks, where ties share a rank and the next
 * rank skips by the size of the tie, and the list is cut to 100 before it goes to the horizontal
 * group. Refresh, count and index lookups all delegate to the group, and the group builds its
 * tiles over later frames.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.social.model.DevelopmentScoreRanker;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.model.Social2DevelopmentRanker;

/**
 * ソーシャル2 - 発展度ランキングタブ - 発展度ランキング個別コンポーネント群ラップコンポーネント.
 */
public class Social2DevelopmentRankerListComponent extends AbstractComponent {

	/** 最大発展度ランキング人数. */
	private static final int MAX_RANKERS = 100;

	/** 水平の個別コンポーネントグループラッパースクローラ. */
	private ScrollPaneH scrollPaneH;
	/** 水平の個別コンポーネントグループラッパー. */
	private Social2DevelopmentRankerHorizontalGroup horizontalGroup;

	private final RootStage rootStage;
	private final Social2DevelopmentRankerComponentFactory developmentRankerComponentFactory;
	
	/**
	 * コンストラクタ.
	 * @param rootStage ルートステージ
	 * @param developmentRankerComponentFactory 発展度ランキングコンポーネントファクトリ
	 */
	public Social2DevelopmentRankerListComponent(RootStage rootStage, Social2DevelopmentRankerComponentFactory developmentRankerComponentFactory) {
		this.rootStage = rootStage;
		this.developmentRankerComponentFactory = developmentRankerComponentFactory;
	}

	@Override
	public void init() {
		horizontalGroup = new Social2DevelopmentRankerHorizontalGroup(rootStage, developmentRankerComponentFactory);
		// The same notch inset is padded on both ends of the row.
		float notchOffset = PositionUtil.IPhoneX.getNotchOffset();
		horizontalGroup.padLeft(notchOffset);
		horizontalGroup.padRight(notchOffset);
		scrollPaneH = new ScrollPaneH(rootStage, horizontalGroup);
		scrollPaneH.setScrollBarPositions(true, false);
		addActor(scrollPaneH);
		loadRankers();
	}

	private void loadRankers() {
		Array<Social2DevelopmentRanker> rankers = newRankers();
		horizontalGroup.addRankers(rankers);
	}

	private Array<Social2DevelopmentRanker> newRankers() {
		Array<Social2DevelopmentRanker> rankers = new Array<Social2DevelopmentRanker>();
		// Start above any real score so the first entry always takes rank 1.
		int lastScore = Integer.MAX_VALUE;
		int lastRank = 0;
		int rankIncrement = 1;
		// Unchecked cast: the session field is read as an array of DevelopmentScoreRanker.
		@SuppressWarnings("unchecked") Array<DevelopmentScoreRanker> developmentScoreRankers = (Array<DevelopmentScoreRanker>) rootStage.gameData.sessionData.developmentScoreRankerArray;
		for (int i = 0; i < developmentScoreRankers.size; i++) {
			DevelopmentScoreRanker developmentScoreRanker = developmentScoreRankers.get(i);
			// 同点は同順位、次の順位は同点の人数分進める
			if (lastScore > developmentScoreRanker.developmentScore) {
				lastRank += rankIncrement;
				rankIncrement = 1;
			} else {
				rankIncrement += 1;
			}
			lastScore = developmentScoreRanker.developmentScore;
			Social2DevelopmentRanker ranker = Social2DevelopmentRanker.of(developmentScoreRanker, lastRank, i);
			rankers.add(ranker);
		}
		// Ranks are computed over the full array before cutting, so with 150 entries the first 100
		// keep the ranks they had.
		rankers.truncate(MAX_RANKERS);
		return rankers;
	}

	public void refreshUsers() {
		horizontalGroup.refreshComponents();
	}

	public int getComponentCount() {
		return horizontalGroup.getComponentCount();
	}

	public Social2DevelopmentRankerComponent getComponent(int index) {
		return horizontalGroup.getComponent(index);
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		// The width follows this component, and the height comes from the group's fixed tile
		// height.
		scrollPaneH.setSize(getWidth(), horizontalGroup.getHeight());
	}

	@Override
	public void dispose() {
		super.dispose();
		// Releases every tile the group created.
		horizontalGroup.dispose();
	}
}
