/*
 * Own-farm function building whose progress lives in the tile (item in work and its start time)
 * and in per-function user data (level, waiting slots, finished products). refresh runs on a
 * half-second repeating action and after each change. It first moves the workshop queue forward,
 * then maps level, destruction and work into an image state and the sparkle. The menu queues work
 * with canStart, getShortage and start, skips time with finishWithRuby, and buys levels with
 * canLevelUp, getLevelUpPrice and levelUp. A tap collects products or opens the menu; each change
 * requests a save and then refreshes.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer.deco;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.deco.DecoState;
import com.tallerex.kasukabecity.component.deco.Func2DecoImage;
import com.tallerex.kasukabecity.component.deco.SaitamaCameraDecoImage;
import com.tallerex.kasukabecity.component.effect.KiraEffectObject;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.TileUtil;
import com.tallerex.kasukabecity.logic.CalcUtil;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmLayer;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;

import java.util.Collections;
import java.util.List;

/**
 * Function deco of type 2 to 4 on the own farm, shown like its visited-farm counterparts
 * (ViewFunc2..4Object): type 2 is enabled (state 2) only while the function level is above the
 * tile's func2Index, types 3 and 4 are enabled (state 1) from level 1; destroyed shows state 6.
 * Types 3 (campfire) and 4 (workshop) make the items whose function_id is this deco's: the item
 * in work is the tile's item_id from set_time (state 2), for CalcUtil.getItemRequiredSec; its
 * ingredients are taken from the warehouse when it is chosen. A finished item of type 3 stays in
 * the tile until collected; type 4 moves each finished item to the function's products and starts
 * the next of its slots (up to the function level) at that moment. A tap collects what is finished
 * into the warehouse, otherwise opens the farm balloon (unlock or level up, products, time left).
 * Levels: 1 costs FunctionDeco.required_ruby rubies; types 2 and 3 level 2-5 cost price2..5_shell
 * shells; type 4 level L (2-9) costs reservation_spot(L+1)_price rubies, L+1 being the items it
 * then holds (one in work and L in slots). The player's level caps them (LevelHolder).
 */
public class FuncDecoObject extends DecoObject {
    /** Seconds the unlocking animation (state 5) plays after a level up. */
    private static final float UNLOCKING_TIME = 1f;

    /**
     * Sparkle shown while finished products wait to be collected.
     */
    private final KiraEffectObject kira;
    /**
     * Seconds left of the unlocking animation; while above 0, a type 3 or 4 deco at level 1 or
     * higher shows state 5.
     */
    private float unlockingTime;

    public FuncDecoObject(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, farmLayer, td, decoImage);
        addActor(kira = new KiraEffectObject(rootStage.assetManager));
        PositionUtil.setAnchor(kira, Align.bottom, 0, 0);
        kira.setScale(0.66f);
        kira.setVisible(false);
        // Polling drives every time-based change: finishing items, moving the workshop queue and
        // updating the sparkle.
        addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Refreshes once, on the frame the countdown passes zero, so the image leaves state 5
        // without waiting for the next poll.
        if (unlockingTime > 0 && (unlockingTime -= delta) <= 0) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        if (td == null) {
            return;
        }
        // Moving the queue forward first makes the state below match the current time.
        advance();
        int level = getLevel();
        int state;
        if (TileUtil.isDestroyed(td)) {
            state = 6;
        } else if (decoImage instanceof Func2DecoImage) {
            // Example: with func2Index 2, levels 0 to 2 give state 0 and level 3 gives state 2;
            // this branch ignores unlockingTime.
            state = level <= td.func2Index ? 0 : 2;
        } else if (level == 0) {
            state = 0;
        } else if (unlockingTime > 0) {
            state = 5;
        } else {
            // State 2 while something is in work; 1 when idle or when a type 3 item is finished
            // and waiting.
            state = getItem() != null && getRestMillis() > 0 ? 2 : 1;
        }
        ((DecoState) decoImage).setState(rootStage.gameData, -1, state);
        // For type 4 getProducts reads user data, so the sparkle follows the queue as just moved
        // forward.
        kira.setVisible(state != 6 && !getProducts().isEmpty());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The camera image is handed the current tile data on every frame before it draws.
        if (decoImage instanceof SaitamaCameraDecoImage) {
            ((SaitamaCameraDecoImage) decoImage).setTileData(td);
        }
        super.draw(batch, parentAlpha);
    }

    public boolean isProductionType() {
        // Only these types make items; type 2 taps use the base behaviour.
        return func.function_type == 3 || func.function_type == 4;
    }

    public int getLevel() {
        return UserDataManager.getFunctionLevel(rootStage.gameData, func.id);
    }

    /** The item in work (or, for type 3, finished and not yet collected); null when none. */
    public Item getItem() {
        return td.item_id > 0 ? ItemHolder.INSTANCE.findById(td.item_id) : null;
    }

    /** Milliseconds until the item in work is finished; 0 when finished or none. */
    public long getRestMillis() {
        Item item = getItem();
        if (item == null) {
            return 0;
        }
        return Math.max(0, td.set_time + CalcUtil.getItemRequiredSec(rootStage.gameData, item) * 1000L - System.currentTimeMillis());
    }

    /** Items waiting in the workshop's slots after the one in work. */
    public List<Integer> getSlotItems() {
        return UserDataManager.getSlotItems(rootStage.gameData, func.id);
    }

    /** Finished items to collect. */
    public List<Integer> getProducts() {
        if (func.function_type == 3) {
            // For type 3 the single finished item stays in the tile, so the list holds that item
            // or nothing.
            return getItem() != null && getRestMillis() == 0 ? Collections.singletonList(td.item_id)
                    : Collections.<Integer>emptyList();
        }
        return UserDataManager.getFunctionProduct(rootStage.gameData, func.id);
    }

    /** The items this deco makes at the player's level. */
    public Array<Item> getRecipes() {
        Array<Item> items = new Array<Item>();
        for (Item item : ItemHolder.INSTANCE.findByFunctionId(func.id)) {
            // Recipes above the player's level are left out; the order follows findByFunctionId.
            if (item.unlocked_lv <= rootStage.gameData.coreData.lv) {
                items.add(item);
            }
        }
        return items;
    }

    /** Whether another item can be chosen now: type 3 when empty, type 4 while a slot is free. */
    public boolean canStart() {
        if (getLevel() == 0 || TileUtil.isDestroyed(td)) {
            return false;
        }
        if (func.function_type == 3) {
            // Type 3 holds one item at a time.
            return td.item_id == 0;
        }
        // The limit is one item in work plus as many slots as the level. Example for type 4 at
        // level 3: with an item in work, 2 waiting slots allow another and 3 do not.
        return td.item_id == 0 || getSlotItems().size() < getLevel();
    }

    /** The ingredients of the item that the warehouse lacks, by item id; empty when all are there. */
    public IntIntMap getShortage(Item item) {
        IntIntMap shortage = new IntIntMap();
        for (int i = 0; i < item.ingredient_id.length; i++) {
            // Example: needing 3 with 1 in stock records a lack of 2; with 5 in stock nothing is
            // recorded.
            int lack = item.ingredient_number[i] - WarehouseManager.getWarehouse(rootStage.gameData, item.ingredient_id[i]);
            if (lack > 0) {
                shortage.put(item.ingredient_id[i], lack);
            }
        }
        return shortage;
    }

    /**
     * Takes the item's ingredients from the warehouse and starts it, or puts it into the next slot
     * of a busy workshop; false when nothing can be started or ingredients are short.
     */
    public boolean start(Item item) {
        // Everything is checked before anything is taken, so a failure leaves the stock unchanged.
        if (!canStart() || getShortage(item).size > 0) {
            return false;
        }
        for (int i = 0; i < item.ingredient_id.length; i++) {
            WarehouseManager.addWarehouse(rootStage.gameData, item.ingredient_id[i], -item.ingredient_number[i]);
        }
        // An idle deco starts the item now; a busy workshop queues it, and advance starts it when
        // the current item ends.
        if (td.item_id == 0) {
            td.item_id = item.id;
            td.set_time = System.currentTimeMillis();
        } else {
            UserDataManager.addSlotItem(rootStage.gameData, func.id, item.id);
        }
        rootStage.gameData.sessionData.requestSave();
        rootStage.seManager.play("se/select.mp3");
        refresh();
        return true;
    }

    /** Workshop: each finished item goes to the products and the next slot starts at its finish. */
    private void advance() {
        if (func.function_type != 4) {
            return;
        }
        while (getItem() != null && getRestMillis() == 0) {
            // The finish moment is computed before item_id changes, so the next item starts
            // exactly when the previous one ended, not when the poll noticed it.
            long finish = td.set_time + CalcUtil.getItemRequiredSec(rootStage.gameData, getItem()) * 1000L;
            UserDataManager.addFunctionProduct(rootStage.gameData, func.id, td.item_id);
            // The loop catches up after long absences. Example: two 60-second items, one in work
            // and one queued, and 150 seconds away: both go to products, the first finishing at 60
            // and the second at 120.
            int next = UserDataManager.removeSlotItem(rootStage.gameData, func.id);
            // A result of 0 or below means no slot item: the tile is emptied and the loop ends.
            td.item_id = Math.max(0, next);
            td.set_time = next > 0 ? finish : 0;
            rootStage.gameData.sessionData.requestSave();
        }
    }

    /** Rubies to finish the item in work at once, as for a field (CalcUtil.cropTimeRuby). */
    public int getFinishRuby() {
        Item item = getItem();
        // Uses the same formula as a field, with the player's level and the item.
        return item == null ? 0 : CalcUtil.cropTimeRuby(rootStage.gameData.coreData.lv, item);
    }

    /** Finishes the item in work at once for rubies; false when rubies are short. */
    public boolean finishWithRuby() {
        Item item = getItem();
        // There is nothing to finish when idle or already done.
        if (item == null || getRestMillis() == 0) {
            return false;
        }
        int cost = getFinishRuby();
        if (rootStage.gameData.coreData.ruby < cost) {
            return false;
        }
        UserDataManager.addRuby(rootStage.gameData, -cost, new ApiCause(ApiCause.CauseType.HARVEST, "item_id=" + item.id));
        farmLayer.farmScene.mainStatus.addRuby(-cost);
        // Moving set_time back makes the item finished now; for type 4 the advance in the refresh
        // below then moves it to products and starts the next slot from this moment.
        td.set_time = System.currentTimeMillis() - CalcUtil.getItemRequiredSec(rootStage.gameData, item) * 1000L;
        rootStage.gameData.sessionData.requestSave();
        refresh();
        return true;
    }

    /** Whether the level can go up now: below the rule's maximum and the player's level's limit. */
    public boolean canLevelUp() {
        if (UserDataManager.isFunctionLevelMax(rootStage.gameData, func.id)) {
            return false;
        }
        int lv = rootStage.gameData.coreData.lv;
        // Types 3 and 4 have their own caps; every other type uses the knit cap.
        int limit = func.function_type == 3 ? LevelHolder.INSTANCE.limitTakibiUpgrade(lv)
                : func.function_type == 4 ? LevelHolder.INSTANCE.limitDiyUpgrade(lv) : LevelHolder.INSTANCE.limitKnitUpgrade(lv);
        // Example: when the player's level allows 3, a deco at level 3 cannot go up.
        return getLevel() < limit;
    }

    /** Whether the next level is paid in rubies (else shells). */
    public boolean isLevelUpRuby() {
        // Level 1 is always paid in rubies; type 4 pays rubies for every level.
        return getLevel() == 0 || func.function_type == 4;
    }

    /** The price of the next level (see the class comment). */
    public int getLevelUpPrice() {
        int next = getLevel() + 1;
        if (next == 1) {
            return func.required_ruby;
        }
        if (func.function_type == 4) {
            // Indexed by next - 2: level 2 reads the spot3 price and level 9 the spot10 price.
            int[] spots = {func.reservation_spot3_price, func.reservation_spot4_price, func.reservation_spot5_price,
                    func.reservation_spot6_price, func.reservation_spot7_price, func.reservation_spot8_price,
                    func.reservation_spot9_price, func.reservation_spot10_price};
            return spots[next - 2];
        }
        int[] shells = {func.price2_shell, func.price3_shell, func.price4_shell, func.price5_shell};
        // Level 2 reads price2_shell, up to level 5 reading price5_shell.
        return shells[next - 2];
    }

    /** Pays the next level and raises it (unlocking at level 1); false when it cannot be paid. */
    public boolean levelUp() {
        if (!canLevelUp()) {
            return false;
        }
        int price = getLevelUpPrice();
        // The cause is chosen before the level changes, so the first purchase is recorded as an
        // unlock.
        ApiCause cause = new ApiCause(getLevel() == 0 ? ApiCause.CauseType.FUNC_UNLOCK : ApiCause.CauseType.FUNC_UPGRADE, "function_id=" + func.id);
        if (isLevelUpRuby()) {
            if (rootStage.gameData.coreData.ruby < price) {
                return false;
            }
            UserDataManager.addRuby(rootStage.gameData, -price, cause);
            farmLayer.farmScene.mainStatus.addRuby(-price);
        } else {
            if (rootStage.gameData.coreData.shell < price) {
                return false;
            }
            UserDataManager.addShell(rootStage.gameData, -price, cause);
            farmLayer.farmScene.mainStatus.addShell(-price);
        }
        // The level rises only after the payment went through.
        UserDataManager.upgradeFunctionLevel(rootStage.gameData, func.id);
        QuestManager.progressQuestType5(rootStage.gameData, func.id);
        rootStage.seManager.play("se/success2.mp3");
        // Starts the state 5 animation; act ends it after UNLOCKING_TIME seconds.
        unlockingTime = UNLOCKING_TIME;
        refresh();
        return true;
    }

    @Override
    protected void onTap() {
        // Type 2 and destroyed decos get the base tap: bounce, or repair.
        if (TileUtil.isDestroyed(td) || !isProductionType()) {
            super.onTap();
            return;
        }
        startTouchAnime();
        // Refreshing first lets advance move items that have just finished into products before
        // the check.
        refresh();
        if (!getProducts().isEmpty()) {
            collect();
        } else {
            farmLayer.showFunctionMenu(this);
        }
    }

    /**
     * Puts each finished item into the warehouse with its XP (quest type 19 and the daily item
     * mission count it); a full warehouse opens the warehouse instead.
     */
    public void collect() {
        for (final Integer id : getProducts()) {
            final Item item = ItemHolder.INSTANCE.findById(id);
            // A one-element array lets the callback tell the loop that the item was stored.
            final boolean[] stored = {false};
            WarehouseManager.addWarehouse(rootStage.gameData, item.id, 1, new Runnable() {
                @Override
                public void run() {
                    stored[0] = true;
                    // Type 3 empties the tile; type 4 removes one entry from the function's
                    // products.
                    if (func.function_type == 3) {
                        td.item_id = 0;
                        td.set_time = 0;
                    } else {
                        UserDataManager.takeFunctionProduct(rootStage.gameData, func.id);
                    }
                    UserDataManager.addXp(rootStage.gameData, item.reward_xp, new ApiCause(ApiCause.CauseType.HARVEST, "item_id=" + item.id));
                    QuestManager.progressQuestType19(rootStage.gameData, item);
                    DailyMissionManager.addCount(farmLayer.farmScene, rootStage.gameData, DailyMission.MissionType.ITEM, item.id, 1);
                    rootStage.gameData.sessionData.requestSave();
                    Vector2 point = localToStageCoordinates(new Vector2(getWidth() / 2f, getHeight() / 2f));
                    rootStage.effectLayer.stageToLocalCoordinates(point);
                    rootStage.effectLayer.showGetItem(farmLayer.farmScene, item.id, 1, point.x, point.y, 0);
                    if (item.reward_xp > 0) {
                        rootStage.effectLayer.showGetXp(farmLayer.farmScene, item.reward_xp, point.x, point.y, 0.3f);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    farmLayer.openWarehouse(WarehouseManager.itemIdToType(item.id));
                }
            });
            // The loop stops at the first item not marked stored when addWarehouse returns, so the
            // remaining products stay for a later tap.
            if (!stored[0]) {
                break;
            }
        }
        rootStage.seManager.play("se/success1.mp3");
        // The refresh hides the sparkle once no products are left.
        refresh();
    }
}
