/*
 * Plays the farm's info box on the shared player. The test opens the box, steps through the first
 * visit's talk, receives one present and checks that the counter its reward feeds rose by the
 * present's count. It then restarts and checks that the present stayed gone and was not paid
 * again. The amount helper reads the counter that a present's reward type feeds, so one call
 * compares the live core data, the copy taken before receiving and the restarted player's data.
 */
package com.tallerex.kasukabecity.scene.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.info.layout.SingleReceiveDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.device.Device;

/** The farm's info (mail) box and its presents. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /** What the present's reward type adds to: shells, rubies or the warehouse count of its item. */
    private static int amount(CoreData core, InfoData present) {
        // Reward types other than 3, 4 and 5 fail the test instead of reading a wrong counter. An
        // item absent from the warehouse counts as 0, so a first copy of an item reads 0 before
        // and rewardCount after.
        switch (present.rewardType) {
            case 3: return core.shell;
            case 4: return core.ruby;
            case 5: return core.warehouse.containsKey(present.rewardId) ? core.warehouse.get(present.rewardId) : 0;
            default: throw new AssertionError("reward type " + present.rewardType);
        }
    }

    /** The shared player holds the day's login bonus as a present (Play.playerOnFarm's first start). */
    @Test
    public void aPresentIsReceivedOnce() {
        Device d = Play.playerOnFarm();
        List<InfoData> listed = d.game().rootStage.gameData.userData.local_info_data;
        assertFalse("a present is listed", listed.isEmpty());
        // A copy is needed because listed is the live list, which shrinks once the present is
        // received.
        List<InfoData> before = new ArrayList<>(listed);
        CoreData core = d.game().rootStage.gameData.coreData;
        // A snapshot of the counters taken before receiving, because core keeps changing with the
        // game.
        CoreData was = new CoreData(core);

        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.infoButton);
        assertTrue(d.until(() -> d.screen().contains("受け取る"), 120));
        // The first visit's talk moves on with taps, then fades away.
        FarmScene farm = Play.farmScene(d);
        // At least two rounds of 40 frames run even if the talk has not begun yet. After that the
        // loop runs while the story is active, capped at 30 rounds.
        for (int i = 0; i < 30 && (i < 2 || farm.storyManager.isActive()); i++) {
            d.frames(40);
            if (farm.storyManager.isActive()) d.tap(512, 650);
        }
        assertTrue("the talk is gone", d.until(() -> d.game().rootStage.helpLayer.getChildren().size == 0, 120));
        assertTrue(d.tapOn("受け取る"));
        assertTrue(d.until(() -> listed.size() == before.size() - 1, 600));
        int received = 0;
        while (received < listed.size() && listed.get(received) == before.get(received)) received++;
        InfoData present = before.get(received);
        int after = amount(core, present);
        // The counter must have risen by exactly the present's rewardCount over the snapshot.
        assertEquals(amount(was, present) + present.rewardCount, after);
        assertTrue(d.until(() -> d.screen().contains("SingleReceiveDialog"), 120));
        d.frames(60);
        d.tap(Play.first(Play.first(d.game().rootStage.getRoot(), SingleReceiveDialog.class), AbstractButton.class));
        d.frames(60);
        Play.closePopups(d);
        d.frames(60);
        // The activity is paused, then stopped and destroyed, so this session ends before a new
        // device starts on the same player.
        d.pause();
        d.controller.stop().destroy();

        Device again = Play.playerOnFarm();
        List<InfoData> kept = again.game().rootStage.gameData.userData.local_info_data;
        assertEquals("the present is gone", before.size() - 1, kept.size());
        // The value after was read from the live counter before the restart, so equality here
        // means the reward was kept and not paid a second time.
        assertEquals("paid once", after, amount(again.game().rootStage.gameData.coreData, present));
    }
}
