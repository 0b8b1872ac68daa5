/*
 * Holds the rows of the quest list and adds them one at a time. init sizes the list to fit every
 * model so the enclosing scroll pane can measure it. run, scheduled by QuestScene, builds one
 * QuestDetail per model and queues actions that attach the rows 0.0625 s apart, from top to
 * bottom.
 */
package com.tallerex.kasukabecity.scene.quest.layout;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.quest.QuestScene;
import com.tallerex.kasukabecity.scene.mission.quest.QuestDetailModel;

public class QuestList extends AbstractComponent implements Runnable {
	private final RootStage rootStage;
	private final Array<QuestDetailModel> array;
	private final Array<Disposable> autoDisposables = new Array<Disposable>(false, 16);
    private static final float LINE_MARGIN = 1;

	public QuestList(RootStage rootStage, Array<QuestDetailModel> array) {
		this.rootStage = rootStage;
		this.array = array;
	}

	@Override
	public void init() {
		// Each quest takes 79 units of height, so five quests give 395 and an empty list gives 0.
		setSize(QuestScene.SCROLL_WIDTH, (QuestDetail.HEIGHT + LINE_MARGIN) * array.size);
	}

	@Override
	public void run() {
		// The array is ordered and typed to Action, so toArray gives the Action[] that the
		// sequence varargs need.
		final Array<Action> actions = Array.of(true, array.size, Action.class);
		for (int index = 0; index < array.size; index++) {
			final QuestDetailModel model = array.get(index);
			final QuestDetail detail = new QuestDetail(rootStage, model);
			// Each row is tracked for disposal as soon as it is built, even before the delayed
			// action attaches it.
			autoDisposables.add(detail);
			final int offsetY = -index;
			// The delays run one after another inside the sequence, so row n appears (n + 1) ×
			// 0.0625 s after run.
			actions.add(Actions.delay(0.0625f, Actions.run(new Runnable() {
				@Override
				public void run() {
					addActor(detail);
					// Row i is placed 79 × i below the top, so index 2 lands at -158.
					PositionUtil.setAnchor(detail, Align.topRight, 0, (QuestDetail.HEIGHT + LINE_MARGIN) * offsetY);
				}
			})));
		}
		addAction(Actions.sequence(actions.toArray()));
	}

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}
}
