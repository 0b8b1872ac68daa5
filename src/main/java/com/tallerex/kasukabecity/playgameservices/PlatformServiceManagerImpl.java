/*
 * Implements the game's platform-service interface by passing sign-in and the achievements screen
 * to the launcher's PlayGameManager, and sends progress to Play Games on request. enableCheck sets
 * a pending flag that shouldAchieve reports. achieve, when signed in, unlocks the tutorial and
 * level achievements, submits the travel count and level to the leaderboards, then clears the
 * flag.
 */
package com.tallerex.kasukabecity.playgameservices;

import com.tallerex.kasukabecity.AndroidLauncher;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PlatformServiceManager;
import com.tallerex.kasukabecity.framework.RootStage;

public class PlatformServiceManagerImpl implements PlatformServiceManager {
    private final PlayGameManager playGameManager;
    private final RootStage rootStage;
    /**
     * Pending-sync flag, set by enableCheck and cleared only at the end of an achieve made while
     * signed in.
     */
    private boolean check;

    public PlatformServiceManagerImpl(AndroidLauncher androidLauncher, RootStage rootStage) {
        this.rootStage = rootStage;
        this.playGameManager = androidLauncher.getPlayGameManager();
    }

    @Override
    public boolean isLogIn() {
        return playGameManager.isSignedIn();
    }

    @Override
    public void logIn(LogInListener l) {
        playGameManager.signIn(l);
    }

    @Override
    public void showAchievement() {
        playGameManager.showAchievement();
    }

    @Override
    public void enableCheck() {
        this.check = true;
    }

    @Override
    public boolean shouldAchieve() {
        return check;
    }

    @Override
    public void achieve() {
        if (!playGameManager.isSignedIn()) {
            Logger.debug("Yet not signed in Play Game Services");
            // Returns before check is cleared, so the sync stays pending until a call made while
            // signed in.
            return;
        }

        Logger.debug("Process achievement");

        // チュートリアルクリア済みの場合
        if (rootStage.gameData.coreData.tutorial_progress >= 100) {
            playGameManager.achieveTutorialClear();
        }

        // レベルアップ関連
        playGameManager.achieveLevelUp(rootStage.gameData.coreData.lv);

        // リーダーボード更新
        playGameManager.updateTravelCount(rootStage.gameData.userData.travel_data.total_count);
        playGameManager.updateLvCount(rootStage.gameData.coreData.lv);

        check = false;
    }
}
