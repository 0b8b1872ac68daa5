/*
 * Drives the social scene from the farm through its real UI. One player's code is taken from a
 * second device that is then torn down. Another player searches for that code, follows it,
 * restarts, and finds it in the following tab before visiting that farm and coming back. openTab
 * handles opening the scene and the first-visit talk, and search types a code into the ID field.
 * follow is public, so other tests can reuse the whole search-follow-confirm chain. A second test
 * checks that a code no one holds shows the not-found dialog, and that the game keeps running
 * after it is dismissed.
 */
package com.tallerex.kasukabecity.scene.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallerex.kasukabecity.Keyboard;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2FollowStatusComponent;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2UserComponent;
import com.tallerex.kasukabecity.scene.social.tab.following.FollowingListTab;
import com.tallerex.kasukabecity.scene.social.tab.search.SearchTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;

/** The social scene, opened from the farm: a player searched by code, followed and visited; an unknown code. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /** A second player, started on a device of its own (a fresh install); the device is then closed. */
    private static String otherPlayersCode() {
        Device other = Play.startToFarm();
        String code = other.game().rootStage.gameData.coreData.code;
        // The device is paused and its controller stopped and destroyed before Play.newDevice(),
        // so the player started next does not share this one's data.
        other.pause();
        other.controller.stop().destroy();
        Play.newDevice();
        return code;
    }

    /** Opens the social scene from the farm (its first-visit talk played through) and its search tab. */
    private static void openSearch(Device d) {
        openTab(d, "さがす");
        assertTrue(d.until(() -> d.screen().contains("SearchTab$4"), 200));
    }

    /** Opens the social scene from the farm (its first-visit talk played through) and the named tab. */
    private static void openTab(Device d, String tab) {
        // Taps a fixed screen point, and the wait that follows checks that Social2Scene has
        // appeared. The loop below then taps through the story talk for at most 60 rounds, until
        // the farm's storyManager is no longer active.
        d.tap(60, 340);
        assertTrue(d.until(() -> d.screen().contains("Social2Scene"), 200));
        d.frames(60);
        for (int i = 0; i < 60 && Play.farmScene(d).storyManager.isActive(); i++) {
            d.tap(512, 650);
            d.frames(40);
        }
        d.frames(60);
        assertTrue(d.tapOn(tab));
    }

    /** Types the code into the system's text input that the ID field opens, then taps search. */
    private static void search(Device d, String code) {
        // SearchTab$3 is the ID field and SearchTab$4 is the search button, both matched by the
        // class names in the screen dump.
        assertTrue(d.tapOn("SearchTab$3"));
        Keyboard.type(d, code);
        d.frames(20);
        assertTrue(d.tapOn("SearchTab$4"));
        d.frames(120);
    }

    /** The player's code on a farm card of the tab (cards show "(CODE)"). */
    private static boolean listed(Device d, String code) {
        return d.screen().contains("'(" + code + ")'");
    }

    /** Follows the player of the code from the farm: the search tab, the code searched, the follow button and its OK. */
    public static void follow(Device d, String code) {
        openSearch(d);
        search(d, code);
        assertTrue("found", d.until(() -> listed(d, code), 1000));
        d.frames(60);
        Social2Scene scene = Play.first(d.game().rootStage.getRoot(), Social2Scene.class);
        // Taps the follow-status component in the search tab's result card, which opens the follow
        // confirmation.
        d.tap(Play.first(Play.first(scene, SearchTab.class), Social2FollowStatusComponent.class));
        assertTrue(d.until(() -> d.screen().contains("フォローしますか"), 200));
        d.frames(60);
        assertTrue(d.tapOn("OK"));
        // Success is judged from the scene model's list of followed users, not from the screen,
        // and a failure message includes the screen dump.
        boolean followed = d.until(() -> scene.model.getFollowingUsers(true).toString().contains(code), 1000);
        assertTrue("followed: " + (followed ? "" : d.screen()), followed);
    }

    @Test
    public void followAPlayerFoundByCodeThenVisitTheirFarmAndComeBack() {
        String code = otherPlayersCode();
        Device d = Play.playerOnFarm();
        follow(d, code);
        d.frames(120);
        d.pause();
        d.controller.stop().destroy();

        // Started again, the game reads whom the player follows from the server.
        Device again = Play.playerOnFarm();
        openTab(again, "'フォロー'");
        Social2Scene reopened = Play.first(again.game().rootStage.getRoot(), Social2Scene.class);
        assertTrue("in the following tab: " + again.screen(),
                again.until(() -> Play.first(reopened, FollowingListTab.class) != null && listed(again, code), 300));
        // Taps the first user card in the following tab, which is expected to open that player's
        // farm in ViewFarmScene.
        again.tap(Play.first(Play.first(reopened, FollowingListTab.class), Social2UserComponent.class));
        assertTrue("their farm shown", again.until(() -> again.screen().contains("ViewFarmScene"), 600));
        again.frames(120);
        again.back();
        assertTrue("back from their farm", again.until(() -> !again.screen().contains("ViewFarmScene"), 300));
        assertTrue(again.screen().contains("Social2Scene"));
        // Back from the visited farm must return to the social scene and must not finish the
        // launcher activity.
        assertFalse(again.launcher.isFinishing());
    }

    @Test
    public void unknownCodeShowsUserNotFoundAndTheGameGoesOn() {
        Device d = Play.playerOnFarm();
        openSearch(d);
        String own = d.game().rootStage.gameData.coreData.code;
        // A well-formed code no player holds (codes are six random letters, so this one is all but surely free).
        StringBuilder unknown = new StringBuilder();
        // Moves each letter one place along A to Z, with Z wrapping to A, so every letter differs
        // from the player's own code. For example, QWERTZ becomes RXFSUA.
        for (char c : own.toCharArray()) unknown.append((char) ('A' + (c - 'A' + 1) % 26));
        search(d, unknown.toString());
        assertTrue("not found shown: " + d.screen(), d.until(() -> d.screen().contains("ユーザーが見つかりません"), 300));
        d.frames(60);
        assertTrue(d.tapOn("OK"));
        assertTrue(d.until(() -> !d.screen().contains("ユーザーが見つかりません"), 200));
        d.frames(60);
        assertTrue(d.screen().contains("Social2Scene"));
        assertFalse(d.launcher.isFinishing());
    }
}
