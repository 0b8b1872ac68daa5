/*
 * Starts the game on the test device as a player does, and plays the tutorial and the stories one
 * step call at a time. A player is kept by copying the app's data directory to a temporary
 * directory, whose path is stored in a system property under a key. The server data goes to
 * Accounts under the same key. The device data must be copied into the data directory before
 * startToFarm boots. playerOnFarm shares one tutorial run among all test classes, giving each
 * class its own key named after it. first and all search actor trees, while newDevice, copy,
 * dataDir and tempDir handle the files.
 */
package com.tallerex.kasukabecity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmButton;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import stub.device.Device;
import stub.server.Accounts;

/** How the tests play: start the program as a player does, play the tutorial, get back to the farm. */
public final class Play {
    /** Prefix of the keys of the device data of players who finished the tutorial, kept for the JVM's life (all sandboxes share it). */
    private static final String PLAYER = "play.tutorialDonePlayer";

    private Play() {
    }

    /** From the launcher to the farm: title, tap, (download confirmation, tap to start), farm. */
    public static Device startToFarm() {
        Device d = new Device().boot();
        assertTrue("title shown", d.until(() -> d.screen().contains("利用規約"), 3000));
        d.frames(120);
        d.tap(512, 400);
        assertTrue("farm or download shown", d.until(() -> onFarm(d) || d.screen().contains("次へ"), 3000));
        // Past the title, a fresh data set may show the download confirmation before the farm.
        // That screen is passed with next, then tap to start.
        if (!onFarm(d)) {
            d.frames(60);
            assertTrue(d.tapOn("次へ"));
            assertTrue("download done", d.until(() -> d.screen().contains("タップしてスタート"), 3000));
            d.frames(60);
            assertTrue(d.tapOn("タップしてスタート"));
        }
        assertTrue("farm shown", d.until(() -> onFarm(d), 3000));
        d.frames(120);
        // The launcher still running shows the game did not stop during boot.
        assertFalse("the game did not stop", d.launcher.isFinishing());
        return d;
    }

    public static boolean onFarm(Device d) {
        // The check is on the screen dump's text, matching the farm scene's class and name.
        return d.screen().contains("FarmScene \"FarmScene\"");
    }

    public static FarmScene farmScene(Device d) {
        // The farm is found by actor name, so this returns null when it is not on the stage.
        return d.game().rootStage.getRoot().findActor("FarmScene");
    }

    /**
     * A player past the tutorial, on the farm with the start's popups closed. The tutorial is played
     * once; each calling class's first call starts from that player's device and server data as they
     * stood right after it, and later calls from that class start the same player again from that
     * device's data, so its tests share the player (and what earlier tests did to it on the server
     * stand-in), while the next class gets it back as it was.
     */
    public static Device playerOnFarm() {
        // Stack element 0 is getStackTrace and 1 is this method, so 2 is the calling class.
        String caller = Thread.currentThread().getStackTrace()[2].getClassName();
        if (System.getProperty(PLAYER + "." + caller) == null) {
            // At a class's first call, the server is put back to right after the tutorial. The
            // class's key then points at the shared tutorial snapshot, and later calls skip this,
            // so the server keeps what the class's tests did.
            if (System.getProperty(PLAYER) != null) Accounts.restore(PLAYER);
            System.setProperty(PLAYER + "." + caller, tutorialDone(PLAYER));
        }
        return playerOnFarm(caller);
    }

    /** The player past the tutorial kept under the caller's name (one of its own at the first call), as {@link #playerOnFarm()}. */
    static Device playerOnFarm(String caller) {
        // The snapshot is copied over the data directory without emptying it first.
        copy(new File(tutorialDone(PLAYER + "." + caller)).toPath(), dataDir());
        Device d = startToFarm();
        closePopups(d);
        return d;
    }

    /** The device data kept under the key, of a new player who played the tutorial when none is kept yet (its server data kept too). */
    private static String tutorialDone(String key) {
        if (System.getProperty(key) == null) {
            newDevice();
            Device first = startToFarm();
            finishTutorial(first);
            assertFalse("tutorial done", first.game().rootStage.gameData.coreData.isInTutorial());
            // keep also sets the property read on the next line.
            keep(first, key);
        }
        return System.getProperty(key);
    }

    /** Stops the device and keeps its data and what the server holds of its player under the key, for the JVM's life. */
    static void keep(Device d, String key) {
        d.frames(120);
        // The player's code is read while the game still runs. The copy is made only after the
        // controller is stopped and destroyed.
        String code = d.game().rootStage.gameData.coreData.code;
        d.pause();
        d.controller.stop().destroy();
        Accounts.keep(key, code);
        System.setProperty(key, copy(dataDir(), tempDir()).toString());
    }

    /** Stops the device and keeps its data, so that another player's device can run meanwhile. */
    public static Path park(Device d) {
        d.frames(60);
        d.pause();
        d.controller.stop().destroy();
        // Unlike keep, no server data is saved, and no property is set.
        return copy(dataDir(), tempDir());
    }

    /** Starts the device parked with that data again, on the farm with its popups closed. */
    public static Device resume(Path parked) {
        newDevice();
        copy(parked, dataDir());
        Device d = startToFarm();
        closePopups(d);
        return d;
    }

    /**
     * Closes the popups the farm queues on start (login bonus, news, offers, a level up the saved XP
     * reached and the story it starts): OK, close, the level up's receive button, else the back key.
     */
    public static void closePopups(Device d) {
        RootStage stage = d.game().rootStage;
        FarmScene farm = farmScene(d);
        // The loop runs at most 60 passes and ends after 3 idle passes in a row.
        for (int quiet = 0, i = 0; quiet < 3 && i < 60; i++) {
            boolean idle = stage.backStack.peek() == farm && stage.popupLayer.getQueueSize() == 0;
            quiet = idle ? quiet + 1 : 0;
            if (farm.storyManager.isActive()) {
                playStory(d);
                assertFalse("the story played to its end: " + d.screen(), farm.storyManager.isActive());
            }
            // When the queue holds a popup while the farm is on top, nothing is tapped and the
            // frames let the popup show.
            if (!idle && stage.backStack.peek() != farm && !d.tapOn("OK") && !d.tapOn("閉じる") && !d.tapOn("ReceiveButton")) d.back();
            d.frames(40);
        }
        assertTrue("only the farm is shown: " + d.screen(), stage.backStack.peek() == farm);
    }

    /**
     * Plays the tutorial as a player does: the button the arrow points at, the placement's OK
     * button, the buy and receive buttons of the dialogs, else a tap that moves the talk on.
     */
    public static void finishTutorial(Device d) {
        CoreData core = d.game().rootStage.gameData.coreData;
        // The loop plays at most 200 steps and ends once the tutorial flag clears.
        for (int i = 0; i < 200 && core.isInTutorial(); i++) {
            step(d);
        }
    }

    /** Plays a story the farm runs (a level's tutorial story) to its end, as the tutorial. */
    public static void playStory(Device d) {
        for (int i = 0; i < 100 && farmScene(d).storyManager.isActive(); i++) {
            step(d);
        }
    }

    /**
     * Counts placement drags across all calls in the JVM, so the ghost is dragged in a different
     * direction each time.
     */
    private static int drags;

    private static void step(Device d) {
        FarmScene farm = farmScene(d);
        Actor arrow = farm.storyManager.currentArrow;
        // This applies outside the tutorial only. The branch is empty because tapOn has already
        // tapped.
        if (!d.game().rootStage.gameData.coreData.isInTutorial() && d.tapOn("OK'")) {
            // A level's story: its confirmation dialogs stand over the arrow's button.
        } else if (arrow != null && arrow.getStage() != null) {
            d.tap(arrow.getParent());
        } else if (farm.farmLayer.moveDecoLayer.isActive()) {
            d.tap(first(farm.farmLayer.moveDecoLayer, FarmButton.class));
            d.frames(20);
            // Where the ghost stands on something, it is dragged a few cells on, as a player looks for room.
            if (farm.farmLayer.moveDecoLayer.isActive()) {
                Actor ghost = ((Group) farm.farmLayer.moveDecoLayer.getChildren().first()).getChildren().first();
                Vector2 c = ghost.localToStageCoordinates(new Vector2(ghost.getWidth() / 2, ghost.getHeight() / 2));
                d.game().rootStage.stageToScreenCoordinates(c);
                int[][] ways = {{120, 60}, {-120, 60}, {-120, -60}, {120, -60}};
                // The four directions are taken in turn: right-up, left-up, left-down, right-down,
                // each 120 across and 60 up or down.
                int[] w = ways[drags++ % 4];
                d.drag(c.x, c.y, c.x + w[0], c.y + w[1]);
            }
        } else if (!d.tapOn("購入する") && !d.tapOn("受け取る")) {
            d.tap(512, 650);
        }
        // Each action is followed by 40 frames.
        d.frames(40);
    }

    /** The first actor of the type in the group's tree, depth first. */
    public static <T> T first(Group group, Class<T> type) {
        for (Actor child : group.getChildren()) {
            // A child is checked before its subtree, and the search returns null when nothing
            // matches.
            if (type.isInstance(child)) return type.cast(child);
            T found = child instanceof Group ? first((Group) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Every actor of the type in the group's tree, depth first. */
    public static <T> List<T> all(Group group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor child : group.getChildren()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            // Matches nested inside a match are collected too.
            if (child instanceof Group) found.addAll(all((Group) child, type));
        }
        return found;
    }

    /** Empties the app's data, so that the next boot is on a new device (a fresh install). */
    public static void newDevice() {
        Path data = dataDir();
        try (Stream<Path> files = Files.walk(data)) {
            // The reverse order deletes children before their directories. The data directory
            // itself stays.
            files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(data)).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Path dataDir() {
        return RuntimeEnvironment.getApplication().getDataDir().toPath();
    }

    static Path tempDir() {
        try {
            // Each call makes a new directory, so every kept player has its own copy.
            return Files.createTempDirectory("player");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Path copy(Path from, Path to) {
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk visits a directory before its contents, so targets are created before
            // their files are copied. Files in to that are absent from from stay.
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(target);
                else Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // to is returned so that keep and park can store or hand on the copy's path.
        return to;
    }
}
