/*
 * Stacks one QuestDetail row per model from top to bottom, each taking 85 of height plus a 1-unit
 * margin. init only sizes the list. run creates the rows and schedules them to appear one after
 * another, 0.0625 seconds apart. Every row created is kept for disposal, whether or not its
 * delayed add has run yet.
 */
package com.tallerex.kasukabecity.scene.mission.quest;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class QuestList extends AbstractComponent implements Runnable {

    private static final float LINE_MARGIN = 1;
    private final Array<Disposable> autoDisposables = new Array<Disposable>(false, 16);
    private final RootStage rootStage;
    private final Array<QuestDetailModel> array;

    public QuestList(RootStage rootStage, Array<QuestDetailModel> array) {
        this.rootStage = rootStage;
        this.array = array;
    }

    @Override
    public void init() {
        // Height is reserved up front for all rows: 5 models give (85 + 1) × 5 = 430, at a width
        // of 700.
        setSize(700, (QuestDetail.HEIGHT+LINE_MARGIN) * array.size);
    }

    @Override
    public void run() {
        int size = array.size;
        // A typed array is needed so that toArray yields an Action[] for Actions.sequence.
        Array<Action> actionArray = Array.of(true, size, Action.class);
        for (int i = 0; i < size; ++i) {
            QuestDetailModel questDetailModel = array.get(i);
            final QuestDetail gachaDescription = new QuestDetail(rootStage, questDetailModel);
            autoDisposables.add(gachaDescription);

            // Row i is placed i × 86 below the list's top; for example, row 2 goes to a y offset
            // of -172.
            final int row = -i;
            // Inside a sequence each delay starts when the previous action ends, so row i appears
            // (i + 1) × 0.0625 s after the sequence starts: row 0 at 0.0625 s, row 3 at 0.25 s.
            actionArray.add(Actions.delay(0.0625f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    addActor(gachaDescription);
                    PositionUtil.setAnchor(gachaDescription, Align.top, 0, row * (QuestDetail.HEIGHT+LINE_MARGIN));
                }
            })));
        }
        addAction(Actions.sequence(actionArray.toArray()));
    }

    @Override
    public void dispose() {
        super.dispose();
        // Rows are disposed here explicitly, including any whose delayed add never ran.
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }
}
