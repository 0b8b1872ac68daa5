/*
 * Starts the game through the `Play` helpers on the Robolectric device and server stubs and checks
 * the player state that survives a restart. A new player lands on the farm at level 1 in the
 * tutorial. A returning player gets back the same code and tutorial progress. Finishing the
 * tutorial reaches progress 100 and level 2, with a field placed and the tutorial clear tracked in
 * the log. The two-device tests pause and destroy the first device before starting the second, so
 * that the state saved on pause is what the second start loads.
 */
package com.tallerex.kasukabecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.logic.UserDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stub.device.Device;

/** The program started as a player starts it, on the device and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * Scans every tile, skipping null cells, for one whose id equals the given id.
     */
    private static boolean hasDeco(TileData[][] tiles, int shopId) {
        for (TileData[] row : tiles) {
            for (TileData td : row) {
                if (td != null && td.id == shopId) return true;
            }
        }
        return false;
    }

    @Test
    public void newPlayerReachesTheFarmInTheTutorial() {
        Device d = Play.startToFarm();
        CoreData core = d.game().rootStage.gameData.coreData;
        assertEquals(1, core.lv);
        assertTrue(core.isInTutorial());
    }

    @Test
    public void returningPlayerGetsTheSavedStateBack() {
        Device first = Play.startToFarm();
        CoreData before = first.game().rootStage.gameData.coreData;
        String code = before.code;
        int progress = before.tutorial_progress;
        // Pausing first saves the state to the stub server; destroying the activity then ensures
        // the second device starts fresh and loads that save.
        first.pause();
        first.controller.stop().destroy();

        Device second = Play.startToFarm();
        CoreData after = second.game().rootStage.gameData.coreData;
        assertEquals(code, after.code);
        assertEquals(progress, after.tutorial_progress);
    }

    /** Travel, missions, placing a field and a level up; a restarted game then skips the tutorial. */
    @Test
    public void tutorialCompletesAndARestartKeepsTheFarm() {
        Device first = Play.startToFarm();
        Play.finishTutorial(first);
        CoreData core = first.game().rootStage.gameData.coreData;
        // A progress value of 100 is what the test accepts as a finished tutorial.
        assertEquals(100, core.tutorial_progress);
        assertEquals(2, core.lv);
        assertTrue("the field was placed", hasDeco(first.game().rootStage.gameData.tiles, UserDataManager.HATAKE_ID));
        first.frames(120);
        // Looks for a log line under the tag "Adjust" whose message ends with the given string,
        // after 120 frames have let it be written.
        assertTrue("the tutorial's clear is tracked", ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.endsWith("42t39o")));
        assertFalse("the farm's popups after the tutorial did not stop the game", first.launcher.isFinishing());
        first.pause();
        first.controller.stop().destroy();

        Device second = Play.startToFarm();
        assertEquals(core.code, second.game().rootStage.gameData.coreData.code);
        assertEquals(100, second.game().rootStage.gameData.coreData.tutorial_progress);
        assertEquals(2, second.game().rootStage.gameData.coreData.lv);
        assertTrue(hasDeco(second.game().rootStage.gameData.tiles, UserDataManager.HATAKE_ID));
        // The screen dump of the restarted game must not mention `StoryManager`.
        assertFalse("no tutorial talk", second.screen().contains("StoryManager"));
    }
}
