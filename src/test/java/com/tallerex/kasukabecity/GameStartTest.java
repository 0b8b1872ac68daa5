package com.tallerex.kasukabecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmButton;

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

    /**
     * Plays the tutorial as a player does: the button the arrow points at, the placement's OK
     * button, the buy and receive buttons of the dialogs, else a tap that moves the talk on.
     */
    static void finishTutorial(Device d) {
        CoreData core = d.game().rootStage.gameData.coreData;
        for (int i = 0; i < 200 && core.isInTutorial(); i++) {
            FarmScene farm = d.game().rootStage.getRoot().findActor("FarmScene");
            Actor arrow = farm.storyManager.currentArrow;
            if (arrow != null && arrow.getStage() != null) {
                d.tap(arrow.getParent());
            } else if (farm.farmLayer.moveDecoLayer.isActive()) {
                d.tap(first(farm.farmLayer.moveDecoLayer, FarmButton.class));
            } else if (!d.tapOn("購入する") && !d.tapOn("受け取る")) {
                d.tap(512, 650);
            }
            d.frames(40);
        }
    }

    private static Actor first(Group group, Class<?> type) {
        for (Actor child : group.getChildren()) {
            if (type.isInstance(child)) return child;
            Actor found = child instanceof Group ? first((Group) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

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

    /** Travel, missions, placing a field and a level up; a restarted game then skips the tutorial. */
    @Test
    public void tutorialCompletesAndARestartKeepsTheFarm() {
        Device first = startToFarm();
        finishTutorial(first);
        CoreData core = first.game().rootStage.gameData.coreData;
        assertEquals(100, core.tutorial_progress);
        assertEquals(2, core.lv);
        assertTrue("the field was placed", hasDeco(first.game().rootStage.gameData.tiles, 10001));
        first.frames(120);
        assertFalse("the farm's popups after the tutorial did not stop the game", first.launcher.isFinishing());
        first.pause();
        first.controller.stop().destroy();

        Device second = startToFarm();
        assertEquals(core.code, second.game().rootStage.gameData.coreData.code);
        assertEquals(100, second.game().rootStage.gameData.coreData.tutorial_progress);
        assertEquals(2, second.game().rootStage.gameData.coreData.lv);
        assertTrue(hasDeco(second.game().rootStage.gameData.tiles, 10001));
        assertFalse("no tutorial talk", second.screen().contains("StoryManager"));
    }
}
