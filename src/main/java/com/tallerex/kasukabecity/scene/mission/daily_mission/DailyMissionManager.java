/*
 * Runs the daily mission cycle on the player's saved data. check rolls a new set once the
 * Tokyo-time reset hour has passed. create then picks one level-eligible mission per group by
 * weighted random, along with the weekday's completion rewards. addCount raises per-mission
 * progress counters, checkQuestClear reports missions whose counter has reached the requirement,
 * and questClear pays or posts that mission's reward and marks it complete. All state lives in
 * gameData.userData.daily_mission_data, and every mutator except addCount requests a save. Once
 * every mission is complete, checkCompleteReward turns true and dailyMissionComplete posts the
 * weekday rewards.
 */
package com.tallerex.kasukabecity.scene.mission.daily_mission;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.entity.DailyMissionData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.CompleteReward;
import com.tallerex.kasukabecity.entity.staticdata.CompleteRewardHolder;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.DailyMissionHolder;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DailyMissionManager {
    /**
     * Day boundaries and weekdays for resets and rewards are computed in this zone, not the
     * device's default zone.
     */
    static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Asia/Tokyo");

    /**
     * Grants one mission's reward and records the mission as complete; an unknown id does nothing.
     * Shell and xp rewards are paid at once, while any other reward type is posted as a local info
     * entry built by questToInfoData. This method does not check isComplete or isClear itself;
     * checkQuestClear applies both before notifying its listener.
     */
    public static void questClear(GameData gameData, int dailyMissionId) {
        DailyMission daily_mission = DailyMissionHolder.INSTANCE.findById(dailyMissionId);
        if (daily_mission == null) return;

        if (isPost(daily_mission)) {
            InfoManager.addLocalInfoData(gameData, questToInfoData(daily_mission));
        } else {
            // reward type 3: shell, 2: xp
            if (daily_mission.reward_type == 3) {
                UserDataManager.addShell(gameData, daily_mission.reward_number, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "daily_mission_id=" + daily_mission.reward_id));
            } else if (daily_mission.reward_type == 2) {
                UserDataManager.addXp(gameData, daily_mission.reward_number, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "daily_mission_id=" + daily_mission.reward_id));
            }
        }
        // Adding the id makes isComplete true, which drops the mission from later checkQuestClear
        // passes and counts toward checkCompleteReward.
        gameData.userData.daily_mission_data.complete.add(dailyMissionId);

        gameData.sessionData.requestSave();
    }

    /**
     * Posts one info entry per complete_reward id chosen at create time. Each entry uses the item
     * from completeReward2ItemId, reward type 5 and the amount for the weekday of update_time. It
     * then sets get_complete_reward so that checkCompleteReward returns false until the next
     * create.
     */
    public static void dailyMissionComplete(GameData gameData) {
        for (Integer rewardId : gameData.userData.daily_mission_data.complete_reward) {
            CompleteReward complete_reward = CompleteRewardHolder.INSTANCE.findById(rewardId);
            InfoData info = new InfoData();
            // The id joins a prefix, the reward id and the current millisecond, so entries posted
            // at different times get different ids.
            info.id = String.valueOf("daily_mission_complete_reward" + ":" + complete_reward.id + ":" + System.currentTimeMillis());
            info.rewardId = completeReward2ItemId(complete_reward.id);
            info.title = LocalizeHolder.INSTANCE.getText("quest_reward_text5");
            info.note = LocalizeHolder.INSTANCE.getText("quest_reward_text7");
            info.rewardCount = getCompleteRewardNum(gameData.userData.daily_mission_data, complete_reward.id);
            info.rewardType = 5;
            InfoManager.addLocalInfoData(gameData, info);
        }
        gameData.userData.daily_mission_data.get_complete_reward = true;
        gameData.sessionData.requestSave();
    }


    /**
     * Copies the mission's reward id, count and type into a new info entry; the id follows the
     * same prefix:id:millis pattern as the complete-reward entries.
     */
    static InfoData questToInfoData(DailyMission daily_mission) {
        InfoData info = new InfoData();

        info.id = String.valueOf("daily_mission_reward" + ":" + daily_mission.id + ":" + System.currentTimeMillis());
        info.rewardId = daily_mission.reward_id;
        info.title = LocalizeHolder.INSTANCE.getText("quest_reward_text5");
        info.note = LocalizeHolder.INSTANCE.getText("quest_reward_text6");
        info.rewardCount = daily_mission.reward_number;
        info.rewardType = daily_mission.reward_type;

        return info;
    }

    /**
     * True for every reward type except 3 and 2, i.e. the rewards that questClear posts through
     * the info list instead of adding directly.
     */
    public static boolean isPost(DailyMission daily_mission) {
        return daily_mission.reward_type != 3 && daily_mission.reward_type != 2;
    }

    /**
     * Walks the current mission counters, skips ones already in complete, and notifies the
     * listener for each mission whose counter has reached required_number; it changes no state
     * itself.
     */
    public static void checkQuestClear(GameData gameData, DailyMissionListener listener) {
        for (Map.Entry<Integer, Integer> set : gameData.userData.daily_mission_data.mission.entrySet()) {
            Integer dailyMissionId = set.getKey();
            DailyMission dailyMission = DailyMissionHolder.INSTANCE.findById(dailyMissionId);
            if (isComplete(gameData, dailyMission)) continue;

            if (isClear(gameData, dailyMission)) {
                listener.dailyMissionClear(dailyMissionId);
            }
        }
    }

    /**
     * Example: required_number 5 gives true for a counter of 5 and false for a counter of 4; a
     * mission absent from the map is never clear.
     */
    static boolean isClear(GameData gameData, DailyMission daily_mission) {
        return gameData.userData.daily_mission_data.mission.containsKey(daily_mission.id) && daily_mission.required_number <= gameData.userData.daily_mission_data.mission.get(daily_mission.id);
    }

    public static boolean isComplete(GameData gameData, DailyMission daily_mission) {
        return gameData.userData.daily_mission_data.complete.contains(daily_mission.id);
    }

    /**
     * True only when the bonus has not been taken yet and every current mission is complete. With
     * an empty mission map the loop never runs, so the result is true.
     */
    public static boolean checkCompleteReward(GameData gameData) {
        if (gameData.userData.daily_mission_data.get_complete_reward) {
            return false;
        }
        for (Map.Entry<Integer, Integer> set : gameData.userData.daily_mission_data.mission.entrySet()) {
            if (!isComplete(gameData, DailyMissionHolder.INSTANCE.findById(set.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing while popups are queued, so no reset happens beneath a pending popup; otherwise
     * missions are regenerated once the reset boundary is reached.
     */
    public static void check(RootStage rootStage) {
        if (rootStage.popupLayer.getQueueSize() > 0) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (shouldUpdate(rootStage.gameData, currentTimeMillis)) {
            create(rootStage.gameData, currentTimeMillis);
        }
    }

    /**
     * Builds the first reset moment after update_time: the daily_mission_change hour on
     * update_time's Tokyo date, moved a day later if update_time was already at or past that hour.
     * Example with change hour 4: an update at 10:00 on the 5th gives 04:00 on the 6th, and an
     * update at 02:00 on the 5th gives 04:00 on the 5th. Returns true when now is at or after that
     * moment.
     */
    static boolean shouldUpdate(GameData gameData, long currentTimeMillis) {
        long updateTime = gameData.userData.daily_mission_data.update_time;

        Calendar update = Calendar.getInstance(TIME_ZONE);
        update.setTimeInMillis(updateTime);
        Calendar current = Calendar.getInstance(TIME_ZONE);
        current.setTimeInMillis(currentTimeMillis);

        Calendar updateCheck = Calendar.getInstance(TIME_ZONE);
        // clear() zeroes every field, including milliseconds, so the boundary falls exactly on the
        // hour.
        updateCheck.clear();
        updateCheck.set(update.get(Calendar.YEAR), update.get(Calendar.MONTH), update.get(Calendar.DATE), SettingHolder.INSTANCE.getSetting().daily_mission_change, 0, 0);
        if (SettingHolder.INSTANCE.getSetting().daily_mission_change <= update.get(Calendar.HOUR_OF_DAY)) {
            updateCheck.add(Calendar.DATE, 1);
        }

        return updateCheck.before(current) || updateCheck.equals(current);
    }

    /**
     * Resets all daily state, stamps update_time and draws one mission per group from those the
     * player's level allows, each starting at counter 0. A group whose eligible missions have zero
     * total weight adds no mission.
     */
    public static void create(GameData gameData, long currentTimeMillis) {
        Logger.debug("DailyMissionManager#create()");

        gameData.userData.daily_mission_data.mission.clear();
        gameData.userData.daily_mission_data.complete.clear();
        gameData.userData.daily_mission_data.complete_reward.clear();
        gameData.userData.daily_mission_data.get_complete_reward = false;
        gameData.userData.daily_mission_data.is_displayed = false;
        gameData.userData.daily_mission_data.update_time = currentTimeMillis;
        for (Array<DailyMission> group : DailyMissionHolder.INSTANCE.getGroup().values()) {
            Array<DailyMission> form = filterLv(gameData.coreData.lv, group);
            DailyMission selectMission = selectMission(form);
            if (selectMission != null) {
                gameData.userData.daily_mission_data.mission.put(selectMission.id, 0);
            }
        }
        // Has to come after the update_time assignment, because getCompleteItem picks rewards by
        // the weekday of update_time.
        gameData.userData.daily_mission_data.complete_reward = getCompleteItem(gameData);

        gameData.sessionData.requestSave();
    }

    /**
     * Keeps missions with unlock_lv <= lv and with either lock_lv 0 (no upper bound) or lv below
     * lock_lv. Example: unlock 5 and lock 10 keep the mission for levels 5 through 9.
     */
    static Array<DailyMission> filterLv(int lv, Array<DailyMission> group) {
        Array<DailyMission> form = new Array<DailyMission>();
        for (DailyMission dailyMission : group) {
            if (dailyMission.unlock_lv <= lv) {
                if (dailyMission.lock_lv == 0) {
                    form.add(dailyMission);
                } else if (lv < dailyMission.lock_lv) {
                    form.add(dailyMission);
                }
            }
        }
        return form;
    }

    /**
     * Weighted pick by mission_select: draws a number from 1 to the total, then subtracts weights
     * in list order until the draw fits. Example with weights 2 and 3: the total is 5, draws 1-2
     * pick the first mission and 3-5 the second. An empty list or an all-zero total returns null.
     */
    static DailyMission selectMission(Array<DailyMission> form) {
        int selectMax = 0;
        for (DailyMission dailyMission : form) {
            selectMax += dailyMission.mission_select;
        }
        if (selectMax != 0) {
            int selectNum = MathUtils.random(1, selectMax);
            for (DailyMission dailyMission : form) {
                if (selectNum <= dailyMission.mission_select) {
                    return dailyMission;
                }
                selectNum -= dailyMission.mission_select;
            }
        }
        return null;
    }

    /**
     * Adds number to the counter of every current mission whose mission_type names the given type.
     * For ITEM, SELL_ITEM and DECO, mission_target must also equal id, while other types count any
     * id. Nothing is counted while a story is active, counters keep rising past required_number,
     * and no save is requested here.
     */
    public static void addCount(FarmScene scene, GameData gameData, DailyMission.MissionType missionType, int id, int number) {
        if (scene.storyManager.isActive()) return;
        for (Integer location : gameData.userData.daily_mission_data.mission.keySet()) {
            DailyMission dailyMission = DailyMissionHolder.INSTANCE.findById(location);
            if (missionType != DailyMission.MissionType.valueOf(dailyMission.mission_type)) continue;
            switch (missionType) {
                case ITEM:
                case SELL_ITEM:
                case DECO:
                    // This continue inside the switch moves on to the next mission, skipping the
                    // counter update.
                    if (dailyMission.mission_target != id) continue;
                    break;
            }
            int count = gameData.userData.daily_mission_data.mission.containsKey(dailyMission.id) ? gameData.userData.daily_mission_data.mission.get(dailyMission.id) : 0;
            count += number;
            gameData.userData.daily_mission_data.mission.put(dailyMission.id, count);
        }
    }

    /**
     * Collects the ids of the weekly rewards for the weekday of update_time.
     */
    private static List<Integer> getCompleteItem(GameData gameData) {
        List<Integer> completeRewardIds = new ArrayList<Integer>(2);
        Calendar dailyMissionTime = Calendar.getInstance();
        dailyMissionTime.setTimeInMillis(gameData.userData.daily_mission_data.update_time);
        // Setting the zone after the time keeps the instant and recomputes the fields in Tokyo
        // time, so DAY_OF_WEEK is the Tokyo weekday.
        dailyMissionTime.setTimeZone(TIME_ZONE);
        int dayOfWeek = dailyMissionTime.get(Calendar.DAY_OF_WEEK);

        for (CompleteReward completeReward : CompleteRewardHolder.INSTANCE.getWeekly(dayOfWeek)) {
            completeRewardIds.add(completeReward.id);
        }

        return completeRewardIds;
    }

    /**
     * Returns the give_ amount for the Tokyo weekday of update_time, i.e. the day the missions
     * were created, not the day of claiming. An unknown reward id gives 0.
     */
    public static int getCompleteRewardNum(DailyMissionData dailyMissionData, int completeRewardId) {
        CompleteReward complete_reward = CompleteRewardHolder.INSTANCE.findById(completeRewardId);
        if (complete_reward == null) {
            return 0;
        }
        Calendar dailyMissionTime = Calendar.getInstance();
        dailyMissionTime.setTimeInMillis(dailyMissionData.update_time);
        dailyMissionTime.setTimeZone(TIME_ZONE);
        switch (dailyMissionTime.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return complete_reward.give_sun;
            case Calendar.MONDAY:
                return complete_reward.give_mon;
            case Calendar.TUESDAY:
                return complete_reward.give_tue;
            case Calendar.WEDNESDAY:
                return complete_reward.give_wed;
            case Calendar.THURSDAY:
                return complete_reward.give_thu;
            case Calendar.FRIDAY:
                return complete_reward.give_fri;
            case Calendar.SATURDAY:
                return complete_reward.give_sat;
            default:
                return 0;
        }
    }

    /**
     * Maps a reward type code to an icon type and scale: xp and shell at 0.75, ruby at 0.9 and the
     * rest at 1. A code not listed leaves iconType null at scale 1. rewardCount is passed on as
     * the icon's third constructor argument.
     */
    public static GeneralIcon rewardTypeToGeneralIcon(RootStage rootStage, int rewardCode, int rewardCount) {
        GeneralIcon.IconType iconType = null;
        float scale = 1f;
        // reward type code to icon type
        switch (rewardCode) {
            case 2:
                iconType = GeneralIcon.IconType.XP;
                scale = 0.75f;
                break;
            case 3:
                iconType = GeneralIcon.IconType.SHELL;
                scale = 0.75f;
                break;
            case 4:
                iconType = GeneralIcon.IconType.RUBY;
                scale = 0.9f;
                break;
            case 5:
                iconType = GeneralIcon.IconType.ITEM;
                break;
            case 6:
                iconType = GeneralIcon.IconType.DECO;
                break;
            case 7:
                iconType = GeneralIcon.IconType.ITEM;
                break;
            case 17:
                iconType = GeneralIcon.IconType.DEFENCE;
                break;
            case 16:
                iconType = GeneralIcon.IconType.EXPEDITION;
                break;
            case 19:
                iconType = GeneralIcon.IconType.ICON;
                break;
            case 20:
                iconType = GeneralIcon.IconType.NICKNAME;
                break;
        }
        return new GeneralIcon(rootStage, iconType, rewardCount, scale, true);
    }

    /**
     * Resolves a complete reward's reward_code through the item table and returns that item's id.
     */
    public static int completeReward2ItemId(int complete_reward_id) {
        CompleteReward complete_reward = CompleteRewardHolder.INSTANCE.findById(complete_reward_id);
        Item item = ItemHolder.INSTANCE.findById(complete_reward.reward_code);
        return item.id;
    }

    /**
     * Marks the daily missions as seen and saves; create clears the flag again.
     */
    public static void displayed(GameData gameData) {
        gameData.userData.daily_mission_data.is_displayed = true;
        gameData.sessionData.requestSave();
    }

    /**
     * Returns the current missions already in complete, in the map's iteration order.
     */
    public static Array<DailyMission> clearMission(GameData gameData) {
        Array<DailyMission> clearMissionList = new Array<DailyMission>();
        for (Map.Entry<Integer, Integer> entrySet : gameData.userData.daily_mission_data.mission.entrySet()) {
            DailyMission dm = DailyMissionHolder.INSTANCE.findById(entrySet.getKey());
            if (DailyMissionManager.isComplete(gameData, dm)) {
                clearMissionList.add(dm);
            }
        }
        return clearMissionList;
    }

    /**
     * Receives each mission id that checkQuestClear finds cleared but not yet complete.
     */
    public static interface DailyMissionListener {
        void dailyMissionClear(int daily_mission_id);
    }
}
