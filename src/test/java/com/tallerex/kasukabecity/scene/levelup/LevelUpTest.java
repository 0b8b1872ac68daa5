package com.tallerex.kasukabecity.scene.levelup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.scene.travel.Outings;
import com.tallerex.kasukabecity.scene.travel.TravelScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;

/** Levels earned by playing, on the shared player past the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {

    /** Outings earn XP until the next level's: the level rises and its scene shows and pays the level's rubies. */
    @Test
    public void enoughXpRaisesTheLevelAndPaysItsRewards() {
        Device d = Play.playerOnFarm();
        CoreData core = d.game().rootStage.gameData.coreData;
        int lv = core.lv;
        Level next = LevelHolder.INSTANCE.findById(lv + 1);
        Outings.open(d);
        for (int i = 0; i < 8 && Play.first(d.game().rootStage.getRoot(), TravelScene.class) != null; i++) {
            Outings.go(d, 0);
        }
        int ruby = core.ruby;
        assertTrue("the level up shown", d.until(() -> Play.first(d.game().rootStage.getRoot(), LevelUpScene.class) != null, 600));
        assertTrue("the level up received", d.until(() -> d.tapOn("ReceiveButton") && core.lv == lv + 1, 600));
        assertEquals(ruby + next.given_ruby, core.ruby);
    }
}
