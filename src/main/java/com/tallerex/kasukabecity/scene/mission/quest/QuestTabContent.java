/*
 * Fills the quest tab with a vertical scroll pane listing every quest that QuestManager reports as
 * enabled, sorted by its orders value. init builds the models, wraps them in a QuestList and
 * defers the list's row building by 0.25 seconds through Actions.run. When the list is taller than
 * the pane, the pane's two arrow images are shown above and below it, placed to match the pane's
 * 0.93 scale.
 */
package com.tallerex.kasukabecity.scene.mission.quest;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.ScrollPaneV;
import com.tallerex.kasukabecity.entity.staticdata.Quest;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.scene.mission.AbstractMissionTabContent;
import com.tallerex.kasukabecity.scene.mission.MissionScene;
import com.tallerex.kasukabecity.scene.mission.MissionTab;

import java.util.Comparator;

public class QuestTabContent extends AbstractMissionTabContent {

    public static final int SCROLL_WIDTH = 700;
    public static final int SCROLL_HEIGHT = 410;

    public QuestTabContent(RootStage rootStage, MissionScene missionScene, MissionTab.MissionTabType type) {
        super(rootStage, missionScene, type);
    }

    @Override
    public void init() {
        super.init();

        Array<QuestDetailModel> questModels = findQuests();
        QuestList list = new QuestList(rootStage, questModels);
        // Actions.run calls list.run() once the 0.25 s delay ends, so the pane is already on
        // screen before rows start appearing.
        addAction(Actions.delay(0.25f, Actions.run(list)));
        ScrollPaneV scrollPane = new ScrollPaneV(rootStage, list);
        addActor(scrollPane);

        scrollPane.setSize(SCROLL_WIDTH, SCROLL_HEIGHT);
        PositionUtil.setCenter(scrollPane, -10, 0);
        // Scaling does not change getHeight, so the pane still reports 410 below; the 0.93 factor
        // is applied by hand when placing the arrows.
        scrollPane.setScale(0.93f);
        // With rows 86 tall from QuestList.init, five or more quests (430) exceed the pane height
        // of 410.
        if (scrollPane.getHeight() < list.getHeight()) {
            AtlasImage[] atlasImageArrows = scrollPane.getAtlasImageArrows();
            atlasImageArrows[0].setScale(0.5f);
            addActor(atlasImageArrows[0]);
            // Each arrow sits half the scaled height from the center: 410 / 2 × 0.93 = 190.65
            // above for the first arrow and the same distance below for the second.
            PositionUtil.setCenter(atlasImageArrows[0], 0, scrollPane.getHeight()/2*0.93f);
            atlasImageArrows[1].setScale(0.5f);
            addActor(atlasImageArrows[1]);
            PositionUtil.setCenter(atlasImageArrows[1], 0, -scrollPane.getHeight()/2*0.93f);
        }
    }

    private Array<QuestDetailModel> findQuests(){
        Array<Quest> quests = QuestManager.enableAllQuest(rootStage.gameData);
        // Ascending by orders: a quest with orders 2 comes before one with orders 5.
        quests.sort(new Comparator<Quest>() {
            @Override
            public int compare(Quest o1, Quest o2) {
                return o1.orders-o2.orders;
            }
        });
        Array<QuestDetailModel> models = new Array<QuestDetailModel>(quests.size);
        for (Quest q : quests){
            // Every model is built as unfinished, in the session's current language.
            models.add(new QuestDetailModel(q,rootStage.gameData.sessionData.lang,false));
        }
        return models;
    }
}
