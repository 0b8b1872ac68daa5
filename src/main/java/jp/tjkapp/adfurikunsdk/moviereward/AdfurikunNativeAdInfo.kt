/*
 * Wraps one native ad that a NativeAdWorker produced: its title, description, network key,
 * optional network-specific parts object and the worker that produced it. Tracking calls and
 * clickable-view registration are forwarded to that worker, so each call does nothing when the
 * worker is null. getAdNetwork turns the stored key into a network enum. showDebugInformation
 * reads the worker's impression flag, load start time and ad view size to draw a debug overlay on
 * top of the ad's parent layout.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

open class AdfurikunNativeAdInfo {

    /**
     * Set only through registerClickableView and unregisterClickableView.
     */
    var clickableView: ArrayList<View>? = null
        private set

    /**
     * NativeAdのタイトルを返す
     */
    var title : String
        private set

    /**
     * NativeAdの説明文を返す
     */
    var description : String
        private set

    /**
     * Gets adnetwork key
     *
     * @return adNetworkKey
     */
    var adNetworkKey : String = ""
        private set

    /**
     * NativeAdのパーツを取得する
     *
     * @return Any? NativeAdのパーツ
     */
    var parts : Any? = null
        private set

    internal var worker : NativeAdWorker? = null
    internal var adId : String? = null
    internal var mediaTypeStatus: String? = null

    /**
     * Title and description start empty here; a null network key is stored as "" so getAdNetwork
     * always has a string to match.
     */
    constructor(worker: NativeAdWorker?, adnetworkKey: String?, adId: String?,
                parts: Any? = null) {
        this.title = ""
        this.description = ""
        this.worker = worker
        this.adNetworkKey = adnetworkKey?:""
        this.adId = adId
        this.parts = parts
    }

    /**
     * Same as the first constructor but with text fields set and parts left null.
     */
    constructor(worker: NativeAdWorker?, adnetworkKey: String?, adId: String?,
                title: String, description: String) {
        this.title = ""
        this.description = ""
        this.worker = worker
        this.adNetworkKey = adnetworkKey?:""
        this.adId = adId
        this.title = title
        this.description = description
    }

    /**
     * Takes description before title, the reverse of the second constructor, and may also take
     * parts.
     */
    constructor(worker: NativeAdWorker?, adnetworkKey: String?, adId: String?,
                description: String, title: String, parts: Any? = null) {
        this.worker = worker
        this.description = description
        this.title = title
        this.adNetworkKey = adnetworkKey?:""
        this.adId = adId
        this.parts = parts
    }

    /**
     * MovieFailedを通知する。
     * @param error ライブラリ統一のエラーコード,
     * @param errorCode ネイティブのエラーコード,
     * @param errorMessage エラーの詳細
     */
    internal fun trackMovieFailed(error: AdfurikunMovieError?, errorCode:Int = 0, errorMessage:String = "") {
        // errorCode and errorMessage default to 0 and "" when the caller only has the unified
        // error.
        worker?.notifyMovieFailed(error, errorCode, errorMessage)
    }

    /**
     * Gets adnetwork type from network key
     *
     * @return AdNetwork type or null if network not found
     */
    fun getAdNetwork(): AdfurikunAdNetwork.AdNetwork? {
        // Exact keys are matched first, e.g. "6041" gives FAN and "6122" gives MINTEGRAL.
        return when(adNetworkKey) {
            "6040", "6041", "6016" -> AdfurikunAdNetwork.AdNetwork.FAN
            "6000", "6011", "6012", "6013", "6014", "6015",
            "6210", "6211", "6212", "6213" -> AdfurikunAdNetwork.AdNetwork.APPLOVIN
            "6006", "6200", "6201", "6202", "6203", "6204", "6205", "6206", "6207", "6208" -> AdfurikunAdNetwork.AdNetwork.VUNGLE
            "6019" -> AdfurikunAdNetwork.AdNetwork.ADMOB
            "6220" -> AdfurikunAdNetwork.AdNetwork.ADMOB_FOR_MCM
            "6018" -> AdfurikunAdNetwork.AdNetwork.FIVE_CUSTOM
            "6017", "6090", "6091", "6092", "6093", "6094", "6095", "6096", "6097", "6098" -> AdfurikunAdNetwork.AdNetwork.PANGLE
            "6120", "6121", "6122", "6123", "6124", "6125", "6126", "6127", "6128", "6129" -> AdfurikunAdNetwork.AdNetwork.MINTEGRAL
            "6001", "6030", "6031", "6032", "6033", "6034", "6035", "6036", "6037", "6038" -> AdfurikunAdNetwork.AdNetwork.UNITY_ADS
            "6110", "6111", "6112", "6113", "6114", "6115", "6116", "6117", "6118", "6119" -> AdfurikunAdNetwork.AdNetwork.IRONSOURCE
            "6010", "6180", "6181", "6182", "6183", "6184" -> AdfurikunAdNetwork.AdNetwork.AMOAD
            "6140", "6141", "6142", "6143", "6144", "6145", "6146", "6147", "6148", "6149" -> AdfurikunAdNetwork.AdNetwork.FYBER
            "6060" -> AdfurikunAdNetwork.AdNetwork.GAM
            else -> {
                // Any other key starting with "8" or "1" counts as a JS tag, e.g. "8123" gives
                // JS_TAG, while "7000" matches nothing and yields null.
                if(adNetworkKey.startsWith("8") || adNetworkKey.startsWith("1")) {
                    AdfurikunAdNetwork.AdNetwork.JS_TAG
                } else {
                    null
                }
            }
        }
    }

    /**
     * Reports "Unknown" until mediaTypeStatus has been set.
     */
    val mediaType: String
        get() = mediaTypeStatus ?: "Unknown"

    /**
     * ネイティブ広告として利用する際にクリック対象のViewを登録するメソッド
     * NativeAdView以外を登録しない
     *
     * @param clickableViews NativeAdViewのViewのList
     */
    fun registerClickableView(clickableViews: ArrayList<View>?) {
        this.clickableView = clickableViews
        // Passing null clears the stored list without telling the worker anything.
        if (this.clickableView != null) {
            // Only a FAN worker receives the views; for other networks the list is only stored.
            val fanWorker = worker as? NativeAdWorker_Fan
            fanWorker?.registerClickableViews(this.clickableView!!)
        }
    }

    /**
     * デバグ情報の表示（デバグ用）
     *
     * @param layout ネイティブ広告の親レイアウト
     */
    fun showDebugInformation(layout: ViewGroup?) {
        // Needs a worker to read debug data from and a parent that already holds the ad view as
        // its first child.
        if (worker != null && layout != null && layout.childCount > 0) {
            // Remove old
            if (layout.getChildAt(1) != null && layout.getChildAt(1).findViewWithTag<View>("debugArea") != null) {
                layout.removeViewAt(1)
            }

            // Create RelativeLayout
            val relativeLayout = RelativeLayout(layout.context)
            relativeLayout.tag = "debugArea"
            // Sized to the ad view's width and its height plus 100 px; -1 (the MATCH_PARENT value)
            // is used when the worker has no ad view.
            val params = RelativeLayout.LayoutParams(worker?.nativeAdView?.width?:-1, worker?.nativeAdView?.height?.plus(100)?:-1)
            relativeLayout.setBackgroundColor(Color.TRANSPARENT)
            relativeLayout.layoutParams=params

            // Create TextView (left)
            val keyView = TextView(layout.context)
            val keyParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
            keyParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            keyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            keyView.setBackgroundColor(Color.YELLOW)
            keyView.layoutParams = keyParams

            // Create TextView (right)
            val impressionView = TextView(layout.context)
            val impressionParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
            impressionParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            impressionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            impressionView.setBackgroundColor(Color.YELLOW)
            impressionView.layoutParams = impressionParams
            impressionView.visibility = View.VISIBLE

            if (impressionView.text == null || impressionView.text.isEmpty()) {
                impressionView.visibility = View.INVISIBLE
            }

            // Create TextView (bottom right)
            val timeView = TextView(layout.context)
            val bottomParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            timeView.setBackgroundColor(Color.YELLOW)
            timeView.layoutParams = bottomParams
            timeView.text = ""

            // Add Debug Information for Test
            relativeLayout.addView(keyView, 0)
            relativeLayout.addView(impressionView, 1)
            relativeLayout.addView(timeView, 2)
            // Appended last, so with a single ad view child the overlay lands at index 1, where
            // the next call looks for it.
            layout.addView(relativeLayout)
            keyView.text = adNetworkKey
            impressionView.text = if (worker!!.isImpressionsed) "IMP" else ""
            LogUtil.d("adfurikun","showDebugInformation isImpressionsed :" + worker!!.isImpressionsed + " ")

            // Show elapsed time since load start
            var display = ""
            // Milliseconds since the worker began loading, shown in seconds with three decimals,
            // e.g. 2345 ms becomes "2.345s".
            val currentTime = (System.currentTimeMillis() - worker!!.mLoadStartTime).toDouble()
            try {
                display = String.format("%1.3f", currentTime / 1000.0)
                timeView.text = "${display}s"
            } catch (e: Exception) {
                e.printStackTrace()
                display = "0"
                timeView.text = "${display}s"
            }

        }
    }

    /**
     * クリックの計測
     */
    internal fun trackClick() {
        // Forwards the click to the worker for measurement; like the other track methods, it is a
        // no-op when there is no worker.
        worker?.notifyClick()
    }

    /**
     * ムービー視聴完了の計測
     *
     * @param isVideo 動画かどうか fbの場合必須
     */
    internal fun trackMovieFinish(isVideo: Boolean) {
        worker?.notifyMovieFinish(isVideo)
    }

    /**
     * ムービー開始の計測
     */
    internal fun trackMovieStart() {
        worker?.notifyMovieStart()
    }

    /**
     * クリックableなviewの登録を外す
     * この関数はライブラリ内で利用します
     */
    fun unregisterClickableView() {
        // Only drops the stored list; the worker is not told.
        this.clickableView = null
    }
}
