// Stand-in for Google Play Games services v1 (com.google.android.gms, GoogleApiClient API): only the members the app calls.
// The local player's unlocked achievements and best scores are kept in memory (per process).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api API = new Api();

    private static final Set<String> unlocked = new LinkedHashSet<>();
    private static final Map<String, Long> scores = new HashMap<>();

    public static final Achievements Achievements = new Achievements() {
        @Override
        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        @Override
        public void unlock(GoogleApiClient apiClient, String id) {
            synchronized (unlocked) {
                unlocked.add(id);
            }
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards() {
        @Override
        public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection) {
            final Long raw;
            synchronized (scores) {
                raw = scores.get(leaderboardId);
            }
            final LeaderboardScore score = raw == null ? null : new LeaderboardScore() {
                @Override
                public long getRawScore() {
                    return raw;
                }
            };
            return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
                @Override
                public LeaderboardScore getScore() {
                    return score;
                }
            });
        }

        @Override
        public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            synchronized (scores) {
                Long best = scores.get(leaderboardId);
                // Always keeps the larger score; a real leaderboard set to smaller-is-better keeps
                // the smaller one.
                if (best == null || best < score) {
                    scores.put(leaderboardId, score);
                }
            }
        }
    };

    private Games() {
    }
}
