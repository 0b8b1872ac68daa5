/*
 * Tests moving a player between devices. The old device finishes the tutorial, issues a transfer
 * code from the menu, and reads the nine-digit token off the confirmation screen before it is torn
 * down. A fresh device enters the player's ID and token at the title, and the test then checks
 * that the player's code, level and finished tutorial came across. A second test enters a wrong
 * pair and expects the error, with the local save's code left unchanged. enterCode, inputs and
 * bootToTitle are the title-side steps both tests share.
 */
package com.tallerex.kasukabecity.scene.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.Keyboard;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.scene.transfer.input.InputCodeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.device.Device;

/** Moving a player to another device: a code issued from the menu, entered at the title's 機種変更. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /** On a device at the title: 機種変更, the player's ID and transfer code, OK. */
    private static void enterCode(Device d, String code, String token) {
        assertTrue(d.tapOn("機種変更"));
        assertTrue(d.until(() -> d.screen().contains("TransferCodeInputScene"), 120));
        d.frames(90);
        // Exactly two code inputs are expected. The first found takes the player's code (ID) and
        // the second the transfer token.
        List<InputCodeButton> inputs = inputs(d.game().rootStage.getRoot(), new ArrayList<>());
        assertEquals(2, inputs.size());
        d.tap(inputs.get(0));
        Keyboard.type(d, code);
        d.tap(inputs.get(1));
        Keyboard.type(d, token);
        d.frames(10);
        assertTrue(d.tapOn("'OK'"));
    }

    /**
     * Walks the actor tree depth-first in child order and appends every InputCodeButton it meets,
     * so the list keeps their on-screen tree order.
     */
    private static List<InputCodeButton> inputs(Group g, List<InputCodeButton> out) {
        for (Actor a : g.getChildren()) {
            if (a instanceof InputCodeButton) out.add((InputCodeButton) a);
            else if (a instanceof Group) inputs((Group) a, out);
        }
        return out;
    }

    private static Device bootToTitle() {
        Device d = new Device().boot();
        assertTrue(d.until(() -> d.screen().contains("利用規約"), 3000));
        d.frames(120);
        return d;
    }

    @Test
    public void aCodeIssuedOnOneDeviceBringsThePlayerToANewOne() {
        Device old = Play.startToFarm();
        Play.finishTutorial(old);
        old.frames(120);
        Play.closePopups(old);
        CoreData player = old.game().rootStage.gameData.coreData;
        String code = player.code;
        // The code and level are saved before the device is destroyed, to compare with the player
        // who arrives on the new device.
        int lv = player.lv;
        old.tap(Play.farmScene(old).iconLayer.farmIconLayer.menuButton);
        assertTrue(old.until(() -> old.screen().contains("MenuScene"), 120));
        old.frames(90);
        Keyboard.tapBesideLabel(old, "機種変更");
        assertTrue(old.screen(), old.until(() -> old.screen().contains("コードを発行する"), 300));
        old.frames(90);
        assertTrue(old.tapOn("コードを発行する"));
        assertTrue(old.until(() -> old.screen().contains("CodeConfirmationScene"), 300));
        old.frames(30);
        // The token has to be read while the confirmation scene is on screen, since the old device
        // is destroyed right after.
        String token = issuedToken(old);
        old.pause();
        old.controller.stop().destroy();

        // A new device: nothing of the old one's data.
        Play.newDevice();
        Device d = bootToTitle();
        enterCode(d, code, token);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("機種変更が完了しました！"), 600));
        d.frames(30);
        assertTrue(d.tapOn("OK"));
        d.frames(60);
        // After the completion OK, a fixed point is tapped. The game then either lands straight on
        // the farm or goes through the 次へ and タップしてスタート screens first, and both paths are handled.
        d.tap(512, 400);
        assertTrue(d.until(() -> Play.onFarm(d) || d.screen().contains("次へ"), 3000));
        if (!Play.onFarm(d)) {
            d.frames(60);
            assertTrue(d.tapOn("次へ"));
            assertTrue(d.until(() -> d.screen().contains("タップしてスタート"), 3000));
            d.frames(60);
            assertTrue(d.tapOn("タップしてスタート"));
            assertTrue(d.until(() -> Play.onFarm(d), 3000));
        }
        CoreData moved = d.game().rootStage.gameData.coreData;
        assertEquals(code, moved.code);
        assertEquals(lv, moved.lv);
        // A tutorial_progress of 100 shows that the finished tutorial came across with the player.
        assertEquals(100, moved.tutorial_progress);
    }

    @Test
    public void aWrongCodeShowsTheCodesError() {
        Device d = bootToTitle();
        // A six-letter ID and a nine-digit token, shaped like a real pair but not issued to any
        // player.
        enterCode(d, "ABCDEF", "123456789");
        assertTrue(d.screen(), d.until(() -> d.screen().contains("コードが正しくありません"), 600));
        // A rejected transfer must not overwrite the code in the local save.
        assertNotEquals("ABCDEF", d.game().rootStage.gameData.localSaveData.code);
    }

    /** The transfer code the confirmation shows ("：" and nine digits). */
    private static String issuedToken(Device d) {
        for (String line : d.screen().split("\n")) {
            int at = line.indexOf("'：");
            // Accepts a line only if the text after the quote and "：" is exactly nine digits and
            // the closing quote. For a line ending in '：123456789', at+2 skips the two marker
            // characters and the substring up to at+11 returns 123456789.
            if (at >= 0 && line.substring(at + 2).matches("\\d{9}'")) return line.substring(at + 2, at + 11);
        }
        throw new AssertionError("no transfer code shown: " + d.screen());
    }
}
