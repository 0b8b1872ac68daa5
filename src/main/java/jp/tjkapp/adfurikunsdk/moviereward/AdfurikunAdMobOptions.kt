/*
 * Carries the options an app sets for the AdMob adapter and turns them into string entries of a
 * Bundle under fixed keys. createExtrasBundle writes them; the companion functions read such a
 * Bundle back on the other side. settingAdfurikunAdMobOptions pushes the flags into AdfurikunSdk,
 * while the convert functions return the load timeout, custom parameters and native ad size. Unset
 * nullable flags are left out of the Bundle, so the reader only acts on keys that are present.
 * Every read and write swallows exceptions and keeps whatever it had already done.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import org.json.JSONObject
import java.util.HashMap

/**
 * AdMobアダプター初期化時のオプション
 */
@Suppress("unused")
class AdfurikunAdMobOptions {

    /** 詳細ログ表示 */
    internal var mIsDebugMode = false

    /** 動画再生時のサウンドをONにするかどうか */
    internal var mSoundState: Boolean? = null

    /** ユーザー同意有無 */
    internal var mHasUserConsent: Boolean? = null
    /**
     * Null means never set: createExtrasBundle then writes no key, and
     * settingAdfurikunAdMobOptions skips the matching AdfurikunSdk setter.
     */
    internal var mIsChildDirected: Boolean? = null
    internal var mIsGoogleFamiliesPolicy: Boolean? = null
    /**
     * Not nullable, so it is always written; the reader only acts when it is true.
     */
    internal var mIsApplicationForChild: Boolean = false
    /**
     * A null or empty map writes no key, so convertCustomParams later returns null.
     */
    internal var mCustomParams: Map<String, String>? = null
    /**
     * The default 0 is written as "0.0", which the reader cannot tell apart from a missing or
     * unparsable value.
     */
    internal var mLoadTimeout: Float = 0F
    /**
     * The default 0 here and in the height matches what convertNativeAdWidth and
     * convertNativeAdHeight return for a missing key.
     */
    internal var mNativeAdWidth: Int = 0
    internal var mNativeAdHeight: Int = 0

    /**
     * ネイティブ広告のサイズを指定する
     */
    fun setNativeAdSize(width: Int, height: Int) {
        // No range check is made; any int, negative included, is written as given.
        mNativeAdWidth = width
        mNativeAdHeight = height
    }

    /**
     * 詳細ログを表示する
     * @param isDebugMode true:すべてのログを出力する false:ログを出力しない
     */
    fun setDebugMode(isDebugMode: Boolean) {
        this.mIsDebugMode = isDebugMode
    }

    /**
     * 動画再生時のサウンドを設定する
     * @param soundState true:OnにしてMutedしない false:OffにしてMutedする
     */
    fun setSoundState(soundState: Boolean) {
        mSoundState = soundState
    }

    /**
     * ユーザの同意を取得したかどうかを設定する
     * @param hasUserConsent true: 同意取得済み false: 同意を取得していない
     */
    fun setHasUserConsent(hasUserConsent: Boolean) {
        mHasUserConsent = hasUserConsent
    }

    /**
     * 子供向けのアプリかどうかを設定する
     * @param isChildDirected true: 子供向けである false: 子供向けではない
     */
    fun setChildDirected(isChildDirected: Boolean) {
        mIsChildDirected = isChildDirected
    }

    /**
     *  Googleのファミリーポリシーに準拠しているかを設定する
     * @param isGoogleFamiliesPolicy true: 準拠している false: 準拠していない
     */
    fun setGoogleFamiliesPolicy(isGoogleFamiliesPolicy: Boolean) {
        mIsGoogleFamiliesPolicy = isGoogleFamiliesPolicy
    }

    /**
     * 子供向けアプリからのリクエストかどうかを設定する
     * @param isApplicationForChild true: 子供向けアプリ false: 子供向けアプリ以外
     */
    fun setApplicationForChild(isApplicationForChild: Boolean) {
        mIsApplicationForChild = isApplicationForChild
    }

    /**
     * カスタムパラメータを設定する
     *
     * @param customParams Map<String, String>型のパラメータ
     */
    fun setCustomParams(customParams: Map<String, String>?) {
        this.mCustomParams = customParams
    }

    /**
     * ロードのタイムアウト時間を設定する
     * @param timeout ロードのタイムアウト時間
     */
    fun setLoadTimeout(timeout: Float) {
        this.mLoadTimeout = timeout
    }

    /**
     * 設定内容を格納した [Bundle] を作成する
     *
     * @return [Bundle]
     */
    fun createExtrasBundle(): Bundle {
        // Every value is stored as a string and parsed back by the companion functions, e.g. a
        // timeout of 5F becomes "5.0".
        val bundle = Bundle()
        // If a put fails, the entries written before it are kept and the partly filled Bundle is
        // still returned.
        try {
            bundle.putString(KEY_DEBUG_MODE, mIsDebugMode.toString())
            // Each nullable option is written only when set, so its key's presence tells the
            // reader it was chosen.
            mSoundState?.let {
                bundle.putString(KEY_SOUND_STATE, it.toString())
            }
            mHasUserConsent?.let {
                bundle.putString(KEY_HAS_USER_CONSENT, it.toString())
            }
            mIsChildDirected?.let {
                bundle.putString(KEY_IS_CHILD_DIRECTED, it.toString())
            }
            mIsGoogleFamiliesPolicy?.let {
                bundle.putString(KEY_IS_GOOGLE_FAMILIES_POLICY, it.toString())
            }
            bundle.putString(KEY_IS_APPLICATION_FOR_CHILD, mIsApplicationForChild.toString())
            mCustomParams?.let {
                // An empty map is skipped, so the reader sees no key at all rather than "{}".
                if (it.isNotEmpty()) {
                    val jsonObject = JSONObject()
                    for ((key, value) in it) {
                        jsonObject.put(key, value)
                    }
                    // The map travels as one JSON object string, e.g. {"a":"1"}, which
                    // convertCustomParams parses back.
                    bundle.putString(KEY_CUSTOM_PARAMS, jsonObject.toString())
                }
            }
            bundle.putString(KEY_LOAD_TIMEOUT, mLoadTimeout.toString())

            // Width and height are written even at 0, so the reader always finds both keys.
            bundle.putString(KEY_NATIVE_AD_WIDTH, mNativeAdWidth.toString())
            bundle.putString(KEY_NATIVE_AD_HEIGHT, mNativeAdHeight.toString())
        } catch (ignored: Exception) {
        }
        return bundle
    }

    companion object {
        private const val KEY_DEBUG_MODE = "ADF_DEBUG_MODE"
        private const val KEY_SOUND_STATE = "ADF_SOUND_STATE"
        private const val KEY_HAS_USER_CONSENT = "ADF_HAS_USER_CONSENT"
        private const val KEY_IS_CHILD_DIRECTED = "ADF_IS_CHILD_DIRECTED"
        private const val KEY_IS_GOOGLE_FAMILIES_POLICY = "ADF_IS_GOOGLE_FAMILIES_POLICY"
        private const val KEY_IS_APPLICATION_FOR_CHILD = "ADF_IS_APPLICATION_FOR_CHILD"
        private const val KEY_CUSTOM_PARAMS = "ADF_CUSTOM_PARAMS"
        private const val KEY_LOAD_TIMEOUT = "ADF_LOAD_TIMEOUT"
        private const val KEY_NATIVE_AD_WIDTH = "ADF_NATIVE_AD_WIDTH"
        private const val KEY_NATIVE_AD_HEIGHT = "ADF_NATIVE_AD_HEIGHT"

        /**
         * AdMobアダプター初期化時のオプションを設定する
         *
         * @param bundle 設定が格納された [Bundle]
         * @param isTestMode テストモードを設定
         */
        internal fun settingAdfurikunAdMobOptions(bundle: Bundle?, isTestMode: Boolean) {
            // A null Bundle skips every flag but still reaches the test mode call below.
            bundle?.apply {
                try {
                    if (containsKey(KEY_DEBUG_MODE)) {
                        (getString(KEY_DEBUG_MODE)?.toBoolean() ?: false).also {
                            AdfurikunSdk.setLogLevel(if (it) LogLevel.VERBOSE else LogLevel.NONE)
                            LogUtil.d("adfurikun", "AdfurikunAdMobOptions isDebugMode: $it")
                        }
                    }
                    if (containsKey(KEY_SOUND_STATE)) {
                        (getString(KEY_SOUND_STATE)?.toBoolean() ?: false).also {
                            AdfurikunSdk.setAdfurikunMovieSoundState(it)
                            LogUtil.d("adfurikun", "AdfurikunAdMobOptions soundState: $it")
                        }
                    }
                    if (containsKey(KEY_HAS_USER_CONSENT)) {
                        // Unlike debug mode and sound, there is no false fallback here, so a
                        // present key with a null value passes null to the setter.
                        getString(KEY_HAS_USER_CONSENT)?.toBoolean().also {
                            AdfurikunSdk.setHasUserConsent(it)
                            LogUtil.d("adfurikun", "AdfurikunAdMobOptions hasUserConsent: $it")
                        }
                    }
                    if (containsKey(KEY_IS_CHILD_DIRECTED)) {
                        getString(KEY_IS_CHILD_DIRECTED)?.toBoolean().also {
                            AdfurikunSdk.setChildDirected(it)
                            LogUtil.d("adfurikun", "AdfurikunAdMobOptions isChildDirected: $it")
                        }
                    }
                    if (containsKey(KEY_IS_GOOGLE_FAMILIES_POLICY)) {
                        getString(KEY_IS_GOOGLE_FAMILIES_POLICY)?.toBoolean().also {
                            AdfurikunSdk.setGoogleFamiliesPolicy(it)
                            LogUtil.d("adfurikun", "AdfurikunAdMobOptions isGoogleFamiliesPolicy: $it")
                        }
                    }
                    if (containsKey(KEY_IS_APPLICATION_FOR_CHILD)) {
                        (getString(KEY_IS_APPLICATION_FOR_CHILD)?.toBoolean() ?: false).also {
                            // A false value makes no call, so this path can only switch the child
                            // setting on.
                            if (it) {
                                AdfurikunSdk.applicationForChild()
                            }
                            LogUtil.d("adfurikun", "AdfurikunAdMobOptions isApplicationForChild: $it")
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
            // Outside the null check and the try block, so the test mode is applied on every call.
            AdfurikunSdk.setAdNetworkTestMode(isTestMode)
            LogUtil.d("adfurikun", "AdfurikunAdMobOptions isTestMode: $isTestMode")
        }

        internal fun convertLoadTimeout(bundle: Bundle?): Float {
            var timeout = 0.0F
            try {
                if (bundle != null && bundle.containsKey(KEY_LOAD_TIMEOUT)) {
                    // "3.5" gives 3.5F; a null value fails at !! and text such as "abc" fails in
                    // toFloat, and both fall back to 0.0F.
                    timeout = bundle.getString(KEY_LOAD_TIMEOUT)!!.toFloat()
                }
            } catch (ignored: Exception) {
            }
            return timeout
        }

        /**
         * @param bundle [Bundle]
         * @return [Bundle]から取り出したカスタムパラメータ（解析途中で失敗した場合はそれまでに取り出した分）
         */
        internal fun convertCustomParams(bundle: Bundle?): Map<String, String>? {
            var result: HashMap<String, String>? = null
            try {
                // A missing key and a blank string both give null, not an empty map.
                if (bundle == null || !bundle.containsKey(KEY_CUSTOM_PARAMS)) {
                    return null
                }
                val param = bundle.getString(KEY_CUSTOM_PARAMS)
                if (param.isNullOrBlank()) {
                    return null
                }
                val map = HashMap<String, String>()
                // result is assigned before parsing, so a malformed JSON string yields an empty
                // map rather than null. A failure partway through iteration keeps the entries read
                // before it.
                result = map
                JSONObject(param).also {
                    it.keys().forEach { key ->
                        val value = it.getString(key)
                        map[key] = value
                        LogUtil.d("adfurikun", "AdfurikunAdMobOptions CustomParams: $key=$value")
                    }
                }
            } catch (ignored: Exception) {
            }
            return result
        }

        internal fun convertNativeAdWidth(bundle: Bundle?): Int {
            try {
                if (bundle != null && bundle.containsKey(KEY_NATIVE_AD_WIDTH)) {
                    val width = bundle.getString(KEY_NATIVE_AD_WIDTH)
                    // "320" gives 320, but "320.0" fails toInt and, like a null value, falls back
                    // to 0.
                    return width!!.toInt()
                }
            } catch (ignored: Exception) {
            }
            return 0
        }

        internal fun convertNativeAdHeight(bundle: Bundle?): Int {
            try {
                if (bundle != null && bundle.containsKey(KEY_NATIVE_AD_HEIGHT)) {
                    val height = bundle.getString(KEY_NATIVE_AD_HEIGHT)
                    // Parsed the same way as the width, with 0 on a missing key, a null value or
                    // unparsable text.
                    return height!!.toInt()
                }
            } catch (ignored: Exception) {
            }
            return 0
        }
    }
}
