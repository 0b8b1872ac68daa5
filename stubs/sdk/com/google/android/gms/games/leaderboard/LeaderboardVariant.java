// Stand-in for Google Play Games services v1 (com.google.android.gms, GoogleApiClient API): only the members the app calls.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
}
