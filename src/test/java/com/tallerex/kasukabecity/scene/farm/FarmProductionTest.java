/*
 * Plays the farm's fields and function decos by tapping them as a player would, then checks stock,
 * rubies, shells, quests and scheduled notifications. Every interaction goes through tapDeco,
 * which first drags the deco into view with bringIntoView and then taps uncovered points until a
 * condition holds; balloonShown is the usual condition. decos lists decos from the tile grid, and
 * function and readyCampfire pick one by function type. buyShortage, readyCampfire, tapDeco and
 * balloonShown are package-visible and used by FarmHudTest too, so their waits and end states are
 * shared by both classes.
 */
package com.tallerex.kasukabecity.scene.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.Levels;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.QuestHolder;
import com.tallerex.kasukabecity.logic.LocalNotificationLogic;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.notification.NotificationServiceManager;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmBalloon;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmButton;
import com.tallerex.kasukabecity.scene.farm.farmlayer.MoveDecoLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.DecoObject;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.Func1Object;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.FuncDecoObject;
import com.tallerex.kasukabecity.scene.shop.ShopItem;
import com.tallerex.kasukabecity.scene.shop.ShopScene;
import com.tallerex.kasukabecity.scene.shop.ShopTab;
import com.tallerex.kasukabecity.scene.purchase.layout.PurchaseItem;
import com.tallerex.kasukabecity.scene.travel.Outings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;

/**
 * Fields and function decos played through taps on the shared player's farm: plant and harvest,
 * unlock the campfire and cook from crops (quest 3 cleared, its reward paid once), the
 * finish-time notification scheduled on pause, and on the farm of a Lv.3 player the DIY workshop
 * bought, unlocked and making two products, the second queued in its slot.
 * Work is finished with rubies, as the game's classes read the host's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmProductionTest {
    /**
     * Item, product and shop ids. Balloon buttons are tapped as "item" plus an id, and queued
     * slots are found as "slot" plus an id.
     */
    private static final int CARROT = 1001, CABBAGE = 1002, ROAST_CARROT = 2001, SOUVENIR_SEEDS = 4010, CRAFT = 3001, WORKSHOP = 10003;

    @Test
    public void aFieldGrowsAPlantedCropAndHarvestsIt() {
        Device d = Play.playerOnFarm();
        GameData g = d.game().rootStage.gameData;
        // Takes the last empty Func1Object in tile order; an item_id of 0 marks the field as
        // empty.
        Func1Object field = null;
        for (DecoObject deco : decos(g)) {
            if (deco instanceof Func1Object && deco.td.item_id == 0) field = (Func1Object) deco;
        }
        assertNotNull("an empty field", field);
        // An effectively final copy, so the lambdas below can capture it.
        Func1Object f = field;
        int cabbages = WarehouseManager.getWarehouse(g, CABBAGE);
        int rubies = g.coreData.ruby;

        tapDeco(d, f, () -> balloonShown(d));
        assertTrue(d.tapOn("item" + CABBAGE));
        assertEquals(CABBAGE, f.td.item_id);
        assertEquals("the planted crop is taken", cabbages - 1, WarehouseManager.getWarehouse(g, CABBAGE));

        tapDeco(d, f, () -> balloonShown(d));
        assertTrue("ruby finish", d.tapOn("OK"));
        assertTrue(f.isRipe());
        // Finishing the growth with rubies costs exactly one ruby here.
        assertEquals(rubies - 1, g.coreData.ruby);

        tapDeco(d, f, () -> f.td.item_id == 0);
        // Planting takes one cabbage and harvesting gives two, so the stock ends one above its
        // start: 5 becomes 4, then 6.
        assertEquals("two crops harvested", cabbages + 1, WarehouseManager.getWarehouse(g, CABBAGE));
    }

    @Test
    public void theCampfireIsUnlockedAndCooksFromCrops() {
        Device d = Play.playerOnFarm();
        GameData g = d.game().rootStage.gameData;
        FuncDecoObject campfire = readyCampfire(d);
        int carrots = WarehouseManager.getWarehouse(g, CARROT);
        int roast = WarehouseManager.getWarehouse(g, ROAST_CARROT);

        tapDeco(d, campfire, () -> balloonShown(d));
        assertFalse("level 2 players keep the campfire at level 1", d.screen().contains("Lv.2にする"));
        assertTrue(d.tapOn("item" + ROAST_CARROT));
        // With fewer than two carrots, the choice opens the shortage dialog, which is paid in
        // rubies.
        if (carrots < 2) {
            buyShortage(d);
        }
        assertEquals(ROAST_CARROT, campfire.td.item_id);
        // Buying the shortfall spends the stock down to zero, hence the max: 1 carrot gives max(0,
        // -1) = 0, while 5 carrots give 3.
        assertEquals("two carrots are taken", Math.max(0, carrots - 2), WarehouseManager.getWarehouse(g, CARROT));
        // More than 100,000 ms left shows the work has started and did not finish at once.
        assertTrue("it works for its time", campfire.getRestMillis() > 100_000);

        tapDeco(d, campfire, () -> balloonShown(d));
        assertTrue("ruby finish", d.tapOn("OK"));
        assertEquals(0, campfire.getRestMillis());
        // Shells are read after the ruby finish and before collecting, so the last check measures
        // only the quest reward.
        int shells = g.coreData.shell;
        tapDeco(d, campfire, () -> campfire.td.item_id == 0);
        assertEquals("collected", roast + 1, WarehouseManager.getWarehouse(g, ROAST_CARROT));

        assertEquals("quest 3 met", Integer.valueOf(1), g.userData.questData.quest_progress.get(3));
        // The popup may take up to 600 frames, and the completion up to 300 frames more.
        assertTrue("its clear popup", d.until(() -> d.screen().contains("たき火で料理しよう"), 600));
        assertTrue("quest 3 cleared", d.until(() -> g.userData.questData.quest_complete.contains(3), 300));
        d.frames(60);
        Play.closePopups(d);
        // 300 quiet frames after closing give a repeated popup time to come back before the check
        // that it is gone.
        d.frames(300);
        assertFalse("shown once", d.screen().contains("たき火で料理しよう"));
        // Shells must rise by exactly the quest's reward_shell, so a second payout fails this
        // check.
        assertEquals("its reward paid once", shells + QuestHolder.INSTANCE.findById(3).reward_shell, g.coreData.shell);
    }

    @Test
    public void pausingSchedulesTheNotificationAtTheFinishTime() {
        Device d = Play.playerOnFarm();
        FuncDecoObject campfire = readyCampfire(d);
        tapDeco(d, campfire, () -> balloonShown(d));
        assertTrue(d.tapOn("item" + SOUVENIR_SEEDS));
        // An item_id still 0 means the seeds ran short and must be bought.
        if (campfire.td.item_id == 0) {
            buyShortage(d);
        }
        assertEquals(SOUVENIR_SEEDS, campfire.td.item_id);
        // The notification is expected exactly 600,000 ms after the work's set_time.
        long finish = campfire.td.set_time + 600_000L;

        d.pause();
        // Runs what the pause posted to the main looper, so the notification data is written
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean found = false;
        for (LocalNotificationLogic.NotificationData n : NotificationServiceManager.getNotificationData(d.launcher)) {
            // Both the time and the localized "notification_1" text must match; any one matching
            // entry is enough.
            found |= n.time == finish && n.text.equals(LocalizeHolder.INSTANCE.getText("notification_1", ""));
        }
        assertTrue("a notification at the finish time", found);
    }

    /** The workshop bought in the shop for 500 shells, placed, unlocked, two crafts queued, finished and collected. */
    @Test
    public void theWorkshopIsBoughtUnlockedAndMakesTwoQueuedProducts() {
        Device d = Levels.playerAt(3);
        GameData g = d.game().rootStage.gameData;
        if (g.coreData.ruby < 40) Outings.buyRubies(d);
        FuncDecoObject workshop = function(g, 4);
        // The workshop is bought only when no deco of function type 4 is found, so one already on
        // the farm is used as it is.
        if (workshop == null) {
            buyAndPlace(d, WORKSHOP, 500);
            workshop = function(g, 4);
        }
        assertNotNull("the workshop is placed", workshop);
        FuncDecoObject w = workshop;
        int crafts = WarehouseManager.getWarehouse(g, CRAFT);

        // Unlocking runs only at level 0 and must cost exactly func.required_ruby.
        if (w.getLevel() == 0) {
            int rubies = g.coreData.ruby;
            tapDeco(d, w, () -> balloonShown(d));
            assertTrue(d.tapOn("つかえるようにする"));
            assertEquals("unlocked", 1, w.getLevel());
            assertEquals("for its price", rubies - w.func.required_ruby, g.coreData.ruby);
            d.frames(60);
        }
        // Each craft takes three cabbages. The count is read again every round, because the first
        // craft and any shortage purchase change it.
        for (int i = 0; i < 2; i++) {
            int cabbages = WarehouseManager.getWarehouse(g, CABBAGE);
            tapDeco(d, w, () -> balloonShown(d));
            assertTrue(d.screen(), d.tapOn("item" + CRAFT));
            if (cabbages < 3) buyShortage(d);
            assertEquals("three cabbages are taken", Math.max(0, cabbages - 3), WarehouseManager.getWarehouse(g, CABBAGE));
        }
        assertEquals(CRAFT, w.td.item_id);
        // With two crafts ordered, the first is in work as td.item_id and the second waits alone
        // in the slot list.
        assertEquals("the second waits in the slot of level 1", List.of(CRAFT), w.getSlotItems());
        tapDeco(d, w, () -> balloonShown(d));
        FarmBalloon balloon = Play.first(Play.farmScene(d).farmLayer, FarmBalloon.class);
        assertNotNull("the queued one shown", balloon.findActor("slot" + CRAFT));
        // With the slot full, the balloon shows the queued slot's actor and no button for a
        // further craft.
        assertNull("no third while the slots are full", balloon.findActor("item" + CRAFT));

        // Each pass finishes the current craft with rubies and collects until no products remain,
        // so the stock reaches crafts + 1, then crafts + 2.
        for (int i = 1; i <= 2; i++) {
            tapDeco(d, w, () -> balloonShown(d));
            assertTrue("ruby finish", d.tapOn("OK"));
            tapDeco(d, w, () -> w.getProducts().isEmpty());
            assertEquals("collected", crafts + i, WarehouseManager.getWarehouse(g, CRAFT));
        }
        assertEquals(0, w.td.item_id);
    }

    /**
     * Buys the shop's building and puts it down where the shop places it, else a drag further; shells
     * short are bought first through the shortage dialog's way to the shell shop.
     */
    private static void buyAndPlace(Device d, int shopId, int price) {
        MoveDecoLayer move = Play.farmScene(d).farmLayer.moveDecoLayer;
        CoreData core = d.game().rootStage.gameData.coreData;
        // Shells are read again on each attempt, so after a shell purchase the price check
        // compares with the balance just before the buy that succeeded.
        int shells = core.shell;
        // Up to three attempts. An attempt that meets the shortage dialog buys shells, then the
        // loop tries the shop again.
        for (int i = 0; i < 3 && !move.isActive(); i++) {
            shells = core.shell;
            tapShopItem(d, shopId);
            // Waits up to 60 frames for either placement mode or the shortage dialog's shop
            // button; only the button leads into the shell purchase.
            if (d.until(() -> move.isActive() || d.screen().contains("ルビーショップへ"), 60) && !move.isActive()) {
                d.frames(40);
                assertTrue(d.tapOn("ルビーショップへ"));
                d.frames(150);
                // The pack of 500 shells for 4 rubies.
                for (PurchaseItem pack : Play.all(d.game().rootStage.getRoot(), PurchaseItem.class)) {
                    if (pack.model.entity.getPrice() == 4) d.tap(pack.button);
                }
                assertTrue(d.screen(), d.until(() -> d.screen().contains("'4 購入'"), 200));
                d.frames(60);
                assertTrue(d.tapOn("4 購入"));
                d.frames(150);
                FarmScene farm = Play.farmScene(d);
                // Backs out at most ten times, until the farm scene is again on top of the back
                // stack.
                for (int j = 0; j < 10 && d.game().rootStage.backStack.peek() != farm; j++) {
                    d.back();
                    d.frames(40);
                }
            }
        }
        assertTrue("placing: " + d.screen(), move.isActive());
        d.frames(10);
        // Tries the spot the shop chose first; the drags below run only while placement is still
        // active.
        d.tap(Play.first(move, FarmButton.class));
        d.frames(10);
        // The ghost is the first child of the move layer's first child, and its image is the
        // ghost's first child; this relies on that child order.
        Actor ghost = ((Group) ((Group) move.getChildren().get(0)).getChildren().get(0));
        Actor image = ((Group) ghost).getChildren().get(0);
        // Drag offsets tried in turn, each starting from the ghost's current point; summed they
        // move it 60 right, then 60 left of its start, then up and down, then further out to both
        // sides.
        float[][] steps = {{60, 0}, {-120, 0}, {0, 60}, {0, -120}, {180, 60}, {-240, 0}};
        for (int i = 0; i < steps.length && move.isActive(); i++) {
            // The ghost is grabbed at its horizontal centre, a third of its height up from its
            // local origin.
            Vector2 c = ghost.localToStageCoordinates(new Vector2(ghost.getWidth() / 2, ghost.getHeight() / 3));
            d.game().rootStage.stageToScreenCoordinates(c);
            d.drag(c.x, c.y, c.x + steps[i][0], c.y + steps[i][1]);
            // The FarmButton is tapped only when the image's green component exceeds 0.5;
            // otherwise the next offset is tried.
            if (image.getColor().g > 0.5f) d.tap(Play.first(move, FarmButton.class));
            d.frames(10);
        }
        d.frames(30);
        assertFalse("placed", move.isActive());
        // The charge is compared with the shells read on the successful attempt.
        assertEquals("paid its price", shells - price, core.shell);
        Play.closePopups(d);
    }

    /** Opens the shop and taps the item's picture on the tab that shows it. */
    private static void tapShopItem(Device d, int shopId) {
        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.shopButton);
        assertTrue(d.until(() -> Play.first(d.game().rootStage.getRoot(), ShopScene.class) != null, 120));
        d.frames(40);
        ShopScene shop = Play.first(d.game().rootStage.getRoot(), ShopScene.class);
        // Every tab is tapped in turn, and only items that are visible and on the stage count as
        // found.
        for (ShopTab tab : Play.all(shop, ShopTab.class)) {
            d.tap(tab);
            d.frames(30);
            for (ShopItem item : Play.all(shop, ShopItem.class)) {
                if (item.model.shop.id != shopId || !item.isVisible() || item.getStage() == null) continue;
                // Taps at 60% of the item's height, and returns after the first match, so only one
                // item is ever tapped.
                Vector2 c = item.localToStageCoordinates(new Vector2(item.getWidth() / 2, item.getHeight() * 0.6f));
                d.game().rootStage.stageToScreenCoordinates(c);
                d.tap(c.x, c.y);
                d.frames(20);
                return;
            }
        }
        fail("the shop sells " + shopId + ": " + d.screen());
    }

    /**
     * Returns the first deco in tile order with the function type, or null when there is none,
     * which the workshop test reads as not yet built.
     */
    private static FuncDecoObject function(GameData g, int type) {
        for (DecoObject deco : decos(g)) {
            if (deco instanceof FuncDecoObject && deco.func.function_type == type) return (FuncDecoObject) deco;
        }
        return null;
    }

    /** Pays the shortage dialog's rubies for the missing ingredients, once it has opened. */
    static void buyShortage(Device d) {
        // Waits up to 60 frames for the dialog, and leaves 150 frames both before the tap and
        // after it.
        assertTrue("the shortage dialog", d.until(() -> d.screen().contains("購入する"), 60));
        d.frames(150);
        assertTrue(d.tapOn("購入する"));
        d.frames(150);
    }

    /** The campfire, unlocked through its balloon if needed and with nothing in work. */
    static FuncDecoObject readyCampfire(Device d) {
        FuncDecoObject campfire = null;
        // Keeps the last deco of function type 3 in tile order, whereas function returns the
        // first.
        for (DecoObject deco : decos(d.game().rootStage.gameData)) {
            if (deco instanceof FuncDecoObject && deco.func.function_type == 3) campfire = (FuncDecoObject) deco;
        }
        assertNotNull("the farm has a campfire", campfire);
        FuncDecoObject c = campfire;
        if (c.getLevel() == 0) {
            tapDeco(d, c, () -> balloonShown(d));
            assertTrue(d.tapOn("つかえるようにする"));
            assertEquals("unlocked", 1, c.getLevel());
        }
        // A campfire already at work is finished with rubies if time is left, then collected until
        // its item_id is 0, so callers always start from an idle campfire.
        if (c.getItem() != null) {
            if (c.getRestMillis() > 0) {
                tapDeco(d, c, () -> balloonShown(d));
                assertTrue(d.tapOn("OK"));
            }
            tapDeco(d, c, () -> c.td.item_id == 0);
        }
        assertEquals(0, campfire.td.item_id);
        return campfire;
    }

    private static List<DecoObject> decos(GameData g) {
        List<DecoObject> list = new ArrayList<>();
        for (TileData[] row : g.tiles) {
            for (TileData td : row) {
                // Skips empty tiles, tiles with a non-zero blocker and tiles with no deco.
                if (td != null && td.blocker == 0 && td.deco != null) list.add(td.deco);
            }
        }
        return list;
    }

    /** Drags the farm until the deco stands in the lower middle of the screen. */
    private static void bringIntoView(Device d, Actor deco) {
        for (int i = 0; i < 6; i++) {
            Vector2 c = deco.localToStageCoordinates(new Vector2(deco.getWidth() / 2, deco.getHeight() / 2));
            d.game().rootStage.stageToScreenCoordinates(c);
            // The target is (512, 600) on screen. Each drag from (512, 384) covers half the
            // remaining offset; for example, a deco at (812, 400) gives dx = -300 and dy = 200,
            // and a drag to (362, 484).
            float dx = 512 - c.x, dy = 600 - c.y;
            // Stops once within 60 on both axes; after six drags it returns either way, without
            // failing.
            if (Math.abs(dx) < 60 && Math.abs(dy) < 60) break;
            d.drag(512, 384, 512 + dx / 2, 384 + dy / 2);
            d.frames(30);
        }
    }

    static boolean balloonShown(Device d) {
        // Reads the visibility of the first FarmBalloon under the farm layer.
        return Play.first(Play.farmScene(d).farmLayer, FarmBalloon.class).isVisible();
    }

    /**
     * Taps the deco until the condition holds, at another point of it each time, where nothing
     * stands in front of it; a walking character that stands in front of it all is waited for.
     */
    static void tapDeco(Device d, Actor deco, BooleanSupplier done) {
        bringIntoView(d, deco);
        // Fractions of the deco's width and height to try, starting from the centre.
        float[][] points = {{0.5f, 0.5f}, {0.5f, 0.25f}, {0.3f, 0.4f}, {0.7f, 0.4f}, {0.5f, 0.7f}};
        for (int round = 0; round < 10; round++) {
            for (float[] p : points) {
                Vector2 c = deco.localToStageCoordinates(new Vector2(deco.getWidth() * p[0], deco.getHeight() * p[1]));
                // A stage hit test at the point. A point whose top actor is not the deco or one of
                // its children is covered by something else and is skipped.
                Actor hit = d.game().rootStage.hit(c.x, c.y, true);
                if (hit == null || !hit.isDescendantOf(deco)) continue;
                d.game().rootStage.stageToScreenCoordinates(c);
                d.tap(c.x, c.y);
                // The condition is checked 30 frames after each tap, so a slower effect is caught
                // on a later tap.
                d.frames(30);
                if (done.getAsBoolean()) return;
            }
            // After a round with no success, 60 frames let a character in the way walk on; there
            // are ten rounds at most.
            d.frames(60);
        }
        fail("the tap on the deco took effect:\n" + d.screen());
    }
}
