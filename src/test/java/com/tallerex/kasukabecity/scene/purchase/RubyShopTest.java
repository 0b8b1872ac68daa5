/*
 * Buys from the ruby shop through the store. An unpaid purchase grants nothing and leaves the app
 * running, and a completed purchase grants 100 rubies once. The third test raises a new player
 * from Lv.2 to Lv.3 with the lowest-XP outings, follows the welcome package announcement to the
 * shop and buys the package. It checks that the product list still takes drags, then receives the
 * package's 300 rubies from the info box. After a restart it checks that the rubies were paid once
 * and the mail is gone. completeNextPurchase must be called before the buy tap it applies to.
 */
package com.tallerex.kasukabecity.scene.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StandInStore;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.Levels;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.info.InfoScene;
import com.tallerex.kasukabecity.scene.info.layout.SingleReceiveButton;
import com.tallerex.kasukabecity.scene.info.layout.SingleReceiveDialog;
import com.tallerex.kasukabecity.scene.levelup.LevelUpScene;
import com.tallerex.kasukabecity.scene.purchase.model.WelcomePackageAnnounceDialog;
import com.tallerex.kasukabecity.scene.travel.Outings;
import com.tallerex.kasukabecity.scene.travel.logic.TravelDataManager;
import com.tallerex.kasukabecity.scene.travel.logic.TravelLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stub.device.Device;

/** The ruby shop, opened from the farm's ruby counter: a product bought through the store and the age check; the welcome package. */
@RunWith(RobolectricTestRunner.class)
public class RubyShopTest {
    /** Opens the ruby shop from the farm and taps the first product (100 rubies) as an adult. */
    private static void buyFirstProduct(Device d) {
        // Taps the fixed screen point of the ruby counter above the farm.
        d.tap(512 + 120, 30);
        assertTrue("ruby shop shown", d.until(() -> d.screen().contains("PurchaseScene"), 300));
        // The first-purchase campaign's announcement opens over the shop while the player has bought nothing.
        if (d.until(() -> d.screen().contains("FirstPurchaseCampaignDialog"), 120)) {
            d.frames(90);
            d.back();
        }
        d.frames(60);
        // The first product is found by its price label.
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
        // 300 frames pass without the purchase completing, so the rubies must stay as they were
        // and no completion message may show.
        d.frames(300);
        assertEquals(before, core.ruby);
        assertFalse(d.screen().contains("購入完了"));
        // A false isFinishing means the unanswered purchase did not close the activity.
        assertFalse(d.launcher.isFinishing());
    }

    @Test
    public void completedPurchaseGrantsTheProductsRubiesOnce() {
        Device d = Play.playerOnFarm();
        CoreData core = d.game().rootStage.gameData.coreData;
        int before = core.ruby;
        StandInStore.completeNextPurchase();
        buyFirstProduct(d);
        // Waits for exactly 100 rubies to be added to the starting count.
        assertTrue("rubies granted: " + d.screen(), d.until(() -> core.ruby == before + 100, 600));
        assertTrue(d.until(() -> d.screen().contains("購入完了"), 200));
        d.frames(60);
        d.back();
        assertTrue(d.until(() -> !d.screen().contains("購入完了"), 200));
        // 300 more frames after closing check that the grant is not applied a second time.
        d.frames(300);
        assertEquals(before + 100, core.ruby);
    }

    /**
     * The Lv.3 level up of a player of its own brings the welcome package's announcement, whose button
     * opens the ruby shop; the package bought there with a completed purchase arrives in the info box
     * as its 300 rubies, received once.
     */
    @Test
    public void welcomePackageAnnouncedAtLevel3IsBoughtAndPaysOnce() {
        // A player of its own at Lv.2 is used, because the Lv.3 level up is what brings the
        // announcement.
        Device d = Levels.playerAt("welcome", 2);
        GameData g = d.game().rootStage.gameData;
        assertEquals("the player stands at Lv.2", 2, g.coreData.lv);
        // Outings paying the least XP, so that the level up leaves little over for the next.
        while (!UserDataManager.canLvUp(g)) {
            Play.closePopups(d);
            Outings.open(d);
            int least = -1;
            for (int i = 0; i < TravelDataManager.size(g); i++) {
                // Waiting places and empty slots are skipped. Ties keep the lower index, since
                // only a strictly smaller XP replaces the current choice.
                if (TravelDataManager.isWaiting(g, i) || TravelDataManager.getExplore(g, i) == null) continue;
                if (least < 0 || TravelLogic.calcXp(g, i) < TravelLogic.calcXp(g, least)) least = i;
            }
            Outings.go(d, least);
            Outings.close(d);
        }
        // A quest cleared on the way shows before the level up.
        for (int i = 0; i < 20 && Play.first(d.game().rootStage.getRoot(), LevelUpScene.class) == null; i++) {
            // OK is tapped even when no popup shows, and the result is ignored.
            d.tapOn("OK");
            d.frames(40);
        }
        // tapOn runs on every check until the level reads 3, so the receive button is retried
        // while the scene is appearing.
        assertTrue(d.until(() -> d.tapOn("ReceiveButton") && g.coreData.lv == 3, 600));
        assertTrue("the announcement: " + d.screen(),
                d.until(() -> Play.first(d.game().rootStage.getRoot(), WelcomePackageAnnounceDialog.class) != null, 600));
        d.frames(60);
        assertTrue(d.tapOn("ショップへ"));
        assertTrue("ruby shop shown", d.until(() -> d.screen().contains("PurchaseScene"), 300));
        if (d.until(() -> d.screen().contains("FirstPurchaseCampaignDialog"), 120)) {
            d.frames(90);
            d.back();
        }
        d.frames(60);
        assertTrue("the package offered first", d.screen().contains("ウェルカムパック"));
        StandInStore.completeNextPurchase();
        assertTrue(d.tapOn("購入する"));
        if (d.until(() -> d.screen().contains("20さい以上"), 120)) {
            d.frames(90);
            assertTrue(d.tapOn("20さい以上"));
        }
        assertTrue(d.until(() -> Play.first(d.game().rootStage.getRoot(), WelcomePackagePurchaseDialog.class) != null, 300));
        d.frames(90);
        // The first button inside the purchase dialog is the one tapped.
        d.tap(Play.first(Play.first(d.game().rootStage.getRoot(), WelcomePackagePurchaseDialog.class), AbstractButton.class));
        assertTrue("bought", d.until(() -> Play.first(d.game().rootStage.getRoot(), WelcomePackageReceiveDialog.class) != null, 600));
        d.frames(90);
        assertTrue(d.tapOn("OK"));
        // A mail list of size 1 is taken as the package's mail, so the player must start with no
        // mail.
        assertTrue("the package's mail arrived", d.until(() -> g.sessionData.mailList.size == 1, 300));
        assertFalse("no longer offered", d.screen().contains("ウェルカムパック"));
        // The list rebuilt without the package (its three products are too short to scroll here) keeps
        // the listener that lets the finger drag and fling it.
        ScrollPane list = Play.first(Play.first(d.game().rootStage.getRoot(), PurchaseScene.class), ScrollPane.class);
        boolean draggable = false;
        // Any ActorGestureListener among the list's listeners counts.
        for (EventListener listener : list.getListeners()) draggable |= listener instanceof ActorGestureListener;
        assertTrue("the list still takes drags", draggable);
        d.back();
        d.frames(60);
        // Levels.settle brings the farm back before the info box is opened.
        Levels.settle(d);

        // Rubies are read after leaving the shop, so only the mail's 300 are counted.
        int rubies = g.coreData.ruby;
        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.infoButton);
        assertTrue(d.until(() -> d.screen().contains("ようこそパック"), 120));
        FarmScene farm = Play.farmScene(d);
        for (int i = 0; i < 30 && (i < 2 || farm.storyManager.isActive()); i++) {
            d.frames(40);
            if (farm.storyManager.isActive()) d.tap(512, 650);
        }
        assertTrue("the talk is gone", d.until(() -> d.game().rootStage.helpLayer.getChildren().size == 0, 120));
        for (SingleReceiveButton b : Play.all(d.game().rootStage.getRoot(), SingleReceiveButton.class)) {
            // Skips every receive button whose parent holds no label reading exactly the package's
            // name, so other mails are left alone.
            if (!Play.all(b.getParent(), Label.class).stream().anyMatch(l -> l.getText().toString().equals("ようこそパック"))) continue;
            d.tap(b);
            break;
        }
        assertTrue("the package's rubies received", d.until(() -> g.coreData.ruby == rubies + 300, 300));
        assertTrue(d.until(() -> d.screen().contains("SingleReceiveDialog"), 120));
        d.frames(60);
        d.tap(Play.first(Play.first(d.game().rootStage.getRoot(), SingleReceiveDialog.class), AbstractButton.class));
        d.frames(60);
        d.tap(Play.first(Play.first(d.game().rootStage.getRoot(), InfoScene.class), CloseButton.class));
        assertTrue(d.until(() -> Play.first(d.game().rootStage.getRoot(), InfoScene.class) == null, 120));
        d.frames(60);
        d.pause();
        d.controller.stop().destroy();

        // A new start on the same player, whose data must show the rubies and no mail.
        Device again = Play.startToFarm();
        Play.closePopups(again);
        GameData g2 = again.game().rootStage.gameData;
        assertEquals("paid once", rubies + 300, g2.coreData.ruby);
        assertEquals("its mail is gone", 0, g2.sessionData.mailList.size);
    }
}
