/*
 * Starts a new player and finishes the tutorial, then repeats the first outing until its XP
 * reaches the next level's required XP. It then works through the popups back on the farm until
 * the level up scene shows and its reward is received. The test checks that the level rose by
 * exactly one and the rubies rose by that level's given_ruby.
 */
package com.tallerex.kasukabecity.scene.levelup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.scene.travel.Outings;
import com.tallerex.kasukabecity.scene.travel.TravelScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;

/** Levels earned by playing, on a player of its own (the level after next starts a story of its own). */
@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {

    /** Outings earn XP until the next level's: the level rises and its scene shows and pays the level's rubies. */
    @Test
    public void enoughXpRaisesTheLevelAndPaysItsRewards() {
        Device d = Play.startToFarm();
        Play.finishTutorial(d);
        Play.closePopups(d);
        CoreData core = d.game().rootStage.gameData.coreData;
        int lv = core.lv;
        Level next = LevelHolder.INSTANCE.findById(lv + 1);
        // At most 8 outings are sent, and the loop stops as soon as xp reaches required_xp. The
        // outings are reopened whenever the travel scene is no longer on stage.
        for (int i = 0; i < 8 && core.xp < next.required_xp; i++) {
            if (Play.first(d.game().rootStage.getRoot(), TravelScene.class) == null) {
                Play.closePopups(d);
                Outings.open(d);
            }
            Outings.go(d, 0);
        }
        // Rubies are read after the outings, so only the level up's payment is compared at the
        // end.
        int ruby = core.ruby;
        // Back on the farm the outing's clear popups come first; the level up follows them.
        RootStage stage = d.game().rootStage;
        boolean shown = false;
        // Up to 60 rounds run while the level is unchanged. On the level up scene its receive
        // button is tapped. On any other screen above the farm an OK or close label is tapped, and
        // back is pressed only when neither label was found.
        for (int i = 0; i < 60 && core.lv == lv; i++) {
            if (Play.first(stage.getRoot(), LevelUpScene.class) != null) {
                shown = true;
                d.tapOn("ReceiveButton");
            } else if (stage.backStack.peek() != Play.farmScene(d) && !d.tapOn("OK") && !d.tapOn("閉じる")) {
                d.back();
            }
            d.frames(40);
        }
        assertTrue("the level up shown: lv " + core.lv + " xp " + core.xp + " ruby " + core.ruby + " shell " + core.shell + "\n" + d.screen(), shown);
        assertEquals(lv + 1, core.lv);
        assertEquals(ruby + next.given_ruby, core.ruby);
    }
}
