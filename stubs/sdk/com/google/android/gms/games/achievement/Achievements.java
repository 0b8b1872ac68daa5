// Stand-in for Google Play Games services v1 (com.google.android.gms, GoogleApiClient API): only the members the app calls.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Achievements {
    Intent getAchievementsIntent(GoogleApiClient apiClient);

    void unlock(GoogleApiClient apiClient, String id);
}
