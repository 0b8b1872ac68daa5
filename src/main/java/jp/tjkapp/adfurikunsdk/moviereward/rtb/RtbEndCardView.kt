/*
 * Shows an end card inside a relative layout: either a static image decoded from a downloaded
 * file, or a WebView holding HTML markup or a URL, with an optional transparent click layer on top
 * and a grey error message that replaces the content when building or loading fails. setup must
 * run first, because it stores the end card and callbacks, builds the content, adds the click
 * layer when a click URL exists, and creates the error view last. changeSize can then center and
 * rescale the content and click layer to the screen. Clicks come from the click layer, the error
 * view or WebView link navigation, and all of them are gated by isClickEnabled.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import jp.tjkapp.adfurikunsdk.moviereward.R
import jp.tjkapp.adfurikunsdk.moviereward.Util

class RtbEndCardView: RelativeLayout {
    private var webView: WebView? = null
    private var imageView: ImageView? = null
    private var clickEvent: View? = null
    private var errorView: TextView? = null
    private var endCard: RtbEndCard? = null

    private var onClickCallback: (() -> Unit)? = null
    private var onErrorCallback: (() -> Unit)? = null

    /**
     * Content size in pixels; setup sets both to MATCH_PARENT (-1) when the end card lacks a
     * positive size, and changeSize does nothing while either is not positive.
     */
    var endCardWidth = 0
    var endCardHeight = 0
    /**
     * Starts false, so no tap opens a browser or fires the click callback until a caller enables
     * it.
     */
    var isClickEnabled = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    inner class EndCardWebViewClient : WebViewClient() {
        // Any resource error the WebView reports swaps the content for the error view and fires
        // the error callback, once per error.
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            setErrorView(View.VISIBLE)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // The WebView handles navigation itself only while clicks are enabled and the end card
            // has no click URL; then a URL passing the Util scheme check goes to the external
            // browser, and returning true stops the WebView from loading it. Every other case
            // returns false and the WebView loads the URL itself.
            return if (isClickEnabled) {
                val click = endCard?.click ?: ""
                if (click.isBlank()) {
                    if (Util.isValidExternalBrowserScheme(request?.url.toString())) {
                        if (Util.openExternalBrowser(request?.url)) {
                            onClickCallback?.invoke()
                            return true
                        }
                    }
                }
                false
            } else {
                false
            }
        }
    }

    /**
     * Uses the callback captured when setup built the click layer, while onEndCardClick reads the
     * field. Both ignore the browser result and fire the callback whenever clicks are enabled.
     */
    private fun onEndCardClickWithCallback(view: View?, click: String, cb: (() -> Unit)?) {
        if (isClickEnabled) {
            Util.openExternalBrowser(click)
            cb?.invoke()
        }
    }

    private fun onEndCardClick(view: View?, click: String) {
        if (isClickEnabled) {
            Util.openExternalBrowser(click)
            onClickCallback?.invoke()
        }
    }

    /**
     * Builds the error TextView only on the first call, hidden or shown as asked. Later calls act
     * only on VISIBLE, so GONE never hides a view already shown. Japanese text at size 28 is used
     * when the region code is "ja", otherwise English at 32.
     */
    private fun setErrorView(visibility: Int) {
        var textView = errorView
        if (textView == null) {
            textView = TextView(context).apply {
                val isJa = Util.getCountryCodeFromRegion() == "ja"
                setText(if (isJa) R.string.adfurikun_rtb_endcard_error_message_ja else R.string.adfurikun_rtb_endcard_error_message_en)
                setBackgroundColor(Color.parseColor("#555555"))
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                textSize = if (isJa) 28f else 32f
                setVisibility(visibility)
            }
            errorView = textView
            addView(errorView)
            errorView?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

            val click = endCard?.click ?: ""
            // Tapping the error screen still opens the click URL when one exists.
            if (click.isNotBlank()) {
                errorView?.setOnClickListener {
                    onEndCardClick(it, click)
                }
            }
        }
        // Showing the error hides the image, WebView and click layer and fires the error callback
        // on every such call.
        if (visibility == View.VISIBLE) {
            errorView?.visibility = View.VISIBLE
            imageView?.visibility = View.GONE
            webView?.visibility = View.GONE
            clickEvent?.visibility = View.GONE
            onErrorCallback?.invoke()
        }
    }

    fun changeSize(screenWidth: Int, screenHeight: Int) {
        // Example: an end card with no size becomes -1 by -1 in setup and fails this check, so it
        // stays full-size unless an image gave it an intrinsic size. The one LayoutParams object
        // is shared by all three views.
        if (screenWidth > 0 && screenHeight > 0 && endCardWidth > 0 && endCardHeight > 0) {
            var size = Util.convertMoviePlayerSizeByScreen(screenWidth, screenHeight, endCardWidth, endCardHeight)
            var layoutParams = LayoutParams(size.x, size.y)
            layoutParams.addRule(CENTER_IN_PARENT)
            imageView?.layoutParams = layoutParams
            webView?.layoutParams = layoutParams
            clickEvent?.layoutParams = layoutParams
        }
    }

    fun setup(info: RtbEndCard?, onClickCallback: (() -> Unit)? = null, onErrorCallback: (() -> Unit)? = null) {
        this.endCard = info
        endCardWidth = info?.width ?: 0
        endCardHeight = info?.height ?: 0
        // Example: width 320 and height 0 become -1 and -1, which means fill the parent.
        if (endCardWidth <= 0 || endCardHeight <= 0) {
            endCardWidth = LayoutParams.MATCH_PARENT
            endCardHeight = LayoutParams.MATCH_PARENT
        }

        this.onClickCallback = onClickCallback
        this.onErrorCallback = onErrorCallback
        // Only the statement at the end of the block clears this, so every early return or
        // exception leaves the error view showing.
        var isError = true

        try {
            // Leaving this block early keeps the error state
            run createContent@{
                val resourceType = info?.resourceType ?: return@createContent
                when (resourceType) {
                    "StaticResource" -> {
                        val path = info.dlImagePath
                        if (path != null) {
                            // A file that cannot be decoded ends content creation as an error.
                            val drawable = Drawable.createFromPath(path.toString()) ?: return@createContent
                            // This also fires after the MATCH_PARENT fallback, since -1 is not
                            // positive, so a sizeless card takes the image's own size.
                            if (endCardWidth <= 0 || endCardHeight <= 0) {
                                endCardWidth = drawable.intrinsicWidth
                                endCardHeight = drawable.intrinsicHeight
                            }
                            imageView = ImageView(context).apply {
                                scaleType = ImageView.ScaleType.FIT_XY
                            }
                            addView(imageView)
                            imageView?.setImageDrawable(drawable)
                            imageView?.layoutParams = LayoutParams(endCardWidth, endCardHeight)
                        }
                    }
                    "IFrameResource", "HTMLResource" -> {
                        webView = WebView(context).apply {
                            webViewClient = EndCardWebViewClient()
                            settings.loadWithOverviewMode = true
                            settings.useWideViewPort = true
                            settings.javaScriptEnabled = true
                            settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        }
                        isVerticalScrollBarEnabled = false
                        isHorizontalScrollBarEnabled = false
                        addView(webView)
                        val resource = info.resource
                        if (resource != null) {
                            // HTMLResource text is loaded as markup with no base URL, and
                            // IFrameResource text is treated as a URL to load. A null resource
                            // leaves an empty WebView that still counts as success.
                            if (resourceType == "HTMLResource") {
                                webView?.loadDataWithBaseURL(null, resource, "text/html", "UTF-8", null)
                            } else {
                                webView?.loadUrl(resource)
                            }
                        }
                        webView?.layoutParams = LayoutParams(endCardWidth, endCardHeight)
                        webView?.setClickable(false)
                    }
                    else -> return@createContent
                }
                isError = false
            }
        } catch (e: Exception) {
        }

        val click = endCard?.click ?: ""
        // The layer matches the content size and is added after the content, so it is drawn above
        // it and receives the taps.
        if (click.isNotBlank()) {
            clickEvent = View(context).apply {
                layoutParams = LayoutParams(endCardWidth, endCardHeight)
                setOnClickListener {
                    onEndCardClickWithCallback(it, click, onClickCallback)
                }
            }
            addView(clickEvent)
        }
        // On success the error view is still created, hidden, so later WebView errors only need to
        // reveal it.
        setErrorView(if (isError) View.VISIBLE else View.GONE)
    }
}
