/*
 * Reads in-house ad settings from the network options, downloads the region's content files one at
 * a time, reports prepare success or failure, and opens AdfurikunRewardAd to show them. initWorker
 * parses the options into fields and builds contentUrls and a download manager. preload resets
 * downloadIndex and starts downloadNext, which walks contentUrls in order: a cached file is
 * handled at once, and an uncached one starts a download whose listener callback advances the
 * index and continues the chain. Readiness depends on isImageContents: mode 0 needs exactly two
 * prepared files (content plus end card) and mode 1 needs at least one. A daily playback cap,
 * counted through FileUtil, can block preload.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Intent
import android.os.Bundle
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker
import org.json.JSONArray
import org.json.JSONObject

internal class AdNetworkWorker_9998 : AdNetworkWorker() {

    companion object {
        const val CONTENT_DIR = "rewardad"
        /**
         * Used when close_sec is missing, is not numeric, or is zero or negative.
         */
        const val DEFAULT_CLOSE_SEC = 5

        const val KEY_IS_IMAGE_CONTENTS = "is_image_contents"
        const val KEY_SKIP_SEC = "skip_sec"
        const val KEY_IS_IN_HOUSE_CONTENTS = "is_inhouse_contents"
        const val KEY_CONTENTS_ID = "contents_id"
        const val KEY_LP_URL = "lp_url"
        const val KEY_PRIVACY_POLICY_URL = "privacy_url"
        const val KEY_CLOSE_SEC = "close_sec"
        const val KEY_PLAYED_EVENT_INTERVAL = "played_event_interval"
        const val KEY_PLAYBACK_FREQUENCY = "playback_frequency"
        // valid values 0 (default) and 1
        const val KEY_CLICK_VALID_TIMING = "click_valid_timing"
        const val KEY_AD_CLOSE_BEFORE_TRANSITION = "ad_close_before_transition"
    }

    override val adNetworkKey: String
        get() = "9998"

    override val adNetworkName: String
        get() = "Own Company Ads"

    private var downloadListener: AdfurikunAdDownloadManager.Listener? =null

    /**
     * Creates the listener lazily and reuses it until destroy clears it. Each finished download is
     * reported as cached, successful or failed, and the chain then moves to the next URL whatever
     * the outcome, so one failed file does not stop the rest.
     */
    private fun obtainDownloadListener(): AdfurikunAdDownloadManager.Listener {
        downloadListener ?: run{
            downloadListener =object: AdfurikunAdDownloadManager.Listener {
                override fun onDownloadFinish(response: AdfurikunAdDownloadManager.Response) {

                    if (response.isCached) {
                        sendImageRewardDownloadCache(response.contentsUrl, response.contentFilePath)
                    } else if (response.isSuccess) {
                        sendImageRewardDownloadSuccess(response)
                    } else {
                        sendImageRewardDownloadFailed(response)
                    }

                    // The index is incremented only after the event is sent, so the "index" value
                    // in the success or failure event is the position of the URL that just
                    // finished.
                    downloadIndex ++
                    downloadNext()
                }
            }
        }
        return downloadListener!!
    }
    private var downloadManager: AdfurikunAdDownloadManager? = null
    /**
     * Position in contentUrls of the file being fetched; it is reset to 0 when preload starts,
     * when the chain ends and on destroy.
     */
    private var downloadIndex = 0

    var privacyPolicyUrl = ""

    // in sec
    var skipSec = 0
    /**
     * When 1, the download manager is created with its storage check for the cache turned on.
     */
    var isInHouseContents = 0

    var lpUrl = ""
    var contentsId = ""

    var playedEventInterval = 0

    // whether an ad can be closed prior to a screen transitioning away
    var adCloseBeforeTransition = 0

    // Number of times in 1day display ad
    var playbackFrequency = 0

    /**
     * 1 (the default) uses every URL in the region list; 0 uses only the first URL plus the
     * optional end card.
     */
    var isImageContents = 1
    var closeSec = DEFAULT_CLOSE_SEC
    var clickValidTiming = ClickValidTiming.FINISH

    enum class ClickValidTiming {
        FINISH, ALWAYS
    }

    var endCardImageUrl = ""
    /**
     * Filled only in initWorker; downloadNext reads it by downloadIndex.
     */
    val contentUrls = ArrayList<String>()

    override fun initWorker() {
        LogUtil.d("adfurikun", getTag() + ": init")

        FileUtil.saveAdnwState(activeAdnwStateList, adNetworkKey, FileUtil.AdnwState.INITIALIZING)

        try {
            // A missing or non-numeric option falls back to 1; an exception leaves the previous
            // value in place.
            isImageContents = getOptions()?.getString(KEY_IS_IMAGE_CONTENTS)?.toIntOrNull()?:1
        } catch (_: Exception) { }

        //Set the contents url
        getOptions()?.getStringArrayList(Util.getCountryCodeFromRegion())?.let{
            // Example: with the region list [a, b, c], mode 0 keeps only [a], which becomes [a,
            // endcard] below if an end card URL is set; mode 1 keeps [a, b, c].
            if(it.isNotEmpty()) {
                if (isImageContents == 0) {
                    //In this case, only the first element is used
                    contentUrls.add(it[0])
                } else {
                    contentUrls.addAll(it)
                }
            }
        }

        //Set the EndCard contents url
        endCardImageUrl = getOptions()?.getString("endcard_image_url_${Util.getCountryCodeFromRegion()}")?: ""

        contentsId = getOptions()?.getString(KEY_CONTENTS_ID)?: ""

        try {
            // Defaults to -1 when absent, which keeps isSkipEnable false.
            skipSec = getOptions()?.getString(KEY_SKIP_SEC)?.toIntOrNull()?: -1
        } catch (_: Exception) { }
        try {
            isInHouseContents = getOptions()?.getString(KEY_IS_IN_HOUSE_CONTENTS)?.toIntOrNull()?: 0
        } catch (_: Exception) { }

        lpUrl = getOptions()?.getString(KEY_LP_URL)?: ""

        privacyPolicyUrl = getOptions()?.getString(KEY_PRIVACY_POLICY_URL)?: ""

        try {
            closeSec = getOptions()?.getString(KEY_CLOSE_SEC)?.toIntOrNull()?: DEFAULT_CLOSE_SEC
            // Example: "0" or "-3" both become 5.
            if (closeSec <= 0) {
                closeSec = DEFAULT_CLOSE_SEC
            }
        } catch (_: java.lang.Exception) { }

        try {
            playedEventInterval = getOptions()?.getString(KEY_PLAYED_EVENT_INTERVAL)?.toIntOrNull()?: 0
        } catch (_: Exception) { }

        try {
            // Any value other than 1, including a missing one, gives FINISH.
            clickValidTiming = if (getOptions()?.getString(KEY_CLICK_VALID_TIMING)?.toIntOrNull() == 1) {
                ClickValidTiming.ALWAYS
            } else {
                ClickValidTiming.FINISH
            }
        } catch (_: Exception) { }

        try {
            adCloseBeforeTransition = if (getOptions()?.getString(KEY_AD_CLOSE_BEFORE_TRANSITION)?.toIntOrNull() == 1) 1 else 0
        } catch (_: Exception) { }

        try {
            playbackFrequency = getOptions()?.getString(KEY_PLAYBACK_FREQUENCY)?.toIntOrNull()?: 0
        } catch (_: Exception) { }

        //the end card image is downloaded together with the contents
        if (isImageContents == 0 && endCardImageUrl.isNotBlank()) {
            // Appended last, so the content downloads first and the end card second, giving the
            // two files that mode 0 needs.
            contentUrls.add(endCardImageUrl)
        }

        // With no URLs, downloadManager stays null, so preload returns without notifying and
        // preparedAdList is always empty.
        if(contentUrls.isNotEmpty()){
            //create the download manager
            val isCheckStorageForCache = isInHouseContents == 1
            val manager = AdfurikunAdDownloadManager(CONTENT_DIR, isCheckStorageForCache)
            val adInfoConfig = getInstance()?.mGetInfo?.adInfo?.adInfoConfig
            manager.init(
                obtainDownloadListener(),
                adInfoConfig?.inhouseAdEnoughFreeSpace,
                adInfoConfig?.inhouseAdMaxCacheCount
            )
            downloadManager = manager
        }

        // The state returns to NOTHING even when no manager was created.
        FileUtil.saveAdnwState(activeAdnwStateList, adNetworkKey, FileUtil.AdnwState.NOTHING)
    }

    /**
     * Accepts the parameters only when the list for the current region exists and has at least one
     * entry.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        return params?.let {
            val contentsArray = it.getStringArrayList(Util.getCountryCodeFromRegion())
            if (contentsArray != null && contentsArray.size > 0) {
                return true
            }
            false
        }?:false
    }

    override fun preload() {
        if(mIsLoading) {
            LogUtil.v("adfurikun", "${getTag()} : preload() already loading. skip")
            return
        }

        // When the daily cap is reached, the prepared list is cleared and failure is reported
        // without calling the base preload.
        if(!checkFrequency()) {
            downloadIndex = 0
            downloadManager?.prepareAdList?.clear()
            super.notifyPrepareFailure(AdNetworkError(adNetworkKey))
            LogUtil.v("adfurikun", "${getTag()} : preload() frequency limit")
            return
        }

        downloadManager?.let {
            super.preload()

            downloadIndex = 0
            it.prepareAdList?.clear()
            downloadNext()
        }
    }

    /**
     * Synchronized on the worker because it runs both from preload and from the download listener.
     * Cached files are handled by recursing in this call; an uncached file starts a download and
     * returns, and the chain resumes when the listener fires.
     */
    @Synchronized
    private fun downloadNext() {
        if (contentUrls.size > downloadIndex) {

            downloadManager?.let {
                val url = contentUrls[downloadIndex]

                // A non-null file means a usable cached copy exists, so it is reported as Cached
                // and skipped without downloading.
                it.setupValidAdCacheDownloadedFile(url)?.also { file ->
                    sendImageRewardDownloadCache(url, file)
                    downloadIndex ++
                    downloadNext()
                }?: run {
                    it.startDownload(contentUrls[downloadIndex])
                }
            }
        } else {
            downloadIndex = 0

            // Uses the same rule as isPrepared. Example: in mode 0, if the content downloads but
            // the end card fails, the list size is 1 and failure is reported.
            val canWeNotifyPrepareSuccess = (isImageContents == 0 && preparedAdList().size == 2) ||
                    (isImageContents == 1 && preparedAdList().isNotEmpty())
            if( canWeNotifyPrepareSuccess ){
                notifyPrepareSuccess()
            } else {
                super.notifyPrepareFailure(AdNetworkError(adNetworkKey))
            }
        }
    }

    fun preparedAdList(): ArrayList<File> {
        // An empty list is returned when there is no manager.
        return downloadManager?.existPrepareAdList()?: ArrayList()
    }

    /**
     * Also returns false while a load is still in progress, even if enough files are already
     * prepared.
     */
    override fun isPrepared(): Boolean {
        val result =
            (((isImageContents == 0 && preparedAdList().size == 2) ||
                    (isImageContents == 1 && preparedAdList().isNotEmpty())) && !mIsLoading)
        LogUtil.d("adfurikun", getTag() + ": try isPrepared: " + result)
        return result
    }

    override fun play() {
        super.play()

        // With no current activity nothing is started and mIsPlaying is left unchanged. The static
        // field hands this worker to the activity before it starts.
        AdfurikunSdk.getCurrentActivity()?.let{
            mIsPlaying = true
            AdfurikunRewardAd.sAdNetworkWorker = this
            val intent = Intent(it, AdfurikunRewardAd::class.java)
            it.startActivity(intent)
        }
    }

    /**
     * The close is notified first and afterAdClose runs after it.
     */
    fun adClose() {
        notifyAdClose()
        afterAdClose()
    }

    fun finishPlaying() {
        notifyFinishPlaying()
    }

    fun startPlaying() {
        // Increments the per-user daily count that checkFrequency compares against
        // playbackFrequency.
        FileUtil.incrementInHouseAdFrequency(mUserAdId)
        notifyStartPlaying()
    }

    fun failedPlaying(errorCode: Int = 0, errorMessage: String = "") {
        notifyFailedPlaying(errorCode, errorMessage, 200)
    }

    fun isSkipEnable(): Boolean {
        // Skipping needs both a positive skipSec and the base class's canSkip.
        return skipSec > 0 && canSkip()
    }

    private fun sendImageRewardEvent(informationArray: JSONArray) {
        getInstance()?.let{
            AdfurikunEventTracker.sendInfo(it, "image_reward_download", informationArray, adNetworkKey)
        }
    }

    fun sendImageRewardDownloadSuccess(response: AdfurikunAdDownloadManager.Response) {
        val informationArray = JSONArray()
        informationArray.put(JSONObject().put("key", "result").put("value", "OK"))
        informationArray.put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
        informationArray.put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
        informationArray.put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
        informationArray.put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
        informationArray.put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        // Details about the cached file are added as an extra entry only when the conversion
        // returns one.
        AdfurikunAdDownloadManager.convertContentsCacheFileJsonObject(response.contentFilePath)?.also {
            informationArray.put(it)
        }

        sendImageRewardEvent(informationArray)
    }

    fun sendDisplayedCloseButtonEvent() {
        val informationArray = JSONArray()
        informationArray.put(JSONObject().put("key", "result").put("value", "displayed_close_button"))
        // Unlike sendImageRewardEvent, this passes getInstance() straight through rather than
        // skipping when it is null.
        AdfurikunEventTracker.sendInfo(getInstance(), "image_reward_ui", informationArray, adNetworkKey)
    }

    fun sendApplicationStateEvent(foreground: Boolean) {
        val informationArray = JSONArray()
        val state = if(foreground) "foreground" else "background"
        informationArray.put(JSONObject().put("key", "result").put("value", state))
        AdfurikunEventTracker.sendInfo(getInstance(), "application_state", informationArray, adNetworkKey)
    }

    fun sendPlayedIntervalEvent(time: Int) {
        val informationArray = JSONArray()
        informationArray.put(JSONObject().put("key", "time").put("value", time.toString()))
        AdfurikunEventTracker.sendInfo(getInstance(), "played_interval", informationArray, adNetworkKey)
    }

    fun sendImageRewardDownloadFailed(response: AdfurikunAdDownloadManager.Response) {
        val informationArray = JSONArray()
        informationArray.put(JSONObject().put("key", "result").put("value", "NG"))
        informationArray.put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
        informationArray.put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
        informationArray.put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
        informationArray.put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
        informationArray.put(JSONObject().put("key", "fail_reason").put("value", response.errorMessage))
        informationArray.put(JSONObject().put("key", "downloaded_contents_size").put("value", response.downloadedContentsSize.toString()))
        informationArray.put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))

        sendImageRewardEvent(informationArray)
    }

    fun sendImageRewardDownloadCache(contentsUrl: String, contentFilePath: File?) {
        val informationArray = JSONArray()
        informationArray.put(JSONObject().put("key", "result").put("value", "Cached"))
        informationArray.put(JSONObject().put("key", "contents_url").put("value", contentsUrl))

        AdfurikunAdDownloadManager.convertContentsCacheFileJsonObject(contentFilePath)?.also {
            informationArray.put(it)
        }

        sendImageRewardEvent(informationArray)
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    /**
     * A playbackFrequency of 0 means no limit. Otherwise today's date, in yyyyMMdd format, is
     * compared with the stored last impression date. On the same day the result is count < limit:
     * with a limit of 3, a count of 2 passes and a count of 3 fails. On a different day the stored
     * date is removed and the check passes.
     */
    fun checkFrequency() : Boolean {
        if (playbackFrequency == 0) {
            return true
        }

        val to = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date()).toString()
        val da = FileUtil.getInHouseAdLastImpDate()
        if (to == da) {
            val cnt = FileUtil.getInHouseAdFrequency(mUserAdId)
            LogUtil.v("adfurikun", "${getTag()} : check frequency count $cnt, max: $playbackFrequency")
            return (cnt < playbackFrequency)
        } else {
            FileUtil.removeInHouseAdLastImpDate()
        }
        return true
    }

    /**
     * Releases the manager and the listener and empties contentUrls, so a later preload finds no
     * manager and does nothing until initWorker runs again.
     */
    override fun destroy() {
        super.destroy()
        contentUrls.clear()
        downloadIndex = 0
        downloadManager?.destroy()
        downloadManager = null
        downloadListener = null
    }
}
