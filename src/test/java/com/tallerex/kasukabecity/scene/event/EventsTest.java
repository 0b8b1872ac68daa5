package com.tallerex.kasukabecity.scene.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.SaleDialog;
import com.tallerex.kasukabecity.scene.ranking.RankingEventScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;

/** The sale, the travel event and the ranking event the server stand-in schedules around the run. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** The popup on top of the farm: the shown scene of the popup layer, or null. */
    private static SceneObject popup(Device d) {
        Group layer = d.game().rootStage.popupLayer;
        return layer.getChildren().size == 0 ? null : (SceneObject) layer.getChildren().peek();
    }

    /** Closes the popups the farm shows on start: OK, close, a close button, else the back key. */
    private static void closeAll(Device d) {
        RootStage stage = d.game().rootStage;
        FarmScene farm = Play.farmScene(d);
        for (int quiet = 0, i = 0; quiet < 6 && i < 80; i++) {
            boolean idle = stage.backStack.peek() == farm && stage.popupLayer.getQueueSize() == 0;
            quiet = idle ? quiet + 1 : 0;
            SceneObject top = stage.backStack.peek();
            CloseButton close = top == farm ? null : Play.first(top, CloseButton.class);
            if (idle || d.tapOn("OK") || d.tapOn("閉じる")) d.frames(1);
            else if (close != null && close.isVisible()) d.tap(close);
            else d.back();
            d.frames(40);
        }
        assertTrue("only the farm is shown: " + d.screen(), stage.backStack.peek() == farm);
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

    /**
     * A player at the unlock levels of the travel event (9) and of the ranking event's defence (5),
     * with the defence tutorial behind it, kept for the JVM's life like Play's shared player.
     */
    private static Device eventPlayer() {
        Device d = Play.startToFarm();
        Play.finishTutorial(d);
        GameData game = d.game().rootStage.gameData;
        game.coreData.lv = 9;
        game.userData.storyProgress.put(9, 100);
        game.userData.storyProgress.put(10, 100);
        d.frames(60);
        d.pause();
        d.controller.stop().destroy();
        Device again = Play.startToFarm();
        return again;
    }

    @Test
    public void theRankingEventOpensFromTheFarmAndItsBossButtonRegistersThePlayer() {
        Device d = eventPlayer();
        RootStage stage = d.game().rootStage;
        assertFalse(stage.gameData.userData.event_data.isDisplayed);
        closeAll(d);
        assertTrue("the event scene announced the travel event", stage.gameData.userData.event_data.isDisplayed);
        assertFalse("not registered yet", stage.gameData.sessionData.rankingEventRes.registered);

        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.rankingEventButton);
        assertTrue("ranking event shown", d.until(() -> stage.backStack.peek() instanceof RankingEventScene, 300));
        d.frames(60);
        assertTrue(d.tapOn("ボスをえらぶ"));
        assertTrue("registered", d.until(() -> stage.gameData.sessionData.rankingEventRes.registered, 300));
        d.frames(60);
        closeAll(d);

        // The registered player's event boss comes to the farm; a restart gets the registration
        // and that boss's battle back from the server.
        assertTrue("event boss came", d.until(() -> stage.gameData.sessionData.eventBattle != null, 600));
        assertEquals(2, stage.gameData.sessionData.eventBattle.bossId);
        d.pause();
        d.controller.stop().destroy();
        GameData again = Play.startToFarm().game().rootStage.gameData;
        assertTrue(again.sessionData.rankingEventRes.registered);
        assertEquals(stage.gameData.sessionData.eventBattle.id, again.sessionData.eventBattle.id);
    }
}
