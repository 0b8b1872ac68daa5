/*
 * Wraps a single gain of event points for the event screens. The constructor stores the points and
 * then asks EventManager for the status, the goals these points reach and the gauge count, so
 * every later read sees that same snapshot. progress() fires the callback first. Only when the
 * status is REWARD does it then turn each reached goal into a local InfoData entry and mark that
 * goal completed. The remaining methods read gameData.sessionData.eventData and userData to supply
 * titles, goal colours, atlas and region names, and remaining-time text for display.
 */
package com.tallerex.kasukabecity.scene.event.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.event.model.Goal;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.tallerex.kasukabecity.logic.EventManager;
import com.tallerex.kasukabecity.logic.InfoManager;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * EventManagerのプロキシ。
 */
public class EventModel {

    /**
     * ステータス。
     */
    public enum Status {
        /** ポイントなし。 */
        NONE,
        /** ゲージが進むだけ。 */
        ONLY_PROGRESS,
        /** 報酬がある。 */
        REWARD,
    }

    /**
     * Goal reward type codes that createInfoData accepts; codes not listed here, such as 4 to 7,
     * make it throw.
     */
    public static final int REWARD_TYPE_ACTION_CARD = 0;
    public static final int REWARD_TYPE_COIN = 1;
    public static final int REWARD_TYPE_DECO = 2;
    public static final int REWARD_TYPE_ITEM_EX = 3;
    public static final int REWARD_TYPE_EXPEDITION_CHARA = 8;
    public static final int REWARD_TYPE_DEFENCE_CHARA = 9;
    public static final int REWARD_TYPE_CUSTOM_ITEM = 10;
    public static final int REWARD_TYPE_PAINT_ITEM = 11;

    //コンストラクタで渡される定数
    private final GameData gameData;
    private final EventManager.EventCallback callback;
    public final int point;
    //以下コンストラクタで決まる値
    public final Status status;
    /**
     * Goals reached with point, fetched once at construction and granted later by receive().
     */
    public final Array<Goal> achievedGoals;
    /**
     * Computed from gameData alone, without point.
     */
    public final int gageCount;

    /**
     * EventManagerのプロキシ。
     */
    public EventModel(GameData gameData, EventManager.EventCallback callback, int point) {
        this.gameData = gameData;
        this.callback = callback;
        this.point = point;
        // getStatus reads point and gameData, so both must be assigned above this line.
        this.status = getStatus();
        this.achievedGoals = EventManager.getAchievedGoals(gameData, point);
        this.gageCount = EventManager.getGageCount(gameData);
    }

    /**
     * ポイントと達成可否からステータスを決める。
     */
    private Status getStatus() {
        // Zero points skip EventManager entirely; any nonzero value, negative ones included, is
        // checked for a reachable goal.
        if (point == 0) {
            return Status.NONE;
        }
        if (EventManager.canAchieveGoal(gameData, point)) {
            return Status.REWARD;
        }
        return Status.ONLY_PROGRESS;
    }

    /** コールバックを呼び、報酬があれば受け取る。 */
    public void progress() {
        // The callback fires first and for every status, NONE included; rewards are granted after
        // it.
        callback.onFinish();
        if (status == Status.REWARD) {
            receive();
        }
    }

    /** 報酬を受け取る。 */
    private void receive() {
        // For each goal the info entry is stored before the goal is marked completed; a goal whose
        // reward type createInfoData rejects throws here after earlier goals have already been
        // stored.
        for (Goal goal : achievedGoals) {
            //infoに保存。
            InfoManager.addLocalInfoData(gameData, createInfoData(goal));
            //達成したgoalを更新する
            EventManager.updateCompletedGoal(gameData, goal);
        }
    }

    private InfoData createInfoData(Goal goal) {
        final InfoData infoData = new InfoData();

        // With event id abc and a goal at index 2 of goalList, the id is
        // event_reward:eventId=abc:goal2; a goal missing from the list gives goal?.
        infoData.id = "event_reward:eventId="  + getEventId() + ":goal" + getGoalNumber(goal);
        infoData.type = 11;
        infoData.rewardId = getItemId(goal);
        infoData.title = LocalizeHolder.INSTANCE.getText("explore_campaign_reward_title");
        infoData.note = LocalizeHolder.INSTANCE.getText("explore_campaign_reward_message");
        infoData.rewardCount = goal.rewardValue;
        // Whole seconds since the epoch.
        infoData.createDateTime = System.currentTimeMillis() / 1000;
        infoData.limitDateTime = 0;
        // Maps the event reward type to the InfoData reward type code; the logged label only names
        // the branch taken.
        switch (goal.rewardType) {
            case REWARD_TYPE_ACTION_CARD:
                Logger.debug("action card");
                infoData.rewardType = 4;
                break;
            case REWARD_TYPE_COIN:
                Logger.debug("coin");
                infoData.rewardType = 3;
                break;
            case REWARD_TYPE_DECO:
                Logger.debug("deco");
                infoData.rewardType = 6;
                break;
            case REWARD_TYPE_ITEM_EX:
                Logger.debug("item");
                infoData.rewardType = 5;
                break;
            case REWARD_TYPE_EXPEDITION_CHARA:
                Logger.debug("expeditio");
                infoData.rewardType = 16;
                break;
            case REWARD_TYPE_DEFENCE_CHARA:
                Logger.debug("defence");
                infoData.rewardType = 17;
                break;
            case REWARD_TYPE_CUSTOM_ITEM:
                Logger.debug("custom_item");
                infoData.rewardType = 22;
                break;
            case REWARD_TYPE_PAINT_ITEM:
                Logger.debug("paint_item");
                infoData.rewardType = 24;
                break;
            default:
                // An unknown reward type aborts the whole receive loop instead of storing an entry
                // with no reward type.
                throw new IllegalArgumentException("unexpected event goal. eventId = " + getEventId() + " goal" + getGoalNumber(goal));
        }
        return infoData;
    }

    /**
     * Any exception from parsing rewardItem, such as a non-numeric or null value, yields 0; e.g.
     * "15" gives 15 and "x" gives 0.
     */
    public int getItemId(Goal goal) {
        int result = 0;
        try {
            result = Integer.parseInt(goal.rewardItem);
        } catch (Exception ignore) {
        }
        return result;
    }

    private String getEventId() {
        return gameData.sessionData.eventData.id;
    }

    private String getGoalNumber(Goal goal) {
        // Matches by identity, not equals, so the goal must be the same instance held in goalList;
        // the result is the zero-based index as text.
        for (int i = 0; i < gameData.sessionData.eventData.goalList.length; i++) {
            if (goal == gameData.sessionData.eventData.goalList[i]) {
                return String.valueOf(i);
            }
        }
        //見つけられなければ"?"
        return "?";
    }

    /** イベント名。 */
    public String getEventName() {
        return gameData.sessionData.eventData.getTitle(gameData.sessionData.lang);
    }

    /** イベント説明。 */
    public String getEventDescription() {
        return gameData.sessionData.eventData.getDescription(gameData.sessionData.lang);
    }

    /**
     * 期間表示用のテキスト。
     */
    public String getLeftText() {
        String str = "";
        // Only the two travel event types get text; every other type leaves an empty string.
        switch (EventManager.getCurrentEventType(gameData)) {
            case TRAVEL_COIN:
            case TRAVEL_ACTION_CARD:
                str = LocalizeHolder.INSTANCE.getText("limited_event07", "");
                break;
        }
        return str;
    }

    public Goal getLastGoal() {
        final Goal[] goalList = gameData.sessionData.eventData.goalList;
        // An event with no goals returns a new empty Goal, so callers never index an empty array.
        if (goalList.length == 0) {
            //イベント未設定時
            return new Goal();
        }
        return goalList[goalList.length - 1];
    }

    public int getCurrentProgress() {
        return gameData.userData.event_data.progress;
    }

    public int getNextProgress() {
        return EventManager.getNextProgress(gameData, point);
    }

    public String[] getCharaIds() {
        return gameData.sessionData.eventData.characterIds.split(",");
    }

    public Color getGoalTextColor(Goal goal) {
        // A goal counts as reached once progress equals or passes it: with progress 50, a goal of
        // 50 is grey and a goal of 60 uses the basic colour.
        return (goal.goal <= getCurrentProgress()) ? Color.GRAY : ColorConstants.TEXT_BASIC;
    }

    public float getBubbleAlphaValue(Goal goal) {
        // Uses the same reached test as getGoalTextColor and dims reached goals to 0.55 alpha.
        return (goal.goal <= getCurrentProgress()) ? 0.55f : 1.0f;
    }

    public String getBackgroundImageName(EventManager.EventType eventType) {
        switch (eventType) {
            case TRAVEL_COIN:
                return "explore_event_top_pop_coin";
            case TRAVEL_ACTION_CARD:
                return "explore_event_top_pop_actioncard";
            default:
                // Event types without a background get an empty name.
                return "";
        }
    }

    public String getAtlasName(Goal goal) {
        // Deco and character rewards fall to the default and get an empty atlas name, as do
        // unknown types.
        switch (goal.rewardType) {
            case REWARD_TYPE_ACTION_CARD:
            case REWARD_TYPE_COIN:
                return TextureAtlasConstants.COMMON;
            case REWARD_TYPE_ITEM_EX:
            case REWARD_TYPE_CUSTOM_ITEM:
            case REWARD_TYPE_PAINT_ITEM:
                return TextureAtlasConstants.ITEM;
            default:
                return "";
        }
    }

    public String getRegionName(Goal goal) {
        switch (goal.rewardType) {
            case REWARD_TYPE_ACTION_CARD:
                return "common_icon_money2";
            case REWARD_TYPE_COIN:
                return "common_icon_money1";
            case REWARD_TYPE_ITEM_EX:
            case REWARD_TYPE_CUSTOM_ITEM:
            case REWARD_TYPE_PAINT_ITEM:
                // Item-like rewards use the raw rewardItem text; e.g. rewardItem 12 gives region
                // item12.
                return "item" + goal.rewardItem;
            default:
                return "";
        }
    }

    /**
     * Picks the coarsest unit with at least one whole unit left. Days show the end date; otherwise
     * hours are shown, otherwise minutes, with one minute as the floor.
     */
    public String getEventEndDate(final TimeZone timeZone) {
        //イベント期間 終了日
        String str = "";
        final long currentTime = System.currentTimeMillis();
        long dif = getEventEndMillis() - currentTime;

        //残り日数
        int val = (int) (dif / 86400000L);
        if (val > 0) {
            // When days remain, the text shows the end date as month/day in the given time zone,
            // not the number of days.
            String date = DatetimeUtils.formatDateAsMilliSec("M/d", timeZone, getEventEndMillis());
            str = LocalizeHolder.INSTANCE.getText("limited_event02", date);
        } else {
            // In the usual case of less than a day left, val is 0 and nothing is subtracted.
            dif -= val * 86400000;

            //残り時間
            val = (int) (dif / 3600000L);
            if (val > 0 && val < 24) {
                str = LocalizeHolder.INSTANCE.getText("limited_event03", val);
            } else {
                dif -= val * 3600000;

                //残り分
                val = (int) (dif / 60000L);
                if (val > 0 && val < 60) {
                    str = LocalizeHolder.INSTANCE.getText("limited_event04", val);
                } else {
                    str = LocalizeHolder.INSTANCE.getText("limited_event04", 1);
                }
            }
        }
        return str;
    }

    private long getEventEndMillis() {
        // endDate is held in seconds and converted to milliseconds to compare with the system
        // clock.
        return TimeUnit.SECONDS.toMillis(gameData.sessionData.eventData.endDate);
    }
}
