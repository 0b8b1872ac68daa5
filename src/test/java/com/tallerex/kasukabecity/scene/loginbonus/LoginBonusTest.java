/*
 * Checks the daily login bonus across restarts on a new player. After the tutorial, the first
 * restart must show the bonus dialog and hold exactly one bonus present. A second restart on the
 * same day must show no dialog, add no second present and leave the reward time unchanged. restart
 * ends the device's session and starts a fresh one, and bonusPresents counts presents by their id
 * prefix.
 */
package com.tallerex.kasukabecity.scene.loginbonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;

/** The daily login bonus, shown on the farm at the day's first start after the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class LoginBonusTest {

    private static int bonusPresents(UserData user) {
        int n = 0;
        for (InfoData info : user.local_info_data) {
            // Only the id prefix is matched, so bonus presents of any day are counted together.
            if (info.id.startsWith("local_login_bonus_id:")) n++;
        }
        return n;
    }

    private static Device restart(Device d) {
        d.pause();
        d.controller.stop().destroy();
        return Play.startToFarm();
    }

    @Test
    public void theDaysRewardIsPaidOnceADay() {
        Device d = Play.startToFarm();
        Play.finishTutorial(d);
        d.frames(120);

        Device first = restart(d);
        // Announcements in force (a sale) may come first: they are closed as a player does.
        for (int i = 0; i < 10 && !first.until(() -> first.screen().contains("LoginBonusDialog"), 120); i++) {
            first.back();
        }
        assertTrue("the bonus is shown", first.screen().contains("LoginBonusDialog"));
        UserData user = first.game().rootStage.gameData.userData;
        assertEquals(1, bonusPresents(user));
        // The bonus present is taken as the list's last entry.
        InfoData present = user.local_info_data.get(user.local_info_data.size() - 1);
        assertEquals("local_login_bonus_id:101", present.id);
        assertEquals(100, present.rewardCount);
        // Kept to compare after the second start: an unchanged time means no new reward was
        // recorded.
        long paidAt = user.login_bonus_data.last_reward_get_time;
        Play.closePopups(first);
        first.frames(60);

        Device second = restart(first);
        second.frames(300);
        assertFalse("no bonus the same day", second.screen().contains("LoginBonusDialog"));
        UserData later = second.game().rootStage.gameData.userData;
        assertEquals(1, bonusPresents(later));
        assertEquals(paidAt, later.login_bonus_data.last_reward_get_time);
    }
}
