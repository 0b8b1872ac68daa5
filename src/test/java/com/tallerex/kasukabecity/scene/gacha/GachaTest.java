/*
 * Drives gacha runs from the farm's gacha button and checks what each run takes and grants. A run
 * passes through four helpers. openDetail finds the list card by gacha type and cost type and
 * opens its detail; run presses a run button and confirms; tapThrough taps past the drawn items;
 * awaitApplied waits for the drawing and the loading layer to go before any state is read. The
 * drawn items are read from the acting dialog's model before tapping through, and stock is copied
 * beforehand, so each check compares a before-and-after difference.
 */
package com.tallerex.kasukabecity.scene.gacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.math.Vector2;
import com.tallerex.kasukabecity.Levels;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.component.dialog.DuplicatedResultsDialog;
import com.tallerex.kasukabecity.entity.DefenceHouseData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.ChangeItemHolder;
import com.tallerex.kasukabecity.scene.gacha.component.GachaComponent;
import com.tallerex.kasukabecity.scene.gacha.component.GachaConfirmationDialog;
import com.tallerex.kasukabecity.scene.gacha.model.GachaRunCostType;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;
import com.tallerex.kasukabecity.scene.travel.Outings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stub.device.Device;

/**
 * Gachas played from the farm's gacha button: furniture runs for rubies (one, and ten with their medal) and for the
 * medal, and a character run that draws a held character.
 */
@RunWith(RobolectricTestRunner.class)
public class GachaTest {
    /** Opens the gacha list from the farm and the detail of its ruby gacha of the type. */
    private static GachaDetailDialog openDetail(Device d, GachaType type) {
        // The one-argument form chooses the ACTION_CARD cost type.
        return openDetail(d, type, GachaRunCostType.ACTION_CARD);
    }

    /** Opens the gacha list from the farm and the detail of its gacha of the type paid with the cost. */
    private static GachaDetailDialog openDetail(Device d, GachaType type, GachaRunCostType cost) {
        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.gachaButton);
        assertTrue("gacha list shown: " + d.screen(), d.until(() -> Play.first(d.game().rootStage.getRoot(), GachaScene.class) != null, 600));
        d.frames(60);
        GachaScene scene = Play.first(d.game().rootStage.getRoot(), GachaScene.class);
        GachaComponent card = null;
        for (GachaComponent c : scene.gachaComponents) {
            // The last card that matches both the gacha type and the cost type is used.
            if (c.getGachaModel().gachaType == type && c.getGachaModel().costType == cost) card = c;
        }
        assertNotNull("a " + cost + " gacha of " + type + " listed: " + d.screen(), card);
        // A card past the screen's right edge is brought in by dragging the list to the left.
        Vector2 at = card.getGachaImage().localToStageCoordinates(new Vector2(card.getGachaImage().getWidth() / 2, 0));
        if (at.x > d.game().rootStage.getWidth()) {
            d.drag(900, 400, 100, 400);
            d.frames(60);
        }
        d.tap(card.getGachaImage());
        assertTrue("gacha detail shown: " + d.screen(), d.until(() -> Play.first(d.game().rootStage.getRoot(), GachaDetailDialog.class) != null, 300));
        d.frames(60);
        return Play.first(d.game().rootStage.getRoot(), GachaDetailDialog.class);
    }

    /** Taps the run button, OK on the confirmation, and waits for the drawing to be shown. */
    private static GachaActingDialog run(Device d, String button) {
        assertTrue("run button: " + d.screen(), d.tapOn(button));
        assertTrue("confirmation shown: " + d.screen(), d.until(() -> Play.first(d.game().rootStage.getRoot(), GachaConfirmationDialog.class) != null, 300));
        d.frames(60);
        assertTrue("run confirmed: " + d.screen(), d.tapOn(" OK"));
        assertTrue("drawing shown: " + d.screen(), d.until(() -> Play.first(d.game().rootStage.getRoot(), GachaActingDialog.class) != null, 600));
        return Play.first(d.game().rootStage.getRoot(), GachaActingDialog.class);
    }

    /** Taps through the drawn items until the drawing closes (or the duplicates or bonus dialog stands over it). */
    private static void tapThrough(Device d, GachaActingDialog acting) {
        // At most 60 taps, 20 frames apart. It stops as soon as the drawing leaves the stage or a
        // duplicates or bonus dialog appears, since those are handled by the caller.
        for (int i = 0; i < 60 && acting.getStage() != null && Play.first(acting, DuplicatedResultsDialog.class) == null
                && Play.first(d.game().rootStage.getRoot(), GachaBonusDialog.class) == null; i++) {
            d.tap(512, 384);
            d.frames(20);
        }
    }

    /**
     * The run's granted results are applied once the drawing has closed and the loading is gone; the
     * gacha's detail stays open unless the server refused the receipt of the coupons.
     */
    private static void awaitApplied(Device d, GachaActingDialog acting) {
        assertTrue("drawing closed: " + d.screen(), d.until(() -> acting.getStage() == null, 600));
        // The loading wait's result is not asserted; state is read either way after 30 more
        // frames.
        d.until(() -> !d.game().rootStage.loadingLayer.isVisible(), 600);
        d.frames(30);
        assertNotNull("the detail still shown: " + d.screen(), Play.first(d.game().rootStage.getRoot(), GachaDetailDialog.class));
    }

    @Test
    public void aFurnitureRunTakesItsPriceAndStoresTheWonFurniture() {
        Device d = Levels.playerAt(4);
        GameData g = d.game().rootStage.gameData;
        if (g.coreData.ruby < 5) Outings.buyRubies(d);
        GachaDetailDialog detail = openDetail(d, GachaType.DECO);
        // The price is the model's next unit, read before the run.
        int price = detail.getGachaModel().getNextUnit();
        Map<Integer, Integer> stored = new HashMap<>(g.userData.storage);
        int ruby = g.coreData.ruby;
        GachaActingDialog acting = run(d, "1回まわす");
        // The won item is read from the model before tapping through.
        ItemModel won = acting.model.getObtaindedItems()[0];
        assertEquals("one item drawn", 1, acting.model.getObtaindedItems().length);
        tapThrough(d, acting);
        awaitApplied(d, acting);
        assertEquals("rubies less the price", ruby - price, g.coreData.ruby);
        // A furniture id not stored before counts from 0, so with none held the expected count is
        // 1.
        assertEquals("the won furniture in storage", stored.getOrDefault(won.id, 0) + 1, (int) g.userData.storage.getOrDefault(won.id, 0));
    }

    @Test
    public void aFurnitureRunOfTenBringsAMedalThatRunsTheMedalGacha() {
        Device d = Levels.playerAt(4);
        GameData g = d.game().rootStage.gameData;
        if (g.coreData.ruby < 45) Outings.buyRubies(d);
        openDetail(d, GachaType.DECO);
        int medals = g.coreData.gacha_medal;
        Map<Integer, Integer> stored = new HashMap<>(g.userData.storage);
        GachaActingDialog acting = run(d, "10回まわす");
        Map<Integer, Integer> won = new HashMap<>();
        // Counts each drawn id, since a run of ten may draw the same furniture more than once; ids
        // 5, 5, 8 give {5: 2, 8: 1}.
        for (ItemModel item : acting.model.getObtaindedItems()) won.merge(item.id, 1, Integer::sum);
        assertEquals("ten drawn", 10, acting.model.getObtaindedItems().length);
        tapThrough(d, acting);
        // The run of ten ends at the medal bonus dialog, which is what stops tapThrough.
        assertNotNull("the medal bonus shown: " + d.screen(), Play.first(d.game().rootStage.getRoot(), GachaBonusDialog.class));
        // The back key, pressed up to ten times 30 frames apart, closes the bonus and the drawing.
        for (int i = 0; i < 10 && acting.getStage() != null; i++) {
            d.back();
            d.frames(30);
        }
        awaitApplied(d, acting);
        // The run of ten grants exactly one medal.
        assertEquals("the run's medal", medals + 1, g.coreData.gacha_medal);
        for (Map.Entry<Integer, Integer> item : won.entrySet()) {
            assertEquals("furniture " + item.getKey() + " stored", stored.getOrDefault(item.getKey(), 0) + item.getValue(),
                    (int) g.userData.storage.getOrDefault(item.getKey(), 0));
        }
        // Two back presses leave the detail and the list, so the medal gacha is opened from the
        // farm again.
        d.back();
        d.back();
        d.frames(60);

        openDetail(d, GachaType.DECO, GachaRunCostType.GACHA_MEDAL);
        stored = new HashMap<>(g.userData.storage);
        acting = run(d, "1回まわす");
        int medalWon = acting.model.getObtaindedItems()[0].id;
        tapThrough(d, acting);
        awaitApplied(d, acting);
        // The medal run spends the medal just won, so the count returns to its value before the
        // run of ten.
        assertEquals("the medal paid", medals, g.coreData.gacha_medal);
        assertEquals("the medal's furniture stored", stored.getOrDefault(medalWon, 0) + 1, (int) g.userData.storage.getOrDefault(medalWon, 0));
    }

    @Test
    public void aCharacterRunTurnsHeldCharactersIntoPowerUpItems() {
        Device d = Levels.playerAt(5);
        GameData g = d.game().rootStage.gameData;
        DefenceHouseData house = g.userData.defence_house_data;
        assertTrue("starting characters held", house.chara_list.size() > 0);
        // A run of 10 from the gacha's 13 characters almost always draws a held one or one twice; a few runs at most.
        for (int runs = 0; runs < 3; runs++) {
            if (g.coreData.ruby < 45) Outings.buyRubies(d);
            openDetail(d, GachaType.DEFENCE_CHARA);
            // held starts as the characters held before this run and gains every drawn id, so add
            // returning false marks a duplicate.
            Set<Integer> held = new HashSet<>(house.chara_list);
            Map<Integer, Integer> warehouse = new HashMap<>(g.coreData.warehouse);
            Map<Integer, Integer> exLv = new HashMap<>(house.chara_ex_lv);
            GachaActingDialog acting = run(d, "10回まわす");
            Map<Integer, Integer> items = new HashMap<>(), levels = new HashMap<>();
            for (ItemModel drawn : acting.model.getObtaindedItems()) {
                // A character held before the run, or drawn earlier in it, turns into its rarity's power-up item.
                if (!held.add(drawn.id)) {
                    // Each duplicate adds one power-up item, the one ChangeItemHolder gives for
                    // its rarity, and one EX level to that character. With held {7} and draws 7,
                    // 9, 9, the duplicates are 7 and the second 9.
                    items.merge(ChangeItemHolder.INSTANCE.findById(drawn.rarity).defence_change_item, 1, Integer::sum);
                    levels.merge(drawn.id, 1, Integer::sum);
                }
            }
            tapThrough(d, acting);
            DuplicatedResultsDialog duplicates = Play.first(acting, DuplicatedResultsDialog.class);
            // The duplicates dialog must appear exactly when the run drew a duplicate.
            assertEquals("the duplicates dialog shown for " + items + ": " + d.screen(), !items.isEmpty(), duplicates != null);
            if (duplicates != null) d.tapOn("OK");
            // The medal the run of 10 brings is shown next; the back key closes it and the drawing.
            for (int i = 0; i < 10 && acting.getStage() != null; i++) {
                d.frames(30);
                d.back();
            }
            awaitApplied(d, acting);
            // held now also contains every drawn id, so all of them must be in the character list.
            assertTrue("the drawn characters held", house.chara_list.containsAll(held));
            for (Map.Entry<Integer, Integer> item : items.entrySet()) {
                assertEquals("power-up item " + item.getKey(), warehouse.getOrDefault(item.getKey(), 0) + item.getValue(),
                        (int) g.coreData.warehouse.getOrDefault(item.getKey(), 0));
            }
            for (Map.Entry<Integer, Integer> chara : levels.entrySet()) {
                assertEquals("EX level of " + chara.getKey(), exLv.getOrDefault(chara.getKey(), 0) + chara.getValue(),
                        (int) house.chara_ex_lv.getOrDefault(chara.getKey(), 0));
            }
            // One run with duplicates is enough; otherwise the detail and list are closed and
            // another run is tried.
            if (duplicates != null) return;
            d.back();
            d.back();
            d.frames(60);
        }
        fail("no run drew a held character");
    }
}
