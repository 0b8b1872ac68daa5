/*
 * Computes and records the player's collection progress: star counts for five categories, deco
 * purchase flags, award progress and award clear tiers, all held in the collection data of the
 * user data inside GameData. Star counts are derived on demand from the static shop and award
 * tables plus the player's stored flags, while star_display keeps the counts last stored, so the
 * difference can show stars not yet displayed. Award progress only grows and is clamped to
 * MAX_AWARD_PROGRESS, and each award climbs up to three clear tiers, each checked against its own
 * required number. Every method that changes the stored maps or sets calls requestSave on the
 * session data afterwards.
 */
package com.tallerex.kasukabecity.logic;

import com.tallerex.kasukabecity.constant.Constants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.scene.collection.component.AbstractDecoItemModel;
import com.tallerex.kasukabecity.scene.collection.component.deco.DecoItemModel;
import com.tallerex.kasukabecity.scene.collection.layout.CollectionTab;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;
import com.tallerex.kasukabecity.scene.shop.model.ShopTabModel;

import java.util.TimeZone;

public class CollectionManager {
    /**
     * Clear tier of an award; index equals the integer stored in award_clear_status, and
     * getAwardStar relies on the indices rising by one per tier.
     */
    public enum AwardClearStatus {
        NOT_CLEAR(0),
        TASK1_CLEAR(1),
        TASK2_CLEAR(2),
        TASK3_CLEAR(3);

        public final int index;

        AwardClearStatus(int index) {
            this.index = index;
        }
    }

    /**
     * Award type codes passed to AwardHolder.findByType; in this class only TYPE_CONTINUOUS_LOGIN
     * is looked up.
     */
    public static class Types {
        /**
         * 収穫
         */
        public final static int TYPE_HARVEST = 1;
        /**
         * 拡張
         */
        public final static int TYPE_EXPANSION = 2;
        /**
         * 旅行
         */
        public final static int TYPE_TRAVEL = 3;
        /**
         * ディフェンス勝利
         */
        public final static int TYPE_DEFENCE_WIN = 4;
        /**
         * ディフェンス援護
         */
        public final static int TYPE_DEFENCE_HELP = 5;
        /**
         * ディフェンスキャラレベルアップ
         */
        public final static int TYPE_LEVEL_UP_DEFENCE_CHAR = 6;
        /**
         * 冒険キャラレベルアップ
         */
        public final static int TYPE_LEVEL_UP_EXPEDITION_CHARA = 7;
        /**
         * シェル装飾購入
         */
        public final static int TYPE_BUY_SHELL_DECO = 8;
        /**
         * アイテム
         */
        public final static int TYPE_ITEM = 9;
        /**
         * 連続ログイン
         */
        public final static int TYPE_CONTINUOUS_LOGIN = 10;
    }


    /**
     * Ceiling that addAwardProgress clamps stored progress to after adding.
     */
    private static final int MAX_AWARD_PROGRESS = 99999999;

    /**
     * ディフェンスキャラのスター数
     */
    public final static int STAR_DISPLAY_DEFENCE_CHARA = 0;

    /**
     * 冒険キャラのスター数
     */
    public final static int STAR_DISPLAY_EXPEDITION_CHARA = 1;

    /**
     * 装飾のスター数
     */
    public final static int STAR_DISPLAY_DECO = 2;

    /**
     * 限定装飾のスター数
     */
    public final static int STAR_DISPLAY_LIMITED_DECO = 3;

    /**
     * 称号のスター数
     */
    public final static int STAR_DISPLAY_AWARD = 4;

    /**
     * Star count equals the number of defence characters DefenceHouseManager reports for this
     * player.
     */
    public static int getDefenceCharaStar(GameData gameData) {
        return DefenceHouseManager.getDefenceChara(gameData).size;
    }

    /**
     * One star per entry in the acquired expedition character collection.
     */
    public static int getExpeditionCharaStar(GameData gameData) {
        return gameData.userData.expedition_data.acquired_chara_set.size();
    }

    /**
     * Scans the whole shop table, keeps entries that isDecoForCollection accepts, and counts those
     * whose freshly built DecoItemModel reports VISIBLE, so the cost grows with the table size.
     */
    public static int getDecoStar(GameData gameData) {
        int result = 0;
        Iterable<Shop> iterator = ShopHolder.INSTANCE.findAll();
        for (Shop shop : iterator) {
            if (isDecoForCollection(shop)) {
                DecoItemModel decoItemModel = new DecoItemModel(shop, gameData, false);
                if (decoItemModel.status == AbstractDecoItemModel.Status.VISIBLE) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Sums earned tiers over all awards; a tier counts only when progress reaches its required
     * number and the clear status has reached that tier. Example: progress 50, required numbers
     * 10, 30 and 100, status TASK1_CLEAR gives 1 star, because tier 2 is reached but not yet
     * cleared.
     */
    public static int getAwardStar(GameData gameData) {
        int result = 0;
        Iterable<Award> iterator = AwardHolder.INSTANCE.findAll();
        AwardClearStatus awardClearStatus;
        for (Award award : iterator) {
            Integer progress = gameData.userData.collection_data.award_progress.get(award.id);
            if (progress == null) {
                // An award with no progress entry adds nothing, except award type 11, which adds
                // its stored clear index directly as its star count.
                if (award.award_type == 11) {
                    Integer clearIndex = gameData.userData.collection_data.award_clear_status.get(award.id);
                    if (clearIndex != null) result += clearIndex.intValue();
                }
                continue;
            }
            awardClearStatus = getAwardClearStatus(gameData, award.id);
            if (progress.intValue() >= award.required_number_1 && awardClearStatus.index >= AwardClearStatus.TASK1_CLEAR.index) {
                result++;
            }
            if (progress.intValue() >= award.required_number_2 && awardClearStatus.index >= AwardClearStatus.TASK2_CLEAR.index) {
                result++;
            }
            if (progress.intValue() >= award.required_number_3 && awardClearStatus.index >= AwardClearStatus.TASK3_CLEAR.index) {
                result++;
            }
        }
        return result;
    }

    /**
     * Counts recorded limited deco ids that still resolve to a shop entry accepted by
     * isLimitedDecoForCollection; ids with no shop entry are skipped.
     */
    public static int getLimitedDecoStar(GameData gameData) {
        int result = 0;
        for (Integer decoId : gameData.userData.collection_data.limited_deco_flag) {
            Shop shop = ShopHolder.INSTANCE.findById(decoId);
            if (shop != null) if (isLimitedDecoForCollection(shop)) {
                result++;
            }
        }
        return result;
    }

    public static boolean isDecoPurchased(GameData gameData, Shop shop) {
        return gameData.userData.collection_data.deco_flag.contains(shop.id);
    }

    public static boolean isLimitedDecoPurchased(GameData gameData, Shop shop) {
        return gameData.userData.collection_data.limited_deco_flag.contains(shop.id);
    }

    /**
     * Marks the deco as owned and requests a save; unlike setDefaultDeco it leaves star_display
     * unchanged.
     */
    public static void setDecoPurchased(GameData gameData, Shop shop) {
        gameData.userData.collection_data.deco_flag.add(shop.id);
        gameData.sessionData.requestSave();
    }

    public static void setLimitedDecoPurchased(GameData gameData, Shop shop) {
        gameData.userData.collection_data.limited_deco_flag.add(shop.id);
        gameData.sessionData.requestSave();
    }

    /**
     * An entry is a collectable deco only if unlocked_lv is not 1000 and not above
     * Constants.MAX_LV, effect is none of 10, 11 or 12, always_sell_flag is 1, and tab_number maps
     * to a ShopTabModel tab.
     */
    public static boolean isDecoForCollection(Shop shop) {
        if (shop.unlocked_lv == 1000) return false;
        if (shop.effect != 10 && shop.effect != 11 && shop.effect != 12) {
            if (Constants.MAX_LV < shop.unlocked_lv) return false;
            if (shop.always_sell_flag != 1) return false;
            ShopTabModel.TabType tabType = ShopTabModel.TabType.findByTabNumber(shop.tab_number);
            return tabType != null;
        }
        return false;
    }

    /**
     * Looser than isDecoForCollection: only the effect and tab checks apply, with no level or
     * always-sell test.
     */
    public static boolean isLimitedDecoForCollection(Shop shop) {
        if (shop.effect != 10 && shop.effect != 11 && shop.effect != 12) {
            ShopTabModel.TabType tabType = ShopTabModel.TabType.findByTabNumber(shop.tab_number);
            return tabType != null;
        }
        return false;
    }

    /**
     * A stored progress entry wins; without one, an award of type 11 reports the current
     * development_score, and any other type or unknown id reports 0.
     */
    public static int getAwardProgress(GameData gameData, int id) {
        if (gameData.userData.collection_data.award_progress.containsKey(id)) {
            return gameData.userData.collection_data.award_progress.get(id);
        }
        Award awardData = AwardHolder.INSTANCE.findById(id);
        if (awardData != null) {
            if (awardData.award_type == 11) {
                return gameData.coreData.development_score;
            }
        }
        return 0;
    }

    public static void incrementAwardProgress(GameData gameData, int id) {
        addAwardProgress(gameData, id, 1);
    }

    public static void addAwardProgress(GameData gameData, int id, int toAdd) {
        // Negative amounts are ignored, so progress never decreases; zero still writes the current
        // value and saves.
        if (toAdd < 0) return;
        // Starting from getAwardProgress means a type 11 award with no entry is seeded from
        // development_score; e.g. score 40 plus 1 stores 41.
        int progress = getAwardProgress(gameData, id) + toAdd;
        // E.g. stored 99999990 plus 20 gives 100000010, which is saved as 99999999.
        if (progress > MAX_AWARD_PROGRESS) progress = MAX_AWARD_PROGRESS;
        gameData.userData.collection_data.award_progress.put(id, progress);
        gameData.sessionData.requestSave();
    }

    /**
     * Advances the continuous login award by one only when isDateChanged holds with 1 but not with
     * 2 for lastAccessTime to now in tz, and the date integer formatted from now exceeds
     * lastReceivedCount. If findByType finds no award for the type with 0, nothing changes.
     */
    public static void checkContinuousLogin(GameData gameData, TimeZone tz, long lastAccessTime, long now, int lastReceivedCount) {
        if (DatetimeUtils.isDateChanged(tz, lastAccessTime, now, 1) && !DatetimeUtils.isDateChanged(tz, lastAccessTime, now, 2)) {
            if (DatetimeUtils.formatDateInt(tz, now) > lastReceivedCount) {
                Award award = AwardHolder.INSTANCE.findByType(Types.TYPE_CONTINUOUS_LOGIN, 0);
                if (award != null) {
                    incrementAwardProgress(gameData, award.id);
                }
            }
        }
    }

    /**
     * Returns the count last stored for the category, or 0 if none was ever stored.
     */
    public static int getStarDisplay(GameData gameData, int type) {
        if (gameData.userData.collection_data.star_display.containsKey(type)) {
            return gameData.userData.collection_data.star_display.get(type);
        }
        return 0;
    }

    /**
     * Dispatches a STAR_DISPLAY_* key to its counter; any other key yields 0.
     */
    public static int getStar(GameData gameData, int starDisplayType) {
        switch (starDisplayType) {
            case CollectionManager.STAR_DISPLAY_DEFENCE_CHARA:
                return getDefenceCharaStar(gameData);
            case CollectionManager.STAR_DISPLAY_EXPEDITION_CHARA:
                return getExpeditionCharaStar(gameData);
            case CollectionManager.STAR_DISPLAY_DECO:
                return getDecoStar(gameData);
            case CollectionManager.STAR_DISPLAY_LIMITED_DECO:
                return getLimitedDecoStar(gameData);
            case CollectionManager.STAR_DISPLAY_AWARD:
                return getAwardStar(gameData);
        }
        return 0;
    }

    /**
     * The index of CollectionTab.Type.AWARD serves as both the getStar key and the star_display
     * key. The result is the live count minus the stored one, and never negative: a stored count
     * equal to or above the live count returns 0.
     */
    public static int getTotalStarNotDisplay(GameData gameData) {
        CollectionTab.Type type = CollectionTab.Type.AWARD;
        int num = getStar(gameData, type.index);
        int displayedNum = getStarDisplay(gameData, type.index);
        if (displayedNum < num) return (num - displayedNum);
        return 0;
    }

    /**
     * Grants a collectable deco the player does not yet own and refreshes the deco entry of
     * star_display in the same step; owned or non-collectable entries are left untouched.
     */
    public static void setDefaultDeco(GameData gameData, Shop shop) {
        if (isDecoForCollection(shop) && !isDecoPurchased(gameData, shop)) {
            setDecoPurchased(gameData, shop);
            gameData.userData.collection_data.star_display.put(STAR_DISPLAY_DECO, getDecoStar(gameData));
            gameData.sessionData.requestSave();
        }
    }

    /**
     * Snapshots every category's current star count into star_display; until counts change again,
     * getTotalStarNotDisplay then returns 0.
     */
    public static void updateStarDisplay(GameData gameData) {
        gameData.userData.collection_data.star_display.put(STAR_DISPLAY_DEFENCE_CHARA, CollectionManager.getDefenceCharaStar(gameData));
        gameData.userData.collection_data.star_display.put(STAR_DISPLAY_EXPEDITION_CHARA, CollectionManager.getExpeditionCharaStar(gameData));
        gameData.userData.collection_data.star_display.put(STAR_DISPLAY_DECO, CollectionManager.getDecoStar(gameData));
        gameData.userData.collection_data.star_display.put(STAR_DISPLAY_LIMITED_DECO, CollectionManager.getLimitedDecoStar(gameData));
        gameData.userData.collection_data.star_display.put(STAR_DISPLAY_AWARD, CollectionManager.getAwardStar(gameData));
        gameData.sessionData.requestSave();
    }

    /**
     * Sets collection_status for the id to 1, while receiveFromInfo sets it to 2; neither checks
     * the previous value.
     */
    public static void sendToInfo(GameData gameData, int id) {
        gameData.userData.collection_data.collection_status.put(id, 1);
        gameData.sessionData.requestSave();
    }

    public static void receiveFromInfo(GameData gameData, int id) {
        gameData.userData.collection_data.collection_status.put(id, 2);
        gameData.sessionData.requestSave();
    }

    /**
     * True when the next uncleared tier is reached: progress is compared with the required number
     * of the tier after the current status, and a fully cleared award never reports clear. E.g.
     * status TASK1_CLEAR, progress 30 and required_number_2 25 gives true. The id must exist in
     * AwardHolder.
     */
    public static boolean isAwardClear(GameData gameData, int id) {
        int progress = getAwardProgress(gameData, id);
        Award award = AwardHolder.INSTANCE.findById(id);
        AwardClearStatus awardClearStatus = getAwardClearStatus(gameData, id);
        switch (awardClearStatus) {
            case NOT_CLEAR:
                return progress >= award.required_number_1;
            case TASK1_CLEAR:
                return progress >= award.required_number_2;
            case TASK2_CLEAR:
                return progress >= award.required_number_3;
            case TASK3_CLEAR:
                return false;
        }
        return false;
    }

    /**
     * An absent id is NOT_CLEAR, stored values 1 to 3 map to their tiers, and any other stored
     * value, including 0, is read as TASK3_CLEAR.
     */
    public static AwardClearStatus getAwardClearStatus(GameData gameData, int id) {
        if (!gameData.userData.collection_data.award_clear_status.containsKey(id))
            return AwardClearStatus.NOT_CLEAR;
        int index = gameData.userData.collection_data.award_clear_status.get(id);
        switch (index) {
            case 1:
                return AwardClearStatus.TASK1_CLEAR;
            case 2:
                return AwardClearStatus.TASK2_CLEAR;
            case 3:
                return AwardClearStatus.TASK3_CLEAR;
        }
        return AwardClearStatus.TASK3_CLEAR;
    }

    /**
     * Moves the award up one tier per call; at TASK3_CLEAR nothing is written, but a save is still
     * requested.
     */
    public static void upgradeAwardClearStatus(GameData gameData, int id) {
        AwardClearStatus awardClearStatus = getAwardClearStatus(gameData, id);
        switch (awardClearStatus) {
            case NOT_CLEAR:
                gameData.userData.collection_data.award_clear_status.put(id, 1);
                break;
            case TASK1_CLEAR:
                gameData.userData.collection_data.award_clear_status.put(id, 2);
                break;
            case TASK2_CLEAR:
                gameData.userData.collection_data.award_clear_status.put(id, 3);
                break;
        }
        gameData.sessionData.requestSave();
    }

    /**
     * Level with a 1-based index and a threshold taken from the constructor's gageMax argument;
     * thresholds rise by 100 per level, starting at 0.
     */
    public enum CharaStatus {
        FRIEND(1, 0),
        GOOD_FRIEND(2, 100),
        CLOSE_FRIEND(3, 200),
        BEST_FRIEND(4, 300);
        public final int index;
        public final int threshold;

        CharaStatus(int index, int gageMax) {
            this.index = index;
            this.threshold = gageMax;
        }

        /**
         * The index is 1-based: 1 gives FRIEND and 4 gives BEST_FRIEND, while values outside 1 to
         * 4 throw ArrayIndexOutOfBoundsException.
         */
        public static CharaStatus valueOf(int index) {
            return values()[index - 1];
        }
    }

    public interface CollectionListener {
        void collectionClear(int id);
    }

    /**
     * All members are static, so the class is not meant to be instantiated.
     */
    private CollectionManager() {
    }
}
