package jp.tjkapp.adfurikunsdk.moviereward.rtb

/** Sends the end card click tracking event. */
internal object AdfurikunRTBAdSetupEndCardClosure1x1x1 : () -> Unit {
    override fun invoke() {
        // Does nothing when no worker is set, so a click before setup sends no event.
        AdfurikunRTBAd.sAdNetworkWorker?.sendTracking(RtbTrackingEventType.CLICK_ENDCARD)
    }
}
