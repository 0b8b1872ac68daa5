package com.tallerex.kasukabecity.scene.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.Levels;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.FramedWebViewScene;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.staticdata.Custom;
import com.tallerex.kasukabecity.entity.staticdata.CustomHolder;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.custom.reform.CustomDecoComponent;
import com.tallerex.kasukabecity.scene.custom.reform.ReformScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.NoharaHouseDecoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stub.device.Device;

/** The house menu of a levelled player's farm: the Nohara house reformed. */
@RunWith(RobolectricTestRunner.class)
public class CustomTest {
    private static final int LIVING = 10202;

    /**
     * The house opens the menu, whose first visit plays the reform story (its helps closed, its
     * arrow followed); the reform chosen in the list costs its shells and items, the house on the
     * farm becomes it, and it stays so after the game is stopped and started again.
     */
    @Test
    public void reformChangesTheHouseAndKeepsItOverARestart() {
        Device d = Levels.playerAt(6);
        CoreData core = d.game().rootStage.gameData.coreData;
        openReform(d);
        Custom living = CustomHolder.INSTANCE.findById(LIVING);
        long shells = core.shell;
        int wallpaper = count(core, living.item1_id), paint = count(core, living.item2_id);
        // The list is in the reforms' order: the usual house, then the living room.
        d.tap(Play.all(d.game().rootStage.getRoot(), CustomDecoComponent.class).get(living.order - 1));
        d.frames(40);
        assertTrue(d.screen(), d.tapOn("決定"));
        d.frames(40);
        assertTrue(d.screen(), d.tapOn("OK"));
        assertTrue(d.screen(), d.until(() -> d.screen().contains("ReformResultDialog"), 900));
        assertEquals(LIVING, core.custom_deco_id);
        assertEquals(shells - living.coin_value, core.shell);
        assertEquals(wallpaper - living.item1_num, count(core, living.item1_id));
        assertEquals(paint - living.item2_num, count(core, living.item2_id));
        Play.closePopups(d);
        d.frames(60);
        d.pause();
        d.controller.stop().destroy();

        Device again = Play.startToFarm();
        Play.closePopups(again);
        assertEquals("kept", LIVING, again.game().rootStage.gameData.coreData.custom_deco_id);
    }

    /** Taps the house on the farm and plays the reform story if it runs, up to the reform list. */
    private static void openReform(Device d) {
        FarmScene farm = Play.farmScene(d);
        d.tap(Play.first(farm.farmLayer, NoharaHouseDecoObject.class));
        assertTrue(d.until(() -> Play.first(d.game().rootStage.getRoot(), CustomScene.class) != null, 120));
        d.frames(40);
        for (int i = 0; i < 60 && farm.storyManager.isActive(); i++) {
            FramedWebViewScene help = Play.first(d.game().rootStage.getRoot(), FramedWebViewScene.class);
            Actor arrow = farm.storyManager.currentArrow;
            if (help != null) d.tap(Play.first(help, CloseButton.class));
            else if (arrow != null && arrow.getStage() != null) d.tap(arrow.getParent());
            else d.tap(512, 650);
            d.frames(40);
        }
        assertEquals("the reform story played", 100, UserDataManager.getStoryProgress(d.game().rootStage.gameData, 19));
        assertNotNull("the story ends in the reform list", Play.first(d.game().rootStage.getRoot(), ReformScene.class));
        d.frames(40);
    }

    private static int count(CoreData core, int itemId) {
        Integer n = core.warehouse.get(itemId);
        return n == null ? 0 : n;
    }
}
