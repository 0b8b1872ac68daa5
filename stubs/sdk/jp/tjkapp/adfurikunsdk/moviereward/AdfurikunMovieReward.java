// Stand-in for the Adfurikun movie reward SDK public API (jp.tjkapp.adfurikunsdk.moviereward): only the members the app calls.
// After load an ad is prepared; play reports start, finish and close (rewarded), so the app's reward
// path runs. Callbacks arrive on the main thread, as with the real SDK.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdfurikunMovieReward {
    private static final MovieRewardData AD = new MovieRewardData("0", "StandIn");

    private final Handler main = new Handler(Looper.getMainLooper());
    private AdfurikunMovieRewardListener listener;
    private volatile boolean prepared;
    private volatile boolean destroyed;

    public AdfurikunMovieReward(String appId, Activity activity, boolean option) {
    }

    public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
        this.listener = listener;
    }

    public boolean isPrepared() {
        return prepared && !destroyed;
    }

    public void load() {
        if (destroyed || prepared) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                prepared = true;
                if (listener != null) listener.onPrepareSuccess(false);
            }
        });
    }

    /**
     * Shows nothing and always reports a rewarded close; the Adfurikun SDK plays a video ad first.
     */
    public void play() {
        if (!isPrepared()) return;
        prepared = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onStartPlaying(AD);
                listener.onFinishedPlaying(AD);
                listener.onAdClose(AD, true);
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
        prepared = false;
    }
}
