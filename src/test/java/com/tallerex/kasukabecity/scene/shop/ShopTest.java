/*
 * Plays the shop end to end on a device already on the farm, with the player past the tutorial. It
 * checks prices against the shells, the shortage dialogs, and sold-out and locked items, and it
 * follows a deco from buying through placing, moving, storing and placing from storage. The tests
 * share helpers that drive the real UI. openShop opens the shop and shows a tab, item and tapItem
 * pick an item, and put and dragGhostToAFreeTile finish a placement. The tiles and storage helpers
 * read the outcome straight from GameData. buyAndPlace and earnShells are public, so other tests
 * can set up a farm with them.
 */
package com.tallerex.kasukabecity.scene.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmButton;
import com.tallerex.kasukabecity.scene.farm.farmlayer.MoveDecoLayer;
import com.tallerex.kasukabecity.scene.purchase.layout.PurchaseItem;
import com.tallerex.kasukabecity.scene.shop.model.ShopTabModel.TabType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.device.Device;

/** The shop and the decorations it sells, played on the farm of a player past the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Shop ids, matched against both a shop item's model.shop.id and a placed TileData's id.
     */
    private static final int CAMPFIRE = 10002;
    private static final int TREE = 2001;
    private static final int POND = 2003;
    private static final int ROAD = 3001;
    private static final int FENCE = 3002;

    /** Two buys placed on the farm: the shells drop by each price (before any quest reward is taken). */
    @Test
    public void twoBuysLowerTheShellsByTheirPrices() {
        Device d = Play.playerOnFarm();
        CoreData core = d.game().rootStage.gameData.coreData;
        // Buys just enough shells for both prices, 5 + 8 = 13, so neither purchase can hit the
        // shortage path.
        earnShells(d, 5 + 8);
        int shells = core.shell;
        buyAndPlace(d, TabType.FENCE, ROAD);
        assertEquals(shells - 5, core.shell);
        Play.closePopups(d);
        // The baseline is read again after the popups close, so any shells they change are not
        // counted against the second price.
        shells = core.shell;
        buyAndPlace(d, TabType.FENCE, FENCE);
        assertEquals(shells - 8, core.shell);
    }

    /**
     * A tree costs more shells than the player holds: the shell shortage dialog opens and nothing is
     * bought; its shop's shell pack beyond the rubies opens the ruby shortage dialog. The campfire
     * the farm starts with is sold out, and a locked item cannot be bought yet.
     */
    @Test
    public void aBuyBeyondTheShellsTakesTheShortagePath() {
        Device d = Play.playerOnFarm();
        GameData gameData = d.game().rootStage.gameData;
        ShopScene shop = openShop(d, TabType.BUILDING);
        // The campfire the farm starts with is expected to report that no more can be bought.
        tapItem(d, item(shop, CAMPFIRE));
        assertTrue(d.screen(), d.screen().contains("'これ以上買えません'"));
        showTab(d, shop, TabType.NATURE);
        tapItem(d, item(shop, POND));
        assertTrue(d.screen(), d.screen().contains("'このデコはまだ買えません'"));
        // Without this precondition the tree would simply be bought, and the shortage path below
        // would never be reached.
        assertTrue("the tree costs more than the player holds", gameData.coreData.shell < 15);
        int shells = gameData.coreData.shell;
        int rubies = gameData.coreData.ruby;
        int tiles = countTiles(gameData, TREE);
        tapItem(d, item(shop, TREE));
        d.frames(40);
        assertTrue(d.screen(), d.screen().contains("'シェルが足りません'"));
        assertTrue(d.tapOn("ルビーショップへ"));
        d.frames(150);
        // Picks the shell pack that costs 55 rubies, which is expected to cost more rubies than
        // the player holds.
        d.tap(pack(d, 55).button);
        d.until(() -> d.screen().contains("'ルビーが足りません'"), 200);
        String screen = d.screen();
        assertTrue(screen, screen.contains("'ルビーが足りません'"));
        // Guards against the shortage message being shown with its wording doubled.
        assertFalse(screen, screen.contains("足りませんが足りません"));
        // Both shortage paths must leave shells, rubies and placed trees untouched, and must not
        // start placing a deco.
        assertEquals(shells, gameData.coreData.shell);
        assertEquals(rubies, gameData.coreData.ruby);
        assertEquals(tiles, countTiles(gameData, TREE));
        assertFalse(Play.farmScene(d).farmLayer.moveDecoLayer.isActive());
    }

    /** A fence bought and placed, moved, put into storage and placed again from storage. */
    @Test
    public void decoIsPlacedMovedStoredAndPlacedFromStorage() {
        Device d = Play.playerOnFarm();
        GameData gameData = d.game().rootStage.gameData;
        FarmScene farm = Play.farmScene(d);
        earnShells(d, 8);
        int stored = storage(gameData, FENCE);
        TileData placed = buyAndPlace(d, TabType.FENCE, FENCE);
        Play.closePopups(d);
        int x = placed.x, y = placed.y;

        // Pressing a placed deco picks it up, and the next assert shows its grid cell is emptied
        // while it is held.
        d.press(placed.deco);
        MoveDecoLayer move = farm.farmLayer.moveDecoLayer;
        assertTrue("picked up", move.isActive());
        assertNull(gameData.tiles[y][x]);
        dragGhostToAFreeTile(d, move);
        d.tap(Play.first(move, FarmButton.class));
        d.frames(20);
        assertFalse(move.isActive());
        // The same TileData object is updated in place, so its new x/y can be compared with the
        // saved ones.
        assertTrue("moved", placed.x != x || placed.y != y);
        assertEquals(placed, gameData.tiles[placed.y][placed.x]);
        assertNull(gameData.tiles[y][x]);
        Play.closePopups(d);

        x = placed.x;
        y = placed.y;
        d.press(placed.deco);
        assertTrue(move.isActive());
        // Taps the fourth child of the layer's second group, which the following asserts show
        // sends the held deco to storage rather than back to the farm.
        d.tap(((Group) move.getChildren().get(1)).getChildren().get(3));
        d.frames(30);
        assertFalse(move.isActive());
        assertNull(gameData.tiles[y][x]);
        // Storing the deco clears its cell and adds one to the storage count for its shop id.
        assertEquals(stored + 1, storage(gameData, FENCE));

        ShopScene shop = openShop(d, TabType.STORAGE);
        tapItem(d, item(shop, FENCE));
        d.frames(20);
        // Confirms the storage choice, which starts the same placing mode as a purchase.
        assertTrue(d.screen(), d.tapOn("'倉庫のデコ'"));
        d.frames(30);
        assertTrue(move.isActive());
        List<TileData> before = tiles(gameData, FENCE);
        put(d, move);
        assertEquals(before.size() + 1, tiles(gameData, FENCE).size());
        // Placing from storage adds one fence tile and brings the storage count back to where it
        // was before the purchase.
        assertEquals(stored, storage(gameData, FENCE));
    }

    // ---- playing helpers --------------------------------------------------------------------

    /** Buys the item of the tab and places it where the shop puts it, else on a free tile nearby. */
    public static TileData buyAndPlace(Device d, TabType tab, int shopId) {
        // Snapshots the matching tiles while the new deco is still held, so it is not yet in the
        // grid. The difference after put is then exactly the bought tile, and anything else is a
        // failure.
        GameData gameData = d.game().rootStage.gameData;
        MoveDecoLayer move = Play.farmScene(d).farmLayer.moveDecoLayer;
        ShopScene shop = openShop(d, tab);
        tapItem(d, item(shop, shopId));
        assertTrue("placing", d.until(move::isActive, 60));
        d.frames(10);
        List<TileData> before = tiles(gameData, shopId);
        put(d, move);
        List<TileData> after = tiles(gameData, shopId);
        // removeAll compares TileData by equals, so the list left over holds only the tiles added
        // by this purchase.
        after.removeAll(before);
        assertEquals(1, after.size());
        return after.get(0);
    }

    /** OK on the deco being placed where the shop put it, else after a drag to a free tile nearby. */
    private static void put(Device d, MoveDecoLayer move) {
        // Taps the layer's first FarmButton, its OK. If the spot the shop chose is blocked,
        // placing mode stays active, so the ghost is dragged and OK is tapped again.
        d.tap(Play.first(move, FarmButton.class));
        d.frames(10);
        if (move.isActive()) {
            dragGhostToAFreeTile(d, move);
            d.tap(Play.first(move, FarmButton.class));
        }
        d.frames(30);
        assertFalse("placed", move.isActive());
    }

    /** Drags the deco being placed until the OK would put it down (the ghost turns from red). */
    private static void dragGhostToAFreeTile(Device d, MoveDecoLayer move) {
        // The ghost is the first child of the layer's first group, and its first child is the
        // image whose tint shows whether the spot is free.
        Actor ghost = ((Group) ((Group) move.getChildren().get(0)).getChildren().get(0));
        Actor image = ((Group) ghost).getChildren().get(0);
        // Offsets in screen pixels, each measured from where the ghost is now. Starting at 0, the
        // ghost goes to (60,0), then (-60,0), (-60,60), (-60,-60), (120,0) and (-120,0), circling
        // its start before giving up.
        float[][] steps = {{60, 0}, {-120, 0}, {0, 60}, {0, -120}, {180, 60}, {-240, 0}};
        for (float[] step : steps) {
            // Grabs the ghost a third of the way up from its bottom edge, in libGDX's y-up local
            // coordinates, then converts the point to screen coordinates for the drag.
            Vector2 c = ghost.localToStageCoordinates(new Vector2(ghost.getWidth() / 2, ghost.getHeight() / 3));
            d.game().rootStage.stageToScreenCoordinates(c);
            d.drag(c.x, c.y, c.x + step[0], c.y + step[1]);
            // A green component above 0.5 is taken to mean the ghost is no longer red, so OK will
            // place it.
            if (image.getColor().g > 0.5f) return;
        }
        throw new AssertionError("no free tile near the ghost");
    }

    /**
     * Buys shell packs of 100 shells for a ruby, as a player short of shells does: a tree's price
     * tag, the shortage dialog's way to the shop, the pack, then back to the farm.
     */
    public static void earnShells(Device d, int need) {
        CoreData core = d.game().rootStage.gameData.coreData;
        // Loops until the player has enough shells, and does nothing if core.shell already reaches
        // need. Each round buys the 1-ruby pack, so with need 13 and 5 shells one round is enough.
        while (core.shell < need) {
            tapItem(d, item(openShop(d, TabType.NATURE), TREE));
            d.frames(40);
            assertTrue(d.tapOn("ルビーショップへ"));
            d.frames(150);
            d.tap(pack(d, 1).button);
            // Waits for the purchase confirmation before tapping it, because the pack tap alone
            // does not complete the purchase.
            assertTrue(d.until(() -> d.screen().contains("'1 購入'"), 200));
            d.frames(60);
            assertTrue(d.tapOn("1 購入"));
            d.frames(150);
            closeAll(d);
        }
    }

    /** The shell pack of the ruby price in the open shell shop. */
    private static PurchaseItem pack(Device d, int rubies) {
        // Searches every PurchaseItem under the root stage, on screen or not, and returns the
        // first whose entity price equals the ruby amount.
        for (PurchaseItem pack : Play.all(d.game().rootStage.getRoot(), PurchaseItem.class)) {
            if (pack.model.entity.getPrice() == rubies) return pack;
        }
        throw new AssertionError("no shell pack for " + rubies + " rubies: " + d.screen());
    }

    /**
     * Presses back, at most 10 times with 40 frames between presses, until the farm scene is on
     * top of the root stage's back stack. The cap keeps a stuck screen from looping forever.
     */
    private static void closeAll(Device d) {
        FarmScene farm = Play.farmScene(d);
        for (int i = 0; i < 10 && d.game().rootStage.backStack.peek() != farm; i++) {
            d.back();
            d.frames(40);
        }
    }

    /** Opens the shop with the farm's shop button and shows the tab. */
    private static ShopScene openShop(Device d, TabType type) {
        // Waits for any earlier ShopScene to be gone first. Otherwise the lookup below could
        // return a shop that is still closing.
        assertTrue(d.screen(), d.until(() -> Play.first(d.game().rootStage.getRoot(), ShopScene.class) == null, 300));
        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.shopButton);
        assertTrue(d.until(() -> Play.first(d.game().rootStage.getRoot(), ShopScene.class) != null, 120));
        d.frames(40);
        ShopScene shop = Play.first(d.game().rootStage.getRoot(), ShopScene.class);
        showTab(d, shop, type);
        return shop;
    }

    private static void showTab(Device d, ShopScene shop, TabType type) {
        // Taps every tab whose model type matches, then lets 30 frames pass so the tab's items are
        // laid out before item searches them.
        for (ShopTab tab : Play.all(shop, ShopTab.class)) {
            if (tab.model.type == type) d.tap(tab);
        }
        d.frames(30);
    }

    private static ShopItem item(ShopScene shop, int shopId) {
        for (ShopItem item : Play.all(shop, ShopItem.class)) {
            // Items of other tabs may still exist while hidden or detached from the stage, so only
            // a visible, staged item counts.
            if (item.model.shop.id == shopId && item.isVisible() && item.getStage() != null) return item;
        }
        throw new AssertionError("no shop item " + shopId);
    }

    /** Taps the item's picture, above its name. */
    private static void tapItem(Device d, ShopItem item) {
        // Taps at 60% of the item's height, measured from its bottom edge in libGDX's y-up
        // coordinates, so the tap lands above centre on the picture.
        Vector2 c = item.localToStageCoordinates(new Vector2(item.getWidth() / 2, item.getHeight() * 0.6f));
        d.game().rootStage.stageToScreenCoordinates(c);
        d.tap(c.x, c.y);
        d.frames(20);
    }

    private static List<TileData> tiles(GameData gameData, int shopId) {
        List<TileData> found = new ArrayList<>();
        // Scans both grids, tiles and tiles2. Only entries with blocker == 0 are kept, and a
        // TileData already found, such as one seen in several cells or in both grids, is listed
        // once.
        for (TileData[][] grid : new TileData[][][]{gameData.tiles, gameData.tiles2}) {
            for (TileData[] row : grid) {
                for (TileData td : row) {
                    if (td != null && td.id == shopId && td.blocker == 0 && !found.contains(td)) found.add(td);
                }
            }
        }
        return found;
    }

    private static int countTiles(GameData gameData, int shopId) {
        return tiles(gameData, shopId).size();
    }

    private static int storage(GameData gameData, int shopId) {
        // An id with no entry in the storage map counts as 0 stored.
        Integer count = gameData.userData.storage.get(shopId);
        return count == null ? 0 : count;
    }
}
