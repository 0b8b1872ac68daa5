package com.tallerex.kasukabecity.scene.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StandInStore;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.CoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;

/** The ruby shop, opened from the farm's ruby counter: a product bought through the store and the age check. */
@RunWith(RobolectricTestRunner.class)
public class RubyShopTest {
    /** Opens the ruby shop from the farm and taps the first product (100 rubies) as an adult. */
    private static void buyFirstProduct(Device d) {
        d.tap(512 + 120, 30);
        assertTrue("ruby shop shown", d.until(() -> d.screen().contains("PurchaseScene"), 300));
        // The first-purchase campaign's announcement opens over the shop while the player has bought nothing.
        if (d.until(() -> d.screen().contains("FirstPurchaseCampaignDialog"), 120)) {
            d.frames(90);
            d.back();
        }
        d.frames(60);
        assertTrue(d.tapOn("¥120"));
        // The age check asks until the player has answered it once.
        if (d.until(() -> d.screen().contains("20さい以上"), 120)) {
            d.frames(90);
            assertTrue(d.tapOn("20さい以上"));
            assertTrue("age check closed", d.until(() -> !d.screen().contains("年齢確認"), 200));
        }
    }

    @Test
    public void purchaseLeftUnpaidGrantsNothing() {
        Device d = Play.playerOnFarm();
        CoreData core = d.game().rootStage.gameData.coreData;
        int before = core.ruby;
        buyFirstProduct(d);
        d.frames(300);
        assertEquals(before, core.ruby);
        assertFalse(d.screen().contains("購入完了"));
        assertFalse(d.launcher.isFinishing());
    }

    @Test
    public void completedPurchaseGrantsTheProductsRubiesOnce() {
        Device d = Play.playerOnFarm();
        CoreData core = d.game().rootStage.gameData.coreData;
        int before = core.ruby;
        StandInStore.completeNextPurchase();
        buyFirstProduct(d);
        assertTrue("rubies granted: " + d.screen(), d.until(() -> core.ruby == before + 100, 600));
        assertTrue(d.until(() -> d.screen().contains("購入完了"), 200));
        d.frames(60);
        d.back();
        assertTrue(d.until(() -> !d.screen().contains("購入完了"), 200));
        d.frames(300);
        assertEquals(before + 100, core.ruby);
    }
}
