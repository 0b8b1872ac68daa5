/*
 * Wraps a Google Mobile Ads AdManagerAdView banner. load builds the view and request for one ad
 * unit and attaches a single reused AdListener. That listener forwards load failures, the first
 * successful load and ad openings to the Listener given by setListener. The callbacks read the
 * listener field when they fire, so setListener may come before or after load. destroy clears
 * everything so that a later load starts fresh.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.mediation.customevent.CustomEvent

class AdMobBanner {

    private var adView: AdManagerAdView? = null
    private var adListener: AdListener? = null
    private var requestBuilder: AdManagerAdRequest.Builder? = null
    private var listener: Listener? = null
    /**
     * Set only by onAdLoaded and cleared only by destroy, so later onAdLoaded calls on the same
     * view do not report success again.
     */
    private var loaded = false

    /**
     * Built on first use and reused after that. destroy nulls it, so the next load gets a new
     * instance.
     */
    private fun getAdListener(): AdListener {
        if (adListener == null) {
            adListener = object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    listener?.onLoadFail(adError.code, adError.message)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // Report success only for the first load
                    if (loaded.not()) {
                        listener?.onLoadSuccess()
                        loaded = true
                    }
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    // Opening the ad is what is reported as a click. onAdClicked forwards nothing.
                    listener?.onClick()
                }
            }
        }
        return adListener!!
    }

    /**
     * Resetting loaded keeps isPrepared false until a new load succeeds.
     */
    fun destroy() {
        adView?.destroy()
        adView = null
        adListener = null
        requestBuilder = null
        loaded = false
    }

    fun getBannerView(): View? {
        return adView
    }

    fun isPrepared(): Boolean {
        // A failed load leaves adView set but loaded false, so this stays false.
        return adView != null && loaded
    }

    fun load(
        activity: Activity?,
        adUnitId: String?,
        isRectangle: Boolean = false,
        isCustomEvent: Boolean = false,
        customEventAdapter: Class<out CustomEvent>? = null,
        customEventBundle: Bundle? = null,
        userConsent: Boolean?
    ) {
        // Returns with no callback and leaves any earlier view and builder as they were.
        if (activity == null || adUnitId == null || adUnitId.isBlank()) {
            return
        }

        requestBuilder = AdManagerAdRequest.Builder()

        adView = AdManagerAdView(activity)
        adView?.adUnitId = adUnitId
        adView?.setAdSize(if (isRectangle) AdSize.MEDIUM_RECTANGLE else AdSize.BANNER)
        adView?.adListener = getAdListener()

        // Extras are added only when the flag, adapter and bundle are all present.
        if (isCustomEvent && customEventAdapter != null && customEventBundle != null) {
            requestBuilder?.addCustomEventExtrasBundle(customEventAdapter, customEventBundle)
        }

        // A null consent sends no npa extra. true sends "0" and false sends "1".
        if (userConsent != null) {
            val bundle = Bundle()
            bundle.putString("npa", if (userConsent) "0" else "1")
            requestBuilder?.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        }

        requestBuilder?.let { adView?.loadAd(it.build()) }
    }

    fun pause() {
        adView?.pause()
    }

    fun resume() {
        adView?.resume()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    interface Listener {

        fun onClick()

        fun onLoadFail(errorCode: Int, message: String)

        fun onLoadSuccess()
    }
}
