/*
 * Shows the clear pane for a finished quest or daily mission on top of the farm scene, and records
 * the clear and plays the reward effects when that pane is shown. The constructor builds a
 * MissionClearModel from static data chosen by mode and id. The pane's onShow hook runs apply,
 * which marks the mission cleared and then, by reward mode, either flies the reward icon, plays XP
 * and shell effects, or queues a daily-mission completion dialog. The farm's icon buttons are
 * hidden in init and shown again in dispose. Closing the scene adds quests unlocked by a cleared
 * quest, and leaving the queue makes the farm recheck quest and award clears.
 */
package com.tallerex.kasukabecity.scene.mission.clear;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.dialog.BonusItemRow;
import com.tallerex.kasukabecity.entity.DailyMissionData;
import com.tallerex.kasukabecity.entity.staticdata.CompleteReward;
import com.tallerex.kasukabecity.entity.staticdata.CompleteRewardHolder;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.DailyMissionHolder;
import com.tallerex.kasukabecity.entity.staticdata.Quest;
import com.tallerex.kasukabecity.entity.staticdata.QuestHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.QuestLogic;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;

/**
 * @see QuestClearPane
 */
public class QuestClearScene extends SceneObject {

    /**
     * Built once in the constructor; the pane, apply, closeScene and sendDisplay all read this
     * same model.
     */
    private final MissionClearModel model;
    /**
     * 演出のために保持
     */
    private final FarmScene farmScene;

    /**
     * Screen point where the reward effects start: horizontally centered and 40 units above the
     * vertical center, since libGDX stage coordinates grow upward.
     */
    private final int SEND_POS_X;
    private final int SEND_POS_Y;

    public QuestClearScene(RootStage rootStage, FarmScene farmScene, MissionClearModel.MissionMode missionMode, int missionId) {
        super(rootStage);
        model = createModel(missionMode, missionId);

        this.farmScene = farmScene;
        useAnimation = false;

        SEND_POS_X = RootStage.GAME_WIDTH / 2;
        SEND_POS_Y = RootStage.GAME_HEIGHT / 2 + 40;
    }

    /**
     * Any mode other than QUEST is treated as a daily mission. The record found by id is passed
     * straight into the model together with the session's language.
     */
    private MissionClearModel createModel(MissionClearModel.MissionMode missionMode, int missionId) {
        if (missionMode == MissionClearModel.MissionMode.QUEST) {
            Quest quest = QuestHolder.INSTANCE.findById(missionId);
            return new MissionClearModel(quest, rootStage.gameData.sessionData.lang);
        } else {
            DailyMission dailyMission = DailyMissionHolder.INSTANCE.findById(missionId);
            return new MissionClearModel(dailyMission, rootStage.gameData.sessionData.lang);
        }
    }

    @Override
    protected void init(Group main) {
        // The pane drives the scene through its hooks: showing it records the clear and starts the
        // effects, and hiding it closes this scene.
        QuestClearPane pane = new QuestClearPane(rootStage, model) {

            @Override
            public void onShow(MissionClearModel model) {
                QuestClearScene.this.apply(model);
            }

            @Override
            public void onHide(MissionClearModel model) {
                QuestClearScene.this.closeScene();
            }
        };
        // Registered with the scene's auto-disposables so the pane is released along with the
        // scene.
        autoDisposables.add(pane);
        pane.setScale(0.7f);
        main.addActor(pane);
        PositionUtil.setAnchor(pane, Align.top, 0, 300);

        // The farm's icon buttons stay hidden while this scene is open; dispose turns them back
        // on.
        farmScene.iconLayer.showButtons(false);
    }

    @Override
    protected void onBack() {
        // チュートリアル中に戻るボタンで閉じないようにする
        if (farmScene.isTutorial()) return;

        super.onBack();
    }

    @Override
    protected void dispose() {
        // Undoes the showButtons(false) call made in init.
        farmScene.iconLayer.showButtons(true);
    }

    @Override
    public void onDeleteQueue() {
        // Once this scene leaves the queue, the farm checks again for quest and award clears.
        farmScene.checkQuestClear();
        farmScene.checkAwardClear();
    }

    @Override
    public void closeScene() {
        // The base close runs first. Only a cleared quest adds the quests it unlocks; a daily
        // mission adds none.
        super.closeScene();

        if (model.getMode() == MissionClearModel.MissionMode.QUEST) {
            for (Quest quest : QuestManager.unlockedByQuestId(rootStage.gameData, model.getId())) {
                QuestManager.addNewQuest(rootStage.gameData, quest.id);
            }
        }
    }

    /**
     * クリア後の演出を行う
     */
    private void apply(MissionClearModel model) {
        // The clear is recorded before any reward effect or dialog, so the completion check below
        // already sees this mission as cleared.
        if (model.getMode() == MissionClearModel.MissionMode.QUEST) {
            QuestManager.questClear(rootStage.gameData, model.getId());
        } else {
            DailyMissionManager.questClear(rootStage.gameData, model.getId());
        }

        switch (model.getRewardMode()) {
            case ITEM:
                // アイテム報酬の場合
                Logger.debug("apply----ITEM");
                // 1.メインの報酬アイコンを生成する
                BonusItemRow addedItemRow = new BonusItemRow() {
                    @Override
                    public Actor getIconImage(RootStage rootStage) {
                        if (model.getMode() == MissionClearModel.MissionMode.QUEST) {
                            return QuestLogic.rewardTypeToGeneralIcon(rootStage, model.getRewardType(), model.getRewardId());
                        } else {
                            return DailyMissionManager.rewardTypeToGeneralIcon(rootStage, model.getRewardType(), model.getRewardId());
                        }
                    }

                    @Override
                    public int getId() {
                        return model.getId();
                    }

                    @Override
                    public int getRewardCount() {
                        return model.getRewardNumber();
                    }

                    @Override
                    public String getBonusTitle() {
                        return "";
                    }

                    @Override
                    public String getBonusNote() {
                        return "";
                    }

                    @Override
                    public int getInfoRewardType() {
                        return model.getRewardType();
                    }
                };

                // The completion check runs only for daily missions. When it passes, the
                // completion flag is set before the dialog rows are built.
                if (model.getMode() == MissionClearModel.MissionMode.DAILY_MISSION &&
                        DailyMissionManager.checkCompleteReward(rootStage.gameData)) {
                    //  コンプクエストのフラグを立てる
                    DailyMissionManager.dailyMissionComplete(rootStage.gameData);

                    // The main reward row goes first, followed by one row for each id in
                    // complete_reward, in list order.
                    Array<BonusItemRow> rows = new Array<>();
                    // メインの報酬アイコンを先に出す
                    rows.add(addedItemRow);
                    //  コンプ報酬をダイアログ表示する
                    final DailyMissionData orig = rootStage.gameData.userData.daily_mission_data;
                    for (final Integer complete_id : rootStage.gameData.userData.daily_mission_data.complete_reward) {
                        final CompleteReward completeReward = CompleteRewardHolder.INSTANCE.findById(complete_id);
                        rows.add(new BonusItemRow() {
                            @Override
                            public Actor getIconImage(RootStage rootStage) {
                                // Reward type 5 is used both for the icon and for
                                // getInfoRewardType of every completion row.
                                return DailyMissionManager.rewardTypeToGeneralIcon(rootStage, 5,
                                        completeReward.reward_code);
                            }

                            @Override
                            public int getId() {
                                return completeReward.reward_code;
                            }

                            @Override
                            public int getRewardCount() {
                                return DailyMissionManager.getCompleteRewardNum(orig, completeReward.id);
                            }

                            @Override
                            public String getBonusTitle() {
                                return "";
                            }

                            @Override
                            public String getBonusNote() {
                                return "";
                            }

                            @Override
                            public int getInfoRewardType() {
                                return 5;
                            }
                        });
                    }

                    // When the completion dialog is shown, it takes the place of the flying reward
                    // animation; sendDisplay runs only in the else branch.
                    new DailyMissionCompleteDialog(rootStage, farmScene, rows).showQueue();

                } else {
                    sendDisplay(model);
                }
                break;

            case NORMAL:
                // The shell effect starts 0.5 seconds later only when an XP effect was shown. For
                // example, XP 10 and shell 5 start at 0 and 0.5 seconds, while XP 0 and shell 5
                // start the shell effect at 0.
                float delay = 0;
                // 報酬が通常報酬だった場合
                Logger.debug("apply----NORMAL");
                // 経験値が0より大きい場合は獲得経験値のエフェクトを表示する
                if (model.getXp() > 0) {
                    rootStage.effectLayer.showGetXp(farmScene, model.getXp(), SEND_POS_X, SEND_POS_Y, delay);
                    delay += 0.5f;
                }
                // Shellが0より大きい場合、少し遅らせて獲得エフェクトを表示する
                if (model.getShell() > 0) {
                    rootStage.effectLayer.showGetShell(farmScene, model.getShell(), SEND_POS_X, SEND_POS_Y, delay);
                }

                if (model.getMode() == MissionClearModel.MissionMode.DAILY_MISSION &&
                        DailyMissionManager.checkCompleteReward(rootStage.gameData)) {
                    //  コンプクエストのフラグを立てる
                    DailyMissionManager.dailyMissionComplete(rootStage.gameData);
                    // In NORMAL mode the dialog rows hold only the completion rewards, since the
                    // XP and shell effects have already shown the main reward.
                    final Array<BonusItemRow> rows = new Array<>();

                    //  コンプ報酬をダイアログ表示する
                    final DailyMissionData orig = rootStage.gameData.userData.daily_mission_data;
                    for (final Integer complete_id : rootStage.gameData.userData.daily_mission_data.complete_reward) {
                        final CompleteReward completeReward = CompleteRewardHolder.INSTANCE.findById(complete_id);
                        rows.add(new BonusItemRow() {
                            @Override
                            public Actor getIconImage(RootStage rootStage) {
                                return DailyMissionManager.rewardTypeToGeneralIcon(rootStage,
                                        5, completeReward.reward_code);
                            }

                            @Override
                            public int getId() {
                                return completeReward.reward_code;
                            }

                            @Override
                            public int getRewardCount() {
                                return DailyMissionManager.getCompleteRewardNum(orig, completeReward.id);
                            }

                            @Override
                            public String getBonusTitle() {
                                return "";
                            }

                            @Override
                            public String getBonusNote() {
                                return "";
                            }

                            @Override
                            public int getInfoRewardType() {
                                return 5;
                            }
                        });
                    }

                    new DailyMissionCompleteDialog(rootStage, farmScene, rows).showQueue();
                }

                break;
        }

    }

    /**
     * 報酬を飛ばす演出を表示する
     */
    private void sendDisplay(MissionClearModel model) {
        Logger.debug("報酬を飛ばすアニメ:" + model.getTitle() + "/" + model.getDescription());

        // The icon source follows the mission mode, the same choice made in the ITEM row's
        // getIconImage.
        GeneralIcon icon;
        if (model.getMode() == MissionClearModel.MissionMode.QUEST) {
            icon = QuestLogic.rewardTypeToGeneralIcon(rootStage, model.getRewardType(), model.getRewardId());
        } else {
            icon = DailyMissionManager.rewardTypeToGeneralIcon(rootStage, model.getRewardType(), model.getRewardId());
        }

        // The icon flies from SEND_POS toward the farm's icon layer together with the reward
        // count.
        rootStage.effectLayer.showSendPost(farmScene.iconLayer, icon, model.getRewardNumber(), SEND_POS_X, SEND_POS_Y);
    }

}
