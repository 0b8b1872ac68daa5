/*
 * Plays the player's own boss through Battles from a Lv.5 farm and checks the shell and XP change.
 * The expected change is DefenceManager's damage award, plus the boss's reward item when the
 * battle was won. The third test parks and resumes two devices, so that a help request sent after
 * a loss reaches a follower, and that follower's one-attack sortie lowers the owner's boss hp.
 * paid reads the damage kept in tmp_damage, so it is called only after awaitResult.
 */
package com.tallerex.kasukabecity.scene.defence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.tallerex.kasukabecity.Levels;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.api.battle.defence.model.Battle;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.scene.defence.battle.BattleLogic.BattleState;
import com.tallerex.kasukabecity.scene.defence.battle.BattleScene;
import com.tallerex.kasukabecity.scene.defence.dialog.DefenceFailedDialog;
import com.tallerex.kasukabecity.scene.defence.dialog.DefenceSuccessDialog;
import com.tallerex.kasukabecity.scene.defence.model.DefenceParameter;
import com.tallerex.kasukabecity.scene.social.SocialTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.util.Arrays;

import stub.device.Device;

/** Defence battles of a Lv.5 player, opened from the farm: won, lost, and helped by a follower. */
@RunWith(RobolectricTestRunner.class)
public class DefenceTest {
    /** Shell and XP the result paid: the boss's reward when won, and the award for the damage done. */
    private static int[] paid(GameData g, BattleScene battle, boolean won) {
        DefenceParameter p = battle.battleParameter.data;
        int damage = g.userData.defence_data.defence_data_info.tmp_damage;
        int shell = DefenceManager.getDamageRewardCoin(p, p.battle.bossId, p.battle.bossLv, damage);
        int xp = DefenceManager.getDamageRewardXp(p, p.battle.bossId, p.battle.bossLv, damage);
        // Example: a damage award of 30 shell and 5 XP with a reward of 100 and 20 gives {130, 25}
        // when won and {30, 5} when lost.
        return won ? new int[]{shell + p.rewardItem.rewardCoin, xp + p.rewardItem.rewardXp} : new int[]{shell, xp};
    }

    @Test
    public void aWonBattlePaysTheBossesReward() {
        Device d = Levels.playerAt(5);
        CoreData core = d.game().rootStage.gameData.coreData;
        BattleScene battle = Battles.start(d, "決定");
        // Balances are taken after start, so only what happens from the battle on counts in the
        // difference.
        long shell = core.shell, xp = core.xp;
        Battles.win(d, battle);
        assertEquals(BattleState.SUCCESS, battle.battleLogic.getBattleState());
        Battles.awaitResult(d, DefenceSuccessDialog.class);
        int[] paid = paid(d.game().rootStage.gameData, battle, true);
        // A positive rewardCoin keeps assertPaid's range from being empty; with a reward of 0,
        // shell >= paid and shell < paid could never both hold.
        assertTrue("a reward to pay", battle.battleParameter.data.rewardItem.rewardCoin > 0);
        assertPaid(paid, battle, core.shell - shell, core.xp - xp);
    }

    /** What the result paid: the amounts given, once (a farm character's small gift may come meanwhile). */
    private static void assertPaid(int[] paid, BattleScene battle, long shell, long xp) {
        int reward = battle.battleParameter.data.rewardItem.rewardCoin;
        // Accepts from the exact amount up to one reward short of twice it. For example, paid 130
        // with reward 100 allows 130 to 229, which leaves room for a gift but not a second payment
        // of the reward. The XP check uses rewardXp as its width the same way.
        assertTrue("shell " + paid[0] + " paid: " + shell, shell >= paid[0] && shell < paid[0] + reward);
        assertTrue("xp " + paid[1] + " paid: " + xp, xp >= paid[1] && xp < paid[1] + battle.battleParameter.data.rewardItem.rewardXp);
    }

    @Test
    public void aLostBattlePaysNoReward() {
        Device d = Levels.playerAt(5);
        CoreData core = d.game().rootStage.gameData.coreData;
        BattleScene battle = Battles.start(d, "決定");
        long shell = core.shell, xp = core.xp;
        Battles.lose(d, battle);
        assertEquals(BattleState.FAIL, battle.battleLogic.getBattleState());
        Battles.awaitResult(d, DefenceFailedDialog.class);
        // Computed as a loss, so only the damage award is expected; a reward paid by mistake would
        // fall outside the range.
        int[] paid = paid(d.game().rootStage.gameData, battle, false);
        assertTrue("a reward it could have paid", battle.battleParameter.data.rewardItem.rewardCoin > 0);
        assertPaid(paid, battle, core.shell - shell, core.xp - xp);
    }

    @Test
    public void helpAskedAfterALossReachesAFollowerWhoseHelpLowersTheBossesHp() {
        Device owner = Levels.playerAt(5);
        String code = owner.game().rootStage.gameData.coreData.code;
        // The owner is parked as a path and resumed later, so the two players' devices run one at
        // a time while the follow and the help request pass between them.
        Path owned = Play.park(owner);

        Device follower = Levels.playerAt("second", 5);
        String helper = follower.game().rootStage.gameData.coreData.code;
        SocialTest.follow(follower, code);
        Path following = Play.park(follower);

        owner = Play.resume(owned);
        BattleScene battle = Battles.start(owner, "決定");
        Battles.lose(owner, battle);
        Battles.awaitResult(owner, DefenceFailedDialog.class);
        assertTrue("help asked: " + owner.screen(), owner.tapOn("おたすけをよぶ"));
        GameData ownerData = owner.game().rootStage.gameData;
        // The owner's helpers, as text, must list the follower's code within 300 frames, which
        // shows the request went to that follower.
        assertTrue("the follower asked", owner.until(() -> Arrays.toString(ownerData.sessionData.helpers).contains("helperCode='" + helper + "'"), 300));
        // The hp is noted before parking and compared later with the owner's battle as it stands
        // after the help.
        int hp = ownerData.sessionData.battle.hp;
        owned = Play.park(owner);

        Device resumedFollower = Play.resume(following);
        // The follower's helpBattles must hold the owner's code as soon as it resumes, before any
        // tap.
        assertTrue("the request reached the follower", Arrays.toString(resumedFollower.game().rootStage.gameData.sessionData.helpBattles).contains("code='" + code + "'"));
        Battles.open(resumedFollower, "おたすけ");
        assertTrue(resumedFollower.tapOn("InBattleButton"));
        assertTrue("sortie asked: " + resumedFollower.screen(), resumedFollower.until(() -> resumedFollower.screen().contains("はい"), 120));
        // The yes button takes taps once the popup's opening ends.
        for (int i = 0; i < 5 && resumedFollower.tapOn("はい"); i++) resumedFollower.frames(60);
        assertTrue("helped: " + resumedFollower.screen(), resumedFollower.until(() -> resumedFollower.screen().contains("ボスをたおしてごほうびをもらおう"), 600));
        Play.park(resumedFollower);

        owner = Play.resume(owned);
        Battle after = owner.game().rootStage.gameData.sessionData.battle;
        // Read after the owner resumes, so the lower hp is the one the help left in the owner's
        // session.
        assertTrue("the boss's hp lowered by the help: " + hp + " -> " + after.hp, after.hp < hp);
    }
}
