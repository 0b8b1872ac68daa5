/*
 * Runs the schedule-driven events through the UI and checks the game data they change. A fresh
 * start shows SaleDialog, and a Lv.9 trip to the event destination adds event points and pays the
 * first goal once through the info box. A second player registers for the ranking event, beats its
 * event bosses with Battles, and has the points checked against StubServer.rankingPoints. Small
 * tree walkers read the popup layer, the info entries and the stage's label text, and each count
 * taken before an action is compared with the same count after it.
 */
package com.tallerex.kasukabecity.scene.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.tallerex.kasukabecity.Levels;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.defence.Battles;
import com.tallerex.kasukabecity.scene.defence.DefenceManager.DefenceType;
import com.tallerex.kasukabecity.scene.defence.battle.BattleLogic.BattleState;
import com.tallerex.kasukabecity.scene.defence.battle.BattleScene;
import com.tallerex.kasukabecity.scene.defence.dialog.BossVisitDialog;
import com.tallerex.kasukabecity.scene.defence.dialog.EventDefenceSuccessDialog;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.info.InfoScene;
import com.tallerex.kasukabecity.scene.info.layout.SingleReceiveButton;
import com.tallerex.kasukabecity.scene.purchase.SaleDialog;
import com.tallerex.kasukabecity.scene.ranking.RankingEventScene;
import com.tallerex.kasukabecity.scene.ranking.reward.RankingEventRewardPointDialog;
import com.tallerex.kasukabecity.scene.travel.Outings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;
import stub.server.StubServer;

/** The sale, the travel event and the ranking event the server stand-in schedules around the run. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** The popup on top of the farm: the shown scene of the popup layer, or null. */
    private static SceneObject popup(Device d) {
        Group layer = d.game().rootStage.popupLayer;
        // peek returns the last child, which is the one drawn on top. The cast assumes the popup
        // layer holds only SceneObjects.
        return layer.getChildren().size == 0 ? null : (SceneObject) layer.getChildren().peek();
    }

    /** The player's info entries whose id starts with the prefix (rewards waiting in the info box). */
    private static int infos(GameData game, String prefix) {
        int n = 0;
        for (InfoData info : game.userData.local_info_data) {
            // Counts by id prefix. For example, "event_reward:eventId=<id>:" matches every reward
            // of that event, whatever follows the colon.
            if (info.id.startsWith(prefix)) n++;
        }
        return n;
    }

    /** The info's receive button on the row whose labels hold the text, or null. */
    private static Actor receiveButtonOnRow(Group group, String text) {
        for (int i = 0; i < group.getChildren().size; i++) {
            Actor a = group.getChildren().get(i);
            // Depth-first in child order. A visible SingleReceiveButton matches when the labels of
            // its parent group, which is its row, hold the text; otherwise each group is searched
            // in turn, so the first matching row wins.
            if (a instanceof SingleReceiveButton && a.isVisible() && labels(a.getParent()).contains(text)) return a;
            Actor found = a instanceof Group ? receiveButtonOnRow((Group) a, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static String labels(Group group) {
        String s = "";
        for (int i = 0; i < group.getChildren().size; i++) {
            Actor a = group.getChildren().get(i);
            // Each label's text is followed by a space and nested groups are flattened into the
            // same string, so contains can match text anywhere in the row.
            if (a instanceof Label) s += ((Label) a).getText() + " ";
            else if (a instanceof Group) s += labels((Group) a);
        }
        return s;
    }

    @Test
    public void theSaleAnnouncementShowsAtStartWhileTheScheduleHasASale() {
        Device first = Play.playerOnFarm();
        first.pause();
        // The first device reaches the farm and is stopped, so the next start is a new launch that
        // goes through the start announcements.
        first.controller.stop().destroy();

        Device d = Play.startToFarm();
        assertTrue("sale announcement shown", d.until(() -> popup(d) instanceof SaleDialog, 600));
        GameData game = d.game().rootStage.gameData;
        // Seconds, to compare with the sale's startDate and endDate.
        long now = System.currentTimeMillis() / 1000;
        assertEquals(1, game.sessionData.sale.saleId);
        assertTrue(game.sessionData.sale.startDate <= now && now <= game.sessionData.sale.endDate);
        Play.closePopups(d);
    }

    /**
     * The travel event unlocks at Lv.9 (event_unlock_lv); the player reached it by outings before
     * the event was open to it, so its first trip to the event's destination reaches the first goal.
     */
    @Test
    public void aTripToTheEventDestinationAddsEventPointsAndTheEventScenePaysTheGoalOnce() {
        Device d = Levels.playerAt(9);
        RootStage stage = d.game().rootStage;
        GameData game = stage.gameData;
        String goals = "event_reward:eventId=" + game.sessionData.eventData.id + ":";
        Outings.open(d);
        // A value below zero means no destination holds the event, which the next assertion
        // rejects.
        int index = game.userData.travel_data.event_index;
        assertTrue("a destination holds the event: " + d.screen(), index >= 0);
        int progress = game.userData.event_data.progress;

        Outings.go(d, index);
        assertTrue("the event scene pays the goal: " + d.screen(),
                d.until(() -> Play.first(stage.getRoot(), ReceiveDialog.class) != null, 900));
        assertTrue("event points added", game.userData.event_data.progress > progress);
        assertEquals("the first goal completed", 1, game.userData.event_data.completed_goal);
        assertEquals("its reward in the info", 1, infos(game, goals));
        // The dialog's button opens the info, where the reward is received.
        for (int i = 0; i < 10 && Play.first(stage.getRoot(), ReceiveDialog.class) != null; i++) {
            d.frames(30);
            d.tapOn("ReceiveDialog$1");
        }
        // Waits for InfoScene on top of the back stack and for a visible receive button on the row
        // whose labels hold おでかけキャンペーン.
        assertTrue("the info lists the reward", d.until(() -> stage.backStack.peek() instanceof InfoScene
                && receiveButtonOnRow(stage.getRoot(), "おでかけキャンペーン") != null, 600));
        long shell = game.coreData.shell;
        // Taps repeat every 30 frames until shell changes, so a tap that does not pay yet is
        // retried. The difference must then be exactly the first goal's rewardValue.
        for (int i = 0; i < 10 && game.coreData.shell == shell; i++) {
            d.frames(30);
            d.tap(receiveButtonOnRow(stage.getRoot(), "おでかけキャンペーン"));
        }
        assertEquals("the goal's shell received", shell + game.sessionData.eventData.goalList[0].rewardValue, game.coreData.shell);
        // Back to the farm within ten rounds: a ReceiveDialog is dismissed by its button, and
        // anything else by back.
        for (int i = 0; i < 10 && stage.backStack.peek() != Play.farmScene(d); i++) {
            d.frames(30);
            if (!d.tapOn("ReceiveDialog$1")) d.back();
        }

        // The next trip there adds points again but pays no goal a second time.
        int after = game.userData.event_data.progress;
        // The goal entries left in the info are counted now, so the second trip must leave that
        // number unchanged.
        int waiting = infos(game, goals);
        Outings.open(d);
        assertEquals("the event stays at the destination", index, game.userData.travel_data.event_index);
        Outings.go(d, index);
        // A fixed 300 frames rather than a wait, since the dialog must not appear at all.
        d.frames(300);
        assertNull("no goal paid again", Play.first(stage.getRoot(), ReceiveDialog.class));
        assertTrue("event points added", game.userData.event_data.progress > after);
        assertEquals(1, game.userData.event_data.completed_goal);
        assertEquals(waiting, infos(game, goals));
        Outings.close(d);
    }

    /**
     * The ranking event's farm button while the event is served, its boss button registering the
     * player, an event boss won adding its points to the ranking the server keeps, and the point
     * reward received once. The second player (the defence test's follower), whose event boss stays out of
     * the shared player's boss lists.
     */
    @Test
    public void anEventBossWonAddsItsPointsToTheRankingAndThePointRewardIsReceivedOnce() {
        // The second player's own farm, so its event boss does not enter the shared player's boss
        // lists.
        Device d = Levels.playerAt("second", 5);
        RootStage stage = d.game().rootStage;
        GameData game = stage.gameData;
        FarmScene farm = Play.farmScene(d);
        // The event id keys the server's ranking lookups and the prefix of the point reward
        // entries.
        String id = game.sessionData.rankingEventRes.id;

        assertTrue("the farm shows the event's button", farm.iconLayer.farmIconLayer.rankingEventButton.isVisible());
        d.tap(farm.iconLayer.farmIconLayer.rankingEventButton);
        assertTrue("ranking event shown: " + d.screen(), d.until(() -> stage.backStack.peek() instanceof RankingEventScene, 300));
        d.frames(60);
        assertTrue(d.tapOn("ボスをえらぶ"));
        // The registration is seen in rankingEventRes, up to 300 frames after the boss button.
        assertTrue("registered", d.until(() -> game.sessionData.rankingEventRes.registered, 300));
        d.frames(60);
        // Backs out at most five times, 40 frames apart, until the farm is on top again.
        for (int i = 0; i < 5 && stage.backStack.peek() != farm; i++) {
            d.back();
            d.frames(40);
        }

        assertTrue("the event boss came", d.until(() -> Play.first(stage.getRoot(), BossVisitDialog.class) != null, 900));
        d.frames(60);
        // The visit dialog is closed through its own CloseButton before the other popups, so the
        // defence button is uncovered.
        d.tap(Play.first(Play.first(stage.getRoot(), BossVisitDialog.class), CloseButton.class));
        Play.closePopups(d);
        // Points are read right before the battle, so the later equality shows exactly this boss's
        // rewardEventPoint was added.
        int points = StubServer.rankingPoints(id, game.coreData.code);
        BattleScene battle = Battles.start(d, "決定");
        assertEquals("the event boss comes first", DefenceType.EVENT, battle.battleParameter.data.type);
        int reward = battle.battleParameter.data.rewardItem.rewardEventPoint;
        assertTrue("a boss worth points", reward > 0);
        Battles.win(d, battle);
        assertEquals(BattleState.SUCCESS, battle.battleLogic.getBattleState());
        Battles.awaitResult(d, EventDefenceSuccessDialog.class);
        assertEquals("the ranking kept by the server", points + reward, StubServer.rankingPoints(id, game.coreData.code));

        // Ids of the point reward entries begin with ranking_point, then the event id as a quoted
        // key.
        String rewards = "ranking_point:{\"" + id + "\":";
        int received = infos(game, rewards);
        // The result closed, then what the battle brought (quests, awards, once its XP has flown in a
        // level up and its story) played through; the farm's taps there also receive the point reward
        // if it comes meanwhile (it waits while a level up is due).
        d.tap(Play.first(Play.first(stage.getRoot(), EventDefenceSuccessDialog.class), CloseButton.class));
        d.frames(300);
        Levels.settle(d);
        // The reward may already have come during the 300 frames and settle; only when the count
        // has not moved is its dialog waited for here.
        if (infos(game, rewards) == received) {
            // The next event boss may come first; its visit is closed.
            for (int i = 0; i < 20 && Play.first(stage.getRoot(), RankingEventRewardPointDialog.class) == null; i++) {
                BossVisitDialog visit = Play.first(stage.getRoot(), BossVisitDialog.class);
                if (visit != null) d.tap(Play.first(visit, CloseButton.class));
                d.frames(40);
            }
            assertTrue("the point reward shown: " + d.screen(), Play.first(stage.getRoot(), RankingEventRewardPointDialog.class) != null);
            d.frames(60);
            assertTrue(d.tapOn("受け取る"));
            assertTrue("received", d.until(() -> Play.first(stage.getRoot(), RankingEventRewardPointDialog.class) == null, 300));
        }
        // Exactly one more entry whichever path received it.
        assertEquals(received + 1, infos(game, rewards));
        d.frames(240);
        assertNull("not offered again", Play.first(stage.getRoot(), RankingEventRewardPointDialog.class));
        // Another 240 frames bring neither a second dialog nor a second entry.
        assertEquals(received + 1, infos(game, rewards));

        // The next event boss falls as its time runs out: the farm sends the damage with the boss's
        // end, and the boss the server counts as defeated still brings its result.
        assertTrue("the next event boss came", d.until(() -> game.sessionData.eventBattle != null, 900));
        d.frames(60);
        BossVisitDialog visit = Play.first(stage.getRoot(), BossVisitDialog.class);
        if (visit != null) d.tap(Play.first(visit, CloseButton.class));
        Play.closePopups(d);
        points = StubServer.rankingPoints(id, game.coreData.code);
        battle = Battles.start(d, "決定");
        assertEquals(DefenceType.EVENT, battle.battleParameter.data.type);
        reward = battle.battleParameter.data.rewardItem.rewardEventPoint;
        Battles.win(d, battle);
        assertEquals(BattleState.SUCCESS, battle.battleLogic.getBattleState());
        // Setting reachedAt one second in the past makes the boss's time already over when the
        // result is handled, which is the case where the farm sends the damage together with the
        // boss's end.
        game.sessionData.eventBattle.reachedAt = System.currentTimeMillis() / 1000 - 1;
        Battles.awaitResult(d, EventDefenceSuccessDialog.class);
        // The launcher activity still running shows the result path did not end the game.
        assertFalse("the game runs on", d.launcher.isFinishing());
        assertNull("the boss settled", game.sessionData.eventBattle);
        // The full reward still reaches the server's ranking though the boss timed out.
        assertEquals(points + reward, StubServer.rankingPoints(id, game.coreData.code));
    }
}
