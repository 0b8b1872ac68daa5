/*
 * Loads one AdMob native ad and builds the views that show it, reporting load, click, impression
 * and video events through a Listener. load() starts the request, and the lazily built
 * loaded-listener stores the returned NativeAd, so isPrepared() turns true. After that, setup()
 * inflates a layout-based NativeAdView and sizes it through changeAdSize(), or
 * createCarouselView() builds a separate view tree in code from a NativeAd passed in. The loaded
 * ad, the view from setup() and the forwarding listeners are shared fields, which destroy()
 * releases and clears.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

internal class AdMobNativeAd {
    /**
     * Receives the events this class forwards. isVideo in onLoadSuccess comes from the media
     * content's hasVideoContent() and is false when the ad has no media content.
     */
    interface Listener {
        fun onLoadSuccess(nativeAd: Any, isVideo: Boolean)
        fun onLoadFail(errorCode: Int)
        fun onClick()
        fun onAdImpression()
        fun onVideoStart()
        fun onVideoFinish()
    }

    /**
     * Kept only so it can be cleared in destroy(); once a request has started, nothing here reads
     * it.
     */
    private var loader: AdLoader? = null
    private var listener: Listener? = null
    /**
     * Set by the loaded-listener. It stays non-null until destroy(), and both setup() and the
     * impression callback read it.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Only setup() assigns this, and changeAdSize() and getNativeAdView() work on this view alone.
     * The view returned by createCarouselView() is never stored here.
     */
    private var adView: NativeAdView? = null

    /**
     * Built on first read by the private getter, so it is never null when load() reads it. After
     * destroy() sets it to null, the next read builds a fresh object.
     */
    private var adListener: AdListener? = null
        private get() {
            if (null == field) {
                field = object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                    }

                    // The AdMob error code is passed on unchanged, and no other failure path
                    // exists. A guarded-out load() reports nothing at all.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        listener?.onLoadFail(adError.code)
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                    }

                    // The ad opening is reported as the click; onAdClicked below forwards nothing.
                    override fun onAdOpened() {
                        super.onAdOpened()
                        listener?.onClick()
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                    }

                    // Impressions are forwarded only for a loaded ad whose media content exists
                    // and reports no video. If mediaContent is null, the comparison is null ==
                    // false, so nothing is sent. Video ads report through onVideoStart and
                    // onVideoFinish instead.
                    override fun onAdImpression() {
                        super.onAdImpression()
                        nativeAd?.let { ad ->
                            if (false == ad.mediaContent?.hasVideoContent()) {
                                listener?.onAdImpression()
                            }
                        }
                    }
                }
            }
            return field
        }

    companion object {
        /**
         * Multiplies by the display density and truncates. For example, 14 dp at density 2.625
         * gives 36.75, which becomes 36 px. A null context or missing metrics give 0.
         */
        private fun dpToPx(context: Context?, dp: Int): Int {
            context?.resources?.displayMetrics?.let {
                return (dp * it.density).toInt()
            }
            return 0
        }

        /**
         * The height is 0 with weight buttonSize, so the frame's share of the parent's height
         * comes only from that weight. With the default buttonSize of 0f, it gets no height.
         */
        private fun createButtonFrame(context: Context, buttonSize: Float): FrameLayout {
            return FrameLayout(context).apply {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, buttonSize)
                params.gravity = Gravity.CENTER
                this.layoutParams = params
                val screenGd = GradientDrawable().apply {
                    setStroke(2, Color.parseColor("#dddddd"))
                    setColor(Color.WHITE)
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii = floatArrayOf(15f, 0f, 15f, 0f, 15f, 15f, 15f, 15f)
                }
                val btnLayers = LayerDrawable(arrayOf(screenGd))
                // Insets the white, grey-stroked rectangle 6 px from the top, so that strip of the
                // frame shows no background.
                btnLayers.setLayerInset(0, 0, 6, 0, 0)

                this.background = btnLayers
            }
        }
    }

    /**
     * Also built lazily, so load() can always register it. It must store the ad before calling
     * onLoadSuccess, so a listener that calls setup() or isPrepared() from inside that callback
     * already sees the ad.
     */
    private var adLoadedListener: NativeAd.OnNativeAdLoadedListener? = null
        private get() {
            if (null == field) {
                field = NativeAd.OnNativeAdLoadedListener { nativeAd ->
                    this.nativeAd = nativeAd
                    attachVideoCallbacks(nativeAd)
                    listener?.onLoadSuccess(nativeAd, nativeAd.mediaContent?.hasVideoContent() ?: false)
                }
            }
            return field
        }

    /**
     * Hooks video start and end only when a video controller exists and reports video content.
     * Both load success and setup() call it for the same ad.
     */
    private fun attachVideoCallbacks(nativeAd: NativeAd) {
        nativeAd.mediaContent?.let { mediaContent ->
            mediaContent.videoController?.takeIf { it.hasVideoContent() }?.setVideoLifecycleCallbacks(
                object : VideoController.VideoLifecycleCallbacks() {
                    override fun onVideoStart() {
                        super.onVideoStart()
                        listener?.onVideoStart()
                    }

                    override fun onVideoEnd() {
                        super.onVideoEnd()
                        listener?.onVideoFinish()
                    }

                    override fun onVideoPlay() {
                        super.onVideoPlay()
                    }

                    override fun onVideoPause() {
                        super.onVideoPause()
                    }

                    override fun onVideoMute(isMute: Boolean) {
                        super.onVideoMute(isMute)
                    }
                })
        }
    }

    /**
     * Compares the view's shape with 16:9. For example, 1600x900 gives 1.0, while 1920x900 gives
     * 2.133 / 1.778 = 1.2. If either side is zero or negative, it returns 1.0.
     */
    private fun calcAspectScale(width: Int, height: Int): Float {
        if (width > 0 && height > 0) {
            val width2 = width.toFloat() / height.toFloat()
            val widthRate = width2 / (16f / 9f)
            return widthRate
        }
        return 1.0f
    }

    /**
     * Does nothing until setup() has stored adView. It assumes that view's icon, headline, body,
     * advertiser and call-to-action views are all set, as setup() does, because each one is cast
     * without a null check.
     */
    fun changeAdSize(width: Int, height: Int) {
        adView?.let { view ->
            // サイズが変更されたら調整
            val mediaViewHeight = (height * 0.8f)
            val otherUnitHeight = (height * 0.2f)
            // Worked example at 1600x900: the media area is 720 px high and the lower band is 180
            // px. At scale 1.0, that gives a 54 px headline, 36 px body and advertiser text, and a
            // 144 px icon and button height.
            val otherUnitAspectHeight = otherUnitHeight * calcAspectScale(width, height)
            val headlineTextHeight = (otherUnitAspectHeight * 0.3f)
            val bodyTextHeight = (otherUnitAspectHeight * 0.2f)

            // 1.全体サイズ
            view.findViewById<RelativeLayout>(R.id.admob_native_parent).layoutParams = FrameLayout.LayoutParams(width, height)

            // 2.動画部分サイズ
            view.mediaView?.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediaViewHeight.toInt())

            // 3.ICONサイズ(アイコンが非表示の場合には影響させない)
            (view.iconView as ImageView).let { image ->
                if (image.visibility == View.VISIBLE) {
                    image.layoutParams.width = (otherUnitAspectHeight * 0.8f).toInt()
                    image.layoutParams.height = (otherUnitAspectHeight * 0.8f).toInt()
                }
            }

            // 4.ヘッドラインのテキストサイズ
            (view.headlineView as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineTextHeight)

            // 5.ブロディーのテキストサイズ
            (view.bodyView as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextHeight)

            // 6.広告名のテキストサイズ
            (view.advertiserView as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextHeight)

            // 7.詳しくはこちらのテキストサイズ(ボタンが非表示の場合には影響させない)
            (view.callToActionView as TextView).let { btn ->
                if (btn.visibility == View.VISIBLE) {
                    btn.layoutParams.height = (otherUnitAspectHeight * 0.8f).toInt()
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineTextHeight)
                }
            }
        }
    }

    /**
     * Builds a code-only layout for a NativeAd passed as detail. It registers the asset views on a
     * new NativeAdView, binds the ad and returns both views. It never touches this object's
     * fields.
     */
    fun createCarouselView(context: Context, detail: Any?, width: Int, height: Int, bodySize: Float = 0f, infoSize: Float = 0f, buttonSize: Float = 0f): HashMap<String, View>? {
        val adView = NativeAdView(context)
        // if there is an existing adView, remove it from the parent view
        (adView.parent as? ViewGroup)?.apply {
            removeView(adView)
        }

        // If detail is not a NativeAd, the method returns null before any layout is built.
        val nativeAd = (detail as? NativeAd) ?: return null

        val rootView = LinearLayout(context)
        rootView.apply {
            orientation = LinearLayout.VERTICAL
            // Its three children take heights by weight: bodySize for the media block, infoSize
            // for the text block and buttonSize for the button. All three default to 0f, so
            // callers must pass weights to give them any height.
            weightSum = 7.3f
            layoutParams =  LinearLayout.LayoutParams(width, height)
            removeAllViews()
        }

        // 動画の高さ占有率を設定
        val adLayout = LinearLayout(context)
        run {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, bodySize)
            params.apply {
                gravity = Gravity.CENTER
            }
            adLayout.apply {
                orientation = LinearLayout.VERTICAL
                // The header, image area and footer use weights 2, 6 and 2 out of 10. For example,
                // a 500 px media block splits into 100, 300 and 100 px.
                weightSum = 10f
                layoutParams = params
                setPadding(2,2,2,-2)
                removeAllViews()
            }
        }
        val headerLayout = View(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2f)
            val screenGd = GradientDrawable().apply {
                setColor(Color.parseColor("#eeeeee"))
                shape = GradientDrawable.RECTANGLE
                cornerRadii = floatArrayOf(0f,15f, 15f, 15f, 15f, 0f, 0f, 0f)
            }
            val btnLayers = LayerDrawable(arrayOf(screenGd))
            btnLayers.setLayerInset(0, 2, 0, 2, 0)
            background = btnLayers

        }
        val imageLayout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 6f)
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#eeeeee"))
            weightSum = 10f
        }
        val footerLayout = View(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2f)
            setBackgroundColor(Color.parseColor("#eeeeee"))
        }

        adLayout.addView(headerLayout, 0)
        adLayout.addView(imageLayout, 1)
        adLayout.addView(footerLayout, 2)

        rootView.removeView(adLayout)
        rootView.addView(adLayout, 0)

        // Add the media view
        val mediaView = MediaView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        imageLayout.addView(mediaView)

        val mediaLayout = RelativeLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, infoSize)
            setPadding(12, 5, 12, 5)
        }
        // Add the headline view
        val headlineView = TextView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            setTextColor(Color.BLACK)
            setLineSpacing(0.5f, 1f)
            typeface = Typeface.create("sans-serif", Typeface.BOLD)
            id = 232342
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(context, 14).toFloat())
        }
        mediaLayout.addView(headlineView, 0)

        // Add the body view
        val bodyView = TextView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                setMargins(0, 0, 3, 0)
            }
            setTextColor(Color.parseColor("#888888"))
            text = "広告"
            // The advertiser view's RIGHT_OF rule refers to this id, so the two must change
            // together.
            id = 100
            setPadding(6,6,6,6)

            // 1.外郭線用
            val indicator = GradientDrawable().apply {
                cornerRadius = (9f)
                setStroke(3, Color.parseColor("#eeeeee"))
                setColor(Color.parseColor("#eeeeee"))
            }
            background = indicator
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(context, 10).toFloat())
        }
        mediaLayout.addView(bodyView, 1)

        // Add the advertiser view
        val adName = TextView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
                addRule(RelativeLayout.RIGHT_OF, 100)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            setTextColor(Color.parseColor("#888888"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(context, 10).toFloat())

        }
        mediaLayout.addView(adName, 2)

        // ボタン本体
        val buttonLayout = createButtonFrame(context, buttonSize)
        // call to action button
        val ctaTextView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
                topMargin = 3
            }
            setTextColor(Color.parseColor("#466DB2"))
            text = "詳しくはこちら"
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(context, 13).toFloat())
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        }
        buttonLayout.removeView(ctaTextView)
        buttonLayout.addView(ctaTextView)

        // ボタン部分を文字の下に設定
        rootView.addView(mediaLayout, 1)
        // The indices 0, 1 and 2 fix the vertical order: media block, then text block, then
        // button.
        rootView.addView(buttonLayout, 2)

        headlineView.text = nativeAd.body
        adName.text = nativeAd.advertiser

        nativeAd.mediaContent?.let { mediaView.mediaContent = it }

        mediaView.imageScaleType = ImageView.ScaleType.FIT_CENTER

        // Set other ad assets.
        adView.headlineView = headlineView
        adView.bodyView = bodyView
        adView.advertiserView = adName
        // The whole frame is registered as the call-to-action, so a tap anywhere on it counts, not
        // just on the text.
        adView.callToActionView = buttonLayout
        adView.mediaView = mediaView
        // Called after every asset view is assigned, so the SDK binds the ad to the complete set
        // of views.
        adView.setNativeAd(nativeAd)

        // Add the layout to the ad view.
        adView.addView(rootView)

        // Callers read the views by these two exact keys: the content tree as WRAPPER and the ad
        // view as NATIVE_AD_VIEW.
        return HashMap<String, View>().apply {
            put("WRAPPER", rootView)
            put("NATIVE_AD_VIEW", adView)
        }
    }

    /**
     * Destroys the view and the ad, then drops every reference. After this, isPrepared() is false,
     * and a later load() builds fresh listener objects.
     */
    fun destroy() {
        adView?.destroy()
        adView = null
        nativeAd?.destroy()
        nativeAd = null

        // Release references to listeners
        loader = null
        adListener = null
        adLoadedListener = null
        listener = null
    }

    fun getNativeAdView(): View? = adView

    /**
     * True from the moment an ad is stored by the loaded-listener until destroy().
     */
    fun isPrepared(): Boolean = if (null != nativeAd) true else false

    /**
     * Builds and starts one loader per call. The AdChoices placement value goes to the SDK as
     * given.
     */
    fun load(activity: Activity?, adUnitId: String?, adMobAdChoicesPlacement: Int, userConsent: Boolean?) {
        // If the activity is null or the id is null or blank, nothing is requested and the
        // listener is never told.
        if (activity != null && adUnitId != null && adUnitId.isNotBlank()) {
            val builder = AdLoader.Builder(activity, adUnitId)

            // AdChoicesの位置を設定
            builder.withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setAdChoicesPlacement(adMobAdChoicesPlacement)
                    .build())

            adLoadedListener?.let {
                builder.forNativeAd(it)
            }
            // The lazy getter never returns null here, so the cast cannot fail.
            builder.withAdListener(adListener as AdListener)
            loader = builder.build()

            val builder3 = AdRequest.Builder()
            if (null != userConsent) {
                val bundleNpa = Bundle()
                // With a non-null consent flag, true sends "0" and false sends "1" under the "npa"
                // key; a null flag adds no extras bundle at all.
                bundleNpa.putString("npa", if (userConsent) { "0" } else { "1" })
                builder3.addNetworkExtrasBundle(AdMobAdapter::class.java, bundleNpa)
            }

            loader?.loadAd(builder3.build())
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Needs a loaded ad; without an activity or a stored ad, it does nothing. It binds that ad to
     * an inflated layout, then sizes the result to width by height.
     */
    fun setup(activity: Activity?, width: Int, height: Int) {
        activity?.let { activity ->
            nativeAd?.let { ad ->
                val adView = NativeAdView(activity).apply {
                    addView(LayoutInflater.from(activity).inflate(
                        R.layout.adf_admob_native_layout,
                        null
                    ))
                    findViewById<RelativeLayout>(R.id.admob_native_media_view_area).addView(
                        MediaView(activity).apply {
                            // This id is what the findViewById(101) below uses to register this
                            // MediaView as the ad's media view.
                            id = 101
                            layoutParams = RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                addRule(RelativeLayout.CENTER_IN_PARENT)
                            }
                        }
                    )

                    mediaView = findViewById(101)
                    headlineView = findViewById(R.id.admob_native_headline)
                    bodyView = findViewById(R.id.admob_native_body)
                    callToActionView = findViewById(R.id.admob_native_call_to_action)
                    iconView = findViewById(R.id.admob_native_icon)
                    advertiserView = findViewById(R.id.admob_native_advertiser)

                    // あえて未設定とする
                    starRatingView = null
                    priceView = null
                    storeView = null
                }

                (adView.headlineView as TextView).text = ad.headline ?: ""
                (adView.bodyView as TextView).text = ad.body ?: ""
                (adView.advertiserView as TextView).text = ad.advertiser ?: ""

                // Made visible only when the ad has call-to-action text, or when it has an icon
                // drawable in the block below. changeAdSize() resizes these views only while they
                // are visible.
                ad.callToAction?.let {
                    (adView.callToActionView as TextView).text = it
                    adView.callToActionView?.visibility = View.VISIBLE
                }

                ad.icon?.drawable?.let {
                    (adView.iconView as ImageView).setImageDrawable(it)
                    adView.iconView?.visibility = View.VISIBLE
                }

                // メディアコンテンツを設定
                ad.mediaContent?.let {
                    adView.mediaView?.setMediaContent(it)
                }

                adView.setNativeAd(ad)

                // 動画広告対策処理
                attachVideoCallbacks(ad)

                // Must be stored before changeAdSize() runs, because that method works only on the
                // stored field.
                this.adView = adView

                // サイズ調整
                changeAdSize(width, height)
            }
        }
    }
}
