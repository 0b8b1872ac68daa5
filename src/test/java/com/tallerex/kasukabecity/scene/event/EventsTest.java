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

import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.scene.mission.MissionScene;
import com.tallerex.kasukabecity.scene.travel.TravelScene;
import com.tallerex.kasukabecity.scene.travel.layout.TravelDestination;

import java.util.ArrayList;
import java.util.List;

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

    /** The first visible close button of the group's tree. */
    private static CloseButton closeButton(Group group) {
        for (Actor child : group.getChildren()) {
            if (!child.isVisible()) continue;
            if (child instanceof CloseButton) return (CloseButton) child;
            CloseButton found = child instanceof Group ? closeButton((Group) child) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Closes the popups the farm shows on start: OK, close, a close button, else the back key. */
    private static void closeAll(Device d) {
        RootStage stage = d.game().rootStage;
        FarmScene farm = Play.farmScene(d);
        for (int quiet = 0, i = 0; quiet < 6 && i < 80; i++) {
            boolean idle = stage.backStack.peek() == farm && stage.popupLayer.getQueueSize() == 0;
            quiet = idle ? quiet + 1 : 0;
            SceneObject top = stage.backStack.peek();
            CloseButton close = top == farm ? null : closeButton(top);
            if (idle || d.tapOn("OK") || d.tapOn("閉じる")) d.frames(1);
            else if (close != null) d.tap(close);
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
     * A new player at the unlock levels of the travel event (9) and of the ranking event's defence
     * (5), with the defence tutorial behind it: playing there takes far longer than a test may.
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
        return Play.startToFarm();
    }

    private static int goalRewards(GameData game) {
        int n = 0;
        for (InfoData info : game.userData.local_info_data) {
            if (info.id.startsWith("event_reward:eventId=" + game.sessionData.eventData.id + ":")) n++;
        }
        return n;
    }

    @Test
    public void aTripToTheEventDestinationAddsEventPointsAndTheEventScenePaysTheGoal() {
        Device d = eventPlayer();
        RootStage stage = d.game().rootStage;
        closeAll(d);
        GameData game = stage.gameData;
        int before = game.userData.event_data.progress;

        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.travelButton);
        assertTrue(d.until(() -> stage.backStack.peek() instanceof TravelScene, 300));
        d.frames(60);
        List<TravelDestination> destinations = new ArrayList<>();
        for (Actor a : Play.first(stage.backStack.peek(), TravelDestination.class).getParent().getChildren()) {
            destinations.add((TravelDestination) a);
        }
        d.tap(destinations.get(game.userData.travel_data.event_index));
        d.frames(60);
        assertTrue(d.tapOn("しゅっぱつ"));
        d.frames(60);
        d.tapOn("購入する");
        // The talk, the trip's result, the stamp card, then the event scene's meter and its reward.
        for (int i = 0; i < 80 && Play.first(stage.getRoot(), ReceiveDialog.class) == null; i++) {
            MissionScene stamps = Play.first(stage.getRoot(), MissionScene.class);
            if (stamps != null) d.tap(closeButton(stamps));
            else if (Play.first(stage.getRoot(), EventScene.class) == null && !d.tapOn("受け取る")) d.tap(512, 650);
            d.frames(30);
        }
        assertNotNull("the event scene pays the goal: " + d.screen(), Play.first(stage.getRoot(), ReceiveDialog.class));
        assertTrue("event points added", game.userData.event_data.progress > before);
        assertEquals(1, game.userData.event_data.completed_goal);
        assertEquals(1, goalRewards(game));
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
