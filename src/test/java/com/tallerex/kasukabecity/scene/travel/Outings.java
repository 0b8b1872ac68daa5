/*
 * Plays outings as a player would, by tapping actors found in the root stage's actor tree or lines
 * of the d.screen() dump, then drawing frames so the game can react before the next check. open
 * shows the travel screen, destinations lists the TravelDestination actors, and go taps one, reads
 * its reward from the dump, departs and taps on until the result is received. levelTo repeats go
 * from the farm until UserDataManager.canLvUp allows the next level, takes that level up, and
 * calls buyRubies whenever fewer than 20 rubies are left.
 */
package com.tallerex.kasukabecity.scene.travel;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.android.billingclient.api.StandInStore;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.levelup.LevelUpScene;
import com.tallerex.kasukabecity.scene.mission.MissionScene;
import com.tallerex.kasukabecity.scene.travel.layout.TravelDestination;

import stub.device.Device;

/** Outings as a player makes them: the travel button, a destination, しゅっぱつ, through the talk to the result. */
public final class Outings {
    private Outings() {
    }

    /** Opens the travel screen from the farm. */
    public static void open(Device d) {
        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.travelButton);
        // Waits up to 300 frames for the prompt, then 60 more before callers tap a destination; a
        // failed assert carries the screen dump.
        assertTrue("travel shown: " + d.screen(), d.until(() -> d.screen().contains("おでかけ先をえらんでね"), 300));
        d.frames(60);
    }

    /** The destinations shown, in their order on the screen. */
    public static Array<TravelDestination> destinations(Device d) {
        // Filled by a depth-first walk from the stage root, so the list follows the actor tree's
        // child order, which is also scene2d's drawing order.
        Array<TravelDestination> found = new Array<>();
        collect(d.game().rootStage.getRoot(), found);
        return found;
    }

    /**
     * Taps the destination and returns the shell and XP its window shows as the reward, then
     * departs (buying what is short with rubies when the request is not in the warehouse) and
     * plays on until the result's reward is received and the destinations show again (the stamp card
     * of the daily explore closed), or the travel screen has closed for a level up.
     */
    public static int[] go(Device d, int index) {
        // index counts into that depth-first list, so 0 is the first TravelDestination in the
        // tree.
        d.tap(destinations(d).get(index));
        d.frames(20);
        String[] lines = d.screen().split("\n");
        int[] reward = new int[2];
        // In the dump the reward is a line holding 'ごほうび', then the shell line, then the XP line.
        // With no such line reward stays {0, 0}; with several, the last one wins.
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("'ごほうび'")) {
                reward[0] = number(lines[i + 1]);
                reward[1] = number(lines[i + 2]);
            }
        }
        assertTrue("destination " + index + " chosen: " + d.screen(), d.tapOn("しゅっぱつ"));
        d.frames(40);
        boolean received = false;
        // At most 40 rounds of 40 frames, each tapping one thing: 受け取る when shown (marking the
        // result received), else the stamp card's close button, else 購入する, else the centre of the
        // 1024x768 screen to move the talk on.
        for (int i = 0; i < 40; i++) {
            boolean travelShown = Play.first(d.game().rootStage.getRoot(), TravelScene.class) != null;
            boolean stampCard = Play.first(d.game().rootStage.getRoot(), MissionScene.class) != null;
            // && binds tighter than ||, so this stops only after receiving, and then either when
            // the travel screen has closed or when no stamp card is up and the prompt is back.
            if (received && (!travelShown || !stampCard && d.screen().contains("おでかけ先をえらんでね"))) break;
            if (d.tapOn("受け取る")) received = true;
            else if (stampCard) d.tap(Play.first(Play.first(d.game().rootStage.getRoot(), MissionScene.class), CloseButton.class));
            else if (!d.tapOn("購入する")) d.tap(512, 384);
            d.frames(40);
        }
        assertTrue("the outing's result was received: " + d.screen(), received);
        d.frames(60);
        // If the loop ended because the travel screen closed, a MissionScene can still be open; up
        // to five are closed by their CloseButton.
        for (int i = 0; i < 5 && Play.first(d.game().rootStage.getRoot(), MissionScene.class) != null; i++) {
            d.tap(Play.first(Play.first(d.game().rootStage.getRoot(), MissionScene.class), CloseButton.class));
            d.frames(40);
        }
        // {shell, XP} as read before departing, not as paid.
        return reward;
    }

    /**
     * Takes the player to level n by outings from the farm: when the XP reaches the next level, back
     * to the farm to receive the level up and play the story it starts; 100 rubies bought in the
     * ruby shop whenever fewer than 20 are left for the short requests.
     */
    public static void levelTo(Device d, int n) {
        GameData game = d.game().rootStage.gameData;
        while (game.coreData.lv < n) {
            Play.closePopups(d);
            if (game.coreData.ruby < 20) buyRubies(d);
            open(d);
            // Leaves when a level up is possible, when a go ended with the travel screen closed,
            // or when rubies fall under 20 (next line); in that last case the continue below
            // restarts the pass, so buyRubies runs first.
            while (!UserDataManager.canLvUp(game) && Play.first(d.game().rootStage.getRoot(), TravelScene.class) != null) {
                if (game.coreData.ruby < 20) break;
                go(d, 0);
            }
            close(d);
            if (!UserDataManager.canLvUp(game)) continue;
            // The level is read before receiving, so the wait below needs exactly one level
            // gained, e.g. 5 becoming 6.
            int lv = game.coreData.lv;
            assertTrue("the level up shown", d.until(() -> Play.first(d.game().rootStage.getRoot(), LevelUpScene.class) != null, 600));
            // The condition taps ReceiveButton on every check that finds it, so it keeps tapping
            // until the level changes.
            assertTrue("the level up received", d.until(() -> d.tapOn("ReceiveButton") && game.coreData.lv == lv + 1, 600));
            Play.closePopups(d);
        }
    }

    /** Buys the ruby shop's ¥120 product (100 rubies) with a purchase the store completes, then back to the farm. */
    public static void buyRubies(Device d) {
        int ruby = d.game().rootStage.gameData.coreData.ruby;
        // Set before the shop opens so that the purchase made below completes.
        StandInStore.completeNextPurchase();
        // A popup that comes meanwhile (a boss's visit) is closed and the ruby button tapped again.
        for (int i = 0; i < 3 && !d.screen().contains("PurchaseScene"); i++) {
            Play.closePopups(d);
            d.tap(512 + 120, 30);
            d.until(() -> d.screen().contains("PurchaseScene"), 300);
        }
        assertTrue("ruby shop shown: " + d.screen(), d.screen().contains("PurchaseScene"));
        // When the campaign dialog appears within 120 frames, the back key dismisses it.
        if (d.until(() -> d.screen().contains("FirstPurchaseCampaignDialog"), 120)) {
            d.frames(90);
            d.back();
        }
        d.frames(60);
        assertTrue(d.tapOn("¥120"));
        if (d.until(() -> d.screen().contains("20さい以上"), 120)) {
            d.frames(90);
            assertTrue(d.tapOn("20さい以上"));
        }
        // >= rather than ==, so rubies gained elsewhere in the meantime do not fail the wait.
        assertTrue("rubies bought: " + d.screen(), d.until(() -> d.game().rootStage.gameData.coreData.ruby >= ruby + 100, 600));
        Play.closePopups(d);
    }

    /** Closes the travel screen (and a stamp card over it) with the back key, back to the farm. */
    public static void close(Device d) {
        // Several presses may be needed when a stamp card is over the screen; the loop stops as
        // soon as no TravelScene is left.
        for (int i = 0; i < 10 && Play.first(d.game().rootStage.getRoot(), TravelScene.class) != null; i++) {
            d.back();
            d.frames(40);
        }
    }

    private static int number(String line) {
        // The greedy .* makes the last quoted run of digits win: "Label [10,20 30x40] '350'" gives
        // 350, since the bracketed bounds are not quoted. A line with no quoted number is left
        // unchanged, and parseInt then throws NumberFormatException.
        return Integer.parseInt(line.replaceAll(".*'(\\d+)'.*", "$1"));
    }

    private static void collect(Actor actor, Array<TravelDestination> found) {
        // A TravelDestination's own children are not searched.
        if (actor instanceof TravelDestination) found.add((TravelDestination) actor);
        else if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) collect(child, found);
    }
}
