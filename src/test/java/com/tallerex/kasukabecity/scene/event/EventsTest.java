package com.tallerex.kasukabecity.scene.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.purchase.SaleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;

/** The sale the server stand-in schedules around the run. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** The popup on top of the farm: the shown scene of the popup layer, or null. */
    private static SceneObject popup(Device d) {
        Group layer = d.game().rootStage.popupLayer;
        return layer.getChildren().size == 0 ? null : (SceneObject) layer.getChildren().peek();
    }

    @Test
    public void theSaleAnnouncementShowsAtStartWhileTheScheduleHasASale() {
        Device first = Play.playerOnFarm();
        first.pause();
        first.controller.stop().destroy();

        Device d = Play.startToFarm();
        assertTrue("sale announcement shown", d.until(() -> popup(d) instanceof SaleDialog, 600));
        GameData game = d.game().rootStage.gameData;
        long now = System.currentTimeMillis() / 1000;
        assertEquals(1, game.sessionData.sale.saleId);
        assertTrue(game.sessionData.sale.startDate <= now && now <= game.sessionData.sale.endDate);
        Play.closePopups(d);
    }
}
