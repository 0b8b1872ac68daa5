/*
 * Presents one travel destination slot, identified by its index into the saved travel data, to the
 * travel screen. Each query delegates to TravelDataManager, TravelLogic or TravelEventLogic with
 * the shared GameData and this index, while the slot's Explore definition is cached in explore and
 * refreshed by the update methods. A null explore marks the slot as canceled, which startWaiting
 * sets before a new destination is picked. updateEventType must run before getEventType or
 * getEventPoint, since those read the cached eventType.
 */
package com.tallerex.kasukabecity.scene.travel.model;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Explore;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.mission.daily_explore.DailyExploreManager;
import com.tallerex.kasukabecity.scene.travel.logic.TravelDataManager;
import com.tallerex.kasukabecity.scene.travel.logic.TravelEventLogic;
import com.tallerex.kasukabecity.scene.travel.logic.TravelLogic;

public class TravelDestinationModel {
    private static final String REST_TIME_FORMAT = "%02d:%02d";
    private final GameData gameData;

    /**
     * Values held in eventType; NONE also covers a slot that is not the one carrying the current
     * travel event.
     */
    public interface EventType {
        int NONE = -1;
        int SHELL = 0;
        int RUBY = 1;
    }

    public final int index;
    private Explore explore;
    private int eventType;
    private final FarmScene farmScene;

    TravelDestinationModel(GameData gameData, int index, FarmScene farmScene) {
        this.gameData = gameData;
        this.index = index;
        this.farmScene = farmScene;
        this.updateExplore();
    }

    public boolean isCanceled() {
        return explore == null;
    }

    public boolean isWaiting() {
        return TravelDataManager.isWaiting(gameData, index);
    }

    public void startWaiting(GameData gameData2) {
        TravelDataManager.startWaiting(gameData2, index);
        this.explore = null;
    }

    /**
     * The rest argument is not used; the price is the flat explore_next_price setting whatever
     * time remains.
     */
    public int getCostRuby(long rest) {
        return getCostRuby();
    }

    public static int getCostRuby() {
        return SettingHolder.INSTANCE.getSetting().explore_next_price;
    }

    /**
     * Rolls the slot to its next destination and re-reads the explore; explore.id is dereferenced
     * for logging, so getExplore has to yield a destination here.
     */
    public final void update() {
        TravelDataManager.update(gameData, index);
        this.explore = TravelDataManager.getExplore(gameData, index);
        Logger.debug("Next explore id: " + explore.id);
    }

    public final void updateCanceled() {
        TravelDataManager.updateCanceled(gameData, index);
        this.explore = TravelDataManager.getExplore(gameData, index);
        Logger.debug("Next explore id: " + explore.id);
    }

    public final void updateTutorial() {
        TravelDataManager.update(gameData, index);
        TravelDataManager.rewriteForTutorial(gameData, index);
        this.explore = TravelDataManager.getExplore(gameData, index);
        Logger.debug("Next explore id: " + explore.id);
    }

    /**
     * While waiting, restTime is the milliseconds left, e.g. 125000 becomes 125 s and formats as
     * "02:05"; otherwise the full configured wait is shown, e.g. a 30-minute setting gives
     * "30:00".
     */
    public String getRestString(long restTime) {
        long minutes;
        long seconds;
        if (isWaiting()) {
            restTime /= 1000;
            minutes = restTime / 60;
            seconds = restTime % 60;
        } else {
            minutes = SettingHolder.INSTANCE.getSetting().explore_next_duration_min;
            seconds = 0;
        }
        return String.format(REST_TIME_FORMAT, minutes, seconds);

    }

    public long getRestTime() {
        return TravelDataManager.getRestTime(gameData, index);
    }

    /**
     * A trip can start only when a destination is present and no required item is short.
     */
    public boolean canExecute() {
        return !isCanceled() && TravelDataManager.getShortItems(gameData, index).size == 0;
    }

    /**
     * The second reward column shows the ruby event amount in place of xp when this slot has the
     * ruby event.
     */
    public int getReward2() {
        if (TravelEventLogic.hasRubyEvent(gameData, index)) {
            return gameData.sessionData.eventData.amount;
        } else {
            return TravelLogic.calcXp(gameData, index);
        }
    }

    public int getReward1() {
        return TravelLogic.calcShell(gameData, index);
    }

    public int getRewardItemType() {
        return explore.reward_type;
    }

    public int getRewardItemId() {
        return gameData.userData.travel_data.destinations.get(index).rewardItemId;
    }

    public int getRewardItemCount() {
        return TravelLogic.calcRewardItemCount(gameData, index);
    }

    public int getPaintItemId() {
        return explore.paint_id;
    }

    public int getPaintItemCount() {
        return explore.paint_amount;
    }

    //ルビーが0のときはルビーを消費しない
    public void forceUpdate(int rubyToBeConsumed) {
        // Runs before updateCanceled so the new destination is chosen with the event timer
        // cleared; the ruby charge comes after, so its cause records the new explore id.
        TravelDataManager.resetEventLastExecTime(gameData);
        this.updateCanceled();
        if (0 != rubyToBeConsumed) {
            UserDataManager.addRuby(gameData, -rubyToBeConsumed,
                    new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id));
        }
    }

    /**
     * A positive result is how many rubies are missing, e.g. 3 held against a cost of 5 gives 2;
     * zero or negative means the player has enough.
     */
    public int getForceRubyShortCount() {
        long restTime = getRestTime();
        return -(gameData.coreData.ruby - getCostRuby(restTime));
    }

    public int getExploreId() {
        return explore.id;
    }

    public int getExploreType() {
        return explore.type;
    }

    public boolean canUseRewardVideoForReloadDestination() {
        return false;
    }

    public String getExploreName() {
        return explore.getName(gameData.sessionData.lang);
    }

    public final void updateExplore() {
        this.explore = TravelDataManager.getExplore(gameData, index);
    }

    public final boolean isNew() {
        return !TravelDataManager.isExplored(gameData, index);
    }

    public final boolean isStamp() {
        return DailyExploreManager.canStamp(farmScene, gameData, explore);
    }

    /**
     * Only the slot whose index matches travel_data.event_index can carry an event; once the
     * reward-up event has ended, the stored event state is also cleared here as a side effect.
     */
    public void updateEventType() {
        if (gameData.userData.travel_data.event_index != index) {
            this.eventType = EventType.NONE;
        } else {
            long curTime = System.currentTimeMillis();
            if (TravelEventLogic.hasTravelRewardUpEvent(gameData, curTime)) {
                if (TravelEventLogic.hasShellEvent(gameData, index)) {
                    this.eventType = EventType.SHELL;
                } else {
                    if (TravelEventLogic.hasRubyEvent(gameData, index)) {
                        this.eventType = EventType.RUBY;
                    }
                }
            } else {
                Logger.debug("Travel event end");
                TravelDataManager.clearEventState(gameData);
                this.eventType = EventType.NONE;
            }
        }
    }

    public void checkNewEvent() {
        TravelDataManager.updateEventState(gameData, index);
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Zero unless an event type is set and a destination is present; otherwise the points are
     * computed for the current time.
     */
    public int getEventPoint() {
        if (eventType == EventType.NONE) {
            return 0;
        }
        if (isCanceled()) {
            return 0;
        }
        long now = System.currentTimeMillis();

        return TravelEventLogic.calcEventPoint(gameData, index, now);
    }
}
