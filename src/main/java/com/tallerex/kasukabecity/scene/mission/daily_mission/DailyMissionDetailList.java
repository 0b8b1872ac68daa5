/*
 * Stacks one DailyMissionDetail row per daily mission vertically and reveals them one at a time.
 * init() only sizes the list for all rows. run() creates every row at once and queues a sequence
 * of delayed actions, each adding the next row below the previous one. Every created row is kept
 * in autoDisposables and disposed with the list.
 */
package com.tallerex.kasukabecity.scene.mission.daily_mission;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class DailyMissionDetailList extends AbstractComponent implements Runnable {
    private static final float LINE_MARGIN = 1;
    private final Array<Disposable> autoDisposables = new Array<Disposable>(false, 16);
    private final RootStage rootStage;

    private final Array<DailyMission> datas;

    public DailyMissionDetailList(RootStage rootStage, final Array<DailyMission> datas) {
        this.rootStage = rootStage;
        this.datas = datas;
    }

    @Override
    public void init() {
        // Height is one row plus margin per mission, e.g. 3 missions give (115 + 1) * 3 = 348.
        this.setSize(700, (DailyMissionDetail.HEIGHT + LINE_MARGIN) * this.datas.size);
    }

    @Override
    public void run() {
        Array<Action> actions = Array.of(true, this.datas.size, Action.class);

        // まず並べる
        for (int i = 0; i < this.datas.size; i++) {
            final DailyMission cardData = this.datas.get(i);
            final DailyMissionDetail instance = new DailyMissionDetail(this.rootStage, cardData);
            // Rows are tracked as soon as they are created, so dispose() also reaches rows whose
            // add action has not run yet.
            this.autoDisposables.add(instance);

            // A negative slot places row i 115 * i px below the top, plus the 1 px margin, e.g. i
            // = 2 gives -229.
            final int slot = -i;
            actions.add(Actions.delay(0.0625f,Actions.run(new Runnable() {
                @Override
                public void run() {
                    addActor(instance);
                    PositionUtil.setAnchor(instance, Align.top, 0, DailyMissionDetail.HEIGHT * slot + LINE_MARGIN);
                }
            })));

        }

        // Run as one sequence so the delays add up: row k appears after (k + 1) * 0.0625 s.
        this.addAction(Actions.sequence((Action[]) actions.toArray()));
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Disposable obj : this.autoDisposables) {
            obj.dispose();
        }
    }
}
