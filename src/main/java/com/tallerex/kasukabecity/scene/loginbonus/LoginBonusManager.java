/*
 * Decides whether to show the daily login bonus dialog, picks the next bonus in a sheet-based
 * cycle, maps reward types to icon types and records a claimed reward. showLoginBonus runs
 * onFinish either at once or when the dialog closes. Bonuses are grouped into sheets by sheet_code
 * and ordered within a sheet by order. nextLoginBonus walks through a sheet and, after the last
 * order, moves to the next sheet code, wrapping back to the smallest. receiveReward saves the
 * claim time, which later makes shouldShowLoginBonus return false until the date changes.
 */
package com.tallerex.kasukabecity.scene.loginbonus;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.LoginBonus;
import com.tallerex.kasukabecity.entity.staticdata.LoginBonusHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.tallerex.kasukabecity.logic.InfoManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

import java.util.Comparator;
import java.util.TimeZone;

public class LoginBonusManager {
    /**
     * The order value that marks the last bonus of a sheet. When nextLoginBonus reaches it, the
     * cycle moves on to the next sheet.
     */
    public static final int SHEET_COUNT = 7;

    public static void showLoginBonus(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        // While the tutorial is unfinished (progress below 100), no dialog is shown and onFinish
        // runs right away.
        if (rootStage.gameData.coreData.tutorial_progress < 100) {
            onFinish.run();
        } else {
            if (shouldShowLoginBonus(rootStage.gameData, rootStage.getEnvironment().getTimeZone(), System.currentTimeMillis())) {
                // Creating the dialog is wrapped in an action on farmScene, so it happens when the
                // scene runs its actions rather than inside this call.
                farmScene.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        LoginBonusDialog dialog = new LoginBonusDialog(rootStage) {
                            @Override
                            public void closeScene() {
                                // mainStatus is hidden while the dialog is shown and made visible
                                // again on close, after onFinish has run.
                                super.closeScene();
                                onFinish.run();
                                farmScene.mainStatus.setVisible(true);
                            }
                        };
                        farmScene.mainStatus.setVisible(false);
                        dialog.showQueue();
                    }
                }));
            } else {
                onFinish.run();
            }
        }
    }

    static boolean shouldShowLoginBonus(GameData gameData, TimeZone timeZone, long now) {
        long lastRewardTime = gameData.userData.login_bonus_data.last_reward_get_time;


        // The result is true once DatetimeUtils reports a date change in the device time zone
        // between the last reward time and now.
        if (DatetimeUtils.isDateChanged(timeZone, lastRewardTime, now, 1)) {
            return true;
        } else {
            return false;
        }
    }

    public static GeneralIcon.IconType getGeneralIconType(LoginBonus loginBonus) {
        // XP is the fallback for any unlisted type, so a reward_type of 1 also maps to XP.
        GeneralIcon.IconType iconType = GeneralIcon.IconType.XP;
        switch (loginBonus.reward_type) {
        // ルビー
        case 4:
            iconType = GeneralIcon.IconType.RUBY;
            break;
        case 2:
            iconType = GeneralIcon.IconType.XP;
            break;
        case 3:
            iconType = GeneralIcon.IconType.SHELL;
            break;
        // デコ
        case 6:
            iconType = GeneralIcon.IconType.DECO;
            break;
        // アイテム
        case 7:
        case 5:
            iconType = GeneralIcon.IconType.ITEM;
            break;
        case 16:
            iconType = GeneralIcon.IconType.EXPEDITION;
            break;
        // 防衛旗
        case 17:
            iconType = GeneralIcon.IconType.DEFENCE;
            break;
        // アイコン
        case 19:
            iconType = GeneralIcon.IconType.ICON;
            break;
        case 20:
            iconType = GeneralIcon.IconType.NICKNAME;
            break;
        }
        return iconType;
    }

    public static LoginBonus nextLoginBonus(int loginBonusId) {
        // An id with no matching bonus, such as one never set, restarts the cycle from
        // firstLoginBonus.
        if (LoginBonusHolder.INSTANCE.findById(loginBonusId) == null) {
            return LoginBonusHolder.INSTANCE.firstLoginBonus();
        } else {
            LoginBonus current = LoginBonusHolder.INSTANCE.findById(loginBonusId);
            if (SHEET_COUNT == current.order) {
                int nextSheetCode = nextSheetCode(current.sheet_code);
                Array<LoginBonus> currentSheetList = LoginBonusHolder.INSTANCE.findBySheetCode(nextSheetCode);
                // The sort is ascending by order, so first() gives the lowest-order bonus of the
                // next sheet.
                currentSheetList.sort(new Comparator<LoginBonus>() {
                    public int compare(LoginBonus o1, LoginBonus o2) {
                        return o1.order - o2.order;
                    }
                });
                return currentSheetList.first();
            } else {
                Array<LoginBonus> currentSheetList = LoginBonusHolder.INSTANCE.findBySheetCode(current.sheet_code);
                currentSheetList.sort(new Comparator<LoginBonus>() {
                    public int compare(LoginBonus o1, LoginBonus o2) {
                        return o1.order - o2.order;
                    }
                });
                // The loop keeps the last index whose order matches. If nothing matches, the index
                // stays 0.
                int currentIndex = 0;
                for (int i = 0; i < currentSheetList.size; i++) {
                    if (currentSheetList.get(i).order == current.order) {
                        currentIndex = i;
                    }
                }
                // For example, with orders 1 to 7 and a current order of 3 at index 2, this
                // returns index 3, the bonus with order 4. The step relies on the current bonus
                // not being the sheet's last entry, which the SHEET_COUNT branch covers.
                currentIndex = currentIndex + 1;
                return currentSheetList.get(currentIndex);
            }
        }
    }

    /**
     * Collects the distinct sheet codes, sorts them in ascending order and returns the code after
     * currentCode. For example, with codes 1, 2 and 3, a current code of 2 gives 3, a current code
     * of 3 wraps to 1, and an absent code of 5 gives 1.
     */
    static int nextSheetCode(int currentCode) {
        IntArray sheetCodeList = new IntArray();

        for (LoginBonus bonus : LoginBonusHolder.INSTANCE.findAll()) {
            if (!sheetCodeList.contains(bonus.sheet_code)) {
                sheetCodeList.add(bonus.sheet_code);
            }
        }

        sheetCodeList.sort();

        // end becomes true only when the loop finishes without finding currentCode.
        boolean end = false;
        int index = 0;
        for (index = 0; index < sheetCodeList.size; index++) {
            if (sheetCodeList.get(index) == currentCode) {
                end = false;
                break;
            } else {
                end = true;
            }
        }

        if (end) {
            return sheetCodeList.get(0);
        } else {
            if (index == sheetCodeList.size - 1) {
                return sheetCodeList.get(0);
            } else {
                return sheetCodeList.get(index + 1);
            }
        }
    }

    public static void receiveReward(GameData gameData, LoginBonus loginBonus) {
        // Storing the claim time makes shouldShowLoginBonus return false until the date changes
        // again.
        gameData.userData.login_bonus_data.last_reward_get_time = System.currentTimeMillis();
        gameData.userData.login_bonus_data.last_login_bonus_id = loginBonus.id;

        // Adds a local info entry of type 9 that carries the reward details. Its id embeds the
        // bonus id.
        InfoData data = new InfoData();
        data.type = 9;
        data.id = "local_login_bonus_id:" + loginBonus.id;
        data.rewardType = loginBonus.reward_type;
        data.rewardId = loginBonus.reward_code;
        data.rewardCount = loginBonus.reward_value;
        data.title = LocalizeHolder.INSTANCE.getText("login_bonus_text1");
        data.note = LocalizeHolder.INSTANCE.getText("login_bonus_text2");
        InfoManager.addLocalInfoData(gameData, data);
    }
}
