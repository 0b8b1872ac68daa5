/*
 * Wraps GameHelper to sign in to Google Play Games, show the achievements screen, unlock
 * achievements and submit leaderboard scores. GameHelper reports sign-in results through the
 * listener callbacks, which set a synchronized signed-in flag and pass the result to the last
 * LogInListener given to signIn. getGameHelper creates the helper on first use, and the other
 * methods read the field directly, so it has to be called before them. Activity results must be
 * passed to onResult, which updates the flag and then always hands them on to GameHelper.
 */
package com.tallerex.kasukabecity.playgameservices;

import android.app.Activity;
import android.content.Intent;

import com.tallerex.kasukabecity.AndroidLauncher;
import com.tallerex.kasukabecity.R;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PlatformServiceManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.concurrent.TimeUnit;

public class PlayGameManager implements GameHelper.GameHelperListener {
    /**
     * Seconds that each leaderboard score load waits for its result callback.
     */
    private static final int CALLBACK_TIMEOUT = 30;

    private final AndroidLauncher androidLauncher;
    private GameHelper gameHelper;
    /**
     * Read and written only through the synchronized accessors, so callers on different threads
     * see each other's updates.
     */
    private boolean signedIn;
    private PlatformServiceManager.LogInListener listener;

    /**
     * Index i is the achievement for level 5*(i+1), covering levels 5 to 50 in steps of 5.
     */
    private final int[] lvAchievementIds = {
            R.string.achievement_lv_up_5,
            R.string.achievement_lv_up_10,
            R.string.achievement_lv_up_15,
            R.string.achievement_lv_up_20,
            R.string.achievement_lv_up_25,
            R.string.achievement_lv_up_30,
            R.string.achievement_lv_up_35,
            R.string.achievement_lv_up_40,
            R.string.achievement_lv_up_45,
            R.string.achievement_lv_up_50
    };

    public PlayGameManager(AndroidLauncher androidLauncher) {
        this.androidLauncher = androidLauncher;
    }

    public GameHelper getGameHelper() {
        if (gameHelper == null) {
            // Created on the first call only, with the games client; later calls return the same
            // helper.
            gameHelper = new GameHelper(androidLauncher, GameHelper.CLIENT_GAMES);
        }
        return gameHelper;
    }

    @Override
    public void onSignInFailed() {
        setSignedIn(false);
        if (listener != null)
            listener.onLogInFailed();
    }

    @Override
    public void onSignInSucceeded() {
        setSignedIn(true);
        if (listener != null)
            listener.onLogInSucceeded();
    }

    public synchronized boolean isSignedIn() {
        return signedIn;
    }

    public synchronized void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public void signIn(PlatformServiceManager.LogInListener listener) {
        // The listener is replaced even when already signed in, in which case no callback follows
        // from this call.
        this.listener = listener;

        if (isSignedIn()) {
            Logger.debug("Already signed in Play Game Services");
            return;
        }

        androidLauncher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A connection attempt still in progress is dropped first, so the user-started
                // sign-in begins fresh.
                if (gameHelper.isConnecting()) {
                    gameHelper.disconnect();
                }
                gameHelper.beginUserInitiatedSignIn();
            }
        });
    }

    private void onSignOut() {
        Logger.debug("Sign out from Play Game Service");

        gameHelper.disconnect();
        setSignedIn(false);
    }

    public void showAchievement() {
        if (!isSignedIn()) {
            Logger.debug("Yet not signed in Play Game Services");
            return;
        }

        androidLauncher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoogleApiClient apiClient = gameHelper.getApiClient();
                // A disconnected client clears the signed-in flag, and the screen is not opened.
                if (!apiClient.isConnected()) {
                    setSignedIn(false);
                    return;
                }
                try {
                    Intent intent = Games.Achievements.getAchievementsIntent(apiClient);
                    // The result returns through onResult under PlayGameConfig.REQUEST_CODE.
                    androidLauncher.startActivityForResult(intent, PlayGameConfig.REQUEST_CODE);
                } catch (Exception e) {
                    setSignedIn(false);
                    Logger.debug("showAchievement error:", e);
                }
            }
        });
    }

    /**
     * チュートリアル達成。
     */
    public void achieveTutorialClear() {
        Games.Achievements.unlock(gameHelper.getApiClient(), androidLauncher.getString(R.string.achievement_tutorial_clear));
    }

    /**
     * レベルアップ達成。
     *
     * @param lv 到達レベル
     */
    public void achieveLevelUp(int lv) {
        Logger.debug("achieve until Lv." + lv);
        // Unlocks lv/5 achievements, starting from the lowest and stopping at the end of the
        // array: Lv.23 gives 23/5 = 4, unlocking levels 5, 10, 15 and 20; Lv.4 unlocks none; Lv.60
        // stops after all ten. Every call sends each unlock again, up to the current level.
        for (int i = 0; i < (lv / 5); i++) {
            if (i >= lvAchievementIds.length) {
                return;
            }
            Games.Achievements.unlock(gameHelper.getApiClient(), androidLauncher.getString(lvAchievementIds[i]));
        }
    }

    public void onResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case PlayGameConfig.REQUEST_CODE:
                // Either code coming back from the achievements screen ends the session here: the
                // client is disconnected and the flag is cleared.
                if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED || resultCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
                    onSignOut();
                }
                break;
            case GameHelper.RC_RESOLVE: // GameHelper sign-in resolution request
                // A cancelled or failed sign-in resolution clears the flag; GameHelper still gets
                // the result below.
                if (resultCode != Activity.RESULT_OK)
                    setSignedIn(false);
                break;
        }
        // Passed on for every request code, including the ones handled above.
        gameHelper.onActivityResult(requestCode, resultCode, intent);
    }

    public void updateTravelCount(final int travelCount) {
        final GoogleApiClient client = gameHelper.getApiClient();
        final String id = androidLauncher.getString(R.string.leaderboards_travel_count);
        // Loads the player's all-time public score and submits only when there is no score or it
        // is lower: stored 12 with travelCount 15 submits 15; stored 20 stays 20.
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                    @Override
                    public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                        LeaderboardScore score = result.getScore();
                        if (score == null) {
                            Logger.debug("Travel leaderboards score is null");
                            Games.Leaderboards.submitScore(client, id, travelCount);
                        } else {
                            long leaderboardsScore = score.getRawScore();
                            Logger.debug("current travel count in leaderboards is " + leaderboardsScore + " and user data is " + travelCount);
                            if (leaderboardsScore < travelCount) {
                                Games.Leaderboards.submitScore(client, id, travelCount);
                            }
                        }
                    }
                }, CALLBACK_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Same compare-then-submit as updateTravelCount, against the level leaderboard.
     */
    public void updateLvCount(final int lv) {
        final GoogleApiClient client = gameHelper.getApiClient();
        final String id = androidLauncher.getString(R.string.leaderboards_lv_up);
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                    @Override
                    public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                        LeaderboardScore score = result.getScore();
                        if (score == null) {
                            Logger.debug("Level up leaderboards score is null");
                            Games.Leaderboards.submitScore(client, id, lv);
                        } else {
                            long leaderboardsScore = score.getRawScore();
                            Logger.debug("current level in leaderboards is " + leaderboardsScore + " and user data is " + lv);
                            if (leaderboardsScore < lv) {
                                Games.Leaderboards.submitScore(client, id, lv);
                            }
                        }
                    }
                }, CALLBACK_TIMEOUT, TimeUnit.SECONDS);
    }
}
