/*
 * Checks the title screen's data deletion. A first run to the farm leaves saved data, the device
 * is booted again to the title, the delete button and its two confirmations are tapped, and the
 * test then expects the done message and the local save's userdata_delete flag.
 */
package com.tallerex.kasukabecity.scene.title;

import static org.junit.Assert.assertTrue;

import com.tallerex.kasukabecity.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;

/** The title screen's own buttons. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {

    @Test
    public void deletingTheDataSaysItWasDeleted() {
        Device first = Play.startToFarm();
        first.pause();
        first.controller.stop().destroy();

        // Boots the same device again without Play.newDevice(), so the saved player from the first
        // run is still there to delete.
        Device d = new Device().boot();
        assertTrue(d.until(() -> d.screen().contains("データ削除"), 3000));
        d.frames(120);
        assertTrue(d.tapOn("データ削除"));
        assertTrue(d.until(() -> d.screen().contains("ゲームデータを削除しますか？"), 120));
        d.frames(60);
        assertTrue(d.tapOn("削除する"));
        assertTrue(d.until(() -> d.screen().contains("本当に削除しますか？"), 120));
        d.frames(60);
        assertTrue(d.tapOn("削除する"));
        assertTrue(d.screen(), d.until(() -> d.screen().contains("'データを削除しました。'"), 120));
        assertTrue(d.game().rootStage.gameData.localSaveData.userdata_delete);
    }
}
