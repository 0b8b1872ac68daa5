/*
 * Shows an in-house native ad inside an inflated layout, either as a timed rotation of still or
 * animated images or as a video played by a MediaPlayer onto a TextureView. Setup reads its
 * content and options from the shared static worker, so that worker needs to be assigned before
 * construction; without it, setup fails. The worker also receives the failure, finish and click
 * callbacks. For images, movieStart begins a Handler timer that swaps the shown file until the
 * list runs out, and pause and resume save and restore the delay that is left. For video,
 * setupMediaPlayer adds the TextureView, and its surface-available callback prepares the player
 * asynchronously; onPrepared seeks and starts, and onCompletion swaps to the end card and reports
 * the finish.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.SurfaceTexture
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.ArrayList

/**
 * Implements the four MediaPlayer listener interfaces itself, so prepareMediaPlayer can register
 * this instance for prepare, seek, completion and error events.
 */
internal class AdfurikunInHouseNativeAd(context: Context, adWidth: Int, adHeight: Int) :
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener {

    companion object {
        /**
         * Static and shared by every instance; the constructor and all click handlers read it, so
         * it has to be set before an instance is built.
         */
        internal var sAdNetworkWorker: NativeAdWorker_9998? = null
    }

    private val mContext: Context = context
    private var adWidth = 0
    private var adHeight = 0
    private var endCardWidth = 0
    private var endCardHeight = 0
    /**
     * Video position in milliseconds, saved by pause and applied by onPrepared through seekTo; it
     * starts at 0, so the first preparation plays from the beginning.
     */
    private var mPlaybackPos = 0
    private var adChangeRunnable: Runnable? = null
    private var rewardAdView: AdfurikunRewardAdView? = null
    /**
     * changeIntervalMs is the display time per image, nextChangeTime is the wall-clock time the
     * pending change is due, and remainingMs is the delay still left, which pauseTimer and
     * extendTimer use.
     */
    private var changeIntervalMs: Long = 0
    /**
     * Index into mAdList of the image currently shown; it is incremented before each swap, so it
     * equals the list size once the last image has timed out.
     */
    private var adChangeCount = 0
    private var nextChangeTime: Long = 0
    private var remainingMs: Long = 0
    /**
     * Set by onAdFinished; with the FINISH click timing, taps on the image open the landing page
     * only after this is true.
     */
    private var isFinished = false
    private var mImgDrawable: Drawable? = null
    private var mAnimatedImgDrawable: AnimatedImageDrawable? = null
    /**
     * Used only below API 28, where a GIF is played by the ad view from a raw stream instead of
     * being decoded into an AnimatedImageDrawable.
     */
    private var mGifStream: InputStream? = null
    private var mTextureView: TextureView? = null
    private var mSurfaceTexture: SurfaceTexture? = null
    private var mPlayer: MediaPlayer? = null
    private var mSoundOnBitmap: Bitmap? = null
    private var mSoundOffBitmap: Bitmap? = null
    /**
     * Image files taken over from the worker's prepared list; the rotation walks through it by
     * adChangeCount.
     */
    private var mAdList = ArrayList<File>()
    /**
     * True when the worker reports image contents; chosen once in init, it decides the image or
     * video branch in movieStart, pause, resume and setupMediaPlayer.
     */
    private var mIsImgPlayback = true
    /**
     * Path of the video file, the first entry of the prepared list; it is read each time
     * prepareMediaPlayer opens a fresh stream.
     */
    private var mFilePath = ""
    var mainView: View? = null
    private var mContentLayout: FrameLayout? = null
    private var mEndCardView: ImageView? = null
    private var mSoundIconView: ImageView? = null
    private var mPrivacyPolicyIconView: ImageView? = null
    /**
     * Current sound state, seeded from the global sound option and applied to each new player by
     * setSoundOn.
     */
    private var mSoundStatus = false
    /**
     * Main-looper handler that runs the image rotation; destory sets it to null, after which
     * postDelayed and removeCallbacks are skipped by the safe calls.
     */
    private var mHandler: Handler? = null

    init {
        this.adWidth = adWidth
        this.adHeight = adHeight
        // Inflated without a parent, so mainView has no parent until the caller adds it to a
        // hierarchy.
        mainView =
            LayoutInflater.from(mContext).inflate(R.layout.adfurikun_native_ad, null) as View?
        mainView?.let {
            mContentLayout = it.findViewById(R.id.fl_main_content) as FrameLayout?
            mEndCardView = it.findViewById(R.id.iv_end_card) as ImageView?
            mSoundIconView = it.findViewById(R.id.iv_sound_icon) as ImageView?
            mPrivacyPolicyIconView = it.findViewById(R.id.iv_privacy_policy_icon) as ImageView?
        }
        // Evaluates to false when the worker is null, so a missing worker takes the video path,
        // where the null list then marks setup as failed.
        mIsImgPlayback = sAdNetworkWorker?.isImageContents() == 1

        if (AdfurikunMovieOptions.soundStatus == AdfurikunSdk.Sound.ENABLE) {
            mSoundStatus = true
        }
        // Image mode fails when the first image cannot be shown; video mode fails when there is no
        // prepared file.
        var isFailed = false
        if (mIsImgPlayback) {
            if (!loadPreparedAds()) {
                isFailed = true
            }
        } else {
            val preparedList = sAdNetworkWorker?.preparedAdList()
            if (preparedList.isNullOrEmpty()) {
                isFailed = true
            } else {
                // Index 0 is the video; setupEndCard reads index 1 of the same list as the end
                // card image.
                mFilePath = preparedList[0].toString()
            }
        }
        // Failure is reported to the worker with code 0 and the media state is released; the steps
        // below still run.
        if (isFailed) {
            sAdNetworkWorker?.failedPlaying(0, "content setup failure")
            destory()
        }
        mHandler = Handler(Looper.getMainLooper())
        setupPrivacyPolicyIcon()

        // The end card and the sound toggle are set up only for video; in image mode those views
        // keep their layout defaults.
        if (!mIsImgPlayback) {
            setupEndCard()
            setupSoundIcon()
        }
    }

    /**
     * Replaces the content view with a new ad view that shows the file, returning true only when
     * one of the three drawable paths succeeded. The previous animation, ad view and stream
     * references are dropped first, so only one image is alive at a time. The extension "gif"
     * picks ImageDecoder on API 28+ or a FileInputStream below it; any other extension is decoded
     * as a static drawable from its path. Any exception leaves the result false.
     */
    private fun loadAdFile(file: File): Boolean {
        var isSetImageSuccess = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Stops the previous animation before the swap, so the old drawable does not keep
                // animating after its view is replaced.
                mAnimatedImgDrawable?.let {
                    it.stop()
                    mAnimatedImgDrawable = null
                }
            }
            rewardAdView?.destroy()
            mGifStream = null
            mImgDrawable = null
            val suffix = AdfurikunAdDownloadManager.getFileExtensionSuffix(file.name)
            if ("gif" == suffix) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val source = ImageDecoder.createSource(file)
                    // The safe cast gives null when the GIF decodes to a drawable that is not
                    // animated; the when below then matches no branch and the load returns false.
                    mAnimatedImgDrawable = ImageDecoder.decodeDrawable(source) as? AnimatedImageDrawable
                } else {
                    mGifStream = FileInputStream(file)
                }
            } else {
                // Yields null when the file cannot be decoded, which also leads to a false result.
                mImgDrawable = DrawableWrapper.createFromPath(file.absolutePath)
            }
            mContentLayout?.let {
                it.removeAllViews()
                val adView = AdfurikunRewardAdView(mContext)
                // Order matters: a static drawable wins, then the API 28+ animated drawable, then
                // the stream; after the steps above, at most one of them is non-null.
                when {
                    mImgDrawable != null -> {
                        adView.setImageDrawable(mImgDrawable)
                        isSetImageSuccess = true
                    }
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && (mAnimatedImgDrawable != null) -> {
                        adView.setImageDrawable(mAnimatedImgDrawable)
                        mAnimatedImgDrawable?.start()
                        isSetImageSuccess = true
                    }
                    mGifStream != null -> {
                        mGifStream?.let {
                            adView.playGifImage(it)
                            isSetImageSuccess = true
                        }
                    }
                }
                adView.setOnClickListener {
                    // A tap opens the landing page unless the timing is FINISH and the ad has not
                    // finished yet; for example, timing FINISH with isFinished false ignores the
                    // tap. onClick is reported only when the browser actually opened.
                    if ((sAdNetworkWorker?.clickValidTiming != NativeAdWorker_9998.ClickValidTiming.FINISH) || isFinished) {
                        if (sAdNetworkWorker?.lpUrl != null
                            && Util.openExternalBrowser(sAdNetworkWorker?.lpUrl!!)) {
                            sAdNetworkWorker?.onClick()
                        }
                    }
                }
                // The new view is added even when no image was set, so the layout always holds the
                // latest ad view, and rewardAdView points to it for the next destroy.
                it.addView(adView)
                rewardAdView = adView
            }
        } catch (exception: Exception) {
        }
        return isSetImageSuccess
    }

    /**
     * Moves the worker's prepared files into mAdList and clears the worker's list, then shows the
     * first file. Returns false for an empty list or when the first file cannot be shown.
     */
    private fun loadPreparedAds(): Boolean {
        mAdList.addAll(sAdNetworkWorker?.preparedAdList() ?: ArrayList<File>())
        sAdNetworkWorker?.preparedAdList()?.clear()
        if (mAdList.isNotEmpty()) {
            val file = mAdList[0]
            return loadAdFile(file)
        }
        return false
    }

    // Spreads the close time evenly over the prepared images and shows them in turn
    private fun startAdChangeTimer() {
        val adSize = mAdList.size
        // With one image no runnable is posted, so the rotation never reaches onAdFinished.
        if (adSize > 1) {
            // closeSec falls back to 5 when the worker is null. With closeSec 6 and 3 images,
            // closeTime is 6000 and each image shows for 2000 ms: the swaps happen at 2000 and
            // 4000 ms, and the tick at 6000 ms finds no fourth image and finishes the ad.
            val closeTime: Long = (sAdNetworkWorker?.closeSec ?: 5) * 1000L
            changeIntervalMs = closeTime / adSize
            // Each run advances to the next image and reposts itself with the full interval; once
            // the index passes the last image, it finishes the ad instead of reposting.
            adChangeRunnable = Runnable {
                adChangeCount++
                if (mAdList.size > adChangeCount) {
                    val file = mAdList.get(adChangeCount)
                    loadAdFile(file)
                    adChangeRunnable?.let {
                        // Resetting remainingMs and nextChangeTime here lets a pause during the
                        // next interval work out how much time is left.
                        remainingMs = changeIntervalMs
                        nextChangeTime = System.currentTimeMillis() + remainingMs
                        mHandler?.postDelayed(it, changeIntervalMs)
                    }
                } else {
                    onAdFinished()
                }
            }
            adChangeRunnable?.let {
                remainingMs = changeIntervalMs
                nextChangeTime = System.currentTimeMillis() + remainingMs
                mHandler?.postDelayed(it, changeIntervalMs)
            }
        }
    }

    /**
     * Cancels the pending image change; with saveRemaining it first records the time left. For
     * example, a change due at 10000 ms that is paused at 8500 ms leaves remainingMs at 1500.
     * resume passes false only to drop any pending post before extendTimer reposts.
     */
    private fun pauseTimer(saveRemaining: Boolean) {
        if (saveRemaining) {
            // The result is negative when the change was already due; extendTimer clamps it to 0.
            remainingMs = nextChangeTime - System.currentTimeMillis()
        }
        adChangeRunnable?.let {
            mHandler?.removeCallbacks(it)
        }
    }

    // Restarts the image rotation with the saved remaining time plus 500 ms
    private fun extendTimer() {
        // Does nothing when there is only one image or the rotation has already passed the last
        // image.
        if (mAdList.size > 1 && mAdList.size > adChangeCount) {
            if (adChangeRunnable != null) {
                // For example, a remainingMs of -200 becomes 0 and then 500, so the next change
                // fires half a second after resume; a value of 1500 becomes 2000.
                if (remainingMs < 0) {
                    remainingMs = 0
                }
                remainingMs += 500
                nextChangeTime = System.currentTimeMillis() + remainingMs
                adChangeRunnable?.let {
                    mHandler?.postDelayed(it, remainingMs)
                }
            }
        }
    }

    /**
     * Sizes the TextureView from the video dimensions and the end card from its image size, each
     * converted against adWidth x adHeight by Util.convertMoviePlayerSizeByScreen. Each part is
     * skipped while any of its sizes is still 0, for example before the player knows the video
     * size or when no end card image was decoded.
     */
    private fun updateLayoutSize() {
        try {
            var srcWidth = 0
            var srcHeight = 0
            mPlayer?.let {
                val player = it
                srcWidth = player.videoWidth
                srcHeight = player.videoHeight
            }
            if ((adWidth > 0) && (adHeight > 0) && (srcWidth > 0) && (srcHeight > 0)) {
                val size = Util.convertMoviePlayerSizeByScreen(adWidth, adHeight, srcWidth, srcHeight)
                // Gravity.CENTER centers the texture in the content FrameLayout when the converted
                // size differs from the layout size.
                val params = FrameLayout.LayoutParams(size.x, size.y, Gravity.CENTER)
                mPlayer?.let {
                    mTextureView?.layoutParams = params
                }
            }
            if ((adWidth > 0) && (adHeight > 0) && (endCardWidth > 0) && (endCardHeight > 0)) {
                val size = Util.convertMoviePlayerSizeByScreen(adWidth, adHeight, endCardWidth, endCardHeight)
                val params = RelativeLayout.LayoutParams(size.x, size.y)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                mEndCardView?.layoutParams = params
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Resets before releasing; setting mPlayer to null makes resume build a fresh player through
     * prepareMediaPlayer next time.
     */
    private fun releaseMediaPlayer() {
        mPlayer?.let {
            it.reset()
            it.release()
        }
        mPlayer = null
    }

    /**
     * Shared end point for both modes: marks the ad finished, tells the worker, then passes both
     * the shown files and whatever is left in the worker's prepared list to setLastModified.
     */
    private fun onAdFinished() {
        isFinished = true
        sAdNetworkWorker?.finishPlaying()
        AdfurikunAdDownloadManager.setLastModified(mAdList)
        AdfurikunAdDownloadManager.setLastModified(sAdNetworkWorker?.preparedAdList() as ArrayList<File>?)
    }

    /**
     * The isPlaying guard keeps a resume during playback from restarting it; the layout is
     * refreshed first because the player reports the video size only once it is prepared.
     */
    private fun startPlayback() {
        mPlayer?.let {
            if (!it.isPlaying) {
                updateLayoutSize()
                it.start()
            }
        }
    }

    /**
     * On sets the volume to 0.5 on both channels and off sets it to 0; the icon bitmap follows,
     * and the state is stored so a rebuilt player gets the same setting.
     */
    private fun setSoundOn(isOn: Boolean) {
        if (isOn) {
            mSoundIconView?.setImageBitmap(mSoundOnBitmap)
            mPlayer?.setVolume(0.5f, 0.5f)
        } else {
            mSoundIconView?.setImageBitmap(mSoundOffBitmap)
            mPlayer?.setVolume(0.0f, 0.0f)
        }
        mSoundStatus = isOn
    }

    /**
     * Drives video setup from the TextureView lifecycle: the player is prepared only once a
     * surface exists, and it is released when the surface is destroyed.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(
            surface: SurfaceTexture, width: Int, height: Int
        ) {
            mSurfaceTexture = surface
            prepareMediaPlayer()
        }

        override fun onSurfaceTextureSizeChanged(
            surface: SurfaceTexture, width: Int, height: Int
        ) {
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            releaseMediaPlayer()
            return false
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }

    /**
     * Binds the video file and the surface to a player and starts asynchronous preparation, which
     * onPrepared continues. An existing player is reset and reused; otherwise a new one is created
     * with this object as its listener. Nothing happens unless the TextureView is available, and
     * any exception is reported to the worker with code 0.
     */
    private fun prepareMediaPlayer() {
        mTextureView?.let {
            if (it.isAvailable) {
                it.visibility = TextureView.VISIBLE

                var dataFis: FileInputStream? = null
                try {
                    // A new Surface wraps the stored texture on every call and is handed to the
                    // player below.
                    val surface = Surface(mSurfaceTexture)
                    var player = mPlayer
                    if (player != null) {
                        player.reset()
                    } else {
                        player = MediaPlayer()
                        player.setOnPreparedListener(this)
                        player.setOnCompletionListener(this)
                        player.setOnSeekCompleteListener(this)
                        player.setOnErrorListener(this)
                        player.setScreenOnWhilePlaying(true)
                        mPlayer = player
                    }
                    // Applied right after the player is obtained, so the volume is set before
                    // playback starts.
                    setSoundOn(mSoundStatus)

                    mPlayer?.let {
                        // AudioAttributes replace the deprecated stream type on API 26+; both mark
                        // the audio as music.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val attributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build()
                            it.setAudioAttributes(attributes)
                        } else {
                            @Suppress("DEPRECATION")
                            it.setAudioStreamType(AudioManager.STREAM_MUSIC)
                        }
                        // The stream is opened fresh on each call and closed in finally;
                        // MediaPlayer allows the descriptor to be closed once setDataSource has
                        // returned.
                        dataFis = FileInputStream(mFilePath)
                        it.setDataSource(dataFis!!.fd)
                        it.setSurface(surface)
                        it.prepareAsync()
                    }
                } catch (exception: Exception) {
                    sAdNetworkWorker?.failedPlaying(0, exception.toString())
                } finally {
                    try {
                        dataFis?.close()
                    } catch (exception: Exception) {}
                }
            }
        }
    }

    /**
     * Loads index 1 of the prepared list into the end card view and records its intrinsic size for
     * updateLayoutSize. With fewer than two files, the view gets no image and both sizes stay 0.
     * The click listener is attached either way.
     */
    private fun setupEndCard() {
        mEndCardView?.let {
            if (sAdNetworkWorker != null) {
                try {
                    sAdNetworkWorker?.apply {
                        val preparedList = preparedAdList()
                        if (preparedList != null && preparedList.size > 1) {
                            val filePath = preparedList[1].toString()
                            val imgDrawable =
                                DrawableWrapper.createFromPath(filePath)
                            // Becomes 0 when decoding failed, and -1 for a drawable without an
                            // intrinsic size; updateLayoutSize skips both cases because it needs
                            // values above 0.
                            endCardWidth = imgDrawable?.intrinsicWidth ?: 0
                            endCardHeight = imgDrawable?.intrinsicHeight ?: 0
                            it.setImageDrawable(imgDrawable)
                        }
                    }
                } catch (exception: Exception) {
                }
            }
            it.setOnClickListener {
                // Unlike the image and video taps, the end card ignores clickValidTiming and
                // always tries the landing page.
                sAdNetworkWorker?.let {worker ->
                    if (worker.lpUrl != null && Util.openExternalBrowser(worker.lpUrl!!)) {
                        worker.onClick()
                    }
                }
            }
        }
    }

    /**
     * Puts a 15 dp icon built from embedded base64 image data into the privacy icon view. A tap
     * opens the worker's privacy policy URL, and passes an empty string when the worker or its URL
     * is null.
     */
    private fun setupPrivacyPolicyIcon() {
        mPrivacyPolicyIconView?.let {
            val base64 = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAL90lEQVR4AbVZBVRcSdPtz2Xdd+PuLkRxIkjcBYisu7tr3D24hfBj6x53wbLEE2zCMMjgMsLcv+4H6cNGyGqfcx8v3dW37uuuapmoX1IA/FXwN4EiQkN3/ttoLHIrLja/UVJamlBaWppqNpeWlJSY6wm+s45ttKFt6M6d/xYoglyNnOpGuKHBsWPH/iFQxLlzOT2KikqWlZjNF0rLKlBsrsaZC4XYe/gCEr9KQ0T8YRB8Zx3baENb9jFJX3IIFKG5m8F1G/iFjVCnT+e2MJmKNsnIWMsq6rDn0HksWr/DMfHJeNs/xkdalXuYXeBQnmEg+M66v0sbbWjLPuxLDnKRU6D9/NoR1NOZYzAGlJSUmkke/0UKpj2dYFWjw+1qbISjx/RojAjYBrd5sXCbfwWkjm20oS37sC85yEXOHIMpQKAI7fMKNCvuUn5RkMVaj4PHL2LOC0lW5RLm6Dw1Gs6BsXBtFDBk7jY4XQdsow1t2Yd9yUEucpKbPgSKoO9mBcaJgUBJ+YvRVPKVxQZExh+xqTER9naTo+AuIzMyIJaOfxPYlxzkIie56YO+6FOgNVyGfmkaB/nSoaq2Hos27rAo1zAHiV1kFJzmaGe/GeQgFznJvVh80Bd9ChRBLVeOoK7MkyGvs6FB3Mgwh8eC7Rjmr6fsDwG5yEluNTIU9EWf9C24SqBO9xxDsX+NxYEITqtbgzgS/pmgD/qiT/q+mGMKEGhNWm2KpL2xuMy871iWxEe4ncEtX9mELAZDBcP8G8B/E1c5ZZ22E8zVYH+2yTQTl+0aEkmNDbfTt0k0UItAUZvOHEOBeVNRuRWzn0+ytpcgdg7UMddANicaTrMi0GdqGPpPD8eQ2ZFSH32FSNrFYPDsKPSbHi62oegzJUQQzL8YMD0Uw2dHwDUgCi4B0eyPwWLPmOwgPumbGqhFoKiND5V5ztjDWFRui/08Dco1tN59/nYtjk6dxOGgGWHoNG4j+k9aj57j16P7hC0UfIXIBnEDRUj/yZvQZ/xa9PZbRaCX4AGvFVD9l0J1FDivxYjZ4RjpL9yzo5nd9O2ghoLiCis1CZTiw2AqW2Yqs2Pq04nWrlOjMKLJUkIBznMjofqtwLc/psi2VYkCkxlvL0oQJ+vgHBCtp2u4TGn3KWEYHRiMs+cNKCouQ76xWCM7x4j0E+fx5bdH8PpHEnu9FuNfozYIf4SEQDToe6os5tRCTQKluPHnF1Vc+OFAFrjac2qbTtkI/2i089sC38CNqK6uxeVy+NgpqA6L4CLk/AjaU2CnCcHwCdyMqqoaNFfq6+txIvMiZj++VTJ5NUWKrxjREGanFmriAUNlGUvdjOY6fLBup0MC1cF4EGc69twkXlTnpYiO2wkWu90OFgqY9ehmPOC9CcPl653kYxoEBmGs/wbZysrAUlxciu0JO5D42V589+MxikJtbZ0WWlFRhSdfjYByXQvP+dGSoGEOaqEmalOGwuo38opsGP9Egq1n496qA54jMzMUasRSXMy6BBabzQa7fD1LXOIeqDaL4RYYJbEXrQV6U6C5HCxZ2Zeg1PNQ934A1f4TmdaP8eCzQTh5OluLzDOYcJfHcgyeHoLe0yNBLXnFNlCbMhRXJ6SdLcOtcvIYTnFNRo+ZpoavwTuL4sApYdl3IBU5uUaw5OQV4Fa3ZRgwLRhD51BgtBZobhRI294+y+A8Kxiu/uFwnhMmnKugur8v4vO1yKCI70T8CnjMi8Et4yOsaWdLKTBBGYpqUr87kAvlEWp3bbKdMa5c/COhWnyC/Yd+0kSPP78OX393ECwOhwPvLfk/qMGr5GOiwEDvNP5qgS09l2HgtBAM4WowKwqjF0RJ/C7G8nVJmjct4zxUjyXwnCdt7iF2aqI2lWuqLon5/CcKdLjq5YXxFI22vpvhG7ABZeWVYCkwFUPd+RI+WBKjiQ8clr73fyyjEyGjGCUCt14lsJXXci49HOWGxVnsWnpvBGO4sqoaLIZLhejsvQoj5oSLlhAHNVGbyjHV1G/dfhzKKxSu82MZ7A3JEcivXIqI2B1aTNJnEnPqMahur+tpLpcgn7xwI9r4boKzrGkdmxM4tzHb5W/HcVvgPXedtjMVmjF08tqGmB8VAmqiNpVdUFu/5X8CwxyXBTI5hs0Kgxq0GOcuGMBisVrx4ZJITF+wAl5TP8YPOw5r4cxw1XEJPAIj0YGOmx9BERiFVj6bMPWhjcximvFciB6+q2SnCedgOagpu0AEyqMk6vNMKM/QegrUySEr/esfxurk4PLC5aGuzoJagfyVuoa2bBFxs+tSDJkRjM7jKXD9zwS28GQihcCpMQY9GGdOK/Du4u1gHLP8dPIiVN/GGPQMqY+WKaY2lV1oSf16fx4FMkmgk6PdIuzZn6GTofniADNdDV2FPpO2YOzcnwvs5bMczrND4C4j7BYQgd4TN0Op15GSdlYzxCZI+HRaitELYxiDdmqiNpVlqks4eroCd0lqc5lhcnCafCQ5eBtjKS2twKoNiVi6JlEyLxkrN3wqiRKLz77cpx0w09UDH6HfpI0icN0V6+ArUF0WQXVdCtXyE9zmsghff3+EH675PWauQxfZ350DYnDXhAgrNVGbOptf++Z5E+Ani2OPaVHwmh8jybEMYTE/auc796Q2LLaDl8s0rIAauBLqro/l3x+gSHYKFma6X+B6qBEr4BewXgSW6cxfujoOqzd9itDo7/HdjmPcl9mkQ+eTlYlQ/VfICEehx7RIjBMt1HS+wPKGOpVX6XaxsB5vr9nt+IePJAq3tqErZefI19P7hsSicluD0fOjwHYXydaxCyKh2izCjt2p2llM/G4o9QEmLtgIZveNirGgRNbReKgByzFSlpeRMnp/9Q5zUAs1ncqqdFM8LJwzWi58sTcPt/uF2+/0DcaL7yXozf7MuTwo15UYJFnIIGcSDZY45TFJuW7AS+9tB235IafO5MoIroR34BZw2bDZ7KipqQOTqrqmFgyZPFnvjhw/jS1h36K7zyqoIavkoBCOwZI8IwO3cS+2f7HXAGoKDc36t5KHOmWoW3ahGJj0VKK19fhQTHgkCg+/vA0PvRgFvwUh6D4xqPGAqs99DYfNmRLwkhRzngoHbRe+KKdmyeSBU7ci4JlILHw+HPOfCQHh/0QQGNftRkt4tJd47L4cvScHgQnJMyTPAN0lxKiBWs7k1y0TKMXHocySHqeNVltIMneU4HonEfOfsVtxm/cWdJscwh3imqdn1jnNikSrcUG4VWzv9g3CQBE9SNDCT+rGbMZtYzbi1tEbcffYTdxluNxQlGwE0eDWSA5+uOxi3OIcocmZOFNgs1KTQOl7aGZu3abzRcD055Kt3aZEymWGV0NueRTS/P2Dds4C/uWRn+C7hnAQ5OJu0vRO4sT+vNSLT/qmBmoRKGrTl6Z9p4tanLpkN3910AjlHWbnkjOU100trBnQEe2ugNMVuNZFiz54gqfPrw8WgBr2pRS1EChqa7x24h8ClXKx1j+3ElgXm2bjhu02/8+/dtIHfdEnfVODQGviC6FHMi27LiivGnh77X6Lcg0CCYb+CRd3cpKbPuiLPulbcO1fFt6VSoEiMnJtX10saxDJr+MUME7+qJ8+yDVcOMlNH/RFnwJFNNXCh0ZcHP4mUFL+ki4dcqqAtbEZtr9JfHSRIGamkfi3imNfcpCLnOTOqQToiz4FWsNl8NEU+iJPpGRbg7IqgM8OFGLac59aZQlycDvkCDjPi9Vina4FLYq228E+7Kvcgx3k+lw4s8oZc9YggSJu9PObRtOvOHrR6n/C4DCfLAS2JJ3GxKeSrGpsqP1W2RZ7T5djvn+DAJcrwLrh0kYb2rIP+5KDXOQ8fL42QKCIpj6bG0ENxoFeglKqW6Tk2jelX4ItU8jjdxfgtdX7HL6PJ9payclDeYXYBQ41OgQE31nHNtrQln0yTQA5yPWdLCUCRR865q4BPpqDTndiT2Zlj5Tc+mXpBlw4YQTSLgE7My2I32PCluSzWBWTAYLvrGMbbWjLPuxLDoEiNHcz4OOG4Fc2/eWTm/jRLJtbSi7eFMcJ6flIlZEpSTOgnuA769hGG9qyj0ARcb/ivyH+H6dai8N+kbnMAAAAAElFTkSuQmCC"
            val bitmap = GlossomAdsUtils.decodeBase64(base64)
            // Nothing is set when decoding returns null; the click listener below is still
            // attached.
            bitmap?.let {
                val size = GlossomAdsUtils.convertDpToPixel(mContext, 15).toInt()
                val bmp = Bitmap.createScaledBitmap(it, size, size, true)
                mPrivacyPolicyIconView?.setImageBitmap(bmp)
            }
            it.setOnClickListener {
                val policyUrl = sAdNetworkWorker?.privacyPolicyUrl ?: ""
                Util.openExternalBrowser(policyUrl)
            }
        }
    }

    private fun setupSoundIcon() {
        // Both sound bitmaps are scaled to the same 20 dp square, so toggling swaps the image
        // without resizing the icon.
        val size = GlossomAdsUtils.convertDpToPixel(mContext, 20).toInt()
        GlossomAdsUtils.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEn0lEQVR4AV2Uc3AkWxSH79q2bdu2bduM0ZMOJy/mxMnaG07MP7JZTNaKs7ZRb95kZn7v3K5KL07V1xdV97s8zX6P7Ozs6gTj/Pz5s83nzz82fPz83fv9xy/n3r//dO7jx69eX7/+WPv27Y9WBCPkMZXIFQDVCVZY+Kr5uw+f/Z49f/312bOXeFxQhDt370nw+rPnL/H8xZvPb99/9iwvL29MyGM5/CN3PH/+eiSJXpWUPsHly9EIDgnWq4JUupCQEF1QUJBOpQrkdX10dAzKy5+R/NXTFy/eDiJkh7zk0tJnI0pKyv/NyMiCu7ub1sfHx0ASo6+vD+zs7ODm5obAwECoVCqjt5eXwcrKQpuWlo6i4tJvBQVlAwkurcY/7N69e00KCoufJyenwF60+8/H2xv/uLpi39492LljOy6cPw8fH28Igi0cHOxhamKCSxcvwszMRBsXF4+CguKShw8f1icY458HDx575uVdw9bNm7Q7d+zAhnXrsHTxYgQGBKCsrAw8NBoNlixaKIn5ZLm5uUhLS8OiBfO0Gs1NPHpU5EgwdutWcYvc3LyPgiDAy9PTcOb0aURERIAmwu+Rn68BPQTagYiioiLY24u4e/cudu/aqXd3c8f16/mv8/NLG9F2H66Ii0vAoYMH9Fqt1oi/Qq/Xg0d6ejroTPmkSE5OxqmTJ5GakoLQkBDjkkULDJmZ2bhz5/58lnfthjI0NAzmZma6ysEGg0HCaDQSBvBIIYmfn6+0Kn5BKSQ7deoUoqOj0a9n1wr+KvLybgh0yzlRfMmHDx3UVVRUgAcXUchyHjk5ORg9cgTu378PTw8PpKamIiI8HGq1Go0Z00VFRSEzK0fF6OojnZ2c+ZZ1FPI2ufR3YVZWFkaNGC4JPdzdpRXys46Pj+NnS+8zlI4iPZCp1SlOrkpX7N+3V4e/gmSyMCEhAWFhodJte9AKefvs2TM4TdsmYUUYHZtanWTNYmISFqtUwZgyfpzhypUrxtLSUnoCj0C5/Mf2k5KS4vjYMQi2tsjMzJSeVBaVokJh7NGhtSEyIgqxsepZJIxpHBYW/mbDurV8Jn37Fk14iV30Hm/cuIHKc9Vobkj9vj4+dJt3oBBspafUvCbT79y+HSR8duLEiXqMPiwiIsrB28sb40cP186cNhWzpk9D9w5tJIGVpQUeP37Mtyu1RUpDSwsL3Lp1CzwtqU/r7+eP8PBIK4Ix/hFDQuoG+AcWmhw5ir7dO2unTBiPGVOnEJMlCadT6xaYPkVqY/bMGfz9STLToybw9wu4J4piTYKxCxcuVCMYHXRvd3ePj/v37cPAPj21Qwf0048ZOdw4bdJETCUmjR+LsSOHUznOOKhPTz2XHTxwgN6k+2tvpXdXQnLxDyNzdYK5uLj0VjorC2ysrLFo/nwMGdDP0Ld7lwpC16d7Z13fHl0raCIDz2mFoIDSRXlPqVR2JWQHr3DkjiNHjtRxdnS2s7UVXvK/yt7de7Bty1Zs27oVe/fsgamJKd208NzJwcl6xYoVNQl57N9Cefscc3PzBvYK+3miINpSqAQbIVBhq7ARRcfZpqam9QhGyGMq+R8L0w4eH/I0uAAAAABJRU5ErkJggg==")?.let { bitmap ->
            mSoundOnBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true)
        }
        GlossomAdsUtils.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEgUlEQVR4AW2TA5QcWxPHO7Zt27Zt2zZn46y9O1wMlrFtO5NvbW+4+k525iXzovH/1e1z0mGd82sU/n3r3mruZ3v48GFpgmMUF39p8I/h82K93iAr1n88VVz88ZT+w79Sg+Hzos+fP9cnOMbPNQzhAUBpgsvPz6/1XvdB8S6vyPAurwAZmdlITEpm8M/Ml5df9PG9Ti/Py8urSQi1DHYRHO/eFfUhoYKXr97g/IULUGvUVqVKadZoNGaVWmVWKoPZs5XFKIfEC/MLCwt7EYKGsOSXL9/1zn355uv9+w/g7+9nlMtlNpVKZVcoFHB2doafnx+Cg4OhVCrtCrncJvb3Nz548BBU8+XNmzc9CV6Lbzc5OblGZmZO3s2bt+Hq4mySy2Tw9fXBpo0bsWb1Kpw+fRoKhRxOjgchEYt5pFIJnJ0Omm7euo3M7Ny3CQkJ1QmOY5e0tCyxVvs/rFyxzLh2zRosWbwIM6dPR1BgIF6+fAlmsbGxmDd3Dtzd3AQ8PTzgINppjIqKQXp6th/BcfHx8XWePdPqnRwdIZGIbSeOH0d4eDhSU1Pxs0VHR2Pc2DFYvWoVtm7ZAtHOnbSA5dTFBpufrx+0L6J0GRkZtbiE5OQ5ly9fZUnWb9++2fGbWa1WMLt16xYuXDgPmgJMmjABNGWg7pCWlmYfP3a09d69B4iPT5rFUaveISGh2OUgMlssFjCz2Ww8drudvzN7/PgxFi5YgK9fvzIR0N7zcSUd1Mhhg81nz57DixdRHnQojyL9/cW0ws1mMjBjiWTfxYWW2aqmTZ2K7x92dXXlfYvmz6NxCsGDB4/CuTt37kZ4enjygiaTSWiTif4sqNVq+eLnz5/DYDBAp9MhOzsbkyZOwKjhQ8zBQcG4efNOGHf9+k13H29ftrlm/GpC68xu3riBY0ePghk7wDGjR/HtJyUlsQ+ZNWoNrl274cpdvHh1ukqpxrDBA23Pnz2zszFJT0/Hly9ffm6f37MtmzfR7DmhXqXSaNu8CdauXg2aWXvfHl1toaFhOH/+8lQuMjKyOr38f8miRexL1sZ1avCtraHkqKgoYb9ovHh/v57dMXXSREylVocM6MfXrKFRCguLKDpz5kw1ji5ceHikm0wqw+D+vY1jR43EOGqnTdNGvMCe3btB80UFYahVmuPFRg0bghHDh2LCmNEYNmiAUSaVgzRcCI5jFxcXl4qBgUFZbFg7tm5uHD5kEMaMHMHgRRnNG9TB0IEDiP5g8eGDB6F9iyZGh50iUG2GVCqtQHBshaUITiwWt/f3E+u2bNqMrh3aGnt26WQd0Le3feSwoWDQHmNQv74YSL6eXTtZWc6WzZtBI1cskUjaErwWu7AVliY4d3ffdl5e3hkH9h/AtCmTQaK2jq1bWAhzh9bNzR3btLAw3/QpU8ByvL2807y8vNoSggZ7YAiOOXPmVPDw8HA6eOBgvoNIhI3rN2DVypU8GzdsgIPIASzm7u7puHz58vKEUPu7oNA+Y/fu3VXIN9HR0eWg4wHHYIaTk9MB+jsmkL/y32oY/wEd2P+2okFpaQAAAABJRU5ErkJggg==")?.let { bitmap ->
            mSoundOffBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true)
        }
        // The icon is made visible only on the video path, which calls this method; each tap flips
        // mSoundStatus through setSoundOn.
        mSoundIconView?.let {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                setSoundOn(!mSoundStatus)
            }
        }
    }

    /**
     * Ignores sizes that are not positive, so a 0 x 0 measure keeps the last valid size; otherwise
     * it stores the size and reruns updateLayoutSize.
     */
    fun changeAdSize(adWidth: Int, adHeight: Int) {
        if ((adWidth > 0) && (adHeight > 0)) {
            this.adWidth = adWidth
            this.adHeight = adHeight
            updateLayoutSize()
        }
    }

    /**
     * Stops the rotation, releases the image, ad view and player, and drops the sound bitmaps. The
     * handler and runnable are cleared only after the pending change has been removed. mainView
     * and the view references stay set.
     */
    fun destory() {
        pauseTimer(false)
        mHandler = null
        adChangeRunnable = null
        mImgDrawable = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mAnimatedImgDrawable?.let {
                it.stop()
                mAnimatedImgDrawable = null
            }
        }
        mGifStream = null
        rewardAdView?.destroy()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            mTextureView?.destroyDrawingCache()
        }
        releaseMediaPlayer()
        mSurfaceTexture = null
        mSoundOnBitmap = null
        mSoundOffBitmap = null
    }

    /**
     * Starts only the image rotation; video playback begins from the surface callback instead.
     */
    fun movieStart() {
        if (mIsImgPlayback) {
            startAdChangeTimer()
        }
    }

    /**
     * At the end of the video, the player is released, the sound icon is hidden and the end card
     * is shown before the finish is reported. Because mPlayer is null afterwards, resume takes the
     * prepareMediaPlayer branch.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        releaseMediaPlayer()
        mSoundIconView?.let {
            it.visibility = View.GONE
        }
        mEndCardView?.let {
            it.visibility = View.VISIBLE
        }
        onAdFinished()
    }

    /**
     * Reports the what code and the extra value to the worker; returning true tells MediaPlayer
     * the error was handled, so onCompletion is not called afterwards.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        sAdNetworkWorker?.failedPlaying(what, extra.toString())
        return true
    }

    /**
     * Seeks to the saved position, which is 0 on the first play, and starts at once; startPlayback
     * does not wait for onSeekComplete, which does nothing.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        mPlayer?.seekTo(mPlaybackPos)
        startPlayback()
    }

    override fun onSeekComplete(mp: MediaPlayer?) {}

    /**
     * Image mode saves the time left and cancels the pending change; video mode pauses and
     * remembers the position for onPrepared after a rebuild.
     */
    fun pause() {
        if (mIsImgPlayback) {
            pauseTimer(true)
        } else {
            mPlayer?.let{
                if (it.isPlaying) {
                    it.pause()
                    mPlaybackPos = it.currentPosition
                }
            }
        }
    }

    /**
     * Image mode drops any pending change and reposts it with the saved time plus 500 ms. Video
     * mode restarts the existing player, or prepares a new one when it was released, for example
     * after its surface was destroyed; that path still needs an available TextureView.
     */
    fun resume() {
        if (mIsImgPlayback) {
            pauseTimer(false)
            extendTimer()
        } else {
            if (mPlayer != null) {
                startPlayback()
            } else {
                prepareMediaPlayer()
            }
        }
    }

    /**
     * Creates the TextureView once for video ads and adds it at full size to the content layout;
     * playback starts later, from onSurfaceTextureAvailable. Image ads and repeated calls do
     * nothing.
     */
    fun setupMediaPlayer() {
        if (!mIsImgPlayback && (mTextureView == null)) {
            mTextureView = TextureView(mContext)
            mTextureView?.let {
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                it.layoutParams = params
                it.surfaceTextureListener = surfaceTextureListener
                mContentLayout?.addView(it)
                // Taps on the video area open the landing page only with timing ALWAYS; after
                // completion, the end card handles taps.
                mContentLayout?.setOnClickListener {
                    if (sAdNetworkWorker?.clickValidTiming == NativeAdWorker_9998.ClickValidTiming.ALWAYS) {
                        if (sAdNetworkWorker?.lpUrl != null
                            && Util.openExternalBrowser(sAdNetworkWorker?.lpUrl!!)) {
                            sAdNetworkWorker?.onClick()
                        }
                    }
                }
            }
        }
    }
}
