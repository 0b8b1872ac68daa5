/*
 * Levels a test player up by play and keeps a snapshot at every level it reaches. playerAt resumes
 * the highest snapshot kept for the named player at or below the wanted level, or else starts from
 * a player past the tutorial. It then calls reach for one level at a time and calls keep after
 * each. reach sends outings chosen by their XP, and settle plays whatever the farm shows
 * afterwards, one step call at a time, until the farm is idle. step reads the screen and picks one
 * action: placing a deco, a dialog button, a team drag, a battle tap or the story arrow's target.
 * A snapshot is a temporary directory holding the device data plus the server data in Accounts,
 * both under the key PLAYER.who.level, and the directory's path is held in a system property.
 */
package com.tallerex.kasukabecity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.SsImage;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.OrganizationScene;
import com.tallerex.kasukabecity.scene.defence.battle.BattleBoss;
import com.tallerex.kasukabecity.scene.defence.battle.BattleLogic;
import com.tallerex.kasukabecity.scene.defence.battle.BattleScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmBalloon;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmButton;
import com.tallerex.kasukabecity.scene.farm.farmlayer.chara.FarmChara;
import com.tallerex.kasukabecity.scene.farm.farmlayer.MoveDecoLayer;
import com.tallerex.kasukabecity.scene.levelup.LevelUpScene;
import com.tallerex.kasukabecity.scene.mission.clear.QuestClearScene;
import com.tallerex.kasukabecity.scene.gacha.component.GachaComponent;
import com.tallerex.kasukabecity.scene.gacha.component.GachaConfirmationDialog;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;
import com.tallerex.kasukabecity.scene.talk.TalkScene;
import com.tallerex.kasukabecity.scene.expedition.house.tutorial.TutorialSelectionCharacterScene;
import com.tallerex.kasukabecity.scene.expedition.house.layout.selection.ExpeditionCharaGridElement;
import com.tallerex.kasukabecity.scene.farm.TutorialArrow;
import com.tallerex.kasukabecity.scene.travel.Outings;
import com.tallerex.kasukabecity.scene.travel.TravelScene;
import com.tallerex.kasukabecity.scene.travel.logic.TravelDataManager;
import com.tallerex.kasukabecity.scene.travel.logic.TravelLogic;

import java.io.File;

import stub.device.Device;
import stub.server.Accounts;

/**
 * Levels earned by play: outings for XP, and each level's story played through as a player plays it
 * (taps on the story's arrows, the placement and team drags, the guided battle taps).
 */
public final class Levels {
    /** Prefix of the keys of the device data of players who reached a level, kept for the JVM's life. */
    private static final String PLAYER = "play.levelPlayer";

    private Levels() {
    }

    /**
     * A player past the tutorial taken to the level by play, on the farm with its popups closed. The
     * players who reached a level are kept for the JVM's life and shared by all test classes: a later
     * call puts back the device's and the server's data kept at the highest level up to lv (at least 100
     * rubies) and plays on from there.
     */
    public static Device playerAt(int lv) {
        return playerAt("shared", lv);
    }

    /** As {@link #playerAt(int)}, for a player of its own named who (a second player). */
    public static Device playerAt(String who, int lv) {
        Device d = null;
        // The search runs downward from lv and stops at the first snapshot found, so the highest
        // kept level is resumed. For example, with levels 3 and 5 kept and lv 7, level 5 is
        // restored and only levels 6 and 7 are climbed.
        for (int n = lv; n > 0 && d == null; n--) {
            String saved = System.getProperty(PLAYER + "." + who + "." + n);
            if (saved == null) continue;
            // The device data is put in place before startToFarm boots, and the server data is
            // restored under the same key, so the two match.
            Play.copy(new File(saved).toPath(), Play.dataDir());
            Accounts.restore(PLAYER + "." + who + "." + n);
            d = Play.startToFarm();
            Play.closePopups(d);
        }
        if (d == null) {
            // No level up to lv is kept, so the app's data is emptied and the player past the
            // tutorial, kept under this who, starts on the farm and is kept at its current level.
            Play.newDevice();
            d = keep(Play.playerOnFarm(PLAYER + "." + who), who);
        }
        // Each level on the way is kept, so a later call for any of them need not climb again.
        while (d.game().rootStage.gameData.coreData.lv < lv) {
            // The player climbs one level per pass so that each level in between gets its own
            // snapshot.
            reach(d, d.game().rootStage.gameData.coreData.lv + 1);
            // Rubies for the shortages the tests pay (requests, battle items), whatever the route spent.
            if (d.game().rootStage.gameData.coreData.ruby < 100) Outings.buyRubies(d);
            // keep stops and destroys the device it is given, so d must be replaced by the one it
            // returns.
            d = keep(d, who);
        }
        return d;
    }

    /** Keeps the device's and the server's data of the player at its level, and starts it again. */
    private static Device keep(Device d, String who) {
        // The key takes the level the player stands at now, so a later playerAt finds it by
        // counting down from its lv.
        Play.keep(d, PLAYER + "." + who + "." + d.game().rootStage.gameData.coreData.lv);
        // The device is booted again from the data just saved, because Play.keep has stopped the
        // old one.
        Device again = Play.startToFarm();
        Play.closePopups(again);
        return again;
    }

    /** Outings to the destination paying the most XP, and the level ups' stories, until the level. */
    public static void reach(Device d, int lv) {
        // The loop and the final assertion read core.lv from this same object, so they rely on
        // play updating this game data in place.
        GameData g = d.game().rootStage.gameData;
        CoreData core = g.coreData;
        // There are at most 40 outings. Running out of them fails at the assertion below rather
        // than looping forever.
        for (int round = 0; round < 40 && core.lv < lv; round++) {
            Play.closePopups(d);
            // Rubies for the requests short in the warehouse, as a player buys them when they run low.
            if (core.ruby < 20) Outings.buyRubies(d);
            Outings.open(d);
            // The most XP that stays short of the level after the one sought, else the least XP.
            Level after = LevelHolder.INSTANCE.findById(lv + 1);
            // room is the XP that can still be gained without reaching level lv + 1. For example,
            // if level lv + 1 requires 500 XP and the player has 420, room is 79. With no level
            // after lv, room is unbounded.
            long room = after == null ? Long.MAX_VALUE : after.required_xp - core.xp - 1;
            int best = -1;
            // Destinations that are waiting, or that have no explore, are skipped. bestXp lives
            // only inside this loop.
            for (int i = 0, bestXp = -1; i < TravelDataManager.size(g); i++) {
                if (TravelDataManager.isWaiting(g, i) || TravelDataManager.getExplore(g, i) == null) continue;
                int xp = TravelLogic.calcXp(g, i);
                boolean fits = xp <= room, bestFits = bestXp >= 0 && bestXp <= room;
                // This chooses the largest XP that fits in room, or else the smallest XP when none
                // fits. With room 79 and XPs 50, 90, 70: 50 is taken first, 90 is refused because
                // the best so far fits, and 70 replaces 50. With room 10 and XPs 50, 30, the
                // result is 30.
                if (best < 0 || (fits && (!bestFits || xp > bestXp)) || (!fits && !bestFits && xp < bestXp)) {
                    best = i;
                    bestXp = xp;
                }
            }
            // This fails when every destination is waiting or has no explore.
            assertTrue("a destination to go to: " + d.screen(), best >= 0);
            Outings.go(d, best);
            // If the travel scene is still shown, it is closed so that settle starts from the
            // farm.
            if (Play.first(d.game().rootStage.getRoot(), TravelScene.class) != null) Outings.close(d);
            settle(d);
        }
        assertTrue("level " + lv + " reached: " + core.lv, core.lv >= lv);
    }

    /** Plays what the farm shows (a level up, its story) until only the farm is shown and no story runs. */
    public static void settle(Device d) {
        RootStage stage = d.game().rootStage;
        FarmScene farm = Play.farmScene(d);
        String last = "";
        // quiet counts idle checks in a row, and five of them end the loop. i restarts at each
        // change of story or shown scenes, while all never restarts.
        for (int quiet = 0, i = 0, all = 0; quiet < 5; i++, all++) {
            Actor arrow = farm.storyManager.currentArrow;
            // The budget counts the steps since the story or the shown scenes last changed.
            String now = (farm.storyManager.isActive() ? farm.storyManager.getCurrentScript().id : 0) + stackNames(stage);
            if (!now.equals(last)) i = 0;
            last = now;
            // The loop fails after 200 steps with nothing changing, or after 1000 steps in total.
            // The message holds the story progress, the script, the arrow's parent, the block
            // layer and the shown scenes.
            if (i >= 200 || all >= 1000) fail("the farm settled: stories 9/10/13/20 at " + UserDataManager.getStoryProgress(stage.gameData, StoryId.RAID) + "/"
                    + UserDataManager.getStoryProgress(stage.gameData, StoryId.GACHA_CHARA) + "/"
                    + UserDataManager.getStoryProgress(stage.gameData, StoryId.EXPEDITION_HOUSE) + "/" + UserDataManager.getStoryProgress(stage.gameData, StoryId.DECO_LINK)
                    + ", script " + (farm.storyManager.isActive() ? farm.storyManager.getCurrentScript().id : 0) + ", arrow on "
                    + (arrow == null ? null : arrow.getParent()) + ", blocked " + stage.blockLayer.isVisible() + ", shown " + stackNames(stage) + "\n" + d.screen());
            // Idle means the farm is on top, no popup is queued, no story runs and no level-up
            // scene is shown.
            boolean idle = stage.backStack.peek() == farm && stage.popupLayer.getQueueSize() == 0 && !farm.storyManager.isActive()
                    && Play.first(stage.getRoot(), LevelUpScene.class) == null;
            quiet = idle ? quiet + 1 : 0;
            if (!idle) step(d);
            // Frames run even when idle, so a popup that comes late still breaks the quiet run.
            d.frames(20);
        }
    }

    /**
     * One action per call, chosen by the first case that matches. Placement, dialogs and purchases
     * come before the arrow because they stand over its target.
     */
    private static void step(Device d) {
        RootStage stage = d.game().rootStage;
        FarmScene farm = Play.farmScene(d);
        Actor arrow = farm.storyManager.currentArrow;
        FarmBalloon balloon = Play.first(farm.farmLayer, FarmBalloon.class);
        GachaConfirmationDialog confirm = Play.first(stage.getRoot(), GachaConfirmationDialog.class);
        OrganizationScene organization = Play.first(stage.getRoot(), OrganizationScene.class);
        int defence = UserDataManager.getStoryProgress(stage.gameData, StoryId.RAID);
        // The battle is looked for only while the raid story's progress is at least 40 and below
        // 90.
        BattleScene battle = defence >= 40 && defence < 90 ? Play.first(stage.getRoot(), BattleScene.class) : null;
        if (farm.farmLayer.moveDecoLayer.isActive()) {
            place(d, farm.farmLayer.moveDecoLayer);
        } else if (confirm != null) {
            d.tap(Play.first(confirm, CommonButton.class));
        } else if (Play.first(stage.getRoot(), PurchaseScene.class) != null) {
            // In the purchase scene, OK is tapped when shown, else the back key.
            if (!d.tapOn("OK")) d.back();
        } else if (d.tapOn("購入する")) {
            d.frames(20);
        } else if (organization != null && UserDataManager.getStoryProgress(stage.gameData, StoryId.RAID) == 23) {
            organize(d, organization);
        } else if (battle != null && battle.battleLogic.getBattleState() == BattleLogic.BattleState.KURAKURA_WAIT) {
            tapFireTarget(d, battle);
        } else if (battle != null && (battle.battleLogic.getBattleState() == BattleLogic.BattleState.FEVER
                || UserDataManager.getStoryProgress(stage.gameData, StoryId.RAID) == 62)) {
            // In fever, or at raid progress 62, the weakest cell is tapped.
            tapWeakest(d, battle);
        } else if (Play.first(farm.farmLayer.bgLayer.downLeft, TutorialArrow.class) != null) {
            // An arrow on the down-left area marks the expedition entrance, whose image is tapped.
            d.tap(farm.farmLayer.bgLayer.downLeft.expeditionImage);
        } else if (stage.backStack.peek() instanceof TutorialSelectionCharacterScene) {
            // The arrow stands between the header and the first character, then on OK.
            if (UserDataManager.getStoryProgress(stage.gameData, StoryId.EXPEDITION_HOUSE) < 50) d.tap(Play.first(stage.backStack.peek(), ExpeditionCharaGridElement.class));
            else d.tap(stage.stageToScreenCoordinates(arrow.localToStageCoordinates(new Vector2(arrow.getWidth() / 2, -10))).x,
                    stage.stageToScreenCoordinates(arrow.localToStageCoordinates(new Vector2(arrow.getWidth() / 2, -10))).y);
        } else if (stage.backStack.peek() instanceof TalkScene) {
            // A tap low in the middle of the 1024 by 768 screen that offScreen assumes moves the
            // talk on.
            d.tap(512, 650);
        } else if (arrow != null && arrow.getStage() != null) {
            Actor target = arrow.getParent();
            // The arrow on a gacha component points at its first child.
            if (target instanceof GachaComponent) target = ((Group) target).getChildren().get(0);
            // An arrow inside the boss marks a cell, which is tapped by its row and column.
            if (target.getParent() instanceof BattleBoss) tapMarkedCell(d, target);
            else if (!target.isDescendantOf(farm.farmLayer) && target.getWidth() >= 900) {
                // An arrow on a whole layer points down at the spot to tap.
                Vector2 tip = stage.stageToScreenCoordinates(arrow.localToStageCoordinates(new Vector2(arrow.getWidth() / 2, -10)));
                // The tip is 10 units below the arrow's bottom middle. It is taken in the arrow's
                // own coordinates, then stage, then screen.
                d.tap(tip.x, tip.y);
            } else if (!target.isDescendantOf(farm.farmLayer)) d.tap(target);
            else if (stage.backStack.peek() != farm) {
                CloseButton close = Play.first((Group) stage.backStack.peek(), CloseButton.class);
                if (close != null) d.tap(close);
                else d.back();
            }
            else if (target == farm.farmLayer && balloon.isVisible() && Play.first(balloon, FarmButton.class) != null) {
                // The sign's balloon is open: its button opens the land.
                d.tap(Play.first(balloon, FarmButton.class));
            } else if (target == farm.farmLayer && balloon.isVisible() && d.tapOn(" OK")) {
                // The sign's balloon asks rubies for the missing items: its ruby OK opens the land.
                d.frames(10);
            } else if (target == farm.farmLayer) {
                // The arrow stands over a sign board of the land to open: the board nearest to it.
                Actor board = null;
                Vector2 at = center(arrow);
                for (Actor a : farm.farmLayer.expansionLayer.getChildren()) {
                    // Only Group children of the expansion layer count as boards, and the one
                    // whose center lies nearest the arrow's center wins.
                    if (a instanceof Group && (board == null || center(a).dst(at) < center(board).dst(at))) board = a;
                }
                tapUncovered(d, board);
            } else if (target instanceof FarmChara) {
                // A farm character is tapped at its own position, not at the arrow's tip.
                d.tap(target);
            } else {
                // On the farm the arrow points down at the spot to tap, which may be a part of a larger deco.
                Vector2 tip = stage.stageToScreenCoordinates(arrow.localToStageCoordinates(new Vector2(arrow.getWidth() / 2, -10)));
                d.tap(tip.x, tip.y);
            }
        } else if (!d.tapOn("ReceiveButton") && !d.tapOn("受け取る") && !d.tapOn("OK") && !d.tapOn("はい") && !d.tapOn("閉じる")) {
            // With nothing to tap, a running story is moved on by a tap. Outside a story the back
            // key is sent, except on the quest clear scene.
            if (farm.storyManager.isActive()) d.tap(512, 650);
            else if (!(stage.backStack.peek() instanceof QuestClearScene)) d.back();
        }
    }

    /** Taps a point of the actor that no deco in front of it covers. */
    private static void tapUncovered(Device d, Actor a) {
        RootStage stage = d.game().rootStage;
        // Points are tried from the middle row down toward the bottom edge (local y grows upward).
        // In each row they go from the middle out to both sides: 0.5, then 0.4 and 0.6, then 0.3
        // and 0.7, and so on.
        for (float fy = 0.5f; fy > 0; fy -= 0.1f) {
            for (float fx = 0.5f; fx > 0; fx -= 0.1f) {
                for (float x : new float[]{fx, 1 - fx}) {
                    Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() * x, a.getHeight() * fy));
                    // The first point whose touchable hit is the actor or one of its children is
                    // tapped.
                    Actor hit = stage.hit(p.x, p.y, true);
                    if (hit != null && hit.isDescendantOf(a)) {
                        stage.stageToScreenCoordinates(p);
                        d.tap(p.x, p.y);
                        return;
                    }
                }
            }
        }
        // When every point is covered, the actor is tapped as a whole.
        d.tap(a);
    }

    /** Drags the deco being placed until it stands on free tiles, then confirms. */
    private static void place(Device d, MoveDecoLayer move) {
        RootStage stage = d.game().rootStage;
        Group ghostLayer = (Group) move.getChildren().get(0);
        Actor ghost = ghostLayer.getChildren().get(0);
        Actor image = ((Group) ghost).getChildren().get(0);
        Vector2 start = grip(d, ghost);
        // The middle of the first land, where free tiles are. The ghost is carried there: dragged as
        // far as the screen allows, then the farm is scrolled to bring it back to the middle.
        float[] middle = PositionUtil.getFarmPosition(38, 38);
        Vector2 land = stage.stageToScreenCoordinates(ghostLayer.localToStageCoordinates(new Vector2(middle[0], middle[1])));
        // A green channel of the ghost's image above 0.5 is what these loops treat as fitting, so
        // a fitting ghost skips the carrying.
        if (image.getColor().g <= 0.5f && (offScreen(start) || offScreen(land))) {
            if (!offScreen(start)) {
                // The drop point is clamped to 150..874 by 150..618, so the drag stays well inside
                // the screen.
                d.drag(start.x, start.y, MathUtils.clamp(land.x, 150, 874), MathUtils.clamp(land.y, 150, 618));
                start = grip(d, ghost);
            }
            // The scroll drag starts at the ghost's point mirrored across the screen's center and
            // moves by the ghost's offset from the center. For a ghost at (700, 300): the drag
            // goes from (324, 468) to (136, 552), which moves the ghost toward the center.
            float px = MathUtils.clamp(1024 - start.x, 150, 874), py = MathUtils.clamp(768 - start.y, 150, 618);
            d.drag(px, py, MathUtils.clamp(px + 512 - start.x, 20, 1004), MathUtils.clamp(py + 384 - start.y, 20, 748), 30);
            d.frames(30);
            return;
        }
        // The free tiles nearest the middle, as the player sees them, until the ghost shows it fits.
        TileData[][] tiles = stage.gameData.tiles;
        // The rings run out to distance 9 around tile (38, 38), measured as the larger of the x
        // and y offsets. A tile is used only if it and its neighbor at x - 1, y - 1 are empty. The
        // loops stop once the ghost fits.
        for (int r = 0; r <= 9 && image.getColor().g <= 0.5f; r++) {
            for (int x = 38 - r; x <= 38 + r && image.getColor().g <= 0.5f; x++) {
                for (int y = 38 - r; y <= 38 + r && image.getColor().g <= 0.5f; y++) {
                    if (Math.max(Math.abs(x - 38), Math.abs(y - 38)) != r || tiles[y][x] != null || tiles[y - 1][x - 1] != null) continue;
                    float[] f = PositionUtil.getFarmPosition(x, y);
                    // The target point is raised by a third of the ghost's height, the same offset
                    // grip takes on the ghost, so the ghost's base lands on the tile.
                    Vector2 to = stage.stageToScreenCoordinates(ghostLayer.localToStageCoordinates(new Vector2(f[0], f[1] + ghost.getHeight() / 3)));
                    // The grip is taken again before each drag because the previous drag has moved
                    // the ghost.
                    Vector2 c = grip(d, ghost);
                    if (offScreen(to) || offScreen(c)) continue;
                    d.drag(c.x, c.y, to.x, to.y);
                }
            }
        }
        // The move layer's button is tapped whether or not a fitting spot was found.
        d.tap(Play.first(move, FarmButton.class));
    }

    private static boolean offScreen(Vector2 p) {
        // This is a margin of 20 inside a 1024 by 768 screen.
        return p.x < 20 || p.x > 1004 || p.y < 20 || p.y > 748;
    }

    /**
     * The grip is at the ghost's middle width and a third of its height.
     */
    private static Vector2 grip(Device d, Actor ghost) {
        return d.game().rootStage.stageToScreenCoordinates(ghost.localToStageCoordinates(new Vector2(ghost.getWidth() / 2, ghost.getHeight() / 3)));
    }

    /** Drags the first held character up onto the first team slot, as the sliding finger shows, then OK. */
    private static void organize(Device d, OrganizationScene organization) {
        Array<Group> charas = new Array<>();
        collectCharas(organization, charas);
        Group slot = null, held = null;
        for (Group c : charas) {
            if (!c.isVisible()) continue;
            Vector2 p = c.localToStageCoordinates(new Vector2(c.getWidth() / 2, c.getHeight() / 2));
            // The slot is the visible character whose center stands highest on the stage.
            if (slot == null || p.y > center(slot).y) slot = c;
        }
        for (Group c : charas) {
            // The held character is the leftmost visible one lying more than 50 below the slot.
            // With none, the team is confirmed as it stands.
            if (c.isVisible() && center(c).y < center(slot).y - 50 && (held == null || center(c).x < center(held).x)) held = c;
        }
        if (held == null) {
            d.tapOn("OK");
            return;
        }
        for (Group c : charas) {
            // The slot moves to the leftmost character in the same row, within 30 in y.
            if (c.isVisible() && Math.abs(center(c).y - center(slot).y) < 30 && c.getX() < slot.getX()) slot = c;
        }
        Vector2 from = d.game().rootStage.stageToScreenCoordinates(center(held));
        Vector2 at = slot.localToStageCoordinates(new Vector2(0, 0));
        // The drop point is 50 inside the slot's lower-left corner.
        Vector2 to = d.game().rootStage.stageToScreenCoordinates(new Vector2(at.x + 50, at.y + 50));
        d.drag(from.x, from.y, to.x, to.y);
        d.frames(20);
        d.tapOn("OK");
    }

    /**
     * These are the class names of the back stack and then the popups. settle uses them both to
     * detect change and in its failure message.
     */
    static String stackNames(RootStage stage) {
        String s = "";
        for (Object o : stage.backStack) s += o.getClass().getName() + " ";
        for (Actor a : stage.popupLayer.getChildren()) s += "popup:" + a.getClass().getName() + " ";
        return s;
    }

    private static Vector2 center(Actor a) {
        return a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
    }

    private static void collectCharas(Actor actor, Array<Group> found) {
        // Characters are matched by simple class name, and the search does not look inside a
        // match.
        if (actor.getClass().getSimpleName().equals("CharaObject")) found.add((Group) actor);
        else if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) collectCharas(child, found);
    }

    /** Taps the battle cell the story marks: its arrow stands on the cell's top edge, the cells 73 wide in rows of 13. */
    private static void tapMarkedCell(Device d, Actor marker) {
        // This inverts tapCell's formulas. For example, a marker x of 219.5 gives (219.5 − 73.5) /
        // 73 = 2, so column 2. The y is first divided by 1 − (1 − WIDE_SCALE) / 2.
        int column = Math.round((marker.getX() - 37 - 73 / 2f) / 73);
        int row = Math.round((BattleLogic.H_POS - marker.getY() / (1 - (1 - RootStage.WIDE_SCALE) / 2) - 15) / 73);
        tapCell(d, (BattleBoss) marker.getParent(), row * 13 + column);
    }

    /** Taps the boss's weakest cell (3 weak, 2 semi-weak, 1 hittable). */
    private static void tapWeakest(Device d, BattleScene battle) {
        int[] cells = battle.battleLogic.getWeakPointCell();
        int best = 0;
        // Ties keep the first cell, so with all values equal, cell 0 is tapped.
        for (int i = 0; i < cells.length; i++) if (cells[i] > cells[best]) best = i;
        tapCell(d, Play.first(battle, BattleBoss.class), best);
    }

    /** Taps the fire target shown over the stunned boss (the last animation the battle added to its effects). */
    private static void tapFireTarget(Device d, BattleScene battle) {
        Actor target = null;
        // The last SsImage in the effect layer wins. With none, nothing is tapped.
        for (Actor a : battle.effectlayer.getChildren()) if (a instanceof SsImage) target = a;
        if (target != null) d.tap(target);
    }

    private static void tapCell(Device d, BattleBoss boss, int index) {
        // Cells are numbered by rows of 13 from the top, and this computes a cell's center. For
        // example, index 15 is row 1, column 2: x = 146 + 37 + 36.5 = 219.5 and y = H_POS − 88 −
        // 36.5.
        float x = (index % 13) * 73 + 37 + 73 / 2f;
        float y = BattleLogic.H_POS - ((index / 13) * 73 + 15) - 73 / 2f;
        Vector2 c = boss.localToStageCoordinates(new Vector2(x, y));
        // The stage point is converted to screen coordinates in place.
        d.game().rootStage.stageToScreenCoordinates(c);
        d.tap(c.x, c.y);
    }
}
