/*
 * Keeps the travel destination slots in the save data and fills them with content: each slot has
 * an explore id, a map of required item ids to amounts, a reward item id and a time when its next
 * destination is found. update and updateCanceled reroll a slot in a fixed order: a new explore
 * first, then event targeting, then required items and the reward item, which both read the
 * explore just set. startWaiting instead empties a slot and schedules its next find. Every
 * index-based method calls destinations.get(index), so the index must be below size.
 */
package com.tallerex.kasukabecity.scene.travel.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Predicate;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TravelData;
import com.tallerex.kasukabecity.entity.staticdata.Explore;
import com.tallerex.kasukabecity.entity.staticdata.ExploreHolder;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;

import java.util.Map;

public class TravelDataManager {
    /**
     * Used only as the initial capacity of the maps built by getShortItems and getRequired; it
     * does not limit how many entries they hold.
     */
    public static final int MAX_REQUIRED_ITEM_COUNT = 4;
    /**
     * addNewTravelData refuses to add a slot once this many exist.
     */
    public static final int MAX_DESTINATION_SIZE = 6;
    public static final int MAX_REWARD_ITEM_COUNT = 4;

    /**
     * True when some destination slot already holds this explore id, so a new pick avoids
     * duplicating a destination currently offered whenever another explore is available.
     */
    private static boolean isShown(GameData gameData, Explore explore) {
        for (TravelData.TravelDestinationData data : gameData.userData.travel_data.destinations) {
            if (explore.id == data.id) { return true; }
        }
        return false;
    }

    public static int size(GameData gameData) {
        return gameData.userData.travel_data.destinations.size();
    }

    /**
     * Appends a new destination record and returns its index, which is the previous size, or
     * returns -1 without adding anything when six slots already exist. Example: with 2 slots, the
     * new slot gets index 2.
     */
    public static int addNewTravelData(GameData gameData) {
        int index = gameData.userData.travel_data.destinations.size();
        if (index == MAX_DESTINATION_SIZE) { return -1; }

        final TravelData.TravelDestinationData data = new TravelData.TravelDestinationData();
        gameData.userData.travel_data.destinations.add(data);
        gameData.sessionData.requestSave();
        return index;
    }

    /**
     * A slot is waiting only while next_found_time lies in the future; updateExplore sets that
     * field to 0, so a slot filled since then is never waiting.
     */
    public static boolean isWaiting(GameData gameData, int index) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        return data.next_found_time > System.currentTimeMillis();
    }

    /**
     * Empties the slot (id 0, no required items) and schedules the next find
     * explore_next_duration_min minutes from now; for example, a setting of 30 gives now +
     * 1,800,000 ms. rewardItemId is left unchanged.
     */
    public static void startWaiting(GameData gameData, int index) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        data.id = 0;
        data.required.clear();
        // The 1000L literal makes the last multiplication long, so the millisecond value is not
        // computed in int.
        data.next_found_time = System.currentTimeMillis() + (SettingHolder.INSTANCE.getSetting().explore_next_duration_min * 60 * 1000L);
        gameData.sessionData.requestSave();
    }

    /**
     * Resolves the slot's stored id through ExploreHolder; updateExplore relies on a null result
     * to detect a slot with no explore.
     */
    public static Explore getExplore(GameData gameData, int index) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        return ExploreHolder.INSTANCE.findById(data.id);
    }

    /**
     * Reports only the required items that the warehouse cannot cover, with the number missing.
     * Example: 5 required and 3 in stock gives shortCount -2, stored as 2. canTravel treats an
     * empty result as ready.
     */
    public static IntIntMap getShortItems(GameData gameData, int index) {
        IntIntMap map = new IntIntMap(MAX_REQUIRED_ITEM_COUNT);

        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        for (Map.Entry<Integer, Integer> entry : data.required.entrySet()) {
            final int itemId = entry.getKey();
            final int shortCount = WarehouseManager.getWarehouse(gameData, itemId) - entry.getValue().intValue();
            if (shortCount < 0) {
                map.put(itemId, -shortCount);
            }
        }

        return map;
    }

    /**
     * updateExplore must run first because updateRequired and updateRewardItem both look up the
     * explore through the slot's id.
     */
    public static void update(GameData gameData, int index) {
        updateExplore(gameData, index);
        updateEventState(gameData, index);
        gameData.sessionData.requestSave();

        updateRequired(gameData, index);
        updateRewardItem(gameData, index);
    }

    /**
     * Picks a random explore that is unlocked at the player's level and not already offered in any
     * slot; with no candidate a filled slot keeps its current explore id, and an empty slot takes
     * any unlocked explore.
     */
    private static Explore updateExplore(GameData gameData, int index) {
        // explores excludes every explore shown in any slot, including this slot's own, so a
        // reroll gives a different destination whenever another unlocked one exists.
        Array<Explore> explores = new Array<Explore>(true, 32, Explore.class);
        Array<Explore> unlocked = new Array<Explore>(true, 32, Explore.class);
        for (Explore e : ExploreHolder.INSTANCE.findAll()) {
            if (e.unlocked_lv > gameData.coreData.lv) { continue; }
            unlocked.add(e);
            if (isShown(gameData, e)) { continue; }
            explores.add(e);
        }
        TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);

        Explore explore;
        if (explores.size > 0) {
            explore = explores.random();
        } else {
            // If the slot is still empty (id 0) and nothing is available, any unlocked explore is
            // used, even one shown in another slot.
            explore = ExploreHolder.INSTANCE.findById(data.id);
            if (explore == null) {
                explore = unlocked.random();
            }
        }

        data.id = explore.id;
        // Zeroing the time ends any wait, so isWaiting becomes false and getRestTime becomes
        // negative.
        data.next_found_time = 0L;
        return explore;
    }

    /**
     * Once an event is running, a new event id clears the stored state and records the id. Then
     * this slot becomes the event target if no target is set and shouldUpdateEventIndex allows it.
     */
    public static void updateEventState(GameData gameData, int event_index) {
        final long now = System.currentTimeMillis();
        // イベントが未開催なら更新はしない
        if (!TravelEventLogic.hasTravelRewardUpEvent(gameData, now)) {
            return;
        }

        final TravelEventData eventData = TravelEventLogic.createEventData(gameData, now);
        // イベントが切り替わった場合は情報をリセット
        if (TravelEventLogic.isEventChanged(gameData, eventData)) {
            // The clear sets event_last_exec to 0, so shouldUpdateEventIndex returns true right
            // away and a changed event always targets this slot.
            clearEventState(gameData);
            gameData.userData.travel_data.event_id = eventData.id;
        }

        // イベント情報更新
        if (TravelEventLogic.shouldUpdateEventIndex(gameData, now, eventData)) {
            gameData.userData.travel_data.event_index = event_index;
        }

        gameData.sessionData.requestSave();
    }

    /**
     * Only the current target slot is consumed. It clears the target and stamps event_last_exec,
     * which starts the wait that isTimeToAddEvent checks. Any other index leaves the event state
     * unchanged.
     */
    public static void updateEventExec(GameData gameData, int index) {
        if (index != gameData.userData.travel_data.event_index) { return; }

        gameData.userData.travel_data.event_index = -1;
        gameData.userData.travel_data.event_last_exec = System.currentTimeMillis();

        gameData.sessionData.requestSave();
    }

    /**
     * An empty id differs from any non-empty event id, so isEventChanged reports the next event as
     * new. event_last_exec 0 lets the next target be chosen without a roll.
     */
    public static void clearEventState(GameData gameData) {
        gameData.userData.travel_data.event_id = "";
        gameData.userData.travel_data.event_index = -1;
        gameData.userData.travel_data.event_last_exec = 0;

        gameData.sessionData.requestSave();
    }

    /**
     * Differs from update in three ways: the event target can move away from a slot that is still
     * waiting, the reward item is drawn before the required items, and required items must also be
     * producible by the player.
     */
    public static void updateCanceled(final GameData gameData, int index) {
        final Explore explore = updateExplore(gameData, index);
        updateCanceledEventState(gameData, index);
        gameData.sessionData.requestSave();

        updateRewardItem(gameData, index);

        // アイテムの種類が合うものでリクエスト
        updateRequiredInner(gameData, index, new Predicate<Item>() {
            @Override
            public boolean evaluate(Item item) {
                if (item.unlocked_lv > gameData.coreData.lv) { return false; }
                if (!isRequiredKind(explore, item)) { return false; }
                return canProduce(gameData, item);
            }
        });
        // リクエストされなければすべてのアイテムからリクエスト
        if (gameData.userData.travel_data.destinations.get(index).required.size() > 0) { return; }
        updateRequiredInner(gameData, index, new Predicate<Item>() {
            @Override
            public boolean evaluate(Item item) {
                if (item.unlocked_lv > gameData.coreData.lv) { return false; }
                return canProduce(gameData, item);
            }
        });
    }

    private static void updateCanceledEventState(GameData gameData, int event_index) {
        final long now = System.currentTimeMillis();
        // イベントが未開催なら更新はしない
        if (!TravelEventLogic.hasTravelRewardUpEvent(gameData, now)) {
            return;
        }

        final TravelEventData eventData = TravelEventLogic.createEventData(gameData, now);
        // イベントが切り替わった場合は情報をリセット
        if (TravelEventLogic.isEventChanged(gameData, eventData)) {
            clearEventState(gameData);
            gameData.userData.travel_data.event_id = eventData.id;
        }
        // 表示中のイベントがなければ対象をリセット
        else if (!TravelEventLogic.isShowingEvent(gameData, now)) {
            gameData.userData.travel_data.event_index = -1;
        }
        // イベント情報更新
        if (TravelEventLogic.shouldUpdateEventIndex(gameData, now, eventData)) {
            gameData.userData.travel_data.event_index = event_index;
        }

        gameData.sessionData.requestSave();
    }

    /**
     * Function id 1 always counts as producible; any other function needs a level above 0.
     */
    private static boolean canProduce(GameData gameData, Item item) {
        if (item.function_id == 1) { return true; }
        return UserDataManager.getFunctionLevel(gameData, item.function_id) > 0;
    }

    /**
     * Replaces the requirement with one fixed item id at amount 1 and leaves the explore and the
     * reward item as they are.
     */
    public static void rewriteForTutorial(GameData gameData, int index) {
        TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        data.required.clear();
        data.required.put(4010, 1);
        gameData.sessionData.requestSave();
    }

    /**
     * The filter used by update keeps unlocked items of the explore's required kinds and does not
     * check whether the player can produce them. The explore is looked up again for every item
     * tested.
     */
    static void updateRequired(final GameData gameData, final int index) {
        updateRequiredInner(gameData, index, new Predicate<Item>() {
            @Override
            public boolean evaluate(Item item) {
                if (item.unlocked_lv > gameData.coreData.lv) { return false; }

                Explore explore = getExplore(gameData, index);
                return isRequiredKind(explore, item);
            }
        });
    }

    /**
     * Rebuilds the slot's requirement from scratch. The must item, if any, takes the first entry,
     * and distinct random items from the filtered pool fill the rest until there are maxSlot
     * entries or the pool is empty, so a small pool can leave fewer entries than maxSlot.
     */
    private static void updateRequiredInner(GameData gameData, int index, Predicate<Item> predicate) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        data.required.clear();

        final Explore explore = getExplore(gameData, index);
        // Both bounds are inclusive; item_slot 3 gives 1, 2 or 3. The same maxSlot divides every
        // amount, so fewer slots mean more of each item.
        final int maxSlot = MathUtils.random(1, explore.item_slot);

        // 必須アイテムを最初に追加
        Item mustItem = null;
        if (explore.must_item_id != 0) {
            mustItem = ItemHolder.INSTANCE.findById(explore.must_item_id);
            data.required.put(mustItem.id, calcRequiredAmount(gameData, mustItem, maxSlot));
        }

        // 対象のアイテム種類から内容を取得
        Array<Item> items = ItemHolder.INSTANCE.findAll();
        Array<Item> targets = new Array<Item>(false, items.size, Item.class);
        for (Item item : items.select(predicate)) {
            // 必須アイテムと、大人向けでない探検先での大人向けアイテムは除外
            if (mustItem != null && item.id == mustItem.id) { continue; }
            if (item.adult_flag == 1 && explore.adult_flag == 0) { continue; }

            targets.add(item);
        }

        while (data.required.size() < maxSlot && targets.size != 0) {
            final Item item = targets.random();
            // Removing by identity means no item is drawn twice, so later puts never overwrite an
            // existing key.
            targets.removeValue(item, true);
            data.required.put(item.id, calcRequiredAmount(gameData, item, maxSlot));
        }
    }

    /**
     * The amount is range*item_ratio*2/maxSlot/100 in integer steps, clamped to 1..50. Example:
     * range 60, ratio 40, maxSlot 2 gives 4800/2/100 = 24. Range 300, ratio 50, maxSlot 3 gives
     * 100, which is clamped to 50.
     */
    private static int calcRequiredAmount(GameData gameData, Item item, int maxSlot) {
        final Level level = LevelHolder.INSTANCE.findById(gameData.coreData.lv);
        final int range = MathUtils.random(level.min_range, level.max_range);
        // アイテムによっては 0 になるので下限は1
        final int amount = MathUtils.clamp(range * item.item_ratio * 2 / maxSlot / 100, 1, 50);
        return amount;
    }

    /**
     * An explore with no required kinds matches no item.
     */
    private static boolean isRequiredKind(Explore explore, Item item) {
        for (int i : explore.required_item_kind) {
            if (item.item_type == i) { return true; }
        }
        return false;
    }

    /**
     * Must run after updateExplore, because the weighted draw reads the explore through the slot's
     * id.
     */
    private static void updateRewardItem(GameData gameData, int index) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        data.rewardItemId = TravelLogic.chooseRewardItemId(gameData, index);
    }

    /**
     * Returns milliseconds until the next find; the value is zero or negative once that time has
     * passed.
     */
    public static long getRestTime(GameData gameData, int index) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        return data.next_found_time - System.currentTimeMillis();
    }

    /**
     * Copies the entries into a new IntIntMap, so changes to the result do not reach the saved
     * requirement.
     */
    public static IntIntMap getRequired(GameData gameData, int index) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        IntIntMap map = new IntIntMap(MAX_REQUIRED_ITEM_COUNT);
        for (Map.Entry<Integer, Integer> entry : data.required.entrySet()) {
            map.put(entry.getKey().intValue(), entry.getValue().intValue());
        }
        return map;
    }

    public static int getRewardItemId(GameData gameData, int index) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        return data.rewardItemId;
    }

    public static int getPaintItemId(GameData gameData, int index) {
        return getExplore(gameData, index).paint_id;
    }

    public static int getPaintItemCount(GameData gameData, int index) {
        return getExplore(gameData, index).paint_amount;
    }

    public static void incrementTravelCount(GameData gameData) {
        gameData.userData.travel_data.total_count++;
        gameData.sessionData.requestSave();
    }

    /**
     * isExplored reads this list, and TravelLogic.findTalks uses it to decide between the
     * first-visit talk and the later talks.
     */
    public static void setExplored(GameData gameData, int index) {
        final Explore explore = getExplore(gameData, index);
        gameData.userData.travel_data.explored_ids.add(explore.id);
    }

    public static boolean isExplored(GameData gameData, int index) {
        final Explore explore = getExplore(gameData, index);
        return gameData.userData.travel_data.explored_ids.contains(explore.id);
    }

    /**
     * Slots with id 0, such as those emptied by startWaiting, are skipped. The first slot that has
     * an explore and no shortage makes the result true.
     */
    public static boolean canTravel(GameData gameData) {
        for (int i = 0; i < TravelDataManager.size(gameData); i++) {
            final int id = gameData.userData.travel_data.destinations.get(i).id;
            if (id == 0) { continue; }
            if (TravelDataManager.getShortItems(gameData, i).size != 0) { continue; }
            return true;
        }
        return false;
    }

    /**
     * With event_last_exec at 0, shouldUpdateEventIndex returns true without a roll the next time
     * no slot is targeted.
     */
    public static void resetEventLastExecTime(GameData gameData) {
        gameData.userData.travel_data.event_last_exec = 0;
        gameData.sessionData.requestSave();
    }

    /**
     * The private constructor keeps the class static-only.
     */
    private TravelDataManager() {
    }
}
