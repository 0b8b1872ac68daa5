/*
 * Decides whether travel events apply and which destination slot carries them. The slot checks
 * require the tutorial to be finished, a matching event type and, for shell and ruby, that the
 * slot equals the stored event_index. That index is either -1 (no target) or a slot index:
 * shouldUpdateEventIndex lets a slot become the target once the previous target has been executed,
 * and TravelDataManager stores it and clears it on execution.
 */
package com.tallerex.kasukabecity.scene.travel.logic;

import com.badlogic.gdx.math.MathUtils;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TravelData;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.logic.EventManager;

import java.util.concurrent.TimeUnit;

public class TravelEventLogic {
    /**
     * The shell bonus applies only to the event target slot during a TRAVEL_COIN event, with the
     * tutorial done, a non-empty event id and a level of at least event_unlock_lv.
     */
    public static boolean hasShellEvent(GameData gameData, int index) {
        if (gameData.coreData.tutorial_progress < 100) { return false; }

        if (gameData.sessionData.eventData.id == null || gameData.sessionData.eventData.id.isEmpty()) { return false; }
        if (gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().event_unlock_lv) { return false; }
        EventManager.EventType eventType = EventManager.getCurrentEventType(gameData);
        if (eventType != EventManager.EventType.TRAVEL_COIN) { return false; }

        return gameData.userData.travel_data.event_index == index;
    }

    /**
     * Has the same gates as hasShellEvent but for TRAVEL_ACTION_CARD. While it holds, calcXp
     * returns 0 and the reward carries the event's ruby amount.
     */
    public static boolean hasRubyEvent(GameData gameData, int index) {
        if (gameData.coreData.tutorial_progress < 100) { return false; }

        if (gameData.sessionData.eventData.id == null || gameData.sessionData.eventData.id.isEmpty()) { return false; }
        if (gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().event_unlock_lv) { return false; }
        EventManager.EventType eventType = EventManager.getCurrentEventType(gameData);
        if (eventType != EventManager.EventType.TRAVEL_ACTION_CARD) { return false; }

        return gameData.userData.travel_data.event_index == index;
    }

    /**
     * Does not look at a slot or the player's level; it only asks whether the event is enabled at
     * now and has a travel type.
     */
    public static boolean hasTravelRewardUpEvent(GameData gameData, long now) {
        if (gameData.coreData.tutorial_progress < 100) { return false; }
        if (!EventManager.isEventEnabled(gameData, now)) { return false; }

        final EventManager.EventType eventType = EventManager.getCurrentEventType(gameData);
        switch (eventType) {
            case TRAVEL_COIN: { return true; }
            case TRAVEL_ACTION_CARD: { return true; }
            default: { return false; }
        }
    }

    public static boolean isHeartUpTarget(GameData gameData, Chara chara, long now) {
        if (gameData.coreData.tutorial_progress < 100) { return false; }

        if (!EventManager.isEventEnabled(gameData, now)) { return false; }
        if (gameData.coreData.tutorial_progress < 100) { return false; }

        // Compares whole comma-separated tokens as text, so "3,15" matches character 15 but not
        // character 1.
        final String[] ids = gameData.sessionData.eventData.characterIds.split(",");
        final String charaId = String.valueOf(chara.id);
        for (String id : ids) {
            if (charaId.equals(id)) { return true; }
        }
        return false;
    }

    public static int calcEventPoint(GameData gameData, int index, long now) {
        if (!hasTravelRewardUpEvent(gameData, now)) { return 0; }

        return calcEventPointInner(gameData, index);
    }

    /**
     * Gives ceil(log10((2*baseSum)^2)) for the target slot and 0 for any other slot. Example:
     * baseSum 50 gives log10(10000) = 4 exactly, so 4; baseSum 60 gives log10(14400) ≈ 4.16, so 5.
     */
    static int calcEventPointInner(GameData gameData, int index) {
        if (gameData.userData.travel_data.event_index != index) { return 0; }

        int baseSum = TravelLogic.calcBaseSum(gameData, index) * 2;
        double power = Math.log10(baseSum * baseSum);
        int intPower = (int)power;
        return power > intPower ? intPower + 1 : intPower;
    }

    public static TravelEventData createEventData(GameData gameData, long now) {
        TravelEventData.Builder builder = new TravelEventData.Builder();
        builder.id = gameData.sessionData.eventData.id;
        builder.duration = gameData.sessionData.eventData.frequency;
        builder.probability = gameData.sessionData.eventData.probability;
        return builder.build();
    }

    public static boolean isEventChanged(GameData gameData, TravelEventData eventData) {
        return !eventData.id.equals(gameData.userData.travel_data.event_id);
    }

    /**
     * No new target is chosen while one is set. The first target after a reset is immediate. After
     * that, a target is chosen once the duration has passed, or else when a roll of 0..99 falls
     * below the probability; probability 25 passes about one call in four.
     */
    public static boolean shouldUpdateEventIndex(GameData gameData, long now, TravelEventData eventData) {
        if (gameData.userData.travel_data.event_index != -1) { return false; }
        if (gameData.userData.travel_data.event_last_exec == 0) { return true; }

        if (isTimeToAddEvent(gameData, eventData, now)) { return true; }

        final int r = MathUtils.random(0, 99);
        return r < gameData.sessionData.eventData.probability;
    }

    private static boolean isTimeToAddEvent(GameData gameData, TravelEventData eventData, long now) {
        // Example: duration 60 with the last execution at t allows a new target from t + 3,600,000
        // ms. With event_last_exec 0 this is true for any current time.
        long durationMillis = TimeUnit.MINUTES.toMillis(eventData.duration);
        return now >= gameData.userData.travel_data.event_last_exec + durationMillis;
    }

    /**
     * True on a new event id or once the duration has passed since the last execution; it does not
     * check whether a target is already set.
     */
    public static boolean shouldSetNewEvent(GameData gameData, long now) {
        TravelEventData eventData = TravelEventLogic.createEventData(gameData, now);
        if (TravelEventLogic.isEventChanged(gameData, eventData)) {
            return true;
        } else if (isTimeToAddEvent(gameData, eventData, now)) {
            return true;
        }
        return false;
    }

    /**
     * The target slot shows its event only after its wait is over, that is, once now reaches its
     * next_found_time.
     */
    public static boolean isShowingEvent(GameData gameData, long now) {
        TravelData travelData = gameData.userData.travel_data;

        if (travelData.event_index < 0) {
            return false;
        }

        final TravelData.TravelDestinationData data = travelData.destinations.get(travelData.event_index);
        return now >= data.next_found_time;
    }
}
