/*
 * Tests WarehouseManager.addWarehouse capacity checks on a fresh GameData, after static item,
 * limit, setting and award data has been loaded from the app's assets. add clears both callback
 * flags and records which callback ran, ran[0] on success and ran[1] on refusal, so each check
 * sees only the latest call.
 */
package com.tallerex.kasukabecity.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.entity.UserData;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.ItemLimitHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.logic.WarehouseManager.WarehouseType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The capacity rules that harvests, purchases of missing items and rewards go through. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseRulesTest {
    /**
     * Two crop items stored in the same silo, and one shelf item.
     */
    private static final int CARROT = 1001;
    private static final int CABBAGE = 1002;
    private static final int NAIL = 30004;

    private GameData gameData;
    /**
     * Index 0 is set by the success callback, index 1 by the failure callback.
     */
    private final boolean[] ran = new boolean[2];

    @Before
    public void setUp() throws Exception {
        // The holders read their static data through Gdx.files, so the files must point at the
        // application's assets before any load.
        Gdx.files = new DefaultAndroidFiles(RuntimeEnvironment.getApplication().getAssets(), RuntimeEnvironment.getApplication(), false);
        ItemHolder.INSTANCE.load();
        ItemLimitHolder.INSTANCE.load();
        SettingHolder.INSTANCE.load();
        AwardHolder.INSTANCE.load();
        // A fresh CoreData and UserData start with an empty warehouse; the other parts are not
        // needed for these checks.
        gameData = new GameData(new CoreData(), new UserData(), null, null, new SessionData(), null);
    }

    private void add(int itemId, int count) {
        ran[0] = ran[1] = false;
        WarehouseManager.addWarehouse(gameData, itemId, count, () -> ran[0] = true, () -> ran[1] = true);
    }

    /** Crops share the silo: what would overflow it is refused whole and the failure runs. */
    @Test
    public void siloIsSharedAndRefusesWhatDoesNotFit() {
        int limit = WarehouseManager.currentLimit(gameData, WarehouseType.CROP);
        // For example, with a limit of 100, 99 carrots fit, leaving room for 1. Adding 2 cabbages
        // would make 101, so all of it is refused, not just the extra one.
        add(CARROT, limit - 1);
        assertTrue(ran[0]);
        add(CABBAGE, 2);
        assertTrue("refused", ran[1]);
        assertFalse(ran[0]);
        assertEquals(0, WarehouseManager.getWarehouse(gameData, CABBAGE));
        // One cabbage brings the shared crop count to exactly the limit, which is still accepted.
        add(CABBAGE, 1);
        assertTrue(ran[0]);
        assertEquals(limit, WarehouseManager.currentItemCount(gameData, WarehouseType.CROP));
    }

    /** Shelf items are counted one by one against their own cap, not the silo's or warehouse's. */
    @Test
    public void shelfItemsHaveTheirOwnCap() {
        // Filling the nails to SHELF_MAX is accepted, and one more is refused.
        add(NAIL, WarehouseManager.SHELF_MAX);
        assertTrue(ran[0]);
        add(NAIL, 1);
        assertTrue(ran[1]);
        // The add without display also leaves the count at SHELF_MAX, however many are added.
        WarehouseManager.addWarehouseWithoutDisplay(gameData, NAIL, 5);
        assertEquals(WarehouseManager.SHELF_MAX, WarehouseManager.getWarehouse(gameData, NAIL));
    }
}
