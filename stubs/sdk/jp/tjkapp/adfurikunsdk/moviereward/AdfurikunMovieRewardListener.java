// Stand-in for the Adfurikun movie reward SDK public API (jp.tjkapp.adfurikunsdk.moviereward): only the members the app calls.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieRewardListener {
    void onPrepareSuccess(boolean isTestMode);

    void onPrepareFailure(AdfurikunMovieError error);

    void onStartPlaying(MovieRewardData data);

    void onFinishedPlaying(MovieRewardData data);

    void onFailedPlaying(MovieRewardData data, AdfurikunMovieError error);

    void onAdClose(MovieRewardData data, boolean isRewarded);
}
