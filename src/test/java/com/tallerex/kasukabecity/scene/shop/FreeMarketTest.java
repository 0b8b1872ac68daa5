/*
 * Tests the free market on Lv.6 players. Each test first plays the market's story through
 * playMarketStoryRecorded. That call records tickets and points before and after the story's
 * recycle in the static story array and keeps the confirmation screen. The first test checks those
 * numbers. The other two then open the market with openMarket, and either trade tickets for an
 * item or recycle two more decos. playMarketStory acts as a player, choosing each round what to
 * tap from the dialogs, arrows and decos on the stage.
 */
package com.tallerex.kasukabecity.scene.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.Levels;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.TutorialArrow;
import com.tallerex.kasukabecity.scene.shop.freemarket.FreeMarketScene;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component.RecyclableDecoComponent;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component.RecycleCompleteDialog;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component.RecycleConfirmationDialog;
import com.tallerex.kasukabecity.scene.shop.freemarket.ticket.trade.component.TicketTradeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.device.Device;

/** The free market of a levelled player's shop: decos recycled into tickets, tickets traded for items. */
@RunWith(RobolectricTestRunner.class)
public class FreeMarketTest {
    /**
     * The product id that the trade test buys and counts in the warehouse.
     */
    private static final int WALLPAPER = 40001;

    /**
     * The first opening plays the free market story: the decos it lists are picked by hand, the confirmation names the
     * tickets their rows' points make, and OK pays them out.
     */
    @Test
    public void recyclingPaysTheTicketsOfTheDecosRows() {
        Device d = Levels.playerAt(6);
        playMarketStoryRecorded(d);
        // Whole tickets from the points held before plus the picked decos' points. For example, 30
        // + 250 with 100 points a ticket gives 2.
        int paid = (story[1] + story[2]) / SettingHolder.INSTANCE.getSetting().change_ticket_point;
        assertTrue("some tickets", paid > 0);
        // The ticket count must appear in the confirmation's text as shown on screen.
        assertTrue(storyConfirmation, storyConfirmation.contains("'チケット" + paid + "まいになります。リサイクルしますか？'"));
        assertEquals(story[0] + paid, story[3]);
        // Progress 100 is taken as the story having finished.
        assertEquals(100, UserDataManager.getStoryProgress(d.game().rootStage.gameData, StoryId.FREE_MARKET));
    }

    /**
     * Tickets short of an item's price give the shortage message and take nothing; an item the
     * tickets cover costs its row's price and arrives as a present, received into the warehouse.
     */
    @Test
    public void tradingPaysTheRowsPriceForTheItem() {
        Device d = Levels.playerAt(6);
        GameData g = d.game().rootStage.gameData;
        playMarketStoryRecorded(d);
        FreeMarketScene market = openMarket(d);
        assertTrue(d.tapOn("チケット交換"));
        d.frames(60);
        int tickets = g.coreData.roulette_ticket;
        TicketTradeItem dear = null, cheap = null;
        for (TicketTradeItem item : Play.all(market, TicketTradeItem.class)) {
            int price = item.model.entity.getPrice();
            // dear is the first item priced above the tickets held. cheap is the WALLPAPER item,
            // kept only when the tickets cover its price.
            if (price > tickets && dear == null) dear = item;
            if (price <= tickets && item.model.entity.getProductId().equals(String.valueOf(WALLPAPER))) cheap = item;
        }
        assertNotNull(d.screen(), dear);
        assertNotNull(d.screen(), cheap);

        d.tap(dear.button);
        d.frames(40);
        assertTrue(d.screen(), d.screen().contains("'チケットが足りません'"));
        assertTrue(d.tapOn("OK"));
        d.frames(40);
        // The refused trade must leave the tickets as they were.
        assertEquals(tickets, g.coreData.roulette_ticket);

        int presents = g.userData.local_info_data.size();
        int price = cheap.model.entity.getPrice();
        d.tap(cheap.button);
        d.frames(40);
        CommonMessageDialog confirm = Play.first(d.game().rootStage.getRoot(), CommonMessageDialog.class);
        assertNotNull(d.screen(), confirm);
        // The first CommonButton in the dialog is taken as the confirming one.
        d.tap(Play.first(confirm, CommonButton.class));
        d.frames(60);
        assertEquals(tickets - price, g.coreData.roulette_ticket);
        assertEquals(presents + 1, g.userData.local_info_data.size());
        // The item is posted as a present at the end of the list, not put straight into the
        // warehouse.
        InfoData present = g.userData.local_info_data.get(presents);
        assertEquals(WALLPAPER, present.rewardId);

        // Counted before receiving, so the final check adds only this present's count.
        int held = count(g, WALLPAPER);
        FarmScene farm = Play.farmScene(d);
        // Presses back up to 10 times until the farm is on top of the back stack.
        for (int i = 0; i < 10 && d.game().rootStage.backStack.peek() != farm; i++) {
            d.back();
            d.frames(40);
        }
        d.tap(farm.iconLayer.farmIconLayer.infoButton);
        assertTrue(d.until(() -> d.screen().contains("まとめて受け取る"), 120));
        // The first visit's talk moves on with taps, then fades away.
        for (int i = 0; i < 30 && (i < 2 || farm.storyManager.isActive()); i++) {
            d.frames(40);
            if (farm.storyManager.isActive()) d.tap(512, 650);
        }
        assertTrue(d.until(() -> d.game().rootStage.helpLayer.getChildren().size == 0, 120));
        assertTrue(d.tapOn("まとめて受け取る"));
        // contains compares with equals, so the present leaving the list means it was received.
        assertTrue("received", d.until(() -> !g.userData.local_info_data.contains(present), 600));
        assertEquals(held + present.rewardCount, count(g, WALLPAPER));
    }

    /**
     * A later recycle takes its cost: each picked deco leaves storage, and the rows' points, less the whole tickets
     * they pay, stay in the balance.
     */
    @Test
    public void recyclingAfterTheStoryTakesThePickedDecosFromStorage() {
        Device d = Levels.playerAt(6);
        GameData g = d.game().rootStage.gameData;
        playMarketStoryRecorded(d);
        FreeMarketScene market = openMarket(d);
        List<RecyclableDecoComponent> listed = Play.all(market, RecyclableDecoComponent.class);
        assertTrue(d.screen(), listed.size() > 2);
        // The expected storage, built as a copy in which each picked deco's count drops by one.
        Map<Integer, Integer> stored = new HashMap<>(g.userData.storage);
        int points = g.userData.recycle_data.recycle_points, tickets = g.coreData.roulette_ticket;
        for (RecyclableDecoComponent c : listed.subList(0, 2)) {
            d.tap(c);
            d.frames(10);
            // The tap must select the deco; a deco left unselected would not count.
            assertTrue(c.isSelected());
            int id = c.getRecyclableDecoModel().id;
            points += ShopHolder.INSTANCE.findById(id).trade_point;
            stored.put(id, stored.get(id) - 1);
        }
        assertTrue(d.tapOn("OK"));
        d.frames(40);
        RecycleConfirmationDialog confirm = Play.first(d.game().rootStage.getRoot(), RecycleConfirmationDialog.class);
        assertNotNull(d.screen(), confirm);
        d.tap(Play.first(confirm, CommonSmallButton.class));
        d.frames(60);
        int perTicket = SettingHolder.INSTANCE.getSetting().change_ticket_point;
        assertEquals(stored, g.userData.storage);
        // For example, 90 points held plus 150 picked, at 100 points a ticket, gives 2 tickets and
        // leaves 40 points.
        assertEquals(points % perTicket, g.userData.recycle_data.recycle_points);
        assertEquals(tickets + points / perTicket, g.coreData.roulette_ticket);
        // The recycled decos must leave the market's list.
        assertEquals(listed.size() - 2, Play.all(market, RecyclableDecoComponent.class).size());
    }

    private static int count(GameData g, int itemId) {
        Integer n = g.coreData.warehouse.get(itemId);
        // An item not in the warehouse counts as 0.
        return n == null ? 0 : n;
    }

    // ---- playing helpers --------------------------------------------------------------------

    /** The free market story's recycle: tickets before, points before, points of the picked decos, tickets after. */
    private static final int[] story = new int[4];
    /**
     * The confirmation screen of the story's recycle. Like story, it is static and overwritten by
     * each test's call.
     */
    private static String storyConfirmation;

    /** Plays the free market story on the player's first opening of the market, recording its recycle. */
    private static void playMarketStoryRecorded(Device d) {
        GameData g = d.game().rootStage.gameData;
        // Requires a player who has never opened the market, so a second call on the same player
        // fails here.
        assertEquals("the story has not run yet", 0, UserDataManager.getStoryProgress(g, StoryId.FREE_MARKET));
        story[0] = g.coreData.roulette_ticket;
        story[1] = g.userData.recycle_data.recycle_points;
        // A one-element array, so that playMarketStory can add to a sum while returning the
        // screen.
        int[] picked = new int[1];
        storyConfirmation = playMarketStory(d, picked);
        story[2] = picked[0];
        story[3] = g.coreData.roulette_ticket;
    }

    /**
     * Opens the shop and plays the free market story it starts, as a player: the talk tapped on,
     * the arrowed buttons tapped, the listed decos picked by hand once the guide's finger is gone,
     * the confirmation and the result closed with OK. Sums the points of the picked decos and
     * returns the confirmation's screen.
     */
    public static String playMarketStory(Device d, int[] points) {
        FarmScene farm = Play.farmScene(d);
        Group root = d.game().rootStage.getRoot();
        d.tap(farm.iconLayer.farmIconLayer.shopButton);
        assertTrue(d.until(() -> Play.first(root, ShopScene.class) != null, 120));
        d.frames(40);
        assertTrue("the free market story runs", farm.storyManager.isActive());
        String confirmation = null;
        // Up to 80 rounds run while the story is active, each ending with 40 frames. Dialogs are
        // handled first, then a visible arrow, then the hand pick; otherwise the talk is tapped
        // on.
        for (int i = 0; i < 80 && farm.storyManager.isActive(); i++) {
            RecycleConfirmationDialog confirm = Play.first(root, RecycleConfirmationDialog.class);
            RecycleCompleteDialog complete = Play.first(root, RecycleCompleteDialog.class);
            FreeMarketScene market = Play.first(root, FreeMarketScene.class);
            TutorialArrow arrow = null;
            // When several arrows are visible, the last one found is used.
            for (TutorialArrow a : Play.all(root, TutorialArrow.class)) if (shown(a)) arrow = a;
            List<RecyclableDecoComponent> unpicked = new ArrayList<>();
            if (market != null) for (RecyclableDecoComponent c : Play.all(market, RecyclableDecoComponent.class)) if (!c.isSelected() && shown(c)) unpicked.add(c);
            if (confirm != null) {
                confirmation = d.screen();
                d.tap(Play.first(confirm, CommonSmallButton.class));
            } else if (complete != null) {
                d.tap(Play.first(complete, CommonSmallButton.class));
            } else if (arrow != null) {
                // Tapping the arrow's parent taps the button the arrow belongs to.
                d.tap(arrow.getParent());
            } else if (!unpicked.isEmpty() && UserDataManager.getStoryProgress(d.game().rootStage.gameData, StoryId.FREE_MARKET) == 20) {
                // The guide's finger picks the decos for show, then puts them back for the player.
                d.frames(400);
                for (RecyclableDecoComponent c : Play.all(market, RecyclableDecoComponent.class)) {
                    if (!c.isSelected()) {
                        d.tap(c);
                        d.frames(10);
                    }
                    points[0] += ShopHolder.INSTANCE.findById(c.getRecyclableDecoModel().id).trade_point;
                }
            } else {
                // Anything else is talk, and a tap at this spot moves it on.
                d.tap(512, 650);
            }
            d.frames(40);
        }
        assertFalse("the story played to its end", farm.storyManager.isActive());
        assertNotNull("the recycle was confirmed", confirmation);
        // The shop must close at the end of the story.
        assertTrue(d.until(() -> Play.first(root, ShopScene.class) == null, 120));
        d.frames(40);
        return confirmation;
    }

    /** Opens the shop and its free market button (the story already played). */
    private static FreeMarketScene openMarket(Device d) {
        Group root = d.game().rootStage.getRoot();
        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.shopButton);
        assertTrue(d.until(() -> Play.first(root, ShopScene.class) != null, 120));
        d.frames(40);
        for (AbstractButton b : Play.all(Play.first(root, ShopScene.class), AbstractButton.class)) {
            // The market button is told apart by the method that declares its anonymous class.
            if (b.getClass().getEnclosingMethod() != null && b.getClass().getEnclosingMethod().getName().equals("createFreeMarketButton")) d.tap(b);
        }
        assertTrue(d.screen(), d.until(() -> Play.first(root, FreeMarketScene.class) != null, 120));
        d.frames(40);
        return Play.first(root, FreeMarketScene.class);
    }

    private static boolean shown(Actor a) {
        // An actor counts as shown only if it and every ancestor are visible.
        for (; a != null; a = a.getParent()) if (!a.isVisible()) return false;
        return true;
    }
}
