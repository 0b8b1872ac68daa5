package jp.tjkapp.adfurikunsdk.moviereward.rtb

/** Reports the end card's resource type and resource when the default end card is shown. */
internal class AdfurikunRTBAdSetupEndCardClosure1x1x2(private val content: RtbContent) : () -> Unit {
    override fun invoke() {
        // Nothing is reported when the content has no end card.
        content.endCard?.let { endCard ->
            AdfurikunRTBAd.sAdNetworkWorker?.sendShowDefaultEndCardInfo(endCard.resourceType, endCard.resource)
        }
    }
}
