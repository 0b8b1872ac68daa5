// Stand-in for Google Play Games services v1 (com.google.android.gms, GoogleApiClient API): only the members the app calls.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    public static final int RESULT_SIGN_IN_FAILED = 10002;

    private GamesActivityResultCodes() {
    }
}
