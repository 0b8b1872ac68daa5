// Stand-in for Google Play Games services v1 (com.google.android.gms, GoogleApiClient API): only the members the app calls.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {
    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection);

    void submitScore(GoogleApiClient apiClient, String leaderboardId, long score);

    interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }
}
