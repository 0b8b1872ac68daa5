/*
 * Drives the menu over the farm on the shared player. One test toggles the BGM setting and checks
 * that the saved flag flips and survives a restart. The other opens the profile editor and checks
 * that a blank name is refused by reopening the text entry. It then sets a new name and checks
 * that the name shows on screen and survives a restart. openMenu and restart are shared steps, and
 * nameChangeButton finds the topmost profile button by walking the stage tree through
 * profileButtons.
 */
package com.tallerex.kasukabecity.scene.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.Keyboard;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.entity.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.device.Device;

/** The menu over the farm: settings and the profile's name. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static void openMenu(Device d) {
        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.menuButton);
        assertTrue(d.until(() -> d.screen().contains("MenuScene"), 120));
        // Extra frames let the menu finish appearing before its labels are tapped.
        d.frames(90);
    }

    private static Device restart(Device d) {
        d.pause();
        d.controller.stop().destroy();
        return Play.startToFarm();
    }

    @Test
    public void aSettingChangedStaysAfterARestart() {
        Device d = Play.playerOnFarm();
        boolean bgm = d.game().rootStage.gameData.localSaveData.setting_data.bgm;
        openMenu(d);
        Keyboard.tapBesideLabel(d, "設定");
        d.frames(60);
        Keyboard.tapBesideLabel(d, "BGM…");
        d.frames(10);
        // The flag flips at once in the in-memory save data, before any restart.
        assertEquals(!bgm, d.game().rootStage.gameData.localSaveData.setting_data.bgm);

        Device again = restart(d);
        assertEquals(!bgm, again.game().rootStage.gameData.localSaveData.setting_data.bgm);
    }

    @Test
    public void theNameChangesAndAnEmptyNameIsRefused() {
        Device d = Play.playerOnFarm();
        GameData data = d.game().rootStage.gameData;
        String before = data.coreData.user_name;
        // The suffix is the remainder of nanoTime by 100000, which makes the name vary from run to
        // run.
        String name = "ひま" + (System.nanoTime() % 100000);
        openMenu(d);
        Keyboard.tapBesideLabel(d, "名前の変更");
        assertTrue(d.until(() -> d.screen().contains("ProfileEditScene"), 120));
        d.frames(90);
        d.tap(nameChangeButton(d));

        // Three spaces count as an empty name. Keyboard.type returns the entry dialog it typed
        // into, so a different dialog shown afterwards means the entry was opened again.
        AlertDialog first = Keyboard.type(d, "   ");
        AlertDialog again = Keyboard.shown();
        assertNotNull("the entry opens again for an empty name", again);
        assertNotSame(first, again);
        assertEquals(before, data.coreData.user_name);

        Keyboard.type(d, name);
        d.frames(30);
        assertEquals(name, data.coreData.user_name);
        assertTrue("the profile shows the name", d.screen().contains("'" + name + "'"));

        // Back leaves the profile editor before the session ends.
        d.back();
        d.frames(30);
        Device restarted = restart(d);
        assertEquals("the server kept the name", name, restarted.game().rootStage.gameData.coreData.user_name);
    }

    /** The profile's change buttons (name, title, icon): the name's is the topmost. */
    private static Actor nameChangeButton(Device d) {
        Actor top = null;
        for (Actor a : profileButtons(d.game().rootStage.getRoot(), new ArrayList<>())) {
            // Stage coordinates in libGDX grow upward, so the largest y belongs to the topmost
            // button.
            if (top == null || y(a) > y(top)) top = a;
        }
        assertNotNull(top);
        return top;
    }

    private static float y(Actor a) {
        return a.localToStageCoordinates(new Vector2()).y;
    }

    private static List<Actor> profileButtons(Group g, List<Actor> out) {
        for (Actor a : g.getChildren()) {
            if (!a.isVisible()) continue;
            // Buttons match when their class name contains the scene's name, which includes its
            // inner and anonymous classes. A matched button's children are not searched, and a
            // hidden actor's whole subtree is skipped.
            if (a instanceof CommonSmallButton && a.getClass().getName().contains("ProfileEditScene")) out.add(a);
            else if (a instanceof Group) profileButtons((Group) a, out);
        }
        return out;
    }
}
