/*
 * Receives nend video ad callbacks and passes the ones that change playback state to the shared
 * AdnetworkWorker, only logging the rest. The worker's mIsPlaying flag links the calls: onStarted
 * reports a start and records an impression only while the flag is false, then sets it. onClosed
 * and onFailedToPlay notify the listener, finish playback and clear the flag, so the next start is
 * reported again. onCompleted records the finish and notifies completion without touching the
 * flag.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdVideo;
import net.nend.android.NendAdVideoListener;

class MovieListener_6009 implements NendAdVideoListener, NendAdRewardedListener {

    /**
     * Prefix for every log line here, so each message names this network and callback.
     */
    private static final String LISTENER_LOG = "6009: NendAdVideoListener.";
    private MovieData mMovieData;
    private AdnetworkWorker mWorker;

    public MovieListener_6009(AdnetworkWorker worker, MovieData movieData) {
        mWorker = worker;
        mMovieData = movieData;
    }

    @Override
    public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem nendAdRewardItem) {
        // Only logged; the finish that grants the reward is reported from onCompleted instead.
        mWorker.mLog.detail("adfurikun", LISTENER_LOG + "onRewarded");
    }

    @Override
    public void onLoaded(NendAdVideo nendAdVideo) {
        mWorker.mLog.detail("adfurikun", LISTENER_LOG + "onLoaded");
    }

    @Override
    public void onFailedToLoad(NendAdVideo nendAdVideo, int i) {
        mWorker.mLog.detail("adfurikun", LISTENER_LOG + "onFailedToLoad");
    }

    @Override
    public void onFailedToPlay(NendAdVideo nendAdVideo) {
        mWorker.mLog.detail("adfurikun", LISTENER_LOG + "onFailedToPlay");
        mWorker.notifyMrListenerFailedPlaying(mMovieData);
        mWorker.notifyFinishedPlaying(mWorker, mMovieData);
        // Cleared last, after both notifications, so the next onStarted is treated as a new play.
        mWorker.mIsPlaying = false;
    }

    @Override
    public void onShown(NendAdVideo nendAdVideo) {
        mWorker.mLog.detail("adfurikun", LISTENER_LOG + "onShown");
    }

    @Override
    public void onClosed(NendAdVideo nendAdVideo) {
        mWorker.mLog.detail("adfurikun", LISTENER_LOG + "onClosed");
        mWorker.notifyMrListenerAdClose(mMovieData);
        mWorker.notifyFinishedPlaying(mWorker, mMovieData);
        mWorker.mIsPlaying = false;
    }

    @Override
    public void onStarted(NendAdVideo nendAdVideo) {
        // The guard stops a second start notice and a second impression if onStarted fires again
        // before a close or play failure clears the flag.
        if (!mWorker.mIsPlaying) {
            mWorker.mLog.detail("adfurikun", LISTENER_LOG + "onStarted");
            mWorker.notifyMrListenerStartPlaying(mMovieData);
            mWorker.callRecImpression();
        }
        mWorker.mIsPlaying = true;
    }

    @Override
    public void onStopped(NendAdVideo nendAdVideo) {
        mWorker.mLog.detail("adfurikun", LISTENER_LOG + "onStopped");
    }

    @Override
    public void onCompleted(NendAdVideo nendAdVideo) {
        mWorker.mLog.detail("adfurikun", LISTENER_LOG + "onCompleted");
        // Records the finish before telling the listener; the flag stays set until onClosed.
        mWorker.callRecFinished();
        mWorker.notifyMrListenerFinishedPlaying(mMovieData);
    }

    @Override
    public void onAdClicked(NendAdVideo nendAdVideo) {
        mWorker.mLog.detail("adfurikun", LISTENER_LOG + "onAdClicked");
    }

    @Override
    public void onInformationClicked(NendAdVideo nendAdVideo) {
        mWorker.mLog.detail("adfurikun", LISTENER_LOG + "onInformationClicked");
    }
}
