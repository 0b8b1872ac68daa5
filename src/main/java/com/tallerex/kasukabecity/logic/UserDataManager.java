/*
 * Static helpers that read and change one shared GameData: levels, XP and currencies in coreData,
 * storage, function decorations, stories and markers in userData, and device settings and receipts
 * in localSaveData. Most changes to coreData and userData end with sessionData.requestSave(), and
 * XP, currency and ticket changes also queue an ApiDetail record through
 * SaveDataManager.addApiDetails. Settings and receipts are instead written at once with
 * saveLocalData. Levelling runs through checkLvUp, which asks canLvUp and hands the next level to
 * a listener, and lvUp, which grants that level's rewards, refreshes the new-deco markers, stores
 * the level and then deducts its XP. The development score sums placed decorations, selected
 * defence characters and favourite expedition characters, and patch repairs loaded data in three
 * fixed steps.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.tallerex.kasukabecity.constant.Constants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.ApiDetail;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.Receipt;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.UserData;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.Expansion;
import com.tallerex.kasukabecity.entity.staticdata.ExpansionHolder;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDeco;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;
import com.tallerex.kasukabecity.scene.shop.model.ShopTabModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class UserDataManager {
    public static final int HATAKE_ID = 10001;
    /**
     * Each cap is checked only after adding, and only upward, so a negative amount is subtracted
     * unchanged.
     */
    private static final int MAX_RUBY = 99999999;
    private static final int MAX_SHELL = 99999999;
    private static final int MAX_TICKET = 99999999;

    /**
     * Each id in INIT_DEFENCE_CHARA_IDS is added to the defence house first, and the expedition
     * house is set up after that.
     */
    public static void initUserData(GameData gameData){
        int[] init_defence_chara_id = Constants.INIT_DEFENCE_CHARA_IDS;
        for (int chara_id : init_defence_chara_id) {
            DefenceHouseManager.addDefenceChara(gameData, chara_id);
        }

        ExpeditionLogic.initExpeditionHouseData(gameData);
    }

    /**
     * The id is the level being reached. An id missing from LevelHolder returns before anything
     * changes, and both ApiDetail records carry "lv_id=" plus that id as their cause.
     */
    public static void lvUp(final GameData gameData, int id){
        final Level lv = LevelHolder.INSTANCE.findById(id);

        if(lv == null){
            return;
        }

        // ルビー付与
        UserDataManager.addRuby(gameData, lv.given_ruby, new ApiCause(ApiCause.CauseType.LEVEL_UP, "lv_id=" + lv.id));

        // はたけ追加
        if(lv.given_hateke > 0){
            // The storage key is HATAKE_ID, the same id the new-deco marker uses.
            UserDataManager.addStorage(gameData, HATAKE_ID, lv.given_hateke);
        }

        // 在庫追加
        for(Item item : ItemHolder.INSTANCE.findByType(1)){
            // Only the first type-1 item whose unlocked_lv equals the new level gets 3 units,
            // because the break ends the loop after it.
            if(id == item.unlocked_lv){
                WarehouseManager.addWarehouseWithoutDisplay(gameData, item.id, 3);
                break;
            }
        }

        // 防衛キャラのGive
        if(lv.given_defence_character != 0){
            DefenceHouseManager.addDefenceChara(gameData, lv.given_defence_character);
        }

        // 探索:キャラのGive
        if(lv.given_search_character != 0){
            ExpeditionLogic.addChara(gameData, lv.given_search_character);
        }

        // アンロックされた新しい家具のidを保存
        UserDataManager.updateUnlockedNewDecos(gameData, id);

        // The level is stored after the rewards are given. The deduction below keeps the leftover
        // XP: with xp 150 and required_xp 100, xp becomes 50.
        gameData.coreData.lv = id;
        // 余剰経験値を反映
        UserDataManager.addXp(gameData, -lv.required_xp, new ApiCause(ApiCause.CauseType.LEVEL_UP, "lv_id=" + lv.id));
        gameData.sessionData.requestSave();
    }

    /**
     * required_xp is compared against XP gathered since the last level-up, because lvUp subtracts
     * it. Returns false at MAX_LV or when the next level has no data.
     */
    public static boolean canLvUp(GameData gameData){
        if(gameData.coreData.lv >= Constants.MAX_LV){
            return false;
        }

        final Level nextLv = LevelHolder.INSTANCE.findById(gameData.coreData.lv + 1);
        if(nextLv == null){
            return false;
        }

        return gameData.coreData.xp >= nextLv.required_xp;
    }

    public interface LvUpListener{
        void onLvUp(int nextLv);
    }

    /**
     * No cap and no automatic level-up. The signed amount is logged, so lvUp's deduction shows up
     * as a negative XP record.
     */
    public static void addXp(final GameData gameData, int xp, ApiCause cause){
        gameData.coreData.xp += xp;

        SaveDataManager.addApiDetails(gameData, ApiDetail.create(gameData.sessionData, ApiDetail.Type.XP, xp, cause));
        gameData.sessionData.requestSave();
    }

    /**
     * Changes nothing itself and fires at most once per call, even when the XP covers several
     * levels.
     */
    public static void checkLvUp(final GameData gameData, LvUpListener listener){
        if(canLvUp(gameData)){
            listener.onLvUp(gameData.coreData.lv + 1);
        }
    }

    /**
     * The balance is clamped, but the ApiDetail records the requested amount: with 99999990
     * shells, adding 20 leaves 99999999 and logs 20.
     */
    public static void addShell(final GameData gameData, int shell, ApiCause cause){
        gameData.coreData.shell += shell;
        if(gameData.coreData.shell > MAX_SHELL){
            gameData.coreData.shell = MAX_SHELL;
        }

        gameData.sessionData.requestSave();

        SaveDataManager.addApiDetails(gameData, ApiDetail.create(gameData.sessionData, ApiDetail.Type.SHELL, shell, cause));
    }

    /**
     * Same clamp-then-record order as addShell, so the logged amount can exceed what was actually
     * added.
     */
    public static void addRuby(final GameData gameData, int ruby, ApiCause cause){
        gameData.coreData.ruby += ruby;
        if(gameData.coreData.ruby > MAX_RUBY){
            gameData.coreData.ruby = MAX_RUBY;
        }

        gameData.sessionData.requestSave();

        SaveDataManager.addApiDetails(gameData, ApiDetail.create(gameData.sessionData, ApiDetail.Type.RUBY, ruby, cause));
    }

    /**
     * Only FREE_MARKET and GACHA_MEDAL have a backing field. Any other type reads as 0.
     */
    public static int getTicketMedal(GameData gameData, TicketMedalType type){
        switch(type){
        case FREE_MARKET:
            return gameData.coreData.roulette_ticket;
        case GACHA_MEDAL:
            return gameData.coreData.gacha_medal;
        }
        return 0;
    }

    /**
     * Every call adds type.id to unlocked_ticket, for any type and even when count is 0, so the
     * first grant also unlocks the ticket.
     */
    private static void setTicketMedal(GameData gameData, TicketMedalType type, int count){
        switch(type){
        case FREE_MARKET:
            gameData.coreData.roulette_ticket = count;
            break;
        case GACHA_MEDAL:
            gameData.coreData.gacha_medal = count;
            break;
        }

        gameData.userData.unlocked_ticket.add(type.id);

        gameData.sessionData.requestSave();
    }

    /**
     * Reads the current count, adds, clamps at MAX_TICKET and writes back through setTicketMedal,
     * which also unlocks the type. The record uses type.api and the requested count.
     */
    public static void addTicketMedal(final GameData gameData, TicketMedalType type, int count, ApiCause cause){
        int max_ticket = getTicketMedal(gameData, type);

        max_ticket += count;
        if(max_ticket > MAX_TICKET){
            max_ticket = MAX_TICKET;
        }
        setTicketMedal(gameData, type, max_ticket);

        gameData.sessionData.requestSave();
        SaveDataManager.addApiDetails(gameData, ApiDetail.create(gameData.sessionData, type.api, count, cause));
    }

    public static boolean isTicketUnlocked(final GameData gameData, TicketMedalType type){
        return gameData.userData.unlocked_ticket.contains(type.id);
    }

    /**
     * A missing key counts as 0. The sum is stored even when it is zero or negative, since no
     * lower bound is checked.
     */
    public static void addStorage(final GameData gameData, int id, int count){
        UserData userdata = gameData.userData;
        Integer stored = null;
        if((stored = userdata.storage.get(id)) == null){
            stored = 0;
        }

        count += stored;
        Logger.debug("収納 " + id + "/count = " + count);
        userdata.storage.put(id, count);

        gameData.sessionData.requestSave();
    }

    /**
     * Gives 0 for an id with no storage entry, without creating one.
     */
    public static int getStorage(final GameData gameData, int id){
        UserData userdata = gameData.userData;
        Integer stored = null;
        if((stored = userdata.storage.get(id)) == null){
            stored = 0;
        }
        Logger.debug("収納 " + id + "/count = " + stored);
        return stored.intValue();
    }

    /**
     * This setter and the five below it write to localSaveData and save it at once through
     * saveLocalData, without going through requestSave.
     */
    public static void setBgm(final GameData gameData, final SaveDataManager saveDataManager, boolean value){
        gameData.localSaveData.setting_data.bgm = value;
        saveDataManager.saveLocalData(gameData);
    }

    public static void setSe(final GameData gameData, final SaveDataManager saveDataManager, boolean value){
        gameData.localSaveData.setting_data.se = value;
        saveDataManager.saveLocalData(gameData);
    }

    public static void setVoice(final GameData gameData, final SaveDataManager saveDataManager, boolean value){
        gameData.localSaveData.setting_data.voice = value;
        saveDataManager.saveLocalData(gameData);
    }

    public static void setFinishNotification(final GameData gameData, final SaveDataManager saveDataManager, boolean value){
        gameData.localSaveData.setting_data.finish_notification = value;
        saveDataManager.saveLocalData(gameData);
    }

    public static void setStartNotification(final GameData gameData, final SaveDataManager saveDataManager, boolean value){
        gameData.localSaveData.setting_data.start_notification = value;
        saveDataManager.saveLocalData(gameData);
    }

    public static void setEventNotification(final GameData gameData, final SaveDataManager saveDataManager, boolean value){
        gameData.localSaveData.setting_data.event_notification = value;
        saveDataManager.saveLocalData(gameData);
    }


    /**
     * Saved at once, like the settings. removeReceipt removes by equals on the Receipt.
     */
    public static void addReceipt(final GameData gameData, final SaveDataManager saveDataManager, Receipt receipt){
        gameData.localSaveData.receipts.add(receipt);
        saveDataManager.saveLocalData(gameData);
    }

    public static void removeReceipt(final GameData gameData, final SaveDataManager saveDataManager, Receipt receipt){
        gameData.localSaveData.receipts.remove(receipt);
        saveDataManager.saveLocalData(gameData);
    }

    /**
     * Returns the stored list itself, so changes made through it skip saveLocalData.
     */
    public static List<Receipt> getReceipts(final GameData gameData){
        return gameData.localSaveData.receipts;
    }

    /**
     * A deco with no entry is treated as level 0.
     */
    public static int getFunctionLevel(final GameData gameData, int deco_id){
        Integer level = gameData.userData.function_level.get(deco_id);
        if(level == null){
            return 0;
        }
        return level;
    }

    public static final int FUNCTION4_LEVEL_MAX = 9;
    public static final int FUNCTION23_LEVEL_MAX = 5;
    /**
     * Function type 4 tops out at 9, types 2 and 3 at 5, and any other type always counts as
     * maxed, so upgradeFunctionLevel never raises it. For example, type 2 at level 5 returns true
     * and type 4 at level 5 returns false.
     */
    public static boolean isFunctionLevelMax(final GameData gameData, int deco_id){
        // ここでの判定は、ルール上の最大レベル という意味のもの
        int current_level = getFunctionLevel(gameData, deco_id);
        FunctionDeco func = FunctionDecoHolder.INSTANCE.findById(deco_id);
        switch(func.function_type){
        case 4:
            if(current_level >= FUNCTION4_LEVEL_MAX){
                return true;
            }
            break;
        case 2:
        case 3:
            if(current_level >= FUNCTION23_LEVEL_MAX){
                return true;
            }
            return false;
        default:
            // レベルを持たない機能は常に最大扱い
            return true;
        }
        return false;
    }

    /**
     * Raises the level by exactly one unless it is already at its maximum, so the first upgrade
     * stores 1.
     */
    public static void upgradeFunctionLevel(final GameData gameData, int deco_id){
        int current_level = getFunctionLevel(gameData, deco_id);
        if(isFunctionLevelMax(gameData, deco_id)){
            return;
        }else{
            current_level++;
        }

        gameData.userData.function_level.put(deco_id, current_level);
        gameData.sessionData.requestSave();
    }

    /**
     * Returns a copy, so callers cannot change the stored queue. With no entry it returns an
     * immutable empty list.
     */
    public static List<Integer> getFunctionProduct(final GameData gameData, int farm_deco_id){
        List<Integer> products = gameData.userData.function_product.get(farm_deco_id);
        if(products == null){
            return Collections.emptyList();
        }else{
            return new ArrayList<Integer>(products);
        }
    }

    /**
     * Creates the list on first use and appends, so takeFunctionProduct hands products back oldest
     * first.
     */
    public static void addFunctionProduct(final GameData gameData, int farm_deco_id, int shop_id){
        UserData userData = gameData.userData;
        List<Integer> products = userData.function_product.get(farm_deco_id);
        if(products == null){
            userData.function_product.put(farm_deco_id, products = new ArrayList<Integer>());
        }

        products.add(shop_id);
        gameData.sessionData.requestSave();
    }

    /**
     * Removes and returns the oldest product. 0 means there is nothing to take, and in that case
     * no save is requested.
     */
    public static int takeFunctionProduct(final GameData gameData, int farm_deco_id){
        List<Integer> userdata = gameData.userData.function_product.get(farm_deco_id);
        if(userdata == null || userdata.isEmpty()){
            return 0;
        }

        gameData.sessionData.requestSave();
        return userdata.remove(0);
    }

    /**
     * Returns -1 when the deco has no slot list or slot_number is outside it, whether negative or
     * too large, because List.get throws IndexOutOfBoundsException in both cases.
     */
    public static int getSlotItem(final GameData gameData, int farm_deco_id, int slot_number){
        List<Integer> items = gameData.userData.function_slot.get(farm_deco_id);
        if(items == null){
            return -1;
        }
        try {
            return items.get(slot_number);
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    /**
     * The number of slots equals the function level: at level 2 with 2 items the call is silently
     * ignored, and at level 0 nothing is ever added. An empty list may still be put into the map,
     * without a save request.
     */
    public static void addSlotItem(final GameData gameData, int farm_deco_id, int product_cpne_id){
        List<Integer> items = gameData.userData.function_slot.get(farm_deco_id);
        if(items == null){
            gameData.userData.function_slot.put(farm_deco_id, items = new ArrayList<Integer>());
        }

        int max_slot = getFunctionLevel(gameData, farm_deco_id);
        if(items.size() >= max_slot){
            return;
        }

        items.add(product_cpne_id);
        gameData.sessionData.requestSave();
    }

    /**
     * Takes slots first in, first out and returns -1 when there is nothing to remove.
     */
    public static int removeSlotItem(final GameData gameData, int farm_deco_id){
        List<Integer> items = gameData.userData.function_slot.get(farm_deco_id);
        if(items == null){
            return -1;
        }
        if(items.isEmpty()){
            return -1;
        }

        gameData.sessionData.requestSave();
        return items.remove(0);
    }

    public static List<Integer> getSlotItems(final GameData gameData, int farm_deco_id){
        List<Integer> products = gameData.userData.function_slot.get(farm_deco_id);
        if(products == null){
            return Collections.emptyList();
        }else{
            return new ArrayList<Integer>(products);
        }
    }

    /**
     * A shop with priority 0 is counted on the tiles grid and any other on tiles2. Only non-null,
     * unblocked tiles with a matching id count, and an unknown shop id gives 0 and a debug log.
     */
    public static int getDecoCount(final GameData gameData, int deco_id){
        final Shop shop = ShopHolder.INSTANCE.findById(deco_id);
        if(shop == null){
            Logger.debug("[ERROR] getDecoCount/shop_id=" + deco_id);
            return 0;
        }

        TileData[][] tiles;
        if(shop.priority == 0){
            tiles = gameData.tiles;
        }else{
            tiles = gameData.tiles2;
        }

        int count = 0;
        for(final TileData[] ta : tiles){
            for(final TileData tile : ta){
                if(tile == null){
                    continue;
                }
                if(tile.blocker == 0 && deco_id == tile.id){
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Adds the id only when isExpansionEnabled reports 0.
     */
    public static void expansionFarm(final GameData gameData, int expansion_id){
        // 解放条件を満たしていない場合は何もしない
        if(isExpansionEnabled(gameData, expansion_id) != 0){
            return;
        }

        gameData.coreData.expansion.add(expansion_id);
        gameData.sessionData.requestSave();
    }

    // 特定の敷地増やすのに必要な
    // * レベル
    // * 必要なID
    // が足りているかどうかの判定
    //
    // return -1=必要なID なし
    // return -2=必要なLV足りない
    // return 0=解放済み or 解放出来る条件がそろってる
    public static int isExpansionEnabled(final GameData gameData, int expansion_id){
        // The prerequisite is checked before the level, so an expansion that fails both checks
        // returns -1. A required_expansion_id of 0 or less means it has no prerequisite.
        Expansion expans = ExpansionHolder.INSTANCE.findById(expansion_id);
        if(expans.required_expansion_id > 0){
            if(!gameData.coreData.expansion.contains(expans.required_expansion_id)){
                return -1;
            }
        }

        if(gameData.coreData.lv < expans.unlocked_lv){
            return -2;
        }

        return 0;
    }

    public static boolean isExtension(final GameData gameData, int id){
        return gameData.coreData.expansion.contains(id);
    }

    // ------------------
    // Story
    // --==__--==__--==__--==__--==


    public static int getStoryProgress(final GameData gameData, int chapter_id){
        // 0 means the chapter has no entry. patch115 treats 100 as finished.
        if(gameData.userData.storyProgress.containsKey(chapter_id)){
            return gameData.userData.storyProgress.get(chapter_id);
        }
        return 0;
    }

    public static void setStoryProgress(final GameData gameData, int chapter_id , int value){
        gameData.userData.storyProgress.put(chapter_id, value);
        gameData.sessionData.requestSave();
    }

    /**
     * Called from lvUp with the new level. Clearing first drops every earlier marker, including
     * those from updateLockedNewDecos, before the field marker and the newly unlocked shops are
     * added.
     */
    static void updateUnlockedNewDecos(final GameData gameData, int lv){
        gameData.userData.new_decos.clear();

        final Level level = LevelHolder.INSTANCE.findById(lv);
        if (level.given_hateke > 0) {
            Logger.debug("New hatake");
            gameData.userData.new_decos.add(HATAKE_ID);
        }

        for(Shop shop : ShopHolder.INSTANCE.findByUnlockLevel(lv)){
            // Shops already held in storage or placed on a grid are not marked. Only always-sell
            // shops whose tab_number matches a shop tab are marked, each at most once.
            if(getStorage(gameData, shop.id) + getDecoCount(gameData, shop.id) > 0){
                continue;
            }

            if(shop.always_sell_flag != 1){
                continue;
            }

            if(ShopTabModel.TabType.findByTabNumber(shop.tab_number) != null){
                if(!gameData.userData.new_decos.contains(shop.id)){
                    Logger.debug("New deco id:" + shop.id + " name:" + shop.name_en);
                    gameData.userData.new_decos.add(shop.id);
                }
            }
        }

        gameData.sessionData.requestSave();
    }

    /**
     * Marks a shop that is still above the current level as new, but only if the player does not
     * own it and it is not already marked. Returns true only when a marker was added.
     */
    public static boolean updateLockedNewDecos(final GameData gameData, int shop_id){
        final Shop shop = ShopHolder.INSTANCE.findById(shop_id);
        if(shop.unlocked_lv <= gameData.coreData.lv){
            return false;
        }

        if(getStorage(gameData, shop_id) + getDecoCount(gameData, shop_id) > 0){
            return false;
        }

        if(gameData.userData.new_decos.contains(shop_id)){
            return false;
        }

        gameData.userData.new_decos.add(shop_id);
        gameData.sessionData.requestSave();
        return true;
    }

    public static void removeNewDeco(final GameData gameData, int shop_id){
        // Boxed with Integer.valueOf so the by-value overload of remove is chosen, not removal by
        // index.
        gameData.userData.new_decos.remove(Integer.valueOf(shop_id));
        gameData.sessionData.requestSave();
    }

    public static void setDeviceToken(final GameData gameData, String deviceToken){
        gameData.userData.deviceToken = deviceToken;
        gameData.sessionData.requestSave();
    }

    /**
     * The save is requested before the change, within the same call. When remove_mode is false the
     * entry is deleted; when it is true, value is stored.
     */
    public static void updateAnnouncement(final GameData gameData, int flag_id, boolean remove_mode, int value){
        gameData.sessionData.requestSave();
        if(!remove_mode){
            Logger.debug("delete announcement/sceneId=" + flag_id);
            gameData.userData.game_start_announcement_date.remove(flag_id);
        }else{
            Logger.debug("set announcement/sceneId=" + flag_id + "/now=" + value);
            gameData.userData.game_start_announcement_date.put(flag_id, value);
        }
    }

    /**
     * True when nothing is stored or the stored value differs. After updateAnnouncement(g, id,
     * true, v), a call with the same v returns false until v changes.
     */
    public static boolean isAnnouncement(final GameData gameData, int flag_id, int value){
        Integer lastTime = gameData.userData.game_start_announcement_date.get(flag_id);
        if(lastTime == null){ return true; }

        return lastTime.intValue() != value;
    }

    // --==__--==__--==__--==__--==
    public static void updateDevelopmentScore(final GameData gameData){
        // Recomputes the whole score every time. A save is requested only when the score changed
        // or beat max_development_score, which therefore never goes down.
        int old_development_score = gameData.coreData.development_score;

        int deco_score = getDecoDevelopmentScore(gameData);
        int chara_score = getDefenceCharaDevelopmentScore(gameData);
        int expedition_score = getExpeditionCharaDevelopmentScore(gameData);

        int new_development_score = deco_score + chara_score + expedition_score;
        Logger.debug("updated developmentScore : " + old_development_score + " -> " + new_development_score +
                " (deco:" + deco_score + " defence-chara:" + chara_score + " expedition-chara:" + expedition_score + ")");
        gameData.coreData.development_score = new_development_score;

        boolean saveRequired = old_development_score != new_development_score;
        if(gameData.userData.max_development_score < new_development_score){
            gameData.userData.max_development_score = new_development_score;
            saveRequired = true;
        }
        if(saveRequired){
            gameData.sessionData.requestSave();
        }
    }

    public static int getDevelopmentScore(final GameData gameData){
        return gameData.coreData.development_score;
    }

    /**
     * Placements are counted per id across both grids together, and only the first three of each
     * id add develop_pt. Five copies of a deco worth 10 give 30.
     */
    static int getDecoDevelopmentScore(final GameData gameData){
        Array<TileData[][]> farms = new Array<TileData[][]>();
        farms.add(gameData.tiles);
        farms.add(gameData.tiles2);

        IntIntMap map = new IntIntMap();

        int score = 0;
        for(TileData[][] ts : farms){
            for(final TileData[] t : ts){
                for(final TileData tile : t){
                    if(tile == null){
                        continue;
                    }

                    if(tile.blocker != 0){
                        continue;
                    }

                    map.put(tile.id, map.get(tile.id, 0) + 1);

                    // 同じ家具は3個目までを加算
                    if(map.get(tile.id, 0) <= 3){
                        int point = ShopHolder.INSTANCE.findById(tile.id).develop_pt;
                        score += point;
                    }
                }
            }
        }

        return score;
    }

    /**
     * Each non-null slot in select_chara adds develop_pt plus develop_pt_up times the character's
     * level: 20 + 5×3 = 35. A character in two slots is counted twice.
     */
    static int getDefenceCharaDevelopmentScore(final GameData gameData){
        Integer[] chara_ids = gameData.userData.defence_house_data.select_chara;
        int score = 0;
        for(Integer chara_id : chara_ids){
            if(chara_id != null){
                DefenceCharacter chara = DefenceCharacterHolder.INSTANCE.findById(chara_id);
                score += chara.develop_pt + (chara.develop_pt_up * DefenceHouseManager.getLv(gameData, chara_id));
            }
        }
        return score;
    }

    /**
     * Uses the values of favorite_chara_map with the same formula as the defence score, with the
     * level taken from ExpeditionLogic.getCurrentLevel.
     */
    static int getExpeditionCharaDevelopmentScore(final GameData gameData){
        final Collection<Integer> values = gameData.userData.expedition_data.favorite_chara_map.values();

        int score = 0;
        for(int chara_id : values){
            SearchCharacter chara = SearchCharacterHolder.INSTANCE.findById(chara_id);
            score += chara.develop_pt + (chara.develop_pt_up * ExpeditionLogic.getCurrentLevel(gameData, chara_id));
        }

        return score;
    }

    // --==__--==__--==__--==__--==

    // Game dataの破損パッチ
    public static void patch(GameData gameData){
        // The three repairs run in this fixed order on the given data.
        patch115(gameData);
        patch121(gameData);
        patch190(gameData);
    }
    // 到達レベルに応じて、途中のままのストーリーの進行度を100にする
    private static void patch115(GameData gameData){
        // Only progress that was started but not finished, 1 to 99, is forced to 100. Chapters
        // never started (0) are left alone. The level thresholds are 4, 7 and 15.
        if (gameData.coreData.lv >= 4) {
            int progress = getStoryProgress(gameData, StoryId.GACHA_DECO);
            if (progress > 0 && progress < 100) {
                setStoryProgress(gameData, StoryId.GACHA_DECO, 100);
            }
        }
        if (gameData.coreData.lv >= 7) {
            int progress = getStoryProgress(gameData, StoryId.GACHA_CHARA);
            if (progress > 0 && progress < 100) {
                setStoryProgress(gameData, StoryId.GACHA_CHARA, 100);
            }
        }
        if (gameData.coreData.lv >= 15) {
            int progress = getStoryProgress(gameData, StoryId.EXPEDITION_HOUSE);
            if (progress > 0 && progress < 100) {
                setStoryProgress(gameData, StoryId.EXPEDITION_HOUSE, 100);
            }
        }
    }

    // 収納中・配置中の家具をコレクションに購入済みにする
    private static void patch121(GameData gameData){
        // Ids come from storage keys and from unblocked tiles on both grids, and the IntSet
        // removes duplicates.
        final IntSet deco_ids = new IntSet();

        for(Integer key : gameData.userData.storage.keySet()){
            deco_ids.add(key);
        }

        final Array<TileData[]> tiles = new Array<TileData[]>();
        // addAll on the two 2D arrays collects their rows into one Array, so a single loop scans
        // both grids.
        tiles.addAll(gameData.tiles);
        tiles.addAll(gameData.tiles2);

        for(final TileData[] tss : tiles){
            for(final TileData tile : tss){
                if(tile == null){
                    continue;
                }

                if(tile.blocker == 0){
                    deco_ids.add(tile.id);
                }
            }
        }

        // Copies the set into a plain int array before the loop that marks purchases.
        final int[] ids = deco_ids.iterator().toArray().toArray();
        for(int id : ids){
            Shop shop = ShopHolder.INSTANCE.findById(id);
            if(shop == null){
                continue;
            }

            // Shops with effect 10, 11 or 12, or tab_number 0, are never marked. Always-sell shops
            // go to the regular collection and all others to the limited one, each only if not
            // already marked.
            if(shop.effect == 10 || shop.effect == 11 || shop.effect == 12){
                continue;
            }

            if(shop.tab_number == 0){
                continue;
            }

            if(shop.always_sell_flag == 1){
                if(!CollectionManager.isDecoPurchased(gameData, shop)){
                    Logger.debug("patch121 deco purchased:shop=" + shop.id);
                    CollectionManager.setDecoPurchased(gameData, shop);
                }
            }else{
                if(!CollectionManager.isLimitedDecoPurchased(gameData, shop)){
                    Logger.debug("patch121 limited deco purchased:shop=" + shop.id);
                    CollectionManager.setLimitedDecoPurchased(gameData, shop);
                }
            }
        }
    }
    /**
     * Requests a save on every call, even when the ticket flag was not set.
     */
    private static void patch190(GameData gameData){
        // 解放済みの場合には、フリーマーケットをTicketとして解放済みにする
        if(gameData.userData.roulette_ticket_unlocked){
            gameData.userData.unlocked_ticket.add(TicketMedalType.FREE_MARKET.id);
        }
        gameData.sessionData.requestSave();
    }
}
