/*
 * Applies the outcome of a completed trip at one destination slot. The explore is captured at
 * construction, before receive rolls the slot forward, so it keeps naming the finished destination
 * for API causes, quests and stamps. receive grants the precomputed TravelReward and consumes the
 * slot's required items. It then updates counters, awards, quest, event and daily mission
 * progress, and only at the end picks the slot's next destination.
 */
package com.tallerex.kasukabecity.scene.travel.model;

import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.Explore;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.logic.EventManager;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.mission.daily_explore.DailyExploreManager;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;
import com.tallerex.kasukabecity.scene.travel.logic.TravelDataManager;
import com.tallerex.kasukabecity.scene.travel.logic.TravelEventLogic;
import com.tallerex.kasukabecity.scene.travel.logic.TravelLogic;
import com.tallerex.kasukabecity.scene.travel.logic.TravelReward;

public class TravelResultModel {

    private final GameData gameData;
    private final int index;
    public final TravelReward reward;
    public final Explore explore;
    private final FarmScene farmScene;

    public TravelResultModel(GameData gameData, int index, TravelReward reward, FarmScene farmScene) {
        this.gameData = gameData;
        this.index = index;
        this.reward = reward;
        this.farmScene = farmScene;

        this.explore = TravelDataManager.getExplore(gameData, index);
    }

    public void receive(boolean debug) {
        long now = System.currentTimeMillis();
        // Shell is added even when zero, while xp and ruby are added only when positive.
        UserDataManager.addShell(gameData, reward.shell,
                new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id));
        if (reward.xp > 0) {
            UserDataManager.addXp(gameData, reward.xp, new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id));
        }
        WarehouseManager.addWarehouseWithoutDisplay(gameData, reward.rewardItemId, reward.rewardItemCount);
        // The paint item is granted only when the reward carries some and the player's level has
        // paint unlocked.
        if (shouldAddPaintItem()) {
            WarehouseManager.addWarehouseWithoutDisplay(gameData, reward.paintItemId, reward.paintItemCount);
        }
        EventManager.incrementEventProgress(gameData, reward.eventPoint);
        if (reward.ruby > 0) {
            ApiCause cause = new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id);
            UserDataManager.addRuby(gameData, reward.ruby, cause);
        }

        //必要アイテムを消費する
        IntIntMap allRequired = TravelDataManager.getRequired(gameData, index);
        for (IntIntMap.Entry entry : allRequired) {
            WarehouseManager.addWarehouse(gameData, entry.key, -entry.value);
        }

        TravelDataManager.incrementTravelCount(gameData);
        // Debug runs leave award progress untouched.
        if (!debug) {
            Award award = AwardHolder.INSTANCE.findByType(3, 0);
            if (award != null) {
                CollectionManager.incrementAwardProgress(gameData, award.id);
            }
        }
        TravelDataManager.setExplored(gameData, index);
        QuestManager.progressQuestType20(gameData, explore.id);
        TravelDataManager.updateEventExec(gameData, index);

        DailyMissionManager.addCount(farmScene, gameData, DailyMission.MissionType.TRAVEL, 0, 1);
        DailyExploreManager.stamp(farmScene, gameData, explore);
        // Moves the slot to its next destination only after the steps above have been recorded
        // against the finished one.
        TravelDataManager.update(gameData, index);
    }

    private boolean shouldAddPaintItem() {
        return reward.paintItemCount > 0 && TravelLogic.isPaintUnlocked(gameData.coreData.lv);
    }

    /**
     * True only when the reward-up event is running now, this slot holds the event, and the
     * reward's event points let EventManager report the goal as reachable.
     */
    public boolean isAchieveGoal() {
        long curTime = System.currentTimeMillis();
        if (!TravelEventLogic.hasTravelRewardUpEvent(gameData, curTime)) {
            return false;
        }
        if (gameData.userData.travel_data.event_index != index) {
            return false;
        }
        if (EventManager.canAchieveGoal(gameData, reward.eventPoint)) {
            return true;
        } else {
            return false;
        }
    }
}
