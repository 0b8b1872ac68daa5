package com.tallerex.kasukabecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallerex.kasukabecity.entity.CoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;

/** The program started as a player starts it, on the device and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /** From the launcher to the farm: title, tap, (download confirmation, tap to start), farm. */
    private static Device startToFarm() {
        Device d = new Device().boot();
        assertTrue("title shown", d.until(() -> d.screen().contains("利用規約"), 3000));
        d.frames(120);
        d.tap(512, 400);
        assertTrue("farm or download shown", d.until(() -> onFarm(d) || d.screen().contains("次へ"), 3000));
        if (!onFarm(d)) {
            d.frames(60);
            assertTrue(d.tapOn("次へ"));
            assertTrue("download done", d.until(() -> d.screen().contains("タップしてスタート"), 3000));
            d.frames(60);
            assertTrue(d.tapOn("タップしてスタート"));
        }
        assertTrue("farm shown", d.until(() -> onFarm(d), 3000));
        d.frames(120);
        assertFalse("the game did not stop", d.launcher.isFinishing());
        return d;
    }

    private static boolean onFarm(Device d) {
        return d.screen().contains("FarmScene \"FarmScene\"");
    }

    @Test
    public void newPlayerReachesTheFarmInTheTutorial() {
        Device d = startToFarm();
        CoreData core = d.game().rootStage.gameData.coreData;
        assertEquals(1, core.lv);
        assertTrue(core.isInTutorial());
    }

    @Test
    public void returningPlayerGetsTheSavedStateBack() {
        Device first = startToFarm();
        CoreData before = first.game().rootStage.gameData.coreData;
        String code = before.code;
        int progress = before.tutorial_progress;
        first.pause();
        first.controller.stop().destroy();

        Device second = startToFarm();
        CoreData after = second.game().rootStage.gameData.coreData;
        assertEquals(code, after.code);
        assertEquals(progress, after.tutorial_progress);
    }
}
