/*
 * Drives defence battles through the device with taps and frames. open walks from the farm to a
 * boss's sortie screen, and start repeats the sortie taps until a BattleScene is on the stage and
 * its logic reaches NORMAL. win or lose then tap cells placed by tapCell until the logic ends in
 * SUCCESS or FAIL. Every step reads the live scene graph through Play.first and the logic's state,
 * so start must come before win or lose, and awaitResult waits for the farm's dialog afterwards.
 */
package com.tallerex.kasukabecity.scene.defence;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.scene.defence.battle.BattleBg;
import com.tallerex.kasukabecity.scene.defence.battle.BattleFeverStar;
import com.tallerex.kasukabecity.scene.defence.battle.BattleLogic;
import com.tallerex.kasukabecity.scene.defence.battle.BattleLogic.BattleState;
import com.tallerex.kasukabecity.scene.defence.battle.BattleScene;

import stub.device.Device;

/**
 * Defence battles played as a player plays them: the farm's defence button, a boss's button on the
 * boss list, the sortie (paying the cool time when it runs), then taps on the boss's cells.
 */
public final class Battles {
    private Battles() {
    }

    /**
     * From the farm to a running battle: the boss's sortie ({@link #open}), the sortie button and the
     * popups it opens (the cool time and missing requested items paid with rubies, the sortie's yes).
     */
    public static BattleScene start(Device d, String bossButton) {
        open(d, bossButton);
        // Up to ten rounds. Each round tries the cool time popup, the missing items popup and the
        // yes, in that order; when none of them is on screen it taps the sortie button itself. It
        // then waits up to 120 frames for a battle, and the loop stops as soon as battle returns a
        // scene.
        for (int i = 0; i < 10 && battle(d) == null; i++) {
            if (!d.tapOn("ShortCoolTimeDialog$") && !d.tapOn("ShortDialog$") && !d.tapOn("はい")) d.tapOn("InBattleButton");
            d.until(() -> battle(d) != null, 120);
        }
        BattleScene battle = battle(d);
        assertNotNull("battle shown: " + d.screen(), battle);
        // The scene can be on the stage before its logic runs. Waiting up to 600 frames for NORMAL
        // keeps win and lose from reading a state the battle has not entered yet.
        assertTrue("battle started", d.until(() -> battle.battleLogic.getBattleState() == BattleState.NORMAL, 600));
        return battle;
    }

    /**
     * From the farm to a boss's sortie: the defence button, the boss button whose line holds the text
     * ("決定" the player's own boss, once it has visited the farm; "おたすけ" a boss a friend asked help
     * for, whose sortie is one attack with the team's power, no battle).
     */
    public static void open(Device d, String bossButton) {
        if (bossButton.equals("決定")) {
            // The own boss's sortie needs sessionData.battle set, so this waits up to 1200 frames
            // for the visit, then closes the popups it brought before the defence button is
            // tapped.
            assertTrue("the boss visited", d.until(() -> d.game().rootStage.gameData.sessionData.battle != null, 1200));
            Play.closePopups(d);
        }
        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.defenceButton);
        assertTrue("boss list shown: " + d.screen(), d.until(() -> d.screen().contains("BossSelectScene"), 300));
        d.frames(60);
        assertTrue("the boss's button: " + d.screen(), d.tapOn(bossButton));
        assertTrue("sortie shown: " + d.screen(), d.until(() -> d.screen().contains("InBattleButton"), 300));
        d.frames(60);
    }

    public static BattleScene battle(Device d) {
        // Returns the first BattleScene under the stage root, or null while no battle is shown;
        // start polls this to know when the sortie has opened the battle.
        return Play.first(d.game().rootStage.getRoot(), BattleScene.class);
    }

    /**
     * Hits the weak cell while the boss stands, taps the fire mark when it is stunned and the stars
     * of the fever, until the battle ends.
     */
    public static void win(Device d, BattleScene battle) {
        BattleLogic logic = battle.battleLogic;
        // At most 600 rounds of six frames each, ending early on SUCCESS or FAIL. A round with
        // nothing to tap, such as a fever with no star yet or a stun with no fire mark, only lets
        // frames pass.
        for (int i = 0; i < 600 && logic.getBattleState() != BattleState.SUCCESS && logic.getBattleState() != BattleState.FAIL; i++) {
            BattleState state = logic.getBattleState();
            // The star is looked up again every round because the fever's stars on starlayer come
            // and go.
            BattleFeverStar star = Play.first(battle.starlayer, BattleFeverStar.class);
            if (state == BattleState.NORMAL) {
                tapCell(d, battle, logic.getWeakPointIndex());
            } else if (state == BattleState.FEVER && star != null) {
                d.tap(star);
            } else if (state == BattleState.KURAKURA_WAIT && fireMark(battle) != null) {
                d.tap(fireMark(battle));
            }
            d.frames(6);
        }
    }

    /** Spends the attacks on plain cells of the boss (away from the weak ones), then waits for the end. */
    public static void lose(Device d, BattleScene battle) {
        BattleLogic logic = battle.battleLogic;
        // Stops after 100 taps, when the attacks run out, or when the state leaves NORMAL,
        // whichever comes first.
        for (int i = 0; i < 100 && logic.getAttackCount() > 0 && logic.getBattleState() == BattleState.NORMAL; i++) {
            int[] cells = logic.getWeakPointCell();
            int plain = 0;
            while (cells[plain] != 1) plain++;
            tapCell(d, battle, plain);
            d.frames(6);
        }
        // Waits up to 9000 frames for either end state without asserting; the caller checks which
        // one came.
        d.until(() -> logic.getBattleState() == BattleState.FAIL || logic.getBattleState() == BattleState.SUCCESS, 9000);
    }

    /** The result dialog the farm shows after the battle (DefenceSuccessDialog or DefenceFailedDialog). */
    public static void awaitResult(Device d, Class<?> dialog) {
        // Polls up to 1200 frames for a dialog of the given class anywhere under the root, then
        // lets 60 frames pass before the caller reads the paid amounts.
        assertTrue("result shown: " + d.screen(), d.until(() -> Play.first(d.game().rootStage.getRoot(), dialog) != null, 1200));
        d.frames(60);
    }

    /** The fire mark shown over the stunned boss: the last animation added to the effects. */
    private static Actor fireMark(BattleScene battle) {
        Actor mark = null;
        // Every child is scanned and mark is overwritten, so the last SsImage in child order is
        // returned, or null when there is none.
        for (Actor a : battle.effectlayer.getChildren()) if (a.getClass().getSimpleName().equals("SsImage")) mark = a;
        return mark;
    }

    /** Taps the centre of the cell (13 cells a row, 5 rows, the first row's top at H_POS). */
    public static void tapCell(Device d, BattleScene battle, int index) {
        // Column is index % 13 and row is index / 13; index 30 gives column 4 and row 2. Then x is
        // OFFSET_X + 4 cells + half a cell, and y is H_POS − OFFSET_Y − 2 cells − half a cell, so
        // rows run downward from H_POS.
        float x = BattleLogic.OFFSET_X + (index % 13) * BattleLogic.CELL_SIZE + BattleLogic.CELL_SIZE / 2f;
        float y = BattleLogic.H_POS - BattleLogic.OFFSET_Y - (index / 13) * BattleLogic.CELL_SIZE - BattleLogic.CELL_SIZE / 2f;
        // The centre is in BattleBg's local space. It goes to stage coordinates, then in place to
        // screen coordinates, which d.tap takes.
        Vector2 c = Play.first(battle, BattleBg.class).localToStageCoordinates(new Vector2(x, y));
        d.game().rootStage.stageToScreenCoordinates(c);
        d.tap(c.x, c.y);
    }
}
