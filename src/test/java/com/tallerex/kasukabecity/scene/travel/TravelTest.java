package com.tallerex.kasukabecity.scene.travel;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.scene.mission.MissionTest;
import com.tallerex.kasukabecity.scene.travel.logic.TravelDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stub.device.Device;

/** Outings played from the farm, on the shared player past the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class TravelTest {

    /** The request leaves the warehouse (what was short bought first) and the shown reward is paid. */
    @Test
    public void outingTakesTheRequestAndPaysTheReward() {
        Device d = Play.playerOnFarm();
        CoreData core = d.game().rootStage.gameData.coreData;
        Outings.open(d);
        Map<Integer, Integer> held = new HashMap<>();
        Map<Integer, Integer> requested = new HashMap<>();
        for (IntIntMap.Entry e : TravelDataManager.getRequired(d.game().rootStage.gameData, 0)) {
            requested.put(e.key, e.value);
            held.put(e.key, core.warehouse.getOrDefault(e.key, 0));
        }
        int shell = core.shell, xp = MissionTest.totalXp(core);

        int[] shown = Outings.go(d, 0);

        for (Map.Entry<Integer, Integer> e : requested.entrySet()) {
            int before = held.get(e.getKey());
            assertEquals("item " + e.getKey(), Math.max(before, e.getValue()) - e.getValue(), (int) core.warehouse.get(e.getKey()));
        }
        assertEquals(shell + shown[0], core.shell);
        assertEquals(xp + shown[1], MissionTest.totalXp(core));
    }
}
