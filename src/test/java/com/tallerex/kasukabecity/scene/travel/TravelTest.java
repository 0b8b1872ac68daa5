/*
 * Robolectric tests that play the game through a stub Device, each from its own fresh save, by
 * tapping, dragging and stepping frames. Each test then checks the game data a scene changed
 * (warehouse stock, shells, experience, expedition rooms and rewards) or the actors left on
 * screen. Helpers walk the scene2d actor tree: collect gathers matching actors depth first, number
 * reads an integer out of label text, shown waits until a scene is present and the block layer is
 * hidden, and openHouse scrolls the town until the house sits near the centre before tapping it.
 */
package com.tallerex.kasukabecity.scene.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.Levels;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.EmoObject;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.ExpeditionData;
import com.tallerex.kasukabecity.scene.expedition.house.layout.house.ExpeditionCloseDoorComponent;
import com.tallerex.kasukabecity.scene.expedition.house.layout.house.ExpeditionOpenDoorComponent;
import com.tallerex.kasukabecity.scene.expedition.house.layout.house.ReleaseDoorButton;
import com.tallerex.kasukabecity.scene.expedition.house.layout.selection.ExpeditionCharaGridComponent;
import com.tallerex.kasukabecity.scene.expedition.house.layout.selection.ExpeditionCharaGridElement;
import com.tallerex.kasukabecity.scene.expedition.house.view.ExpeditionHouseScene;
import com.tallerex.kasukabecity.scene.expedition.house.view.SelectionCharacterScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.chara.FarmChara;
import com.tallerex.kasukabecity.scene.mission.MissionScene;
import com.tallerex.kasukabecity.scene.mission.MissionTest;
import com.tallerex.kasukabecity.scene.travel.logic.TravelDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.device.Device;

/** Outings and the expedition house, played from the farm. */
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
        // Requested amounts and current stock are recorded before the outing, since going on it
        // changes the warehouse.
        for (IntIntMap.Entry e : TravelDataManager.getRequired(d.game().rootStage.gameData, 0)) {
            requested.put(e.key, e.value);
            // Items never held count as zero, so a request for an unowned item still has a
            // starting amount.
            held.put(e.key, core.warehouse.getOrDefault(e.key, 0));
        }
        int shell = core.shell, xp = MissionTest.totalXp(core);

        // The returned pair is compared below as shells first, then experience.
        int[] shown = Outings.go(d, 0);

        for (Map.Entry<Integer, Integer> e : requested.entrySet()) {
            int before = held.get(e.getKey());
            // Expected stock is max(held, requested) minus requested: held 3 of a request for 5
            // gives 5 - 5 = 0, because the shortfall is bought and then taken; held 8 gives 8 - 5
            // = 3.
            assertEquals("item " + e.getKey(), Math.max(before, e.getValue()) - e.getValue(), (int) core.warehouse.get(e.getKey()));
        }
        assertEquals(shell + shown[0], core.shell);
        assertEquals(xp + shown[1], MissionTest.totalXp(core));
    }

    /** Each talk of an outing shows its speaker's balloon once, with its one text. */
    @Test
    public void eachTalkOfAnOutingShowsOneBalloonWithItsText() {
        Device d = Play.playerOnFarm();
        Group root = d.game().rootStage.getRoot();
        Outings.open(d);
        d.tap(Outings.destinations(d).get(0));
        d.frames(20);
        assertTrue(d.tapOn("しゅっぱつ"));
        d.frames(40);
        d.tapOn("購入する");
        // Polls until a talk scene appears, giving up after a bound of 300.
        assertTrue("the talk shown: " + d.screen(), d.until(() -> Play.first(root, TravelTalkScene.class) != null, 300));
        int talks = 0;
        // At most eight talks are stepped through, stopping early once the talk scene is gone.
        for (int i = 0; i < 8 && Play.first(root, TravelTalkScene.class) != null; i++) {
            d.frames(60);
            for (Group balloon : Play.all(Play.first(root, TravelTalkScene.class), Group.class)) {
                int images = 0, texts = 0;
                for (Actor c : balloon.getChildren()) {
                    if (c instanceof AtlasImage) images++;
                    if (c instanceof Label) texts++;
                }
                // Hidden groups and groups with no Label are skipped, so only visible text
                // balloons are counted and checked.
                if (!balloon.isVisible() || texts == 0) continue;
                talks++;
                assertEquals("balloons in talk " + talks + ": " + d.screen(), 1, images);
                assertEquals("texts in talk " + talks, 1, texts);
            }
            // Tapping the middle of the screen moves the talk on to its next balloon.
            d.tap(512, 384);
        }
        // A single balloon is not enough; at least two talks must have been seen.
        assertTrue("talks seen: " + talks, talks >= 2);
    }

    /**
     * The house's second room opens for the shells it asks; a character chosen on the room's grid is
     * sent out with the reward its board shows, brought back after the interval.
     */
    @Test
    public void anExpeditionFromTheHouseTakesTheRewardItsBoardShows() {
        Device d = Levels.playerAt(6);
        CoreData core = d.game().rootStage.gameData.coreData;
        ExpeditionData expedition = d.game().rootStage.gameData.userData.expedition_data;
        Group root = d.game().rootStage.getRoot();
        openHouse(d);
        ExpeditionCloseDoorComponent closed = Play.first(root, ExpeditionCloseDoorComponent.class);
        // The price is the first label under the closed door whose whole text is digits.
        int price = number(closed, "\\d+"), shell = core.shell, rooms = expedition.unlocked_favorite_chara_space.size();
        d.tap(Play.first(closed, ReleaseDoorButton.class));
        // The OK tap is only tried once the dialog is shown and accepting taps.
        assertTrue("the room's price asked: " + d.screen(), shown(d, MessageDialog.class) && d.tapOn("'OK'"));
        d.frames(30);
        assertEquals("shell: " + d.screen(), shell - price, core.shell);
        assertEquals("rooms", rooms + 1, expedition.unlocked_favorite_chara_space.size());

        ExpeditionOpenDoorComponent door = null;
        // The loop does not break, so the last room with no character is the one used.
        for (Actor a : doors(root)) if (((ExpeditionOpenDoorComponent) a).character == null) door = (ExpeditionOpenDoorComponent) a;
        assertNotNull("an empty room: " + d.screen(), door);
        d.tap(door);
        assertTrue("the room's characters", shown(d, SelectionCharacterScene.class));
        SelectionCharacterScene choice = Play.first(root, SelectionCharacterScene.class);
        ExpeditionCharaGridElement chosen = null;
        // The first enabled character on the grid is chosen; disabled ones cannot be sent.
        for (ExpeditionCharaGridElement e : Play.first(choice, ExpeditionCharaGridComponent.class).elements) if (chosen == null && e.enabled) chosen = e;
        d.tap(chosen);
        d.frames(20);
        // The shown reward is read from a label of the form ×N on the selected character, for
        // example ×30 gives 30.
        int chara = choice.selectedChara.model.chara.id, reward = number(choice.selectedChara, "×(\\d+)");
        // The time is taken before confirming, so a receive time stamped by the send is never
        // earlier than it.
        long sent = System.currentTimeMillis();
        assertTrue(d.tapOn("'OK'"));
        d.frames(30);

        assertEquals("sent to the room", chara, (int) expedition.favorite_chara_map.get(door.spaceId));
        ExpeditionData.SearchCharaReward carried = expedition.rewards.get(chara);
        // The board shows one number, which has to equal experience plus shells together.
        assertEquals("the reward shown", reward, carried.xp + carried.shell);
        assertTrue("its interval counts from now", expedition.reward_last_received_at.get(chara) >= sent);

        // Back on the farm it walks without the balloon of a reward to collect until its interval has passed.
        d.tap(Play.first(Play.first(root, ExpeditionHouseScene.class), CloseButton.class));
        assertTrue("the farm shown", d.until(() -> Play.first(root, ExpeditionHouseScene.class) == null, 120));
        d.frames(30);
        FarmChara walker = null;
        for (FarmChara c : Play.farmScene(d).farmLayer.farmCharas) if (c.chara.id == chara) walker = c;
        assertNotNull("on the farm", walker);
        // A reward balloon would be an EmoObject among the walker's descendants.
        assertNull("no reward to collect yet", Play.first(walker, EmoObject.class));
    }

    /** The missions window opened from the farm closes by its close button. */
    @Test
    public void theMissionsWindowClosesByItsCloseButton() {
        Device d = Play.playerOnFarm();
        // The quest button on the farm's icon layer opens the missions window.
        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.questButton);
        assertTrue(shown(d, MissionScene.class));
        d.tap(Play.first(Play.first(d.game().rootStage.getRoot(), MissionScene.class), CloseButton.class));
        // Waits for the window to leave the actor tree, with a bound of 120.
        assertTrue("closed: " + d.screen(), d.until(() -> Play.first(d.game().rootStage.getRoot(), MissionScene.class) == null, 120));
    }

    /** Drags the town until the expedition house is in view, then taps it. */
    private static void openHouse(Device d) {
        // The house image lives in the down-left part of the farm background.
        Actor house = Play.farmScene(d).farmLayer.bgLayer.downLeft.expeditionImage;
        // At most ten drags are tried; the tap below happens even if the house never reached the
        // box.
        for (int i = 0; i < 10; i++) {
            Vector2 c = house.localToStageCoordinates(new Vector2(house.getWidth() / 2, house.getHeight() / 2));
            d.game().rootStage.stageToScreenCoordinates(c);
            // The house is accepted once its centre, in screen coordinates, lies inside a box
            // around the point 512,384.
            if (c.x > 150 && c.x < 874 && c.y > 200 && c.y < 568) break;
            // The drag starts at 512,384 and moves by the house centre's offset from that point,
            // clamped to 400 sideways and 300 up or down: a centre at x 1200 gives 512 - 1200 =
            // -688, clamped to -400, so the drag ends at x 112.
            d.drag(512, 384, 512 + Math.max(-400, Math.min(400, 512 - c.x)), 384 + Math.max(-300, Math.min(300, 384 - c.y)));
            d.frames(30);
        }
        d.tap(house);
        assertTrue("the house shown: " + d.screen(), shown(d, ExpeditionHouseScene.class));
    }

    /** The scene is shown and takes taps (the block layer stays up while a scene scales in). */
    private static boolean shown(Device d, Class<?> scene) {
        // Both conditions are checked on every poll; a scene that is present while the block layer
        // is still visible does not count yet.
        return d.until(() -> Play.first(d.game().rootStage.getRoot(), scene) != null && !d.game().rootStage.blockLayer.isVisible(), 120);
    }

    /**
     * Every open-door component anywhere in the tree is gathered, whether or not a character is in
     * its room.
     */
    private static Iterable<Actor> doors(Group root) {
        Array<Actor> found = new Array<>();
        collect(root, ExpeditionOpenDoorComponent.class, found);
        return found;
    }

    private static void collect(Actor a, Class<?> type, Array<Actor> found) {
        // A matching actor is added without searching its children, so a match nested inside
        // another match is not collected.
        if (type.isInstance(a)) found.add(a);
        else if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, type, found);
    }

    /** The number in the first label of the group that matches the pattern (its group, or the whole text). */
    private static int number(Group group, String pattern) {
        Array<Actor> labels = new Array<>();
        collect(group, Label.class, labels);
        for (Actor l : labels) {
            // matches() requires the whole label text to fit the pattern, not just a part of it.
            Matcher m = Pattern.compile(pattern).matcher(((Label) l).getText());
            // With a capturing group the number comes from group 1, otherwise from the whole
            // match, so "\\d+" on "500" gives 500.
            if (m.matches()) return Integer.parseInt(m.groupCount() > 0 ? m.group(1) : m.group());
        }
        // Reaching here means no label under the group fit the pattern, and the calling test
        // fails.
        throw new AssertionError("no label " + pattern);
    }
}
