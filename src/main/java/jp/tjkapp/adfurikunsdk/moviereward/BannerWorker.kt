/*
 * Builds banner ad workers by reflection from an ad network key. Keys beginning with 1, 8 or 9
 * share one generic banner worker class, while other keys go through resolveWorkerName, which
 * picks a network-specific class only when that network's SDK is enabled. The chosen class is
 * created through its String constructor with the key and returned only if it is a NativeAdWorker,
 * so every failure path returns null.
 */
package jp.tjkapp.adfurikunsdk.moviereward

internal abstract class BannerWorker : NativeAdWorker() {
    companion object {

        fun createWorker(adNetworkKey: String): NativeAdWorker? {
            try {
                // The prefix test runs before the lookup table, so "1001" goes to the generic
                // worker while "6019" goes through resolveWorkerName.
                val workerObj = if (adNetworkKey.startsWith("1")
                            || adNetworkKey.startsWith("8")
                            || adNetworkKey.startsWith("9")) {
                    val workerName = BannerWorker::class.java.`package`?.name + ".BannerWorker_Banner"
                    LogUtil.d("adfurikun", "workerName[$workerName]")
                    // The worker class needs a constructor taking exactly one String, and a
                    // missing class or constructor throws here and lands in the catch below.
                    Class.forName(workerName).getConstructor(String::class.java)
                            .newInstance(adNetworkKey)
                } else {
                    val workerName = resolveWorkerName(adNetworkKey)
                    // A blank name covers both a key absent from the table and a network whose SDK
                    // check failed.
                    if (workerName.isBlank()) {
                        LogUtil.e("adfurikun", "createWorker $adNetworkKey: sdk not found.")
                        return null
                    }
                    LogUtil.d("adfurikun", "BannerWorker_ workerName[$workerName]")
                    Class.forName(workerName).getConstructor(String::class.java)
                            .newInstance(adNetworkKey)
                }
                // This type check keeps createWorker from returning an object of any other type.
                return if (workerObj is NativeAdWorker) workerObj else null
            } catch (e: Exception) {
                LogUtil.e("adfurikun", "createWorker failed. $adNetworkKey")
            }
            return null
        }

        // Maps an ad network key to the worker suffix and the SDK class that must be available
        private fun resolveWorkerName(adNetworkKey: String): String {
            // Any unlisted key falls to the else branch and gets an empty pair.
            val (sdkName, className) = when (adNetworkKey) {
                "6019", "6060", "6220" ->
                    "AdMob" to "com.google.android.gms.ads.admanager.AdManagerAdView"

                "6001", "6030", "6031", "6032", "6033", "6034", "6035", "6036", "6037",
                "6038" ->
                    "UnityAds" to "com.unity3d.ads.UnityAds"

                "6040", "6041", "6016" ->
                    "Fan" to "com.facebook.ads.AdSettings"

                "6110", "6111", "6112", "6113", "6114", "6115", "6116", "6117", "6118",
                "6119" ->
                    "IronSource" to "com.ironsource.mediationsdk.IronSource"

                "6000", "6011", "6012", "6013", "6014", "6015",
                "6210", "6211", "6212", "6213" ->
                    "AppLovin" to "com.applovin.sdk.AppLovinSdk"

                "6017", "6090", "6091", "6092", "6093", "6094", "6095", "6096", "6097",
                "6098" ->
                    "Pangle" to "com.bytedance.sdk.openadsdk.api.init.PAGSdk"

                "6006", "6200", "6201", "6202", "6203", "6204", "6205", "6206", "6207",
                "6208" ->
                    "Vungle" to "com.vungle.ads.VungleAds"

                "6120", "6121", "6122", "6123", "6124", "6125", "6126", "6127", "6128",
                "6129" ->
                    "Mintegral" to "com.mbridge.msdk.mbbanner.view.MBBannerWebView"

                "6190", "6191", "6192", "6193", "6194", "6195", "6196", "6197", "6198",
                "6199" ->
                    "InMobi" to "com.inmobi.sdk.InMobiSdk"

                "6140", "6141", "6142", "6143", "6144", "6145", "6146", "6147", "6148",
                "6149" ->
                    "Fyber" to "com.fyber.inneractive.sdk.external.InneractiveAdManager"

                else -> "" to ""
            }
            // For "6040" the pair is "Fan" plus the Facebook class, and if isEnable rejects that
            // class the empty string makes createWorker log that the SDK was not found.
            if (!AdNetworkWorkerCommon.isEnable(adNetworkKey, className) || sdkName.isBlank()) {
                return ""
            }
            // For "6040" this gives the package name followed by ".BannerWorker_Fan".
            return BannerWorker::class.java.`package`?.name + ".BannerWorker_" + sdkName
        }
    }
}
