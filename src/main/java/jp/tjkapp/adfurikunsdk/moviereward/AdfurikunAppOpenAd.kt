/*
 * Loads and shows one app open ad. Two GetInfo objects fetch ad settings: one warms up workers in
 * initialize, the other serves load requests. A load runs checkCriteria and onAdInfoReceived, then
 * loadNextWorker tries the configured networks one worker at a time until workerListener reports a
 * successful preload. A delayed task on a private HandlerThread enforces the deadline in
 * loadEndTime. The flags loading, currentPlaying and waitingRespondGetInfo, adDetailIndex and the
 * two worker references are shared state, mostly changed inside tasks posted to the main thread
 * handler. play needs a worker prepared by a successful load, and consumes it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.util.Collections
import java.util.UUID
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker

/**
 * アプリ起動広告(App open ad)
 */
class AdfurikunAppOpenAd(
    val appId: String?,
    context: Context?
) {
    /**
     * Set once by initialize; later initialize calls only log.
     */
    private var initialized = false
    /**
     * Used only for warm-up in initialize, and force-updated after every ad close.
     */
    private var initGetInfo: GetInfo? = null
    private var initGetInfoListener: GetInfo.GetInfoListener? = null
    /**
     * True from an accepted load until success, failure or timeout; it rejects a second load and
     * gates the load GetInfo listener.
     */
    private var loading = false
    /**
     * True only while initialize waits for settings; load clears it so loadAdWorkers does nothing
     * once loading has started.
     */
    private var waitingRespondGetInfo = false
    private var loadGetInfo: GetInfo? = null
    private var loadGetInfoListener: GetInfo.GetInfoListener? = null
    private var appLogoIcon: Int? = null

    private var listener: AdfurikunAppOpenAdListener? = null
    private var userAgent: String? = null

    /**
     * Absolute deadline in milliseconds; it stays 0 until the first load, and checkCanceled treats
     * 0 as no deadline.
     */
    private var loadEndTime: Long = 0
    private var timerHandler: Handler? = null
    /**
     * Ordered network list for the current load; load and checkCanceled reset it to null.
     */
    private var adInfoDetails: MutableList<AdInfoDetail>? = null
    /**
     * Starts at -1 because nextDetail increments before reading, so the first read uses index 0.
     */
    private var adDetailIndex = -1
    /**
     * The worker currently preloading; onLoadSuccess promotes it to currentWorker.
     */
    private var loadingWorker: AppOpenAdWorker? = null
    /**
     * Non-null means a prepared ad; play clears it after starting playback.
     */
    private var currentWorker: AppOpenAdWorker? = null
    /**
     * Per-network errors from one load, passed with the prepare failure.
     */
    private var errorDetails: MutableList<AdNetworkError>? = null

    private var wasInitSent: Boolean = false
    /**
     * Set by play and cleared on close or playback failure; it blocks overlapping play calls.
     */
    private var currentPlaying: Boolean = false

    /**
     * load posts this with a delay on timerHandler, and success or failure removes it. If it fires
     * while loading, checkCanceled reports NO_AD once the deadline has passed.
     */
    private val checkTimeoutTask = object : Runnable {
        override fun run() {
            // Load state is changed only on the main thread, so the check runs there.
            AdfurikunSdk.getMainThreadHandler()?.post {
                if (loading) {
                    checkCanceled()
                }
            }
        }
    }
    /**
     * One listener shared by every worker that loadNextWorker creates; its callbacks advance or
     * end the waterfall.
     */
    private val workerListener = object : AppOpenAdWorker.WorkerListener {
        override fun onLoadSuccess(adNetworkKey: String?) {
            // The timeout task is removed first so it cannot report failure for a load that just
            // succeeded.
            timerHandler?.removeCallbacks(checkTimeoutTask)
            FileUtil.removeAdfCrashFlg(appId)

            // リクエスト完了の前にタイムアウトが起こる可能性がある
            if (checkCanceled()) return
            loading = false

            // 読み込み成功
            currentWorker = loadingWorker
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad onPrepareSuccess returned. adnetworkKey: $adNetworkKey"
            )

            // Prepare success is posted to the main thread.
            val handler = AdfurikunSdk.getMainThreadHandler()
            handler?.post {
                listener?.onPrepareSuccess(appId)
            }
        }

        override fun onLoadFail(adNetworkError: AdNetworkError?) {
            val adDetails = adInfoDetails
            // The count is 0 after a cancellation, because checkCanceled sets adInfoDetails to
            // null.
            val adCount = if (adDetails != null) adDetails.size else 0

            // エラー
            if (adNetworkError != null) {
                errorDetails?.add(adNetworkError)
            }

            // 次の広告ネットワークへ移る
            if (adCount > adDetailIndex) {
                // Example: with 3 details and index 2 failing, 3 > 2 calls loadNextWorker. It
                // moves the index to 3, finds no detail and calls onLoadFail(null). Then 3 > 3 is
                // false and NO_AD is reported.
                loadNextWorker()

                // 全部の広告ネットワークで失敗した
            } else {
                FileUtil.removeAdfCrashFlg(appId)

                // A passed deadline has already been reported by checkCanceled, so returning
                // avoids a second failure callback.
                if (checkCanceled()) return
                checkFailed(AdfurikunMovieError.MovieErrorType.NO_AD)
            }
        }

        override fun onStartPlaying(adNetwork: AppOpenAdData) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad onStartPlaying returned. adnetworkKey: ${adNetwork.adnetworkKey}"
            )
            // Forwarded directly, not posted, so it arrives on the thread the worker calls from.
            listener?.onStartPlaying(adNetwork)
        }

        override fun onFailedPlaying(
            adnetwork: AppOpenAdData,
            adfurikunMovieError: AdfurikunMovieError?
        ) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad onFailedPlaying returned. adnetworkKey: ${adnetwork.adnetworkKey}, error: " +
                        "${adfurikunMovieError?.errorType?.name}"
            )

            // Clearing this lets play run again once a new load prepares a worker.
            currentPlaying = false
            listener?.onFailedPlaying(adnetwork, adfurikunMovieError)
        }

        override fun onAdClose(adNetwork: AppOpenAdData) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad onAdClose returned. adnetworkKey: ${adNetwork.adnetworkKey}"
            )

            // 強制終了のフラグを削除
            FileUtil.removeAdfCrashFlg(appId)

            currentPlaying = false
            listener?.onAdClose(adNetwork)

            // 広告情報を再取得する
            initGetInfo?.forceUpdate()
        }
    }

    /**
     * Setup runs only when the app id passes validation; otherwise both GetInfo objects and
     * timerHandler stay null.
     */
    init {
        adDetailIndex = -1

        AdfurikunSdk.init(context)
        if (AdfurikunEventTracker.validateAppIdAndSendIfSevere(appId)) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad init called"
            )
            AdfurikunEventTracker.setInitTime(appId)

            // One session id is saved and shared by both GetInfo objects.
            val sessionId = UUID.randomUUID().toString()

            // Request パラメータ作成
            GlossomAdsDevice.loadUserAgent(AdfurikunSdk.getAppContext()) { ua ->
                userAgent = ua
            }
            if (appId != null) {
                FileUtil.saveSessionId(appId, sessionId)
            }

            // Preload 取得の設定
            loadGetInfo = GetInfo(appId ?: "", userAgent, 27, sessionId).apply {
                getInfoListener = this@AdfurikunAppOpenAd.obtainLoadGetInfoListener()
            }

            // InitComplete 取得の設定
            initGetInfo = GetInfo(appId ?: "", userAgent, 27, sessionId).apply {
                getInfoListener = this@AdfurikunAppOpenAd.obtainInitGetInfoListener()
            }

            // タイマー開始
            val thread = HandlerThread("adfurikun_app_open_ads")
            thread.start()
            timerHandler = Handler(thread.looper)
        }
    }

    /**
     * Ends the load and cancels the timeout. The failure carries errorDetails, which is null after
     * a cancellation because checkCanceled clears it first.
     */
    private fun checkFailed(errorType: AdfurikunMovieError.MovieErrorType) {
        loading = false
        timerHandler?.removeCallbacks(checkTimeoutTask)

        AdfurikunDebugLogEventManager.addDebugLogEvent(
            appId,
            "appopenad onPrepareFailure returned. error: ${errorType.name}"
        )

        val handler = AdfurikunSdk.getMainThreadHandler()
        handler?.post {
            listener?.onPrepareFailure(appId, AdfurikunMovieError(errorType, errorDetails))
        }
    }

    /**
     * Created lazily once and reused; destroy drops it.
     */
    private fun obtainInitGetInfoListener(): GetInfo.GetInfoListener? {
        if (initGetInfoListener == null) {
            initGetInfoListener = object : GetInfo.GetInfoListener {
                override fun updateSuccess(adInfo: AdInfo?) {
                    // loadAdWorkers acts only while initialize is waiting and no load is running.
                    loadAdWorkers(adInfo)
                }

                override fun updateFail(failType: Int, failResult: String?, exception: java.lang.Exception?) {
                    // A failed warm-up fetch only stops the waiting; the app gets no callback.
                    waitingRespondGetInfo = false
                }
            }
        }
        return initGetInfoListener
    }

    private fun obtainLoadGetInfoListener(): GetInfo.GetInfoListener? {
        if (loadGetInfoListener == null) {
            loadGetInfoListener = object : GetInfo.GetInfoListener {
                override fun updateSuccess(adInfo: AdInfo?) {
                    // Responses that arrive after the load has ended are ignored.
                    if (loading) {
                        if (adInfo != null) {
                            // checkCriteria has already reported the failure when it returns
                            // false.
                            if (!checkCriteria(adInfo)) {
                                return
                            }
                            onAdInfoReceived(adInfo)
                        } else {
                            checkFailed(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
                        }
                    }
                }

                override fun updateFail(failType: Int, failError: String?, exception: java.lang.Exception?) {
                    if (loading) {
                        checkFailed(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
                    }
                }
            }
        }
        return loadGetInfoListener
    }

    /**
     * 初期化
     */
    fun initialize(appLogoIcon: Int? = null) {
        AdfurikunDebugLogEventManager.addDebugLogEvent(
            appId,
            "appopenad initialize called. appLogoIcon: $appLogoIcon"
        )

        // The icon id is kept for every later worker init. Cached settings are used at once;
        // otherwise the fetched result arrives through the init listener.
        if (!initialized) {
            initialized = true

            // AdInfo を取得して、各アドワーカーにセットして初期化
            waitingRespondGetInfo = true
            this.appLogoIcon= appLogoIcon
            initGetInfo?.let { getinfo ->
                val adInfo = getinfo.adInfoCache
                if (adInfo != null) {
                    loadAdWorkers(adInfo)
                } else {
                    getinfo.forceUpdate()
                }
            }
        }
    }

    /**
     * Destroys both GetInfo objects and both workers and drops the references, so isPrepared is
     * false afterwards.
     */
    @Synchronized
    fun destroy() {
        AdfurikunDebugLogEventManager.addDebugLogEvent(appId, "appopenad destroy called")
        loadGetInfo?.destroy()
        loadGetInfo = null
        loadGetInfoListener = null
        initGetInfo?.destroy()
        initGetInfo = null
        initGetInfoListener = null
        adInfoDetails?.clear()
        adInfoDetails = null
        errorDetails = null
        loadingWorker?.destroy()
        loadingWorker = null
        currentWorker?.destroy()
        currentWorker = null
    }

    /**
     * True from onLoadSuccess until play hands the worker over or destroy runs.
     */
    fun isPrepared(): Boolean {
        return currentWorker != null
    }

    @Synchronized
    fun load(timeoutMillis: Long) {
        AdfurikunDebugLogEventManager.addDebugLogEvent(
            appId,
            "appopenad load($timeoutMillis) called. isLoading: $loading"
        )

        val handler = AdfurikunSdk.getMainThreadHandler()

        // The body runs on the main thread, the same thread that the timeout check and worker
        // setup post to.
        handler?.post {
            // 二重ロード防止
            if (loading) {
                // A load during an active load is rejected with LOADING and leaves the running
                // load untouched.
                listener?.onPrepareFailure(
                    appId,
                    AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.LOADING)
                )
                return@post
            }

            loading = true
            waitingRespondGetInfo = false

            var newTimeoutMillis = timeoutMillis
            // Example: load(0) or a negative value uses 3000 ms, so loadEndTime becomes now +
            // 3000.
            if (newTimeoutMillis <= 0L) {
                newTimeoutMillis = 3000
            }
            loadEndTime = System.currentTimeMillis() + newTimeoutMillis
            adDetailIndex = -1
            adInfoDetails = null
            loadingWorker = null
            // A synchronized list, because worker callbacks append to it.
            errorDetails = Collections.synchronizedList(ArrayList<AdNetworkError>())

            timerHandler?.apply {
                // タイムアウト設定
                postDelayed(checkTimeoutTask, newTimeoutMillis)
            }

            // 広告(AdInfo)を取得。キャッシュがあれば使用する
            loadGetInfo?.also { getinfo ->
                AdfurikunEventTracker.setRequestGetinfoTime(appId)
                // The cache is used only when the crash flag is unset. The flag is saved before
                // the cache is used and removed on load success, total failure or ad close. If it
                // is still set from an earlier attempt, fresh settings are fetched instead.
                if (!FileUtil.isAdfCrashFlg(appId)) {
                    val adInfo = getinfo.adInfoCache
                    if (adInfo != null) {
                        FileUtil.saveAdfCrashFlg(appId)
                        getinfo.adInfo = adInfo
                        AdfurikunEventTracker.setResponseGetinfoTime(appId)
                        if (!checkCriteria(adInfo)) {
                            return@post
                        }
                        onAdInfoReceived(adInfo)
                        return@post
                    }
                }
                // The fetched result is handled by the load GetInfo listener.
                getinfo.forceUpdate()
            }
        }
    }

    /**
     * Sends events, reorders the networks for the delivery mode, builds the detail list and starts
     * the waterfall.
     */
    @Synchronized
    private fun onAdInfoReceived(adInfo: AdInfo?) {
        adInfo?.let {
            AdfurikunEventTracker.setResponseGetinfoTime(appId)

            // app_init, ad_load イベント送信
            if (!wasInitSent) {
                // app_init is sent once per instance; ad_load is sent for every settings object
                // received, each with a new load id.
                wasInitSent = true
                AdfurikunEventTracker.sendAppInit(null, loadGetInfo)
            }
            loadGetInfo?.let { getinfo ->
                getinfo.createLoadId()
                AdfurikunEventTracker.sendAdLoad(null, getinfo)
            }

            // WATERFALL と HYBRID を実装
            try {
                // WATERFALL takes the convertSameAdNetworkWeight result only when it is non-empty.
                // HYBRID sorts in place. RANDOM is reordered later in orderDetailsByWeight. An
                // exception keeps the current order.
                when(it.deliveryWeightMode) {
                    DeliveryWeightMode.WATERFALL -> {
                        val currentList = adInfo.adInfoDetailArray
                        val sortedList = Util.convertSameAdNetworkWeight(currentList)
                        if (sortedList.size > 0) {
                            adInfo.adInfoDetailArray.clear()
                            adInfo.adInfoDetailArray.addAll(sortedList)
                        }
                    }
                    DeliveryWeightMode.HYBRID -> {
                        adInfo.sortOnHybrid()
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
            }

            // load resets this to null, so each load builds the list once.
            if (adInfoDetails == null) {
                adInfoDetails = orderDetailsByWeight(adInfo)
            }

            loadNextWorker()
        }
    }

    /**
     * Checks the deadline, then takes the next detail. A detail whose worker cannot be created or
     * rejects its parameters is skipped by recursion. The outcome of a started preload comes back
     * through workerListener.
     */
    @Synchronized
    private fun loadNextWorker() {
        if (checkCanceled()) return

        val nextDetail = nextDetail(adInfoDetails)
        if (nextDetail != null) {
            val adNetworkKey = nextDetail.adNetworkKey
            LogUtil.w("adfurikun", "作成対象: $adNetworkKey")

            val worker = AppOpenAdWorker.createWorker(adNetworkKey)
            if (worker != null && worker.isCheckParams(nextDetail.convertParamToBundle())) {
                // Assigned before posting, so a cancellation can destroy the worker even if its
                // init has not run yet.
                loadingWorker = worker
                val handler = AdfurikunSdk.getMainThreadHandler()
                handler?.post {
                    try {
                        worker.init(
                            nextDetail,
                            loadGetInfo,
                            appId,
                            userAgent,
                            27,
                            appLogoIcon
                        )
                        worker.setWorkerListener(workerListener)
                        worker.preload()
                        LogUtil.i("adfurikun", "作成した: $adNetworkKey")
                    } catch (e: Exception) {
                    }
                }
                return
            }

            LogUtil.i("adfurikun", "作成できない: $adNetworkKey")
            loadNextWorker()
        } else {
            // すべての Worker の作成・ロードに失敗したことを通知
            loading = false
            workerListener.onLoadFail(null)
        }
    }

    /**
     * The index is advanced even on failure. Reading past the end throws inside get and is caught,
     * so the result is null; a null list also gives null.
     */
    private fun nextDetail(details: List<AdInfoDetail>?): AdInfoDetail? {
        try {
            adDetailIndex++
            return details?.get(adDetailIndex)
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Example: loadEndTime 1000 and clock 1200 cancel the load. Its state is cleared, the loading
     * worker is destroyed and NO_AD is reported. loadEndTime 0 never cancels.
     */
    private fun checkCanceled(): Boolean {
        val cBool: Boolean
        if (loadEndTime <= 0) {
            cBool = false
        } else {
            cBool = loadEndTime < System.currentTimeMillis()
        }
        if (cBool) {
            loading = false

            adDetailIndex = -1
            adInfoDetails = null
            loadingWorker?.destroy()
            loadingWorker = null
            errorDetails = null

            checkFailed(AdfurikunMovieError.MovieErrorType.NO_AD)

            return true
        } else {
            return false
        }
    }

    /**
     * Only RANDOM reorders. Each detail is weighted for the device region's country code, with 0
     * when the country is missing. The AdInfo's own list is rebuilt in place by drawing entities,
     * and draws without an AdInfoDetail are dropped, so the list can shrink.
     */
    private fun orderDetailsByWeight(adInfo: AdInfo) : MutableList<AdInfoDetail> {
        /* Weight指定従って順序をする */
        if (DeliveryWeightMode.RANDOM == adInfo.deliveryWeightMode) {
            try {
                val countAdInfoDetail = adInfo.adInfoDetailArray.size
                if (countAdInfoDetail > 0) {
                    val currentList = adInfo.adInfoDetailArray
                    val randomSelect = RandomWeightSelector()
                    val countryCode = Util.getCountryCodeFromRegion()
                    for (adInfoDetail in currentList) {
                        var countryWeight = 0
                        val weightMap = adInfoDetail.weight
                        if (weightMap != null && weightMap.containsKey(countryCode)) {
                            countryWeight = weightMap[countryCode] ?: 0
                        }
                        randomSelect.add(
                            adInfoDetail.adNetworkKey,
                            countryWeight,
                            adInfoDetail as Any
                        )
                    }

                    // 重み付きランダムで並べ替える
                    currentList.clear()
                    for (i in 0 until countAdInfoDetail) {
                        val entity = randomSelect.nextEntity()
                        val sortDetail = entity?.userdata as? AdInfoDetail
                        if (sortDetail != null) currentList.add(sortDetail)
                    }
                    return currentList
                }
            } catch (e: Exception) {
            }
        }
        return adInfo.adInfoDetailArray
    }

    /**
     * Exceptions are swallowed, so the criteria then count as passed.
     */
    private fun checkCriteria(adInfo: AdInfo): Boolean {
        try {
            // 再生回数検証
            val playbackFreq = adInfo.adInfoConfig.playbackFrequency
            // Example: playbackFrequency 5 with 5 recorded plays fails with
            // PLAYBACK_FREQUENCY_FAILURE; 0 disables the check.
            if (playbackFreq > 0) {
                val freqCount = FileUtil.getPlaybackFrequency(appId)
                if (freqCount >= playbackFreq) {
                    checkFailed(AdfurikunMovieError.MovieErrorType.PLAYBACK_FREQUENCY_FAILURE)
                    return false
                }
            }

            // 再生間隔検証
            val freqInterval = adInfo.adInfoConfig.playbackFrequencyInterval
            val intervalCount = FileUtil.getPlaybackFrequencyInterval(appId)
            // Example with interval 3: a count of 2 fails (2 < 3), 4 fails (4 % 3 = 1), and 6
            // passes. A failure also calls savePlaybackFrequencyInterval, as play does. An
            // interval of 1 or less, or a count of 0, skips the check.
            if (freqInterval > 1 && intervalCount > 0) {
                if (intervalCount < freqInterval ||
                    intervalCount % freqInterval > 0) {
                    FileUtil.savePlaybackFrequencyInterval(appId)
                    checkFailed(AdfurikunMovieError.MovieErrorType.PLAYBACK_FREQUENCY_INTERVAL_FAILURE)
                    return false
                }
            }
        } catch (e: Exception) {
        }
        return true
    }

    /**
     * Initializes one worker per distinct network name on the main thread. This class keeps no
     * reference to these workers; loads create their own in loadNextWorker.
     */
    private fun loadAdWorkers(adInfo: AdInfo?) {
        if (!loading) {
            if (waitingRespondGetInfo) {
                val handler = AdfurikunSdk.getMainThreadHandler()
                handler?.post {
                    try {
                        val list = adInfo?.adInfoDetailArray
                        if (list != null) {
                            val loadedList = HashSet<String>()
                            for (detail in list) {
                                val adNetworkName =
                                    AppOpenAdWorker.convertAdNetworkKeyToName(detail.adNetworkKey)
                                if (loadedList.contains(adNetworkName)) continue

                                val worker = AppOpenAdWorker.createWorker(detail.adNetworkKey)
                                if (worker != null && worker.isCheckParams(detail.convertParamToBundle())) {
                                    worker.init(
                                        detail,
                                        loadGetInfo,
                                        appId,
                                        userAgent,
                                        27,
                                        appLogoIcon
                                    )
                                    loadedList.add(adNetworkName)
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                // Cleared right after posting, so a second settings response does not repeat the
                // warm-up.
                waitingRespondGetInfo = false
            }
        }
    }

    /**
     * Does nothing while playing or with no prepared worker. The play counters and crash flag are
     * saved before playback, and currentWorker is cleared so each prepared ad plays once and needs
     * a new load.
     */
    @Synchronized
    fun play(activity: Activity) {
        AdfurikunDebugLogEventManager.addDebugLogEvent(
            appId,
            "appopenad play called. isPlaying: $currentPlaying"
        )

        val handler = AdfurikunSdk.getMainThreadHandler()
        handler?.post {
            val worker = currentWorker
            if (currentPlaying || worker == null) {
                return@post
            }

            FileUtil.savePlaybackFrequency(appId)
            FileUtil.savePlaybackFrequencyInterval(appId)
            FileUtil.saveAdfCrashFlg(appId)

            AdfurikunSdk.setActivity(activity)
            currentPlaying = true
            worker.play()
            currentWorker = null
        }
    }

    /**
     * Callbacks read this field when they are delivered; null stops them.
     */
    fun setAdfurikunAppOpenAdListener(listener: AdfurikunAppOpenAdListener?) {
        this.listener = listener
    }

    companion object
}
