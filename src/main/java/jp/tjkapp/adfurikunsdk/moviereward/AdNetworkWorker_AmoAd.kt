/*
 * Connects the AmoAd interstitial video SDK to the AdNetworkWorker lifecycle. initWorker reads
 * "sid" and "tag" from the options, then builds the shared video instance and its listener through
 * initVideo. preload and play act on that instance only. The listener turns SDK callbacks into
 * load, impression, finish, close and failure notifications. Until initWorker succeeds, and again
 * after destroy clears the field, preload, play and isPrepared find no instance and do nothing or
 * report false.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import com.amoad.AMoAdInterstitialVideo
import com.amoad.AdResult

@Suppress("UNUSED_PARAMETER")
internal class AdNetworkWorker_AmoAd(private val adNetworkKey: String)
    : AdNetworkWorker() {

    /**
     * Set by initVideo and cleared by destroy; every other method null-checks it, so calls made
     * before a successful init are silently ignored.
     */
    private var interstitialVideo: AMoAdInterstitialVideo? = null
    private var sid: String? = null

    /**
     * tagId can be null, either because the "tag" option is absent or because initWorker mapped
     * the literal string "null" to null.
     */
    private fun initVideo(context: Context, sid: String?, tagId: String?) {
        interstitialVideo = AMoAdInterstitialVideo.sharedInstance(context, sid, tagId)
        // A local copy of the mutable property lets the lambda below work on a stable, non-null
        // value.
        val interstitialVideo = interstitialVideo
        interstitialVideo?.let { interstitialVideo ->
            // Reward ads must not be skippable
            interstitialVideo.isCancellable = !isRewardAd()
            interstitialVideo.setListener(object : AMoAdInterstitialVideo.Listener {
                override fun onClick(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.v("adfurikun", "${logPrefix()} AMoAdInterstitialVideo.Listener() onClick")
                }

                override fun onComplete(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.v("adfurikun", "${logPrefix()} AMoAdInterstitialVideo.Listener() onComplete")
                    // Guard so that repeated onComplete callbacks report the finish only once per
                    // playback.
                    if (!isPlayCompleted()) {
                        notifyFinishPlaying()
                        setPlayCompleted(true)
                    }
                }

                override fun onDismissed(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.v("adfurikun", "${logPrefix()} AMoAdInterstitialVideo.Listener() onDismissed")
                    notifyAdClose()
                    resetPlaying()
                }

                override fun onFailed(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.v("adfurikun", "${logPrefix()} AMoAdInterstitialVideo.Listener() onFailed")
                    // Failures that arrive while nothing is playing are not reported from here;
                    // load failures arrive through onLoad instead.
                    if (mIsPlaying) {
                        notifyFailedPlaying()
                        resetPlaying()
                    }
                }

                override fun onLoad(amoadInterstitialVideo: AMoAdInterstitialVideo, result: AdResult) {
                    LogUtil.d("adfurikun", "${logPrefix()}: AMoAdInterstitialVideo.Listener().onLoad : ${result.name}")
                    when (result) {
                        AdResult.Success -> notifyPrepareSuccess()
                        // Failure and Empty are both reported twice, first to sendLoadFail with
                        // isRetry true and then to notifyLoadError; any other result is ignored.
                        AdResult.Failure, AdResult.Empty -> {
                            sendLoadFail(adNetworkKey, errorMessage = "onLoad : ${result.name}", isRetry = true)
                            notifyLoadError(AdNetworkError(adNetworkKey, errorMessage = "onLoad : ${result.name}"))
                        }
                        else -> { }
                    }
                }

                override fun onShown(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.v("adfurikun", "${logPrefix()} AMoAdInterstitialVideo.Listener() onShown")
                    notifyImpression()
                }

                override fun onStart(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.v("adfurikun", "${logPrefix()} AMoAdInterstitialVideo.Listener() onStart")
                }
            })
        }
    }

    override fun initWorker() {
        LogUtil.d("adfurikun", "${logPrefix()}: init")
        AdfurikunSdk.appContext?.let { context ->
            val tagId: String? = getOptions()?.getString("tag")?.let {
                // An option value of "null", such as tag="null", is treated as no tag at all.
                if (it != "null") it else null
            }
            sid = getOptions()?.getString("sid")
            // A missing or whitespace-only sid, such as " ", fails init and returns early, which
            // leaves interstitialVideo null.
            if (sid.isNullOrBlank()) {
                val strError = "${logPrefix()}: init is failed. sid is empty"
                LogUtil.d("adfurikun", strError)
                notifyInitFailed(strError)
                return
            }
            // State is INITIALIZING while the SDK is configured and the instance is built, then
            // set back to NOTHING.
            FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
            AdNetworkSetting.setAmoAd(mIsTestMode)
            initVideo(context, sid, tagId)
            // The version is a fixed string; it is not read from the SDK.
            mSdkVersion = "5.2.30"
            LogUtil.d("adfurikun", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
            FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
        }
    }

    override fun destroy() {
        super.destroy()
        // With no app context, the instance is neither dismissed nor cleared.
        AdfurikunSdk.appContext?.also { context ->
            interstitialVideo?.dismiss(context)
            interstitialVideo = null
        }
    }

    override fun play() {
        super.play()
        AdfurikunSdk.appContext?.also { context ->
            mIsPlaying = true
            interstitialVideo?.show(context)
        }
    }

    override fun preload() {
        // A load already in flight is not restarted.
        if (mIsLoading) {
            LogUtil.v("adfurikun", "${logPrefix()} : preload() already loading. skip")
            return
        }
        // The load runs on the main thread, and super.preload is called only when the instance
        // exists and has not loaded yet.
        AdfurikunSdk.mainThreadHandler?.post {
            AdfurikunSdk.appContext?.let { context ->
                interstitialVideo?.let { interstitialVideo ->
                    if (!interstitialVideo.isLoaded) {
                        super.preload()
                        interstitialVideo.load(context)
                    }
                }
            }
        }
    }

    override fun isPrepared(): Boolean {
        // Ready means loaded and not currently playing, and false when there is no instance.
        val isPrepareReady: Boolean = interstitialVideo?.let { interstitialVideo ->
            interstitialVideo.isLoaded && !mIsPlaying
        } ?: false

        LogUtil.d("adfurikun", "${logPrefix()}: try isPrepared: $isPrepareReady")
        return isPrepareReady
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "AmoAd"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isCheckParams(options: Bundle): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.AMOAD)
    }
}
