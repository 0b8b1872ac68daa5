/*
 * Tracks quest progress and completion for a player's GameData against the quest definitions in
 * QuestHolder. Game events call the progressQuestTypeN methods, which select quests of one type
 * with findByQuestType and route each increment through progress. progress checks isEnabledQuest,
 * clamps the stored count between MIN and the quest's value_specified, and requests a save.
 * checkQuestClear and hasUnreceivedQuestClear scan quest_progress for incomplete quests whose
 * count has reached value_specified, and questClear pays the reward and records the id in
 * quest_complete. patch reconciles saved data with the current game state.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDeco;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.MapDataHolder;
import com.tallerex.kasukabecity.entity.staticdata.Quest;
import com.tallerex.kasukabecity.entity.staticdata.QuestHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// クエスト
public class QuestManager {
    /**
     * Lower bound for stored progress, so a negative count passed to progress can lower a value
     * but never below zero.
     */
    public static final int MIN = 0;

    /**
     * Values of reward_flag handled in questClear; a quest with any other flag gets no reward but
     * is still marked complete.
     */
    public static final int NORMAL_REWARD = 0;
    public static final int ITEM_REWARD = 1;

    // 適応パッチ
    public static void patch(GameData gameData) {
        // The rename of 1001 to 782 runs first, so the later steps read completion, progress and
        // new-quest entries that are already stored under 782.
        patchId1001To782(gameData);
        patch5(gameData);
        patch14(gameData);
        patch9(gameData);
        patchId1212(gameData);
    }

    // 指定デコ所持済みならクエスト1212を進行
    static void patchId1212(GameData gameData) {
        // The quest with id 1212 must exist in QuestHolder, since its id_specified is read
        // directly.
        int id_specified = QuestHolder.INSTANCE.findById(1212).id_specified;
        if (gameData.userData.reform_data.custom_deco.contains(id_specified)) {
            // progress adds 1 but clamps at value_specified, and returns without writing if 1212
            // is already completed or still locked.
            progress(gameData, 1212, 1);
            gameData.sessionData.requestSave();
        }
    }

    /**
     * Moves every entry for quest id 1001 to id 782 in quest_complete, quest_progress and
     * newQuest. An existing 782 entry is kept as it is, and the 1001 entry is removed either way.
     */
    static void patchId1001To782(GameData gameData) {
        // Iterates over a copy because the live collection is modified inside the loop, which
        // would otherwise throw ConcurrentModificationException.
        Set<Integer> quest_complete = new HashSet<>(gameData.userData.questData.quest_complete);
        for (Integer qcomp : quest_complete) {
            if (qcomp==1001){
                if (!gameData.userData.questData.quest_complete.contains(782))gameData.userData.questData.quest_complete.add(782);
                // Boxing with Integer.valueOf selects remove(Object), so on a List the value 1001
                // is removed rather than the element at position 1001.
                gameData.userData.questData.quest_complete.remove(Integer.valueOf(1001));
            }
        }
        Map<Integer, Integer> quest_progress = new HashMap<>(gameData.userData.questData.quest_progress);
        for (Map.Entry<Integer, Integer> qprog : quest_progress.entrySet()) {
            if (qprog.getKey()==1001){
                // Example: {1001:3} becomes {782:3}, while {1001:3, 782:5} becomes {782:5} and the
                // count of 3 is dropped.
                if (gameData.userData.questData.quest_progress.get(782)==null)gameData.userData.questData.quest_progress.put(782,gameData.userData.questData.quest_progress.get(1001));
                gameData.userData.questData.quest_progress.remove(Integer.valueOf(1001));
            }
        }
        // Same copy-then-mutate pattern for the new-quest markers.
        Set<Integer> newQuest = new HashSet<>(gameData.userData.questData.newQuest);
        for (Integer qnew : newQuest) {
            if (qnew==1001){
                if (!gameData.userData.questData.newQuest.contains(782))gameData.userData.questData.newQuest.add(782);
                gameData.userData.questData.newQuest.remove(Integer.valueOf(1001));
            }
        }
    }


      /**
       * Catches up type-5 quests whose function already has a level above 0 but which were never
       * advanced. Repeated runs are bounded because progress clamps each count at value_specified.
       */
      private static void patch5(GameData gameData) {
        for (Quest quest : findByQuestType(5)) {
            // 達成済みの場合は処理しない
            if (gameData.userData.questData.quest_complete.contains(quest.id)) {
                continue;
            }
            // 機能レベルが0以下の場合は処理しない
            if (UserDataManager.getFunctionLevel(gameData, quest.id_specified) <= 0) {
                continue;
            }
            progress(gameData, quest.id, 1);
        }
    }

    /**
     * progressQuestType14 recomputes from the current expansion count, so running it again as a
     * patch only re-applies what the present state already satisfies.
     */
    private static void patch14(GameData gameData){
        progressQuestType14(gameData);
    }


    /**
     * Advances type 9 once for each HATAKE_ID deco beyond the number of completed type-9 quests
     * plus 3.
     */
    public static void patch9(GameData gameData) {
        int count = 0;
        for (Integer questId : gameData.userData.questData.quest_complete) {
            // Each id in quest_complete must resolve to a quest, because quest_type is read
            // without a null check.
            Quest quest = QuestHolder.INSTANCE.findById(questId);
            if (9 == quest.quest_type) {
                count++;
            }
        }
        int viewingCount = UserDataManager.getDecoCount(gameData, UserDataManager.HATAKE_ID);
        // 達成数に3を加えた数との差分だけ進行
        count += 3;
        // Example: 2 completed type-9 quests give count 5, and 7 decos make progressQuestType9 run
        // twice. With 5 or fewer decos the size is 0 or negative, so the loop does not run.
        for (int i = 0, size = viewingCount - count; i < size; i++) {
            progressQuestType9(gameData);
        }
    }

    // クエストクリア
    public static void questClear(GameData gameData, int questId) {
        Quest quest = QuestHolder.INSTANCE.findById(questId);
        // An unknown id returns without a reward, without marking completion and without saving.
        if (quest == null) {
            return;
        }
        switch (quest.reward_flag) {
            case NORMAL_REWARD:
                Logger.debug("NORMAL REWARD");
                applyNormalReward(gameData, quest);
                break;
            case ITEM_REWARD:
                Logger.debug("ITEM REWARD");
                applyItemReward(gameData, quest);
                break;
        }
        // The quest is marked complete whatever its flag, which removes it from isEnabledQuest and
        // from both clear scans. Its quest_progress entry is left in place.
        gameData.userData.questData.quest_complete.add(questId);
        gameData.sessionData.requestSave();
    }

    // アイテムクエスト報酬
    private static void applyItemReward(GameData gameData, Quest quest) {
        // Item rewards are not granted here. The quest is turned into an info entry by QuestLogic
        // and stored through InfoManager.
        InfoManager.addLocalInfoData(gameData, QuestLogic.questToInfoData(quest));
    }

    // ノーマルクエスト報酬
    private static void applyNormalReward(GameData gameData, Quest quest) {
        // シェル追加
        UserDataManager.addShell(gameData, quest.reward_shell, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "quest_id=" + quest.id));
        // XP追加
        UserDataManager.addXp(gameData, quest.reward_xp, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "quest_id=" + quest.id));
    }

    /**
     * Reports at most one clearable quest per call: the first incomplete entry, in quest_progress
     * iteration order, whose count has reached value_specified. The loop stops after the listener
     * call, so any other ready quests need later calls.
     */
    public static void checkQuestClear(GameData gameData, QuestListener listener) {
        for (Map.Entry<Integer, Integer> entry : gameData.userData.questData.quest_progress.entrySet()) {
            Integer questId = entry.getKey();
            if (gameData.userData.questData.quest_complete.contains(questId)) {
                continue;
            }
            Quest quest = QuestHolder.INSTANCE.findById(questId);
            // Uses >= because progress clamps counts at value_specified, so a finished quest holds
            // exactly its target.
            if (entry.getValue() >= quest.value_specified) {
                listener.questClear(questId);
                break;
            }
        }
    }

    /**
     * Applies the same test as checkQuestClear but only reports whether such a quest exists,
     * without calling a listener.
     */
    public static boolean hasUnreceivedQuestClear(GameData gameData) {
        for (Map.Entry<Integer, Integer> entry : gameData.userData.questData.quest_progress.entrySet()) {
            Integer questId = entry.getKey();
            if (gameData.userData.questData.quest_complete.contains(questId)) {
                continue;
            }
            Quest quest = QuestHolder.INSTANCE.findById(questId);
            if (entry.getValue() >= quest.value_specified) {
                return true;
            }
        }
        return false;
    }

    // クエスト進捗
    static boolean progress(GameData gameData, int questId, int count) {
        // Adds count to the stored value and clamps the result to the range MIN to
        // value_specified. It returns false without writing if the quest is completed or locked,
        // and true otherwise, even when the clamp leaves the value unchanged. A missing entry
        // counts as 0. Example: with target 5, a stored 4 plus 3 becomes 5, and a stored 0 plus -2
        // becomes 0.
        Quest quest = QuestHolder.INSTANCE.findById(questId);
        if (!isEnabledQuest(gameData, quest)) {
            return false;
        }
        Integer count2 = gameData.userData.questData.quest_progress.get(questId);
        if (count2 == null) {
            count2 = 0;
        }
        Integer countAdd = count2 + count;
        if (countAdd > quest.value_specified) {
            countAdd = quest.value_specified;
        }
        if (countAdd < MIN) {
            countAdd = MIN;
        }
        Logger.debug("クエスト進捗 " + questId + "/count = " + countAdd);
        gameData.userData.questData.quest_progress.put(questId, countAdd);
        // A save is requested on every accepted call.
        gameData.sessionData.requestSave();
        return true;
    }

    // ---------------------------------------------------------
    public static void progressQuestType1(GameData gameData) {
        Array<Quest> quests = findByQuestType(1);
        // 素直に1ずつ進行
        if (quests.size >= 1) {
            // Only the first type-1 quest in QuestHolder's order is tried; if progress rejects it,
            // no other quest of this type is advanced.
            progress(gameData, quests.first().id, 1);
        }
    }

    public static void progressQuestType2(GameData gameData) {
        Array<Quest> quests = findByQuestType(2);
        // 素直に1ずつ進行
        if (quests.size >= 1) {
            // Same first-quest-only rule as type 1.
            progress(gameData, quests.first().id, 1);
        }
    }

    public static void progressQuestType3(GameData gameData) {
        Array<Quest> quests = findByQuestType(3);
        // 素直に1ずつ進行
        if (quests.size >= 1) {
            // Same first-quest-only rule as type 1.
            progress(gameData, quests.first().id, 1);
        }
    }

    public static void progressQuestType4(GameData gameData) {
        Array<Quest> quests = findByQuestType(4);
        // 素直に1ずつ進行
        if (quests.size >= 1) {
            // Same first-quest-only rule as type 1.
            progress(gameData, quests.first().id, 1);
        }
    }

    public static void progressQuestType5(GameData gameData, int functionId) {
        // Every type-5 quest for functionId is advanced, not just the first one.
        Array<Quest> quests = findByQuestType(5);
        for (Quest quest : quests) {
            if (quest.id_specified != functionId) {
                continue;
            }
            progress(gameData, quest.id, 1);
        }
    }

    public static void progressQuestType7(GameData gameData) {
        Array<Quest> quests = findByQuestType(7);
        // Same first-quest-only rule as type 1.
        if (quests.size >= 1) {
            progress(gameData, quests.first().id, 1);
        }
    }

    public static void progressQuestType8(GameData gameData) {
        Array<Quest> quests = findByQuestType(8);
        // Tries quests in QuestHolder order and advances only the first one that progress accepts,
        // so completed or locked quests pass the increment on to the next.
        for (Quest quest : quests) {
            boolean result = progress(gameData, quest.id, 1);
            if (result) {
                // 進行するのは1つずつ
                break;
            }
        }
    }

    public static void progressQuestType9(GameData gameData) {
        Array<Quest> quests = findByQuestType(9);
        // findByQuestType returns a newly built Array, so sorting it leaves QuestHolder's list
        // untouched. The sort is ascending by orders, so the lowest-ordered enabled quest receives
        // the increment.
        quests.sort(new Comparator<Quest>() {
            @Override
            public int compare(Quest o1, Quest o2) {
                return o1.orders - o2.orders;
            }
        });
        for (Quest quest : quests) {
            boolean result = progress(gameData, quest.id, 1);
            if (result) {
                break;
            }
        }
    }

    // 進行するのは1つずつ
    public static void progressQuestType10(GameData gameData, int id_specified) {
        // Works like type 9, but only quests whose id_specified matches are considered.
        Array<Quest> quests = findByQuestType(10);
        quests.sort(new Comparator<Quest>() {
            @Override
            public int compare(Quest o1, Quest o2) {
                return o1.orders - o2.orders;
            }
        });
        for (Quest quest : quests) {
            if (quest.id_specified != id_specified) {
                continue;
            }
            boolean result = progress(gameData, quest.id, 1);
            if (result) {
                break;
            }
        }
    }

    public static void progressQuestType12(GameData gameData, FunctionDeco functionDeco) {
        Array<Quest> quests = findByQuestType(12);
        // Quests are scanned in QuestHolder order without sorting; the first matching quest that
        // progress accepts is advanced.
        for (Quest quest : quests) {
            if (quest.id_specified != functionDeco.id) {
                continue;
            }
            boolean result = progress(gameData, quest.id, 1);
            if (result) {
                // 進行するのは1つずつ
                break;
            }
        }
    }

    // 14:拡張数が指定数以上で進行
    public static void progressQuestType14(GameData gameData) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        Array<Quest> quests = findByQuestType(14);
        int expansionCount = gameData.coreData.expansion.size();
        Logger.debug("expansion数 = " + expansionCount);
        for (Quest quest : quests) {
            if (gameData.userData.questData.quest_complete.contains(quest.id)) {
                continue;
            }
            // For this type id_specified holds the required expansion count. Each call adds 1
            // while the condition holds, so a target above 1 needs several calls. Example:
            // id_specified 3 with 4 expansions adds 1.
            if (expansionCount >= quest.id_specified) {
                progress(gameData, quest.id, 1);
            }
        }
    }

    public static void progressQuestType19(GameData gameData, Item item) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        Array<Quest> quests = findByQuestType(19);
        // The loop stops at the first quest matching the item even if progress rejected it, so a
        // later quest for the same item is not tried.
        for (Quest quest : quests) {
            if (quest.id_specified != item.id) {
                continue;
            }
            progress(gameData, quest.id, 1);
            break;
        }
    }

    public static void progressQuestType20(GameData gameData, int id_specified) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        Array<Quest> quests = findByQuestType(20);
        for (Quest quest : quests) {
            // An id_specified of 0 matches any id, and every matching quest is advanced.
            if (quest.id_specified != 0 && quest.id_specified != id_specified) {
                continue;
            }
            progress(gameData, quest.id, 1);
        }
    }

    // 21:タイルの所持数
    public static void progressQuestType21(GameData gameData, TileData tileData) {
        // Passes false so that every tile-specific type-21 quest is checked, not only those for
        // this tile.
        progressQuestType21(gameData, tileData, false);
    }

    // 21:タイルの所持数
    public static void progressQuestType21(GameData gameData, TileData tileData, boolean patch) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        // Counts tiles in tiles and tiles2 that hold a deco and whose shop entry has a non-zero
        // always_sell_flag, both per tile id and as a total.
        IntIntMap id2count = new IntIntMap();
        Array<TileData[]> tileDataArrayList = new Array<>();
        tileDataArrayList.addAll(gameData.tiles);
        tileDataArrayList.addAll(gameData.tiles2);

        int sum = 0;
        for (TileData[] tileDataArray : tileDataArrayList) {
            for (TileData tile : tileDataArray) {
                if (tile == null) {
                    continue;
                }
                if (tile.deco == null) {
                    continue;
                }
                // Each counted tile id must resolve to a Shop, since always_sell_flag is read
                // without a null check.
                Shop shop = ShopHolder.INSTANCE.findById(tile.id);
                if (shop.always_sell_flag == 0) {
                    continue;
                }
                id2count.getAndIncrement(tile.id, 0, 1);
                sum++;
            }
        }
        // tileData is counted on top of the scan, without the always_sell_flag filter, so it adds
        // 1 to its own id count and to sum.
        id2count.getAndIncrement(tileData.id, 0, 1);
        sum++;

        // 所持数のクエストを進行
        Array<Quest> quests = findByQuestType(21);
        for (Quest quest : quests) {
            // An id_specified of 0 marks a total-count quest. Progressing by value_specified jumps
            // straight to the target once it is met. Example: target 10 with sum 12 stores 10.
            if (quest.id_specified == 0 && sum >= quest.value_specified) {
                progress(gameData, quest.id, quest.value_specified);
            } else if (patch ? (quest.id_specified == tileData.id) : true) {// 進行対象のタイルだけ
                if (id2count.get(quest.id_specified, 0) >= quest.value_specified) {
                    progress(gameData, quest.id, quest.value_specified);
                }
            }
        }
    }

    public static void progressQuestType22(GameData gameData, int id_specified) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        Array<Quest> quests = findByQuestType(22);
        for (Quest quest : quests) {
            if (quest.id_specified != id_specified) {
                continue;
            }
            progress(gameData, quest.id, 1);
        }
    }

    // 24:配置タイプ1の場所にあるタイルの所持数
    public static void progressQuestType24(GameData gameData, TileData tileData) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        // Same counting as type 21, limited to map cells whose placement_type is 1. Nothing
        // happens when tileData itself is not on such a cell.
        if (MapDataHolder.INSTANCE.findByXY(tileData.x, tileData.y).placement_type != 1) {
            return;
        }
        IntIntMap id2count = new IntIntMap();
        Array<TileData[]> tileDataArrayList = new Array<>();
        tileDataArrayList.addAll(gameData.tiles);
        tileDataArrayList.addAll(gameData.tiles2);

        int sum = 0;
        for (TileData[] tileDataArray : tileDataArrayList) {
            for (TileData tile : tileDataArray) {
                if (tile == null) {
                    continue;
                }
                if (tile.deco == null) {
                    continue;
                }
                if (MapDataHolder.INSTANCE.findByXY(tile.x, tile.y).placement_type != 1) {
                    continue;
                }
                Shop shop = ShopHolder.INSTANCE.findById(tile.id);
                if (shop.always_sell_flag == 0) {
                    continue;
                }
                id2count.getAndIncrement(tile.id, 0, 1);
                sum++;
            }
        }
        id2count.getAndIncrement(tileData.id, 0, 1);
        sum++;

        // 所持数のクエストを進行
        Array<Quest> quests = findByQuestType(24);
        for (Quest quest : quests) {
            if (quest.id_specified == 0 && sum >= quest.value_specified) {
                progress(gameData, quest.id, quest.value_specified);
            } else {
                // There is no patch flag here, so every id-specific type-24 quest is checked.
                if (id2count.get(quest.id_specified, 0) >= quest.value_specified) {
                    progress(gameData, quest.id, quest.value_specified);
                }
            }
        }
    }

    public static void progressQuestType25(GameData gameData, FunctionDeco functionDeco) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        Array<Quest> quests = findByQuestType(25);
        for (Quest quest : quests) {
            // Advances the first quest matching the function deco and then stops, whether or not
            // progress accepted it.
            if (quest.id_specified != functionDeco.id) {
                continue;
            }
            progress(gameData, quest.id, 1);
            break;
        }
    }

    public static void progressQuestType26(GameData gameData) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        // Advances only the first type-26 quest that progress accepts.
        Array<Quest> quests = findByQuestType(26);
        for (Quest quest : quests) {
            boolean result = progress(gameData, quest.id, 1);
            if (result) {
                break;
            }
        }
    }

    public static void progressQuestType27(GameData gameData) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        // Advances only the first type-27 quest that progress accepts.
        Array<Quest> quests = findByQuestType(27);
        for (Quest quest : quests) {
            boolean result = progress(gameData, quest.id, 1);
            if (result) {
                break;
            }
        }
    }

    public static void progressQuestType28(GameData gameData, int id_specified) {
        // No tutorial check; only the first matching quest is tried.
        Array<Quest> quests = findByQuestType(28);
        for (Quest quest : quests) {
            if (quest.id_specified == id_specified) {
                progress(gameData, quest.id, 1);
                break;
            }
        }
    }

    // 29:フォロー数
    public static void progressQuestType29(GameData gameData) {
        // The follower count comes from sessionData, not from saved data. Example: with 12
        // follows, quests with targets 5 and 10 are set to 5 and 10, and a quest with target 20 is
        // left unchanged.
        int followCount = gameData.sessionData.followingCodeArray.size;
        Array<Quest> quests = findByQuestType(29);
        for (Quest quest : quests) {
            if (followCount >= quest.value_specified) {
                progress(gameData, quest.id, quest.value_specified);
            }
        }
    }

    public static void progressQuestType30(GameData gameData) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        // Every type-30 quest gets 1 per call; progress skips the completed and locked ones.
        Array<Quest> quests = findByQuestType(30);
        for (Quest quest : quests) {
            progress(gameData, quest.id, 1);
        }
    }

    public static void progressQuestType31(GameData gameData) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        // Every type-31 quest gets 1 per call.
        Array<Quest> quests = findByQuestType(31);
        for (Quest quest : quests) {
            progress(gameData, quest.id, 1);
        }
    }

    public static void progressQuestType32(GameData gameData, int id_specified) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        // Every type-32 quest matching id_specified gets 1.
        Array<Quest> quests = findByQuestType(32);
        for (Quest quest : quests) {
            if (quest.id_specified != id_specified) {
                continue;
            }
            progress(gameData, quest.id, 1);
        }
    }

    public static void progressQuestType34(GameData gameData) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        // Every type-34 quest gets 1 per call.
        Array<Quest> quests = findByQuestType(34);
        for (Quest quest : quests) {
            progress(gameData, quest.id, 1);
        }
    }

    // 35:防衛ゲームのレベル上限が初期上限を超えた
    public static void progressQuestType35(GameData gameData) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        Collection<Integer> limit_lvs = gameData.userData.defence_house_data.limit_lv.values();
        boolean hasLimit20 = false;
        // The flag is set as soon as any saved limit exceeds defence_first_lv_limit. Example: with
        // a first limit of 20, saved limits {20, 25} set it.
        for (Integer limit_lv : limit_lvs) {
            if (SettingHolder.INSTANCE.getSetting().defence_first_lv_limit < limit_lv) {
                hasLimit20 = true;
                break;
            }
        }
        Array<Quest> quests = findByQuestType(35);
        if (hasLimit20) {
            for (Quest quest : quests) {
                progress(gameData, quest.id, 1);
            }
        }
    }

    public static void progressQuestType36(GameData gameData) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        // Every type-36 quest gets 1 per call.
        Array<Quest> quests = findByQuestType(36);
        for (Quest quest : quests) {
            progress(gameData, quest.id, 1);
        }
    }

    // 37:捜索のキャラレベル上限が初期上限を超えた
    public static void progressQuestType37(GameData gameData) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        // いずれかのキャラのレベル上限が初期上限を超えていれば進行
        Collection<Integer> chara_ids = gameData.userData.expedition_data.chara_level_limits.values();
        boolean hasLimit20 = false;
        // Each value is compared against search_first_lv_limit, and the flag is set on the first
        // value above it.
        for (Integer chara_id : chara_ids) {
            if (SettingHolder.INSTANCE.getSetting().search_first_lv_limit < chara_id) {
                hasLimit20 = true;
                break;
            }
        }
        Array<Quest> quests = findByQuestType(37);
        if (hasLimit20) {
            for (Quest quest : quests) {
                progress(gameData, quest.id, 1);
            }
        }
    }

    // 38:指定のカスタムデコを設定
    public static void progressQuestType38(GameData gameData) {
        // チュートリアル中は処理しない
        if (isTutorial(gameData)) {
            return;
        }
        Array<Quest> quests = findByQuestType(38);
        for (Quest quest : quests) {
            if(gameData.userData.questData.quest_complete.contains(quest.id)){
                continue;
            }
            // Progress happens only while the currently set custom_deco_id equals the quest's
            // id_specified.
            if (gameData.coreData.custom_deco_id == quest.id_specified) {
                progress(gameData, quest.id, 1);
            }
        }
    }



    // ---------------------------------------------------------


    // 有効クエストをすべて取得
    public static Array<Quest> enableAllQuest(GameData gameData) {
        Array<Quest> allQuest = QuestHolder.INSTANCE.findAll();
        // Sorts the array from findAll ascending by orders, so the enabled quests come back in
        // display order.
        allQuest.sort(new Comparator<Quest>() {
            @Override
            public int compare(Quest o1, Quest o2) {
                return o1.orders - o2.orders;
            }
        });
        Array<Quest> results = new Array<>();
        for (Quest q : allQuest) {
            if (!isEnabledQuest(gameData, q)) {
                continue;
            }
            results.add(q);
        }
        return results;
    }

    // 有効クエストを取得
    public static Array<Quest> enableQuest(GameData gameData) {
        // Returns the same filter and order as enableAllQuest.
        Array<Quest> allQuest = QuestHolder.INSTANCE.findAll();
        allQuest.sort(new Comparator<Quest>() {
            @Override
            public int compare(Quest o1, Quest o2) {
                return o1.orders - o2.orders;
            }
        });
        Array<Quest> results = new Array<>();
        for (Quest q : allQuest) {
            if (!isEnabledQuest(gameData, q)) {
                continue;
            }
            results.add(q);
        }
        return results;
    }

    // 有効クエストかどうか
    private static boolean isEnabledQuest(GameData gameData, Quest quest) {
        // 達成クエストは表示しない
        if (gameData.userData.questData.quest_complete.contains(quest.id)) {
            return false;
        }
        // When unlocked_lv is above 0, the quest unlocks by reaching the level or, if
        // unlocked_quest_id is above 0, by completing that quest. Example: unlocked_lv 5, player
        // level 3 and a completed unlocked_quest_id 100 make the quest enabled.
        if (quest.unlocked_lv > 0) {
            // LVによるフィルタ
            if (gameData.coreData.lv >= quest.unlocked_lv) {
                return true;
            }
            // LVが足りないときはクエスト達成判定
            if (quest.unlocked_quest_id > 0) {
                if (gameData.userData.questData.quest_complete.contains(quest.unlocked_quest_id)) {
                    return true;
                }
            }
        } else {
            // 無条件に先行クエスト達成判定
            if (gameData.userData.questData.quest_complete.contains(quest.unlocked_quest_id)) {
                return true;
            }
        }
        return false;
    }

    public static Array<Quest> findByQuestType(int questType) {
        // Scans all quests on every call and returns a new Array in QuestHolder order. The Array
        // is empty when no quest has the type, which the first-quest methods guard against with
        // their size checks.
        Array<Quest> results = new Array<>();
        Array<Quest> allQuest = QuestHolder.INSTANCE.findAll();
        for (Quest q : allQuest) {
            if (q.quest_type != questType) {
                continue;
            }
            results.add(q);
        }
        return results;
    }

    /**
     * Narrows findByQuestType to quests whose id_specified equals the given id.
     */
    public static Array<Quest> findByQuestTypeAndIdSpecified(int questType, int id_specified) {
        Array<Quest> results = new Array<>();
        Array<Quest> findByQuestType = findByQuestType(questType);
        for (Quest q : findByQuestType) {
            if (q.id_specified != id_specified) {
                continue;
            }
            results.add(q);
        }
        return results;
    }

    public static Array<Quest> unlockedByQuestId(GameData gameData, int quest_id) {
        // Collects quests whose prerequisite is quest_id and then keeps those that are currently
        // enabled, for example the quests opened by clearing quest_id.
        Array<Quest> output = new Array<>();
        Array<Quest> allQuest = QuestHolder.INSTANCE.findAll();
        for (Quest q : allQuest) {
            if (q.unlocked_quest_id != quest_id) {
                continue;
            }
            output.add(q);
        }
        Array<Quest> results = new Array<>();
        for (Quest q : output) {
            if (!QuestManager.isEnabledQuest(gameData, q)) {
                continue;
            }
            results.add(q);
        }
        return results;
    }

    /**
     * Receives the id chosen by checkQuestClear.
     */
    public interface QuestListener {
        void questClear(int quest_id);
    }

    public static boolean isTutorial(GameData gameData) {
        // Example: 0 gives false, 50 gives true, and 100 gives false.
        return (0 < gameData.coreData.tutorial_progress && gameData.coreData.tutorial_progress < 100);
    }

    public static boolean isNewQuest(GameData gameData, int questId) {
        return gameData.userData.questData.newQuest.contains(questId);
    }

    public static void addNewQuest(GameData gameData, int questId) {
        // Marks a quest as new and saves; isNewQuest reads the same collection.
        gameData.userData.questData.newQuest.add(questId);
        gameData.sessionData.requestSave();
    }

    public static void clearNewQuest(GameData gameData) {
        // Removes every new-quest marker at once and saves.
        gameData.userData.questData.newQuest.clear();
        gameData.sessionData.requestSave();
    }
}
