/*
 * Sets up and loads a native ad from a region-specific list of content URLs. initWorker reads its
 * settings from the option bundle and creates the download manager. preload then fetches the URLs
 * one at a time through downloadNext and the download listener, and each download result is sent
 * to the event tracker. When every URL has been handled, the worker checks how many files are
 * ready, then either builds the in-house ad view and reports load success or reports load failure.
 * downloadIndex is shared between downloadNext, the listener and the report methods. initWorker
 * must run first, because without a download manager preload does nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker

import org.json.JSONArray
import org.json.JSONObject

/**
 * Worker for network key "9998". isPrepared is true once a pass of downloadNext has created
 * inHouseAd.
 */
class NativeAdWorker_9998 : NativeAdWorker() {

    companion object {
        const val KEY_IS_IMAGE_CONTENTS = "is_image_contents"
        const val KEY_SKIP_SEC = "skip_sec"
        const val KEY_CONTENTS_ID = "contents_id"
        const val KEY_IS_IN_HOUSE_CONTENTS = "is_inhouse_contents"
        const val KEY_LP_URL = "lp_url"
        const val KEY_PRIVACY_POLICY_URL = "privacy_url"
        const val KEY_CLOSE_SEC = "close_sec"
        const val KEY_PLAYED_EVENT_INTERVAL = "played_event_interval"
        const val KEY_PLAYBACK_FREQUENCY = "playback_frequency"
        const val KEY_CLICK_VALID_TIMING = "click_valid_timing"

        const val CONTENT_DIR = "rewardad"

        const val DEFAULT_CLOSE_SEC = 5
    }

    /**
     * Created only in initWorker, and only when contentUrls is non-empty; while it is null,
     * preload and downloadNext do nothing.
     */
    private var downloadManager: AdfurikunAdDownloadManager? = null
    private var downloadListener: AdfurikunAdDownloadManager.Listener? = null
    /**
     * Position in contentUrls of the URL being handled. It is reset to 0 when preload starts and
     * when a pass ends.
     */
    private var downloadIndex = 0

    /**
     * Non-null means prepared. It is set only at the end of a successful download pass and cleared
     * by destroy.
     */
    private var inHouseAd: AdfurikunInHouseNativeAd? = null

    /**
     * Set to -1 when the bundle has no skip_sec value or the value is not numeric.
     */
    var skipSec = 0
    var isInHouseContents = 0
    var playedEventInterval = 0
    /**
     * Daily play limit used by checkFrequency; 0 means no limit.
     */
    var playbackFrequency = 0

    /**
     * ALWAYS is chosen only when click_valid_timing parses to exactly 1; any other value, or no
     * value, gives FINISH.
     */
    enum class ClickValidTiming {
        FINISH,
        ALWAYS
    }
    var clickValidTiming = ClickValidTiming.FINISH

    /**
     * In order: content URLs for the region, followed by the end card image when isImageContents
     * is 0.
     */
    val contentUrls = ArrayList<String>()
    var endCardImageUrl = ""
    /**
     * 0 means one movie URL plus an end card image. 1 (the default) means every URL for the region
     * is used.
     */
    var isImageContents = 1

    var contentsId = ""
    var lpUrl = ""
    var privacyPolicyUrl = ""
    var closeSec = DEFAULT_CLOSE_SEC

    override fun getAdNetworkKey(): String {
        return "9998"
    }

    override fun getAdNetworkName(): String {
        return "Own Company Ads"
    }

    override fun initWorker() {
        LogUtil.d("adfurikun", "${d()}: init")
        FileUtil.saveAdnwState(h(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)

        try {
            // Missing or non-numeric values fall back to 1, so only an explicit "0" selects the
            // movie mode.
            isImageContents = m()?.getString(KEY_IS_IMAGE_CONTENTS)?.toIntOrNull() ?: 1
        } catch (ex: Exception) {
            // do nothing
        }

        (m()?.getStringArrayList(Util.getCountryCodeFromRegion()))?.let {
            // In movie mode only the first URL is kept; for example [a, b, c] becomes [a].
            if (it.isNotEmpty()) {
                if (isImageContents == 0) {
                    contentUrls.add(it[0])
                } else {
                    contentUrls.addAll(it)
                }
            }
        }
        // The key depends on the region, in the form "endcard_image_url_" followed by the region
        // code; a missing value becomes an empty string.
        endCardImageUrl = m()?.getString("endcard_image_url_" + Util.getCountryCodeFromRegion()) ?: ""

        contentsId = m()?.getString(KEY_CONTENTS_ID) ?: ""

        try {
            skipSec = m()?.getString(KEY_SKIP_SEC)?.toIntOrNull() ?: -1
        } catch (ex: Exception) {
            // do nothing
        }
        try {
            isInHouseContents = m()?.getString(KEY_IS_IN_HOUSE_CONTENTS)?.toIntOrNull() ?: 0
        } catch (ex: Exception) {
            // do nothing
        }

        lpUrl = m()?.getString(KEY_LP_URL) ?: ""
        privacyPolicyUrl = m()?.getString(KEY_PRIVACY_POLICY_URL) ?: ""

        try {
            closeSec = m()?.getString(KEY_CLOSE_SEC)?.toIntOrNull() ?: DEFAULT_CLOSE_SEC
            // Values such as "0" or "-3" end up as 5, and so does non-numeric input, through the
            // elvis default.
            if (closeSec <= 0) {
                // non-positive values fall back to the default
                closeSec = DEFAULT_CLOSE_SEC
            }
        } catch (ex: Exception) {
            // do nothing
        }
        try {
            playedEventInterval = m()?.getString(KEY_PLAYED_EVENT_INTERVAL)?.toIntOrNull() ?: 0
        } catch (ex: Exception) {
            // do nothing
        }
        try {
            playbackFrequency = m()?.getString(KEY_PLAYBACK_FREQUENCY)?.toIntOrNull() ?: 0
        } catch (ex: Exception) {
            // do nothing
        }
        try {
            clickValidTiming = if (m()?.getString(KEY_CLICK_VALID_TIMING)?.toIntOrNull() == 1) ClickValidTiming.ALWAYS else ClickValidTiming.FINISH
        } catch (ex: Exception) {
            // do nothing
        }

        // Appending the end card after the movie URL gives two URLs, which matches the count of 2
        // that downloadNext requires in this mode.
        if (isImageContents == 0 && endCardImageUrl.isNotBlank()) {
            contentUrls.add(endCardImageUrl)
        }

        if (contentUrls.isNotEmpty()) {
            // The second argument is true only when is_inhouse_contents parses to 1.
            downloadManager = AdfurikunAdDownloadManager(CONTENT_DIR, isInHouseContents == 1)
                .apply {
                    init(getDownloadListener(),
                        i()?.mGetInfo?.adInfo?.adInfoConfig?.inhouseAdEnoughFreeSpace,
                        i()?.mGetInfo?.adInfo?.adInfoConfig?.inhouseAdMaxCacheCount
                    )
                }
        }

        // The state is saved as NOTHING whether or not a download manager was created.
        FileUtil.saveAdnwState(h(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    /**
     * Only the region URL list is checked; the other settings are optional.
     */
    override fun isCheckParams(option: Bundle?): Boolean {
        if (option != null) {
            val urlList = option.getStringArrayList(Util.getCountryCodeFromRegion())
            if (urlList != null) {
                if (urlList.size > 0) {
                    return true
                }
            }
        }
        return false
    }

    override fun isPrepared(): Boolean {
        return inHouseAd != null
    }

    override fun preload() {
        if (!mIsLoading) {
            // When the daily limit is reached, the failure is reported at once and no download
            // starts.
            if (checkFrequency()) {
                downloadManager?.also {
                    // Resetting the index and clearing the prepared list makes each preload scan
                    // again from the first URL.
                    downloadIndex = 0
                    it.prepareAdList?.clear()

                    downloadNext()
                }
            } else {
                notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                LogUtil.v("adfurikun", "${d()} : preload() frequency limit")
            }
        } else {
            LogUtil.v("adfurikun", "${d()} : preload() already loading. skip")
        }
    }

    override fun setup(adWidth: Int, adHeight: Int) {
        // Does nothing until an ad exists; it resizes both the ad and its main view.
        if (isPrepared()) {
            inHouseAd?.apply {
                changeAdSize(adWidth, adHeight)
                mainView?.let {
                    it.layoutParams = FrameLayout.LayoutParams(adWidth, adHeight)
                }
            }
        }
    }

    override fun changeAdSize(adWidth: Int, adHeight: Int) {
        inHouseAd?.apply {
            changeAdSize(adWidth, adHeight)
            mainView?.layoutParams = FrameLayout.LayoutParams(adWidth, adHeight)
        }
    }

    /**
     * The media player is set up only after super.play(), and the viewable checker is created
     * after that.
     */
    override fun play() {
        super.play()
        inHouseAd?.setupMediaPlayer()
        createViewableChecker()
    }

    /**
     * Clearing the URLs and nulling the manager turns later preload calls into no-ops until
     * initWorker runs again.
     */
    override fun destroy() {
        super.destroy()

        contentUrls.clear()
        downloadIndex = 0

        downloadManager?.destroy()
        downloadManager = null
        downloadListener = null

        inHouseAd = null
    }

    /**
     * The ad is resumed before super.resume(); pause follows the same order.
     */
    override fun resume() {
        inHouseAd?.resume()
        super.resume()
    }

    override fun pause() {
        inHouseAd?.pause()
        super.pause()
    }

    override fun getNativeAdView(): View? {
        return inHouseAd?.mainView
    }

    /**
     * Raises the per-user count that checkFrequency compares with playbackFrequency.
     */
    override fun notifyMovieStart() {
        inHouseAd?.movieStart()
        FileUtil.incrementInHouseAdFrequency(mUserAdId)
        super.notifyMovieStart()
    }

    fun finishPlaying() {
        notifyMovieFinish(true)
    }

    /**
     * Reports a fixed player-failure type together with the code and message from the caller.
     */
    fun failedPlaying(errorCode: Int = 0, errorMessage: String = "") {
        notifyMovieFailed(
            AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE),
            errorCode, errorMessage, 200
        )
    }

    /**
     * Example: with a limit of 3 and a saved date equal to today, a count of 2 returns true and a
     * count of 3 returns false. A different saved date is removed and the check passes.
     */
    fun checkFrequency() : Boolean {
        if (playbackFrequency == 0) {
            // No frequency limit configured
            return true
        }

        // Today's date as yyyyMMdd, compared as text with the saved date.
        val date = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date()).toString()

        if (date == FileUtil.inHouseAdLastImpDate) {
            val count = FileUtil.getInHouseAdFrequency(mUserAdId)
            LogUtil.v("adfurikun", "${d()} : check frequency count $count, max: $playbackFrequency")

            return (count < playbackFrequency)
        } else {
            FileUtil.removeInHouseAdLastImpDate()
        }
        return true
    }

    /**
     * Created once and reused. Each callback reports its result, then moves the index forward and
     * continues the chain.
     */
    private fun getDownloadListener(): AdfurikunAdDownloadManager.Listener {
        if (downloadListener == null) {
            downloadListener = object : AdfurikunAdDownloadManager.Listener {
                override fun onDownloadFinish(response: AdfurikunAdDownloadManager.Response) {
                    // The cached case is checked first, so a cached response is never reported as
                    // a download success or failure.
                    if (response.isCached) {
                        // File path referring to cache
                        sendImageRewardDownloadCache(response.contentsUrl, response.contentFilePath)
                    } else if (response.isSuccess) {
                        // the case of succeeded to download
                        sendImageRewardDownloadSuccess(response)
                    } else {
                        // the case of failing to download
                        sendImageRewardDownloadFailed(response)
                    }

                    downloadIndex++
                    downloadNext()
                }
            }
        }
        return downloadListener!!
    }

    /**
     * Synchronized because it is called both from preload and from the download callback.
     */
    @Synchronized
    private fun downloadNext() {
        if (contentUrls.size > downloadIndex) {
            downloadManager?.also {
                val contentsUrl = contentUrls[downloadIndex]

                // On a cache hit nothing is downloaded; the worker recurses straight to the next
                // URL. For example, three cached URLs give three cache reports and then the
                // end-of-pass branch.
                val contentsCachePath = it.setupValidAdCacheDownloadedFile(contentsUrl)
                if (contentsCachePath != null) {
                    // Cache available
                    sendImageRewardDownloadCache(contentsUrl, contentsCachePath)
                    downloadIndex++
                    downloadNext()
                } else {
                    it.startDownload(contentUrls[downloadIndex])
                }
            }
        } else {
            // Every URL has been handled, so decide whether the ad can be built.
            downloadIndex = 0

            // Movie mode needs exactly two prepared files; image mode needs at least one. Any
            // other isImageContents value always leads to load failure.
            if ((isImageContents == 0 && preparedAdList().size == 2) ||
                (isImageContents == 1 && preparedAdList().size > 0)) {
                val ninfo = AdfurikunNativeAdInfo(
                    this,
                    getAdNetworkKey(),
                    mUserAdId
                )
                ninfo.mediaTypeStatus = "Movie"
                // With no app context the code falls through to the load failure below.
                AdfurikunSdk.getAppContext()?.let {
                    // The worker is stored in the static field before the ad is built.
                    AdfurikunInHouseNativeAd.sAdNetworkWorker = this
                    inHouseAd = AdfurikunInHouseNativeAd(
                        it,
                        i()?.mViewHolder?.width ?: 0,
                        i()?.mViewHolder?.height ?: 0
                    )
                    notifyLoadSuccess(ninfo)
                    return
                }
            }
            notifyLoadFail(AdNetworkError(getAdNetworkKey()))
        }
    }

    fun onClick() {
        notifyClick()
    }

    // Send reward contents download result
    private fun sendImageRewardDownloadSuccess(response: AdfurikunAdDownloadManager.Response) {
        // The reported index is downloadIndex before the listener increments it.
        val jsonArray = JSONArray().apply {
            put(JSONObject().apply {
                put("key", "result")
                put("value", "OK")
            })
            put(JSONObject().apply {
                put("key", "contents_url")
                put("value", response.contentsUrl)
            })
            put(JSONObject().apply {
                put("key", "contents_size")
                put("value", response.contentsSize.toString())
            })
            put(JSONObject().apply {
                put("key", "elapsed_time")
                put("value", response.elapsedTime.toString())
            })
            put(JSONObject().apply {
                put("key", "download_speed")
                put("value", response.downloadSpeed.toString())
            })
            put(JSONObject().apply {
                put("key", "index")
                put("value", downloadIndex.toString())
            })

            // The cache file details are added only when they can be converted to JSON.
            AdfurikunAdDownloadManager.convertContentsCacheFileJsonObject(response.contentFilePath)?.also {
                put(it)
            }
        }

        sendRewardInfo(jsonArray)
    }

    // Send reward contents download result (in the case of using cache)
    fun sendImageRewardDownloadCache(contentsUrl: String, contentFilePath: File?) {
        val jsonArray = JSONArray().apply {
            put(JSONObject().apply {
                put("key", "result")
                put("value", "Cached")
            })
            put(JSONObject().apply {
                put("key", "contents_url")
                put("value", contentsUrl)
            })
            // Same optional cache file entry as for a successful download.
            AdfurikunAdDownloadManager.convertContentsCacheFileJsonObject(contentFilePath)?.also {
                put(it)
            }
        }
        sendRewardInfo(jsonArray)
    }

    // Send reward contents download result (in the case of failing to download)
    private fun sendImageRewardDownloadFailed(response: AdfurikunAdDownloadManager.Response) {
        // Unlike a success report, this includes the failure reason and the number of bytes
        // downloaded before the failure.
        val jsonArray = JSONArray().apply {
            put(JSONObject().apply {
                put("key", "result")
                put("value", "NG")
            })
            put(JSONObject().apply {
                put("key", "contents_url")
                put("value", response.contentsUrl)
            })
            put(JSONObject().apply {
                put("key", "contents_size")
                put("value", response.contentsSize.toString())
            })
            put(JSONObject().apply {
                put("key", "elapsed_time")
                put("value", response.elapsedTime.toString())
            })
            put(JSONObject().apply {
                put("key", "download_speed")
                put("value", response.downloadSpeed.toString())
            })
            put(JSONObject().apply {
                put("key", "fail_reason")
                put("value", response.errorMessage)
            })
            put(JSONObject().apply {
                put("key", "downloaded_contents_size")
                put("value", response.downloadedContentsSize.toString())
            })
            put(JSONObject().apply {
                put("key", "index")
                put("value", downloadIndex.toString())
            })
        }

        sendRewardInfo(jsonArray)
    }

    // Send reward contents download information to the event tracker
    private fun sendRewardInfo(informationArray: JSONArray) {
        // When i() returns null, the report is dropped.
        val task = i()
        if (task != null) {
            AdfurikunEventTracker.sendInfo(task, "image_reward_download", informationArray, getAdNetworkKey())
        }
    }

    /**
     * Never returns null; with no manager, or no list from it, an empty list is returned.
     */
    fun preparedAdList(): ArrayList<File> {
        downloadManager?.also {
            val list = it.existPrepareAdList()
            if (list != null) {
                return list
            }
        }
        return ArrayList()
    }
}
