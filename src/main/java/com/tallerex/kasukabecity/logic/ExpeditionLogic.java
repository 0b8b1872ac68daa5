/*
 * Static helpers for the expedition feature. They track which characters are acquired, which
 * character is assigned to each house, and which houses are unlocked. They also handle level,
 * level-limit and EX-level upgrades paid with items or currency, and the timed rewards each
 * character produces. All persistent state lives in gameData.userData.expedition_data, and every
 * mutator ends with sessionData.requestSave(). Static master data comes from the *Holder
 * singletons. A character must be added through addChara before its level is read, because
 * getCurrentLevel unboxes the stored value. Rewards follow a fixed cycle: initReward stores a
 * backdated timestamp and a prepared reward, isRewardEnable compares the timestamp with the
 * interval, and receiveRewards pays out and restarts the clock.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.ExpeditionData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchHouse;
import com.tallerex.kasukabecity.entity.staticdata.SearchHouseHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchLv;
import com.tallerex.kasukabecity.entity.staticdata.SearchLvHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.scene.custom.reform.ReformManager;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static methods and is never instantiated; the private constructor blocks creation.
 */
public class ExpeditionLogic {

    private ExpeditionLogic() {
    }

    private static final int FAVORITE_CHARA_STATUS_BORDER = 100;

    /**
     * レベルをいくつ増やすか
     */
    private static final int LEVEL_LIMIT_INCREMENT_VALUE = 5;

    /**
     * EXレベルの効果の最大値(100%なら1.0)
     */
    private static final float MAX_EXLV_EFFECT = 0.75f;

    public static boolean isEnabled(GameData gameData) {
        // The feature opens once the player's level reaches search_unlock_lv from the settings
        // master data.
        return gameData.coreData.lv >= SettingHolder.INSTANCE.getSetting().search_unlock_lv;
    }

    /**
     * Marks every house with no unlock requirement as unlocked. A house qualifies when its level,
     * prerequisite house, currency type and cost are all zero. Because the target is a Set,
     * running this more than once adds no duplicates.
     */
    public static void initExpeditionHouseData(GameData gameData) {
        ExpeditionData expeditionData = gameData.userData.expedition_data;
        for (SearchHouse sh : SearchHouseHolder.INSTANCE.findAll()) {
            if (!(sh.unlock_lv == 0 && sh.unlock_id == 0 && sh.currency_type == 0 && sh.unlock_cost == 0)) {
                continue;
            }
            expeditionData.unlocked_favorite_chara_space.add(sh.id);
        }
        gameData.sessionData.requestSave();
    }

    /**
     * Builds the pick list for a house whose current occupant is charaId. That character comes
     * first, then other acquired characters of the same group, then acquired characters whose
     * group has no assignment anywhere, then the rest. Each bucket is ordered by the comparator
     * below. The current character is added without checking acquisition.
     */
    public static Array<SearchCharacter> getSortedExpeditionCharacters(GameData gameData, int charaId) {
        Array<SearchCharacter> sameGroupCharacters = new Array<>();
        Array<SearchCharacter> unusedCharacters = new Array<>();
        Array<SearchCharacter> usedCharacters = new Array<>();
        for (SearchCharacter sc : SearchCharacterHolder.INSTANCE.findAll()) {
            if (sc.id == charaId) {
                continue;
            }
            if (!isAcquiredChara(gameData, sc.id)) {
                continue;
            }
            boolean isGroupEqual = isGroupEqual(sc.id, charaId);
            // Same-group characters already go to the first bucket, so their group being used by
            // this house must not push them into the used bucket.
            boolean isGroupUsed = isGroupUsed(gameData, sc.id) && !isGroupEqual;
            if (isGroupEqual) {
                sameGroupCharacters.add(sc);
            } else if (!isGroupUsed) {
                unusedCharacters.add(sc);
            } else {
                usedCharacters.add(sc);
            }
        }

        Array<SearchCharacter> enableCharacter = new Array<>();
        enableCharacter.add(SearchCharacterHolder.INSTANCE.findById(charaId));
        Comparator<SearchCharacter> comparator = new Comparator<SearchCharacter>() {
            @Override
            public int compare(SearchCharacter x, SearchCharacter y) {
                // Sorts by rarity descending, then id ascending. Rarity 5 with id 9 comes before
                // rarity 3 with id 1, and two rarity-3 characters with ids 4 and 7 keep the order
                // 4, 7.
                int diffRarity = y.rarity - x.rarity;
                int diffId = x.id - y.id;
                return diffRarity != 0 ? diffRarity : diffId;
            }
        };
        sameGroupCharacters.sort(comparator);
        unusedCharacters.sort(comparator);
        usedCharacters.sort(comparator);
        enableCharacter.addAll(sameGroupCharacters);
        enableCharacter.addAll(unusedCharacters);
        enableCharacter.addAll(usedCharacters);
        return enableCharacter;
    }

    /**
     * Same ordering without a selected character: free groups first, then groups already assigned
     * to some house, each sorted by rarity descending and id ascending.
     */
    public static Array<SearchCharacter> getSortedExpeditionCharacters(GameData gameData) {
        Array<SearchCharacter> unusedCharacters = new Array<>();
        Array<SearchCharacter> usedCharacters = new Array<>();
        for (SearchCharacter sc : SearchCharacterHolder.INSTANCE.findAll()) {
            if (!isAcquiredChara(gameData, sc.id)) {
                continue;
            }
            boolean isGroupUsed = isGroupUsed(gameData, sc.id);
            if (!isGroupUsed) {
                unusedCharacters.add(sc);
            } else {
                usedCharacters.add(sc);
            }
        }

        Array<SearchCharacter> enableCharacter = new Array<>();
        Comparator<SearchCharacter> comparator = new Comparator<SearchCharacter>() {
            @Override
            public int compare(SearchCharacter x, SearchCharacter y) {
                int diffRarity = y.rarity - x.rarity;
                int diffId = x.id - y.id;
                return diffRarity != 0 ? diffRarity : diffId;
            }
        };
        unusedCharacters.sort(comparator);
        usedCharacters.sort(comparator);
        enableCharacter.addAll(unusedCharacters);
        enableCharacter.addAll(usedCharacters);
        return enableCharacter;
    }

    public static boolean isAcquiredChara(GameData gameData, int searchCharaId) {
        return gameData.userData.expedition_data.acquired_chara_set.contains(searchCharaId);
    }

    public static boolean isGroupUsed(GameData gameData, int searchCharaId) {
        int groupCharaId = CharaHolder.INSTANCE.findById(searchCharaId).group_character_id;
        Map<Integer, Integer> favoriteCharacterMap = gameData.userData.expedition_data.favorite_chara_map;
        Array<Chara> charaArray = CharaHolder.INSTANCE.findByGroupCharacterId(groupCharaId);
        for (Chara c : charaArray) {
            if (favoriteCharacterMap.containsValue(c.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when either id has no Chara row. An empty house, passed as 0 by
     * getFavoriteCharaId, therefore matches nothing unless a Chara with id 0 exists.
     */
    public static boolean isGroupEqual(int fromSearchCharaId, int toSearchCharaId) {
        Chara fromChara = CharaHolder.INSTANCE.findById(fromSearchCharaId);
        if (fromChara == null) {
            return false;
        }
        int fromGroupCharaId = fromChara.group_character_id;
        Chara toChara = CharaHolder.INSTANCE.findById(toSearchCharaId);
        if (toChara == null) {
            return false;
        }

        int toGroupCharaId = toChara.group_character_id;
        return fromGroupCharaId == toGroupCharaId;
    }

    public static void addChara(GameData gameData, int charaId) {
        ExpeditionData expeditionData = gameData.userData.expedition_data;
        // Adding an already acquired character resets its level to 1. The level limit, EX level
        // and reward entries are left as they are.
        expeditionData.acquired_chara_set.add(charaId);
        expeditionData.chara_levels.put(charaId, 1);
        gameData.sessionData.requestSave();
    }

    /**
     * Returns 0 for a house with no assigned character; callers treat 0 as empty.
     */
    public static int getFavoriteCharaId(GameData gameData, int houseId) {
        Map<Integer, Integer> favoriteCharacterMap = gameData.userData.expedition_data.favorite_chara_map;
        if (favoriteCharacterMap.containsKey(houseId)) {
            return favoriteCharacterMap.get(houseId);
        } else {
            return 0;
        }
    }

    /**
     * Values come in the map's iteration order. A character assigned to two houses appears twice.
     */
    public static Array<Integer> getFavoriteCharaIds(GameData gameData) {
        Array<Integer> favoriteCharaIds = new Array<>();
        Map<Integer, Integer> favoriteCharaMap = gameData.userData.expedition_data.favorite_chara_map;
        for (Integer id : favoriteCharaMap.values()) {
            favoriteCharaIds.add(id);
        }
        return favoriteCharaIds;
    }

    public static boolean isFavoriteChara(GameData gameData, int charaId) {
        // Passing false makes Array.contains compare with equals rather than identity. This
        // matters for boxed Integer values outside the small cached range.
        return getFavoriteCharaIds(gameData).contains(charaId, false);
    }

    /**
     * For a group with a single member, assignment is allowed only when that character sits in no
     * house. Otherwise it is allowed when no group member is assigned anywhere, or when the
     * house's current occupant belongs to the same group. For example, if group G has members 11
     * and 12 and 11 sits in house 3, putting 12 into house 3 is allowed, but putting 12 into house
     * 4 is not.
     */
    public static boolean canSetFavoriteChara(GameData gameData, int houseId, int characterId) {
        Chara chara = CharaHolder.INSTANCE.findById(characterId);
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(characterId);
        if (chara == null || searchCharacter == null) {
            return false;
        }

        if (isOnlyLotteryChara(characterId)) {
            boolean isFavorite = getFavoriteCharaIds(gameData).contains(chara.id, false);
            return !isFavorite;
        }

        boolean isGroupUsed = isGroupUsed(gameData, chara.id);
        boolean isGroupEqual = isGroupEqual(getFavoriteCharaId(gameData, houseId), chara.id);
        return !isGroupUsed || isGroupEqual;
    }

    /**
     * Overwrites any previous occupant of the house and performs no eligibility check of its own;
     * canSetFavoriteChara holds that rule.
     */
    public static void putFavoriteChara(GameData gameData, int houseId, int searchCharaId) {
        Map<Integer, Integer> favoriteCharacterMap = gameData.userData.expedition_data.favorite_chara_map;
        favoriteCharacterMap.put(houseId, searchCharaId);
        gameData.sessionData.requestSave();
    }

    public static void removeFavoriteChara(GameData gameData, int houseId) {
        Map<Integer, Integer> favoriteCharacterMap = gameData.userData.expedition_data.favorite_chara_map;
        favoriteCharacterMap.remove(houseId);
        gameData.sessionData.requestSave();
    }

    /**
     * Returns the unlocked house ids in the order SearchHouseHolder.findAll yields houses; ids in
     * the set that no house has are dropped.
     */
    public static Array<Integer> findEnableCharaSpaces(GameData gameData) {
        Array<SearchHouse> searchHouses = SearchHouseHolder.INSTANCE.findAll();
        Set<Integer> favoriteCharaSpaces = gameData.userData.expedition_data.unlocked_favorite_chara_space;

        Array<Integer> enableSpaces = new Array<>();
        for (SearchHouse sh : searchHouses) {
            if (favoriteCharaSpaces.contains(sh.id)) {
                enableSpaces.add(sh.id);
            }
        }
        return enableSpaces;
    }

    /**
     * Despite the name, returns houses that are still locked but whose level and
     * prerequisite-house conditions are already met. These are the houses that could be bought
     * now. Cost and currency are not checked here.
     */
    public static Array<Integer> findUnlockedFavoriteCharaSpaces(GameData gameData) {
        Array<SearchHouse> searchHouses = SearchHouseHolder.INSTANCE.findAll();
        Set<Integer> favoriteCharaSpaces = gameData.userData.expedition_data.unlocked_favorite_chara_space;
        Array<Integer> unlockedFavoriteCharaSpaces = new Array<>();

        for (SearchHouse sh : searchHouses) {
            boolean isUnlocked = favoriteCharaSpaces.contains(sh.id);
            boolean needLv = sh.unlock_lv <= gameData.coreData.lv;
            // A prerequisite of 0 means none. Otherwise the prerequisite house must itself be in
            // the unlocked set.
            boolean needUnlockId = sh.unlock_id == 0;
            needUnlockId = needUnlockId || favoriteCharaSpaces.contains(sh.unlock_id);
            if (!isUnlocked && needLv && needUnlockId) {
                unlockedFavoriteCharaSpaces.add(sh.id);
            }
        }

        return unlockedFavoriteCharaSpaces;
    }

    /**
     * Sorts houses by unlock_lv ascending and returns the first locked house that is still
     * blocked, either by player level or by an unmet prerequisite house. Returns 0 when every
     * house is unlocked or purchasable.
     */
    public static int findLockedFavoriteCharaSpace(GameData gameData) {
        Array<SearchHouse> searchHouses = SearchHouseHolder.INSTANCE.findAll();
        searchHouses.sort(new Comparator<SearchHouse>() {
            @Override
            public int compare(SearchHouse o1, SearchHouse o2) {
                return o1.unlock_lv - o2.unlock_lv;
            }
        });
        Set<Integer> favoriteCharaSpaces = gameData.userData.expedition_data.unlocked_favorite_chara_space;
        for (SearchHouse sh : searchHouses) {
            boolean isUnlocked = favoriteCharaSpaces.contains(sh.id);
            // Here needLv is true when the player is below the house's level, the reverse of its
            // meaning in findUnlockedFavoriteCharaSpaces.
            boolean needLv = sh.unlock_lv > gameData.coreData.lv;
            boolean needUnlockId = sh.unlock_id == 0;
            needUnlockId = needUnlockId || favoriteCharaSpaces.contains(sh.unlock_id);
            if (!isUnlocked && (needLv || !needUnlockId)) {
                return sh.id;
            }
        }
        return 0;
    }

    public static void unlockFavoriteCharactersLimit(GameData gameData, int houseId) {
        Set<Integer> favoriteCharaSpaces = gameData.userData.expedition_data.unlocked_favorite_chara_space;
        // Buys a house unlock. It aborts silently if the house is already unlocked, missing, above
        // the player's level or missing its prerequisite.
        boolean enable = !favoriteCharaSpaces.contains(houseId);

        SearchHouse searchHouse = SearchHouseHolder.INSTANCE.findById(houseId);
        enable = enable && searchHouse != null && searchHouse.unlock_lv <= gameData.coreData.lv;
        // When searchHouse is null, enable is already false, and the short-circuit && keeps
        // searchHouse.unlock_id from being read.
        enable = enable && (searchHouse.unlock_id == 0 || favoriteCharaSpaces.contains(searchHouse.unlock_id));
        if (!enable) {
            return;
        }

        int currentCurrencyCount;
        // Currency type 1 pays with ruby and 2 with shell. Any other type is logged and the
        // purchase stops before anything is deducted.
        switch (searchHouse.currency_type) {
            case 1:
                currentCurrencyCount = gameData.coreData.ruby;
                break;
            case 2:
                currentCurrencyCount = gameData.coreData.shell;
                break;
            default:
                Logger.debug(String.format("無効な currency_type (%d)", searchHouse.currency_type));
                return;
        }
        // With a balance of 50 and a cost of 60 the purchase returns here without change. With a
        // balance of 60 the balance falls to 0.
        if (currentCurrencyCount < searchHouse.unlock_cost) {
            return;
        }
        ApiCause cause = new ApiCause(ApiCause.CauseType.SEARCH_CHARA_SPACE_LIMIT, String.format("ruby = %d", searchHouse.unlock_cost));

        // The second switch repeats the currency mapping to pick the deducting call. The amount is
        // passed negated so the add methods subtract it.
        switch (searchHouse.currency_type) {
            case 1:
                UserDataManager.addRuby(gameData, -searchHouse.unlock_cost, cause);
                break;
            case 2:
                UserDataManager.addShell(gameData, -searchHouse.unlock_cost, cause);
                break;
            default:
                Logger.debug(String.format("無効な currency_type (%d)", searchHouse.currency_type));
                return;
        }

        // The house is recorded only after payment succeeds, so a failed check leaves both balance
        // and set untouched.
        favoriteCharaSpaces.add(searchHouse.id);
        gameData.sessionData.requestSave();
    }

    /**
     * Finds the lowest-level locked house that is blocked only by player level, with its
     * prerequisite already met, or returns 0. For example, with houses needing levels 10 and 20
     * and the player at 12, the level-20 house is returned if its prerequisite is unlocked.
     */
    public static int findLockedLvFavoriteCharaSpace(GameData gameData) {
        Array<SearchHouse> searchHouses = SearchHouseHolder.INSTANCE.findAll();
        searchHouses.sort(new Comparator<SearchHouse>() {
            @Override
            public int compare(SearchHouse o1, SearchHouse o2) {
                return o1.unlock_lv - o2.unlock_lv;
            }
        });
        Set<Integer> favoriteCharaSpaces = gameData.userData.expedition_data.unlocked_favorite_chara_space;
        for (SearchHouse sh : searchHouses) {
            boolean isUnlocked = favoriteCharaSpaces.contains(sh.id);
            boolean needLv = sh.unlock_lv > gameData.coreData.lv;
            boolean needUnlockId = sh.unlock_id == 0;
            needUnlockId = needUnlockId || favoriteCharaSpaces.contains(sh.unlock_id);
            if (!isUnlocked && needLv && needUnlockId) {
                return sh.id;
            }
        }
        return 0;
    }

    public static int getCurrentLevel(GameData gameData, int charaId) {
        // Unboxes the stored value, so the character must have a level entry, which addChara
        // writes.
        return gameData.userData.expedition_data.chara_levels.get(charaId);
    }

    public static int getCurrentExLevel(GameData gameData, int charaId) {
        Integer exLevel = gameData.userData.expedition_data.chara_ex_levels.get(charaId);
        // A character without an EX entry counts as EX level 0. Stored values are clamped to 0..99
        // when read.
        exLevel = exLevel != null ? exLevel : 0;
        exLevel = MathUtils.clamp(exLevel, 0, 99);

        return exLevel;
    }

    public static int getMaxLevel() {
        // This is the ceiling for the level limit that unlockLevel raises, not the per-character
        // limit from getLimitLevel.
        return SettingHolder.INSTANCE.getSetting().search_last_lv_limit;
    }

    /**
     * Returns how many of itemId are needed to raise the level limit, taken from the SearchLv row
     * for the character's rarity and current level. The result is 0 when the character or row is
     * missing, when the level is already at getMaxLevel, or when itemId is none of the row's three
     * maxup items.
     */
    public static int getLevelUnlockItemCount(GameData gameData, int charaId, int itemId) {
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(charaId);
        if (searchCharacter == null) {
            return 0;
        }
        int currentLevel = getCurrentLevel(gameData, charaId);
        if (currentLevel >= getMaxLevel()) {
            return 0;
        }
        int rarity = searchCharacter.rarity;
        SearchLv searchLv = SearchLvHolder.INSTANCE.findByRarityAndLv(rarity, currentLevel);
        if (searchLv == null) {
            return 0;
        }
        if (itemId == searchLv.maxup_item_id1) {
            return searchLv.maxup_item_cost1;
        } else if (itemId == searchLv.maxup_item_id2) {
            return searchLv.maxup_item_cost2;
        } else if (itemId == searchLv.maxup_item_id3) {
            return searchLv.maxup_item_cost3;
        } else {
            return 0;
        }
    }

    /**
     * Characters never raised by unlockLevel use search_first_lv_limit from the settings.
     */
    public static int getLimitLevel(GameData gameData, int charaId) {
        Map<Integer, Integer> levelLimit = gameData.userData.expedition_data.chara_level_limits;
        if (levelLimit.containsKey(charaId)) {
            return levelLimit.get(charaId);
        } else {
            return SettingHolder.INSTANCE.getSetting().search_first_lv_limit;
        }
    }

    /**
     * Same lookup as getLevelUnlockItemCount but uses the lvup item columns and stops at the
     * character's own level limit rather than the global maximum.
     */
    public static int getLevelUpItemCount(GameData gameData, int charaId, int itemId) {
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(charaId);
        if (searchCharacter == null) {
            return 0;
        }
        int currentLevel = getCurrentLevel(gameData, charaId);
        if (currentLevel >= getLimitLevel(gameData, charaId)) {
            return 0;
        }
        int rarity = searchCharacter.rarity;
        SearchLv searchLv = SearchLvHolder.INSTANCE.findByRarityAndLv(rarity, currentLevel);
        if (searchLv == null) {
            return 0;
        }
        if (itemId == searchLv.lvup_item_id1) {
            return searchLv.lvup_item_cost1;
        } else if (itemId == searchLv.lvup_item_id2) {
            return searchLv.lvup_item_cost2;
        } else if (itemId == searchLv.lvup_item_id3) {
            return searchLv.lvup_item_cost3;
        } else {
            return 0;
        }
    }

    /**
     * Spends the level-up cost in itemId and raises the level by one. It aborts, only logging,
     * when stock is short or the level is at the limit.
     */
    public static void incrementLevel(GameData gameData, int searchCharaId, int itemId) {
        int requiredItemCount = getLevelUpItemCount(gameData, searchCharaId, itemId);
        int currentItemCount = WarehouseManager.getWarehouse(gameData, itemId);
        if (currentItemCount < requiredItemCount) {
            Logger.debug("item is not enough itemId = " + itemId + " requiredItemCount = " + requiredItemCount + " currentItemCount = " + currentItemCount);
            return;
        }

        int currentLevel = getCurrentLevel(gameData, searchCharaId);
        if (currentLevel >= getLimitLevel(gameData, searchCharaId)) {
            Logger.debug("character level is already max searchCharaId = " + searchCharaId);
            return;
        }

        // The award lookup uses type 7 with sub-key 0. When that award exists, its progress counts
        // one step per level-up.
        Award award = AwardHolder.INSTANCE.findByType(7, 0);
        if (award != null) {
            CollectionManager.incrementAwardProgress(gameData, award.id);
        }

        // The cost is removed before the new level is stored, and the development score and quest
        // progress are updated after it.
        WarehouseManager.addWarehouse(gameData, itemId, -requiredItemCount);
        gameData.userData.expedition_data.chara_levels.put(searchCharaId, currentLevel + 1);
        UserDataManager.updateDevelopmentScore(gameData);

        QuestManager.progressQuestType36(gameData);
        gameData.sessionData.requestSave();
    }

    /**
     * Spends the unlock cost in itemId and raises the character's level limit by
     * LEVEL_LIMIT_INCREMENT_VALUE. It stops when the limit is already at or above getMaxLevel.
     */
    public static void unlockLevel(GameData gameData, int searchCharaId, int itemId) {
        int requiredItemCount = getLevelUnlockItemCount(gameData, searchCharaId, itemId);
        int currentItemCount = WarehouseManager.getWarehouse(gameData, itemId);
        if (currentItemCount < requiredItemCount) {
            Logger.debug("item is not enough itemId = " + itemId + " requiredItemCount = " + requiredItemCount + " currentItemCount = " + currentItemCount);
            return;
        }

        if (getLimitLevel(gameData, searchCharaId) >= getMaxLevel()) {
            Logger.debug("character level is already max searchCharaId = " + searchCharaId);
            return;
        }

        WarehouseManager.addWarehouse(gameData, itemId, -requiredItemCount);

        // getLimitLevel is read again here, so a character with no entry yet starts from
        // search_first_lv_limit. For example, a first limit of 10 is stored as 15.
        gameData.userData.expedition_data.chara_level_limits.put(searchCharaId, getLimitLevel(gameData, searchCharaId) + LEVEL_LIMIT_INCREMENT_VALUE);
        QuestManager.progressQuestType37(gameData);
        gameData.sessionData.requestSave();
    }

    /**
     * Returns the share of the wait still remaining, from 100 right after receipt down to 0 when
     * the reward is ready. The interval is in minutes and is scaled by 60 * 1000 to milliseconds.
     * With a 30-minute interval and 9 minutes elapsed, this gives (30 − 9) / 30 * 100 = 70. It
     * returns 0 when no receipt time is stored.
     */
    public static float getRestTimePercentOfReward(GameData gameData, int charaId, long curTime) {
        Map<Integer, Long> rewardLastReceivedAtMap = gameData.userData.expedition_data.reward_last_received_at;
        Long lastReceivedAt = rewardLastReceivedAtMap.get(charaId);
        if (lastReceivedAt == null) {
            return 0;
        }

        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(charaId);
        if (searchCharacter == null) {
            return 0;
        }

        long interval = getRewardInterval(gameData, charaId);
        long nextReceivableAt = lastReceivedAt + interval * 60 * 1000;
        return MathUtils.clamp((float) (nextReceivableAt - curTime) / ((float) (nextReceivableAt - lastReceivedAt)) * 100, 0, 100);
    }

    /**
     * Returns "00:00" when there is no receipt time or no character; otherwise it formats the time
     * left until lastReceivedAt plus the interval.
     */
    public static String getRestTimeOfReward(GameData gameData, int charaId) {
        Map<Integer, Long> rewardLastReceivedAtMap = gameData.userData.expedition_data.reward_last_received_at;
        Long lastReceivedAt = rewardLastReceivedAtMap.get(charaId);
        if (lastReceivedAt == null) {
            return "00:00";
        }

        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(charaId);
        if (searchCharacter == null) {
            return "00:00";
        }

        int interval = getRewardInterval(gameData, charaId);
        long nextReceivableAt = lastReceivedAt + interval * 60 * 1000;
        return DatetimeUtils.formatRestTime(nextReceivableAt);
    }

    /**
     * Splits the EX-adjusted interval in minutes into {hours, minutes}; 95 minutes gives {1, 35}.
     * A missing character gives {0, 0}.
     */
    public static int[] getBonusInterval(GameData gameData, int charaId) {
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(charaId);
        if (searchCharacter == null) {
            return new int[]{0, 0};
        }

        int interval = getRewardInterval(gameData, charaId);
        int[] intervals = new int[2];
        intervals[0] = interval / 60;
        intervals[1] = interval % 60;
        return intervals;
    }

    /**
     * Prepares the next reward. Reward type 1 gives xp and type 2 gives shell, each in the amount
     * from getNormalRewardCount at the current level; other types leave both at zero. A bonus item
     * may also be added. Returns null when the character is missing.
     */
    public static ExpeditionData.SearchCharaReward createGachaCharaReward(GameData gameData, int charaId) {
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(charaId);
        if (searchCharacter == null) {
            return null;
        }
        ExpeditionData.SearchCharaReward gachaCharaReward = new ExpeditionData.SearchCharaReward();

        int currentLevel = getCurrentLevel(gameData, charaId);
        switch (searchCharacter.reward_type) {
            case 1:
                gachaCharaReward.xp = getNormalRewardCount(charaId, currentLevel);
                break;
            case 2:
                gachaCharaReward.shell = getNormalRewardCount(charaId, currentLevel);
                break;
            default:
                Logger.debug(String.format("無効な reward_type (%d)", searchCharacter.reward_type));
                break;
        }

        Array<Integer> bonusItemIds = getBonusItemIds(charaId);
        Array<Integer> unlockedBonusItemId = new Array<>();
        // Only bonus items already unlocked by the character's level can drop.
        for (int id : bonusItemIds) {
            if (!isBonusItemLocked(gameData, charaId, id)) {
                unlockedBonusItemId.add(id);
            }
        }

        // bonus item drop chance is per mille
        int itemRate = MathUtils.random(1, 1000);
        // A roll from 1 to 1000 succeeds when it is at most the boosted rate. A rate of 120 gives
        // a 12% chance, after which one item is picked uniformly from the unlocked list.
        if (unlockedBonusItemId.size > 0 && itemRate <= bonusItemRate(gameData, searchCharacter)) {
            gachaCharaReward.item_id = unlockedBonusItemId.random();
            gachaCharaReward.item_number = 1;
        }

        return gachaCharaReward;
    }

    /**
     * The reform skill effect is in thousandths of the base rate, truncated by integer division. A
     * base of 100 with an effect of 200 gives 100 + 20 = 120.
     */
    static int bonusItemRate(GameData gameData, SearchCharacter searchCharacter) {
        int effect = ReformManager.getSkillEffect(gameData, ReformManager.SkillType.SEARCH_BONUS_ITEM_RATE);
        int add = searchCharacter.bonus_item_rate * effect / 1000;
        return searchCharacter.bonus_item_rate + add;
    }

    /**
     * Converts the EX-adjusted interval from minutes to milliseconds and scales it by the reform
     * skill effect in thousandths. A 60-minute interval with an effect of 500 gives 3,600,000 *
     * 500 / 1000 = 1,800,000 ms.
     */
    static long getReformSkillRewardInterval(GameData gameData, SearchCharacter searchCharacter) {
        long interval = getRewardInterval(gameData, searchCharacter.id);
        return TimeUnit.MINUTES.toMillis(interval) * ReformManager.getSkillEffect(gameData, ReformManager.SkillType.SEARCH_INTERVAL) / 1000;
    }

    public static ExpeditionData.SearchCharaReward getGachaCharaReward(GameData gameData, int charaId) {
        // Returns null when no reward has been prepared for the character.
        return gameData.userData.expedition_data.rewards.get(charaId);
    }

    /**
     * reward_num + reward_up_rate * (search_lv -1) + bonus_up_rate * bonus_lvupの合計
     */
    public static int getNormalRewardCount(int charaId, int currentLevel) {
        // The bonus sum covers every SearchLv row of the character's rarity up to and including
        // the current level. For example, with reward_num 10, reward_up_rate 2, bonus_up_rate 5,
        // level 3 and bonus_lvup values 0, 1, 0 for levels 1 to 3, the count is 10 + 2 * 2 + 5 * 1
        // = 19.
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(charaId);
        if (searchCharacter == null) {
            return 0;
        }
        int sumBonusLvup = 0;
        for (SearchLv sl : SearchLvHolder.INSTANCE.findByRarity(searchCharacter.rarity)) {
            if (sl.search_lv <= currentLevel) {
                sumBonusLvup += sl.bonus_lvup;
            }
        }
        return searchCharacter.reward_num + searchCharacter.reward_up_rate * (currentLevel - 1) + searchCharacter.bonus_up_rate * sumBonusLvup;
    }

    /**
     * Collects the four bonus item slots in slot order and drops zeros, which mark empty slots.
     * The order matters because unlocking works on a prefix of this list.
     */
    public static Array<Integer> getBonusItemIds(int charaId) {
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(charaId);
        if (searchCharacter == null) {
            return new Array<>();
        }
        Array<Integer> itemIdArray = Array.with(new Integer[]{
                searchCharacter.bonus_item_id1,
                searchCharacter.bonus_item_id2,
                searchCharacter.bonus_item_id3,
                searchCharacter.bonus_item_id4
        });

        Array<Integer> itemList = new Array<>();
        for (Integer itemId : itemIdArray) {
            if (itemId != 0) {
                itemList.add(itemId);
            }
        }

        return itemList;
    }

    /**
     * Sums unlock_item_kind over the rows of the character's rarity up to the given level. The sum
     * is how many leading entries of getBonusItemIds are unlocked.
     */
    private static int getUnlockedCount(GameData gameData, SearchCharacter searchCharacter, int currentLevel) {
        int sumUnlockItemKind = 0;
        for (SearchLv sl : SearchLvHolder.INSTANCE.findAll()) {
            if (sl.rarity == searchCharacter.rarity && sl.search_lv <= currentLevel) {
                sumUnlockItemKind += sl.unlock_item_kind;
            }
        }
        return sumUnlockItemKind;
    }

    private static int getUnlockedCount(GameData gameData, SearchCharacter searchCharacter) {
        int currentLevel = getCurrentLevel(gameData, searchCharacter.id);
        return getUnlockedCount(gameData, searchCharacter, currentLevel);
    }

    /**
     * An item counts as unlocked only if it appears within the first unlockedCount entries of the
     * bonus list. With the list [a, b, c] and 2 unlocked, c is locked. An id not in the list is
     * always reported locked.
     */
    public static boolean isBonusItemLocked(GameData gameData, int charaId, int itemId, int level) {
        Array<Integer> bonusItemIds = getBonusItemIds(charaId);
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(charaId);
        int unlockedCount = getUnlockedCount(gameData, searchCharacter, level);
        for (int i = 0; i < unlockedCount && bonusItemIds.size > i; ++i) {
            if (bonusItemIds.get(i).equals(itemId)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBonusItemLocked(GameData gameData, int charaId, int itemId) {
        int level = getCurrentLevel(gameData, charaId);
        return isBonusItemLocked(gameData, charaId, itemId, level);
    }

    /**
     * Reports whether itemId is among the items the next level would unlock. The next level is
     * capped at getMaxLevel, so at the maximum the current level's row is used. For example, with
     * 1 item unlocked and unlock_item_kind 1 on the next row, only index 1 of the bonus list is
     * new. This needs SearchLv and SearchCharacter rows for the character.
     */
    public static boolean isBonusItemNew(GameData gameData, int charaId, int itemId) {
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(charaId);
        int currentLevel = getCurrentLevel(gameData, charaId) + 1;
        currentLevel = getMaxLevel() >= currentLevel ? currentLevel : currentLevel - 1;
        SearchLv searchLv = SearchLvHolder.INSTANCE.findByRarityAndLv(searchCharacter.rarity, currentLevel);
        int acquisitionCount = searchLv.unlock_item_kind;
        int unlockedCount = getUnlockedCount(gameData, searchCharacter);
        Array<Integer> bonusItemIds = getBonusItemIds(charaId);
        for (int i = unlockedCount; i < unlockedCount + acquisitionCount; ++i) {
            if (i >= bonusItemIds.size) {
                return false;
            }
            if (bonusItemIds.get(i).equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Backdates the receipt time by the reform-skill share of the interval, so the first reward
     * comes sooner. With a 60-minute interval and an effect of 500, the time is set 30 minutes in
     * the past, leaving 30 minutes to wait. The reward is then prepared and stored.
     */
    public static void initReward(GameData gameData, int charaId, long curTime) {
        ExpeditionData expeditionData = gameData.userData.expedition_data;
        long interval = getReformSkillRewardInterval(gameData, SearchCharacterHolder.INSTANCE.findById(charaId));
        expeditionData.reward_last_received_at.put(charaId, curTime - interval);
        ExpeditionData.SearchCharaReward searchCharaReward = createGachaCharaReward(gameData, charaId);
        expeditionData.rewards.put(charaId, searchCharaReward);
        gameData.sessionData.requestSave();
    }

    /**
     * The reward is ready once the EX-adjusted interval has passed since the last receipt. With a
     * 30-minute interval, that is 1,800,000 ms after lastReceivedAt. A character with no receipt
     * time is never ready.
     */
    public static boolean isRewardEnable(GameData gameData, int charaId, long curTime) {
        Long lastReceivedAt = gameData.userData.expedition_data.reward_last_received_at.get(charaId);
        if (lastReceivedAt == null) {
            return false;
        }

        int interval = getRewardInterval(gameData, charaId);

        int intervalMilliSec = interval * 60 * 1000;
        return curTime >= lastReceivedAt + intervalMilliSec;
    }

    /**
     * Pays out the stored reward and restarts the timer at curTime. It does not check readiness
     * and does not replace the stored reward, so calling it with no prepared reward does nothing.
     */
    public static void receiveRewards(GameData gameData, int charaId, long curTime) {
        ExpeditionData.SearchCharaReward charaReward = gameData.userData.expedition_data.rewards.get(charaId);
        if (charaReward == null) {
            return;
        }

        int shell = charaReward.shell;
        if (shell > 0) {
            UserDataManager.addShell(gameData, shell, new ApiCause(ApiCause.CauseType.SEARCH_CHARA_REWARD, String.format("shell = %d", shell)));
        }

        int xp = charaReward.xp;
        if (xp > 0) {
            UserDataManager.addXp(gameData, xp, new ApiCause(ApiCause.CauseType.SEARCH_CHARA_REWARD, String.format("xp = %d", xp)));
        }

        int itemId = charaReward.item_id;
        int itemNumber = charaReward.item_number;
        // The item is granted only when the reward carries a positive item count, which
        // createGachaCharaReward sets to 1 on a successful roll.
        if (itemNumber > 0) {
            WarehouseManager.addWarehouse(gameData, itemId, itemNumber);
        }

        gameData.userData.expedition_data.reward_last_received_at.put(charaId, curTime);
        gameData.sessionData.requestSave();
    }

    /**
     * True when the character's group has exactly one member. canSetFavoriteChara then uses a
     * simpler rule for it.
     */
    public static boolean isOnlyLotteryChara(int searchCharaId) {
        Chara chara = CharaHolder.INSTANCE.findById(searchCharaId);
        Array<Chara> charaArray = CharaHolder.INSTANCE.findByGroupCharacterId(chara.group_character_id);
        return charaArray.size == 1;
    }

    /**
     * Maps a search-character id to its group's character id through the shared Chara table.
     */
    public static int getOriginalCharaId(int searchCharaId) {
        return CharaHolder.INSTANCE.findById(searchCharaId).group_character_id;
    }

    /**
     * True if the warehouse holds a nonzero amount of any of the three listed item ids.
     */
    public static boolean hasAnyPowerupItem(GameData gameData) {
        int[] itemIds = new int[]{20001, 20002, 20003};
        for (int itemId : itemIds) {
            int warehouse = WarehouseManager.getWarehouse(gameData, itemId);
            if (warehouse != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Effect is 0.75 times log base 100 of (exLevel + 1). EX 9 gives 0.75 * 0.5 = 0.375, and EX 99
     * gives the full 0.75. Non-positive levels give 0.
     */
    protected static float getExLevelEffect(int exLevel) {
        if (exLevel <= 0) {
            return 0;
        }
        return MAX_EXLV_EFFECT * MathUtils.log(100, exLevel + 1);
    }

    public static int getRewardInterval(int charaId, int exLevel) {
        int interval = ((SearchCharacter) SearchCharacterHolder.INSTANCE.findById(charaId)).reward_interval;
        // Shortens the base interval by the EX effect and truncates to whole minutes. A 60-minute
        // interval at EX 9 gives (int) (60 * 0.625) = 37.
        return (int) (interval * (1.0f - getExLevelEffect(exLevel)));
    }

    public static int getRewardInterval(GameData gameData, int charaId) {
        return getRewardInterval(charaId, getCurrentExLevel(gameData, charaId));
    }

    /**
     * Adds value, which may be negative, to the stored EX level or to 0 if none is stored, then
     * clamps the total to 0..99 before saving. For example, 95 + 10 is stored as 99.
     */
    public static void addExLv(GameData gameData, int charaId, int value) {
        Integer exLevel = gameData.userData.expedition_data.chara_ex_levels.get(charaId);
        exLevel = (exLevel != null ? exLevel : 0) + value;
        exLevel = MathUtils.clamp(exLevel, 0, 99);
        gameData.userData.expedition_data.chara_ex_levels.put(charaId, exLevel);
        gameData.sessionData.requestSave();
    }
}
