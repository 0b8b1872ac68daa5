/*
 * Drives the farm HUD on a Robolectric device through taps and frame steps, then checks game state
 * and the stub server's saved copy. Two private helpers share the opening sequence.
 * openSiloAndSellDialog taps the silo, steps through any story talk and opens the first item's
 * sale, and opened waits for the block layer to hide before the next tap. The silo test also uses
 * FarmProductionTest's campfire helpers to change the stock before reading the counters, so it
 * depends on how those static methods behave.
 */
package com.tallerex.kasukabecity.scene.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Setting;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.ad.RewardedVideoDialog;
import com.tallerex.kasukabecity.framework.ad.RewardedVideoManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.logic.WarehouseManager.WarehouseType;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.FuncDecoObject;
import com.tallerex.kasukabecity.scene.travel.Outings;
import com.tallerex.kasukabecity.scene.warehouse.WarehouseScene;
import com.tallerex.kasukabecity.scene.warehouse.layout.WareHouseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;
import stub.server.StubServer;

/** The farm HUD's openers: silo and warehouse with their counters, the rewarded video, the periodic save. */
@RunWith(RobolectricTestRunner.class)
public class FarmHudTest {

    /**
     * Item id of the campfire product; its balloon button is tapped as "item" plus this id.
     */
    private static final int ROAST_CARROT = 2001;

    private static FarmIconLayer icons(Device d) {
        return Play.farmScene(d).iconLayer.farmIconLayer;
    }

    /** Taps the silo icon, plays the warehouse's first talk through if it runs, and opens the first item's sale. */
    private static void openSiloAndSellDialog(Device d) {
        d.tap(icons(d).siloButton);
        assertTrue("silo opened", d.until(() -> Play.first(d.game().rootStage.getRoot(), WareHouseItem.class) != null, 120));
        d.frames(60);
        // At most 20 taps, 30 frames apart, while the story manager reports active; if no story
        // runs, the loop does nothing.
        for (int i = 0; i < 20 && Play.farmScene(d).storyManager.isActive(); i++) {
            d.tap(512, 650);
            d.frames(30);
        }
        d.frames(60);
        // Searches inside the WarehouseScene, so a WareHouseItem elsewhere under the root is never
        // the one tapped.
        d.tap(Play.first(Play.first(d.game().rootStage.getRoot(), WarehouseScene.class), WareHouseItem.class));
        opened(d);
    }

    /** Waits until a dialog's opening animation is over (the block layer keeps taps out until then). */
    private static void opened(Device d) {
        d.frames(2);
        // The two frames give the dialog time to raise its block layer, so the wait does not end
        // before the layer has appeared.
        assertTrue(d.until(() -> !d.game().rootStage.blockLayer.isVisible(), 120));
    }

    /**
     * The silo icon counts the crops held; it opens the silo, where a sale pays shell and an
     * expansion raises the cap. The sale reaches the server within updateIntervalSec, with no pause
     * (the tutorial's three cabbages allow one sale). The silo's and warehouse's counters still
     * equal the stock after an outing's and a product's items have landed.
     */
    @Test
    public void siloIconOpensTheWarehouseToSellAndExpandAndTheFarmSavesIt() {
        Device d = Play.playerOnFarm();
        GameData g = d.game().rootStage.gameData;
        int crops = WarehouseManager.currentItemCount(g, WarehouseType.CROP);
        int limit = WarehouseManager.currentLimit(g, WarehouseType.CROP);
        // The icon shows held crops and the cap as "count/limit"; for example, 3 crops and a cap
        // of 50 read "3/50".
        assertEquals(crops + "/" + limit, icons(d).siloCount.getText().toString());

        int shell = g.coreData.shell;
        openSiloAndSellDialog(d);
        assertTrue(d.tapOn("'売る'"));
        d.frames(30);
        assertEquals(crops - 1, WarehouseManager.currentItemCount(g, WarehouseType.CROP));
        assertTrue("shell paid", g.coreData.shell > shell);
        int paid = g.coreData.shell;
        // The server copy must still be below the new balance right after the sale, which shows
        // the save comes later and not with the sale itself.
        assertTrue("not yet saved", StubServer.savedCoreData(g.coreData.code).path("shell").asInt() < paid);
        // The wait allows (updateIntervalSec + 2) * 60 frames; an interval of 30 gives 1920.
        assertTrue("saved within the interval", d.until(() -> StubServer.savedCoreData(g.coreData.code).path("shell").asInt() == paid,
                (g.sessionData.updateIntervalSec + 2) * 60));

        assertTrue(d.tapOn("広げる"));
        opened(d);
        // The leading space is what sets this button apart from the silo's first "広げる" button.
        assertTrue("the expansion's ruby button", d.tapOn(" 広げる"));
        opened(d);
        assertTrue(d.tapOn("OK"));
        d.frames(30);
        assertTrue("capacity raised", WarehouseManager.currentLimit(g, WarehouseType.CROP) > limit);

        // An outing's result, then a product cooked and collected: the counters follow the stock.
        if (g.coreData.ruby < 40) Outings.buyRubies(d);
        Outings.open(d);
        Outings.go(d, 0);
        Outings.close(d);
        FuncDecoObject campfire = FarmProductionTest.readyCampfire(d);
        FarmProductionTest.tapDeco(d, campfire, () -> FarmProductionTest.balloonShown(d));
        assertTrue(d.tapOn("item" + ROAST_CARROT));
        // An item_id still 0 after the choice means the ingredients ran short and the shortage
        // dialog is up.
        if (campfire.td.item_id == 0) FarmProductionTest.buyShortage(d);
        FarmProductionTest.tapDeco(d, campfire, () -> FarmProductionTest.balloonShown(d));
        assertTrue("ruby finish", d.tapOn("OK"));
        FarmProductionTest.tapDeco(d, campfire, () -> campfire.td.item_id == 0);
        // 180 frames let the collected product land before both counters are read.
        d.frames(180);
        assertEquals(WarehouseManager.currentItemCount(g, WarehouseType.CROP) + "/" + WarehouseManager.currentLimit(g, WarehouseType.CROP) + " "
                + WarehouseManager.currentItemCount(g, WarehouseType.PRODUCT) + "/" + WarehouseManager.currentLimit(g, WarehouseType.PRODUCT),
                icons(d).siloCount.getText() + " " + icons(d).warehouseCount.getText());
    }

    /** The movie button plays a video; its end pays the reward the game draws and uses up one of the day's videos. */
    @Test
    public void movieButtonPaysTheVideoReward() {
        Device d = Play.playerOnFarm();
        GameData g = d.game().rootStage.gameData;
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int rest = RewardedVideoManager.restWatchCount(g);
        int ruby = g.coreData.ruby;
        int itemId = g.userData.reward_video_data.reward_item_id;
        int items = WarehouseManager.getWarehouse(g, itemId);
        assertTrue(icons(d).movieButton.isVisible());

        d.tap(icons(d).movieButton);
        opened(d);
        assertTrue(d.tapOn("動画を見る"));
        assertTrue("result shown", d.until(() -> d.screen().contains("受け取る"), 120));
        // The drawn reward may be rubies or the item, so a rise by its setting amount in either
        // one counts as paid.
        boolean paid = g.coreData.ruby == ruby + setting.reward_video_ruby
                || WarehouseManager.getWarehouse(g, itemId) == items + setting.reward_video_item;
        assertTrue("reward paid: ruby " + ruby + "->" + g.coreData.ruby + ", item " + itemId, paid);
        // One fewer video is left for the day.
        assertEquals(rest - 1, RewardedVideoManager.restWatchCount(g));
        assertNotNull(Play.first(d.game().rootStage.getRoot(), RewardedVideoDialog.class));
    }
}
