/*
 * Shows the reward popup for a finished quest over the farm, then unlocks the quests that follow
 * it. init builds a QuestClearPane whose own timed animation drives the scene. Its onShow callback
 * records the clear and plays the XP and shell effects through apply. Its onHide callback shows
 * the farm icon buttons again and closes this scene. The farm buttons stay hidden while the popup
 * is up, and closeScene registers each quest unlocked by this one as new.
 */
package com.tallerex.kasukabecity.scene.quest;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.staticdata.Quest;
import com.tallerex.kasukabecity.entity.staticdata.QuestHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.quest.layout.QuestClearPane;
import com.tallerex.kasukabecity.scene.mission.quest.QuestDetailModel;

public class QuestClearScene extends SceneObject {

    private final Quest quest;
    private final FarmScene farmScene;

    public QuestClearScene(RootStage rootStage, final FarmScene farmScene, int quest_id) {
        super(rootStage);
        // The quest is looked up once here, so quest.id and the reward fields used later all come
        // from this lookup.
        this.quest = QuestHolder.INSTANCE.findById(quest_id);
        this.farmScene = farmScene;
    }

    @Override
    protected void init(Group contentLayer) {
        // The scene ignores touches because the pane closes on its own timer rather than on a tap.
        setTouchable(Touchable.disabled);

        final QuestDetailModel model = QuestDetailModel.create(rootStage, quest);
        QuestClearPane questClearPane = new QuestClearPane(rootStage, model) {

            @Override
            public void onShow(QuestDetailModel model) {
                apply(model);
            }

            @Override
            public void onHide(QuestDetailModel model) {
				farmScene.iconLayer.showButtons(true);
                closeScene();
            }
        };
        autoDisposables.add(questClearPane);
        questClearPane.setScale(0.7f);
        contentLayer.addActor(questClearPane);
        PositionUtil.setAnchor(questClearPane, Align.top, 0, 300);

		// The buttons are hidden after the pane is added, and onHide and onBack are the two places
		// that show them again.
		farmScene.iconLayer.showButtons(false);
    }

	@Override
	protected void onBack() {
		// During the tutorial a back press does nothing, so the popup stays until its animation
		// ends.
		if (!farmScene.isTutorial()) {
			super.onBack();
			farmScene.iconLayer.showButtons(true);
		}
	}

    @Override
    protected void dispose() {
    }

	@Override
	public void closeScene() {
		super.closeScene();

        // When reached through onHide, this runs after the pane has slid away; every quest
        // unlocked by this one is then added as new.
        Array<Quest> clearQuests = QuestManager.unlockedByQuestId(rootStage.gameData, quest.id);
        for (Quest clearQuest : clearQuests) {
            QuestManager.addNewQuest(rootStage.gameData, clearQuest.id);
        }
	}

    private void apply(QuestDetailModel model) {
        QuestManager.questClear(rootStage.gameData, model.getId());
        rootStage.effectLayer.showGetXp(farmScene, quest.reward_xp, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 0f);
        rootStage.effectLayer.showGetShell(farmScene, quest.reward_shell, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 1f);
    }
}
