/*
 * Lays out ranker tiles side by side, overlapping each other by 10 px, with the row's width
 * growing as tiles are added. Rankers passed to addRankers are not built at once: a deferred
 * action builds a sequence of run actions, and the sequence finishes one per act, so one tile is
 * created and added per frame. Every created tile is kept in creation order for refresh and index
 * lookup, and in a separate list that dispose() releases.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.model.Social2DevelopmentRanker;

/**
 * ソーシャル2 - 発展度ランキングタブ - 発展度ランキング個別コンポーネント群グループ.
 */
public class Social2DevelopmentRankerHorizontalGroup extends HorizontalGroup implements Disposable {

	/**
	 * Every tile created by this group, released in dispose().
	 */
	private final Array<Disposable> autoDisposables = new Array<Disposable>();
	private final RootStage rootStage;
	private final Social2DevelopmentRankerComponentFactory developmentRankerComponentFactory;
	/**
	 * Tiles in creation order, which matches the order of the rankers array. It holds only tiles
	 * built so far.
	 */
	private final Array<Social2DevelopmentRankerComponent> social2DevelopmentRankerComponents = new Array<Social2DevelopmentRankerComponent>();

	/**
	 * コンストラクタ.
	 * @param rootStage ルートステージ
	 * @param developmentRankerComponentFactory 発展度ランキングコンポーネントファクトリ
	 */
	public Social2DevelopmentRankerHorizontalGroup(RootStage rootStage, Social2DevelopmentRankerComponentFactory developmentRankerComponentFactory) {
		this.rootStage = rootStage;
		this.developmentRankerComponentFactory = developmentRankerComponentFactory;
		setTouchable(Touchable.enabled);
		// A negative spacing makes neighbouring tiles overlap by 10 px.
		space(-10.0f);
		padLeft(10.0f);
		// The height is fixed to one tile. The width starts at 0 and grows through pack() as tiles
		// arrive.
		setSize(0, Social2DevelopmentRankerComponent.HEIGHT);
	}

	/**
	 * 発展度ランキング反映.
	 * @param rankers 発展度ランキング
	 */
	public void addRankers(Array<Social2DevelopmentRanker> rankers) {
		// Deferred until the group's next act, so getComponentCount() stays 0 until then.
		addAction(newInitAction(rankers));
	}

	private RunnableAction newInitAction(final Array<Social2DevelopmentRanker> rankers) {
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				// Runs on the first act and queues a sequence in which each run action completes
				// on its own frame.
				Array<Action> actions = new Array<Action>(true, rankers.size, Action.class);
				actions.addAll(newAddRankersAction(rankers));
				addAction(Actions.sequence(actions.toArray()));
			}
		});
	}

	private Array<Action> newAddRankersAction(Array<Social2DevelopmentRanker> rankers) {
		Array<Action> actions = new Array<Action>(true, rankers.size, Action.class);
		for (int i = 0; i < rankers.size; i++) {
			final Social2DevelopmentRanker ranker = rankers.get(i);
			actions.add(newAddRankerAction(ranker));
		}
		return actions;
	}

	private Action newAddRankerAction(final Social2DevelopmentRanker ranker) {
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				final Social2DevelopmentRankerComponent developmentRankerComponent = developmentRankerComponentFactory.create(ranker);
				autoDisposables.add(developmentRankerComponent);
				social2DevelopmentRankerComponents.add(developmentRankerComponent);
				// Blocks until the asset manager has finished any queued loads, before the tile is
				// added to the group.
				rootStage.assetManager.finishLoading();
				addActor(developmentRankerComponent);
				// Resizes the group to fit the new tile so the scrolling extent grows with it.
				pack();
			}
		});
	}

	/**
	 * 全ランキング基に表示コンポーネントを更新.
	 */
	public void refreshComponents() {
		for (Social2DevelopmentRankerComponent component : social2DevelopmentRankerComponents) {
			component.refresh();
		}
	}

	/**
	 * Counts only tiles created so far, not all rankers passed in.
	 */
	public int getComponentCount() {
		return social2DevelopmentRankerComponents.size;
	}

	public Social2DevelopmentRankerComponent getComponent(int index) {
		return social2DevelopmentRankerComponents.get(index);
	}

	@Override
	public void dispose() {
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}
}
