/*
 * Buys the first land from the farm's sign board. It checks that the required items leave the
 * warehouse, that each missing unit is paid in rubies at the item's expansion_ruby, and that the
 * land id and the ruby balance survive stopping the device and starting it again.
 */
package com.tallerex.kasukabecity.scene.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Expansion;
import com.tallerex.kasukabecity.entity.staticdata.ExpansionHolder;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.logic.WarehouseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;

/** Land expansion from the farm's sign board, kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {

    /** The first land: its items are paid (those not in stock with rubies) and its id is kept. */
    @Test
    public void theLandIsPaidAndKeptAfterARestart() {
        Device d = Play.playerOnFarm();
        GameData gameData = d.game().rootStage.gameData;
        CoreData core = gameData.coreData;
        Expansion land = ExpansionHolder.INSTANCE.findById(1);
        assertFalse(core.expansion.contains(land.id));
        int[] ids = {land.required_item1_id, land.required_item2_id, land.required_item3_id};
        int[] numbers = {land.required_item1_number, land.required_item2_number, land.required_item3_number};
        int[] stock = new int[3];
        int price = 0;
        for (int i = 0; i < 3; i++) {
            stock[i] = WarehouseManager.getWarehouse(gameData, ids[i]);
            // Only units beyond the stock cost rubies. Needing 5 with 2 in stock costs 3 ×
            // expansion_ruby; with 7 in stock the max clamps the cost to 0.
            price += Math.max(0, numbers[i] - stock[i]) * ItemHolder.INSTANCE.findById(ids[i]).expansion_ruby;
        }
        int rubies = core.ruby;

        FarmScene farm = Play.farmScene(d);
        // The first sign board the layer lists stands for the first land; the farm is scrolled to it.
        Actor board = null;
        for (Actor a : farm.farmLayer.expansionLayer.getChildren()) {
            // Only the first child with any listener is kept; children without listeners are
            // skipped.
            if (board == null && a.getListeners().size > 0) board = a;
        }
        // The board's centre goes from its local space to stage coordinates, then in place to
        // screen coordinates.
        Vector2 c = board.localToStageCoordinates(new Vector2(board.getWidth() / 2, board.getHeight() / 2));
        d.game().rootStage.stageToScreenCoordinates(c);
        // The drag's end point is derived from the board's screen centre, scrolling the farm so
        // the board is in view when tapped.
        d.drag(Device.WIDTH / 2f, 300, Device.WIDTH - c.x, 300 + 600 - c.y);
        // 200 frames let the scroll settle before the tap.
        d.frames(200);
        d.tap(board);
        d.frames(30);
        assertTrue(d.screen(), d.tapOn("FarmBalloon"));
        d.frames(60);
        assertTrue(core.expansion.contains(land.id));
        assertEquals(rubies - price, core.ruby);
        for (int i = 0; i < 3; i++) {
            // What is left is max(0, stock − needed): stock 2 needing 5 leaves 0, and stock 7
            // needing 5 leaves 2.
            assertEquals(Math.max(0, stock[i] - numbers[i]), WarehouseManager.getWarehouse(gameData, ids[i]));
        }

        d.frames(120);
        // After 120 frames the device is paused, stopped and destroyed, so the new start reads
        // only what the game kept.
        d.pause();
        d.controller.stop().destroy();
        Device again = Play.startToFarm();
        CoreData after = again.game().rootStage.gameData.coreData;
        assertTrue(after.expansion.contains(land.id));
        assertEquals(rubies - price, after.ruby);
    }
}
