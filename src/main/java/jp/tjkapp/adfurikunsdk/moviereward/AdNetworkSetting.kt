/*
 * Copies the app's child-directed, families-policy and GDPR choices from AdfurikunMovieOptions
 * into each ad network SDK, and checks that a network's Bundle of settings holds the keys that
 * network needs. Each set* method reads isChildDirected, isGoogleFamiliesPolicy and
 * hasUserConsentAdNetwork for its network at call time, so it reflects the options only as they
 * stand then. A null option generally means the setter makes no call, though AdMob falls back to
 * unspecified and Fyber clears its GDPR data. Most setters swallow every Exception. The KEY_*
 * constants name the Bundle entries that isCheckParams looks up, and several networks share a key
 * such as placement_id or app_id.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle

import com.amoad.AMoAdLogger
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.five_corp.ad.FiveAdConfig
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MediationMetaData
import com.vungle.ads.VunglePrivacySettings

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunAdNetwork.AdNetwork

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

object AdNetworkSetting {

    /** AppLovin fixed parameters */
    const val KEY_ZONE_ID = "zone_id"

    const val KEY_FROM_ROOT = "from_root"

    /** UnityAds fixed parameters */
    const val KEY_GAME_ID = "game_id"
    /**
     * isCheckParams reads placement_id for UnityAds, FAN, Mintegral, Fyber and InMobi.
     */
    const val KEY_PLACEMENT_ID = "placement_id"

    /** maio fixed parameters */
    const val KEY_MEDIA_ID = "media_id"
    const val KEY_SPOT_ID = "spot_id"

    /** Vungle fixed parameters */
    const val KEY_APPLICATION_ID = "application_id"
    const val KEY_PLACEMENT_REFERENCE_ID = "placement_reference_id"

    /** FiveAd fixed parameters */
    const val KEY_APP_ID = "app_id"
    const val KEY_SLOT_ID = "slot_id"

    /** AmoAd fixed parameters */
    const val KEY_SID = "sid"

    const val KEY_BANNER_TYPE = "banner_type"

    /**
     * isCheckParams requires unit_id only for Mintegral, alongside app_key, app_id and
     * placement_id.
     */
    const val KEY_UNIT_ID = "unit_id"

    /** Pangle fixed parameters */
    const val KEY_APPID = "appid"
    const val KEY_AD_SLOT_ID = "ad_slot_id"

    /** AdMob fixed parameters */
    const val KEY_AD_UNIT_ID = "ad_unit_id"

    const val KEY_AD_SPOT_ID = "adspot_id"

    const val KEY_TAG = "tag"

    /**
     * Paired with placement_id in the InMobi check.
     */
    const val KEY_ACCOUNT_ID = "account_id"

    /** IronSource fixed parameters */
    const val KEY_APP_KEY = "app_key"
    const val KEY_INSTANCE_ID = "instance_id"

    const val KEY_API_KEY = "api_key"
    const val KEY_FRAME_ID = "frame_id"

    const val KEY_PACKAGE_NAME = "package_name"

    /**
     * Set a value to the configuration of the AdMob SDK through AdfurikunMovieOptions.
     */
    @JvmStatic
    fun setAdMob() {
        // Any exception from the Google SDK is dropped here. The configuration is only committed
        // at the end, so a failure part-way leaves AdMob's previous configuration in place.
        try {
            // Starting from the current configuration keeps any fields this method does not set.
            val requestConfiguration = MobileAds.getRequestConfiguration()
            // For the child tag, a null isChildDirected leads into the block below, which sets
            // UNSPECIFIED. Otherwise the call inside the condition applies TRUE or FALSE from its
            // value.
            val builder = requestConfiguration.toBuilder()
            // coppaTag (childDirected)
            if (AdfurikunMovieOptions.isChildDirected == null
                || builder.setTagForChildDirectedTreatment(
                    if (AdfurikunMovieOptions.isChildDirected!!) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                    else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE) == null
            ) {
                // Otherwise the tag is set to 'unspecified'.
                builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED)
            }

            // coppaTag (GoogleFamiliesPolicy)
            if (AdfurikunMovieOptions.isGoogleFamiliesPolicy == null
                || (
                        builder.setMaxAdContentRating(
                            if (AdfurikunMovieOptions.isGoogleFamiliesPolicy!!) {
                                // Tag both childDirectedTag and maxAdContentRating,
                                // however if childDirected is already set then
                                // childDirected takes precedence.
                                if (AdfurikunMovieOptions.isChildDirected != true) {
                                    builder.setTagForChildDirectedTreatment(
                                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                                    )
                                }
                                // Example: isChildDirected=false with isGoogleFamiliesPolicy=true
                                // gives rating G and child tag TRUE, replacing the FALSE set
                                // above. With isChildDirected=true, the earlier TRUE is kept.
                                RequestConfiguration.MAX_AD_CONTENT_RATING_G
                            } else {
                                // When the families policy is false, the rating is the empty
                                // string, and the child tag becomes FALSE unless isChildDirected
                                // is true.
                                if (AdfurikunMovieOptions.isChildDirected != true) {
                                    builder.setTagForChildDirectedTreatment(
                                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                                    )
                                }
                                ""
                            }) == null
                        )
            ) {
                // This block is reached when isGoogleFamiliesPolicy is null. The rating is
                // cleared, and the child tag is reset only if isChildDirected is also null, so a
                // value set above survives.
                if (AdfurikunMovieOptions.isChildDirected == null) {
                    // If both the coppaTag and childDirected are not configured,
                    // childDirectedTag will be tagged as "non-specific".
                    builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED)
                }
                builder.setMaxAdContentRating("")
            }
            // The built configuration is set globally, so it applies to every later AdMob request.
            MobileAds.setRequestConfiguration(builder.build())
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun setAmoAd(isTestMode: Boolean) {
        try {
            val logger = AMoAdLogger.getInstance()
            // Verbose AMoAd logging follows the test flag.
            logger.setEnabled(isTestMode)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun setAppLovin(context: Context, sdk: AppLovinSdk, isTestMode: Boolean) {
        try {
            // GDPR
            val gdprState = AdfurikunMovieOptions.hasUserConsentAdNetwork(AdNetwork.APPLOVIN)
            // With no consent answer for AppLovin, no consent call is made, so the SDK keeps
            // whatever state it had.
            gdprState?.also {
                AppLovinPrivacySettings.setHasUserConsent(it, context)
            }
            // settings may be null, in which case both debug flags are skipped.
            sdk.settings?.isCreativeDebuggerEnabled = isTestMode
            sdk.settings?.setVerboseLogging(isTestMode)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun setFive(config: FiveAdConfig, isTestMode: Boolean) {
        try {
            config.isTest = isTestMode
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun setFyber() {
        try {
            // COPPA
            AdfurikunMovieOptions.isChildDirected?. let {
                // Only a true value makes a call; false makes no COPPA call at all.
                if (it) {
                    InneractiveAdManager.currentAudienceAppliesToCoppa()
                }
            }

            // Children Direct
            AdfurikunMovieOptions.isGoogleFamiliesPolicy?.let {
                if (it) {
                    InneractiveAdManager.currentAudienceIsAChild()
                }
            }

            // GDPR
            AdfurikunMovieOptions.hasUserConsentAdNetwork(AdNetwork.FYBER)
                ?.let {
                    // The consent boolean is passed straight through when known.
                    InneractiveAdManager.setGdprConsent(it)
                } ?: InneractiveAdManager.clearGdprConsentData() // If not specified, GDPR data is cleared.
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun setInMobi(isTestMode: Boolean) {
        try {
            // coppaTag
            var isTreatAsChild: Boolean? = AdfurikunMovieOptions.isChildDirected
            // In this merge, a true isChildDirected wins, and otherwise a non-null families value
            // replaces it. Example: childDirected=false with families=true gives true,
            // childDirected=true with families=false stays true, and both null skips
            // setIsAgeRestricted.
            AdfurikunMovieOptions.isGoogleFamiliesPolicy?.let {
                if (isTreatAsChild == null || isTreatAsChild != true) {
                    isTreatAsChild = it
                }
            }
            isTreatAsChild?.also {
                InMobiSdk.setIsAgeRestricted(it)
            }

            // GDPR
            AdfurikunMovieOptions.hasUserConsentAdNetwork(AdNetwork.INMOBI)
                ?.also { gdprState ->
                    val consentObject = JSONObject()
                    // The consent is put both as a boolean under the SDK's key and as a "1"/"0"
                    // string under "gdpr". A JSONException is printed and consent is not sent, but
                    // the log level below is still set.
                    try {
                        consentObject.put(
                            InMobiSdk.IM_GDPR_CONSENT_AVAILABLE,
                            gdprState
                        )
                        consentObject.put("gdpr", if (gdprState) "1" else "0")
                        InMobiSdk.updateGDPRConsent(consentObject)
                    } catch (exception: JSONException) {
                        exception.printStackTrace()
                    }
                }

            // Log level
            val logLevel = if (isTestMode) {
                // Test mode gets DEBUG and other builds get NONE.
                InMobiSdk.LogLevel.DEBUG
            } else {
                InMobiSdk.LogLevel.NONE
            }
            InMobiSdk.setLogLevel(logLevel)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun setIronSource() {
        try {
            // coppaTag (childDirected)
            AdfurikunMovieOptions.isChildDirected?.also {
                // Metadata values are sent as the strings "true" or "false".
                IronSource.setMetaData("is_child_directed", it.toString())
            }

            // coppaTag (GoogleFamiliesPolicy)
            AdfurikunMovieOptions.isGoogleFamiliesPolicy?.also {
                // A families value sets device-id opt-out and also overrides is_child_directed
                // unless childDirected is true. Example: childDirected=false with families=true
                // sends is_child_directed "false" and then "true".
                IronSource.setMetaData("is_deviceid_optout", it.toString())
                if (AdfurikunMovieOptions.isChildDirected != true) {
                    IronSource.setMetaData("is_child_directed", it.toString())
                }
            }

            // GDPR
            AdfurikunMovieOptions.hasUserConsentAdNetwork(AdNetwork.IRONSOURCE)
                ?.also { gdprState ->
                    IronSource.setConsent(gdprState)
                }
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun setMintegral(
        context: Context,
        sdk: com.mbridge.msdk.system.a
    ) {
        try {
            // coppaTag (childDirected)
            AdfurikunMovieOptions.isChildDirected?.also {
                // The COPPA status is set only when isChildDirected is known. GDPR below is passed
                // as 1 for consent and 0 for refusal, and is skipped when null.
                sdk.setCoppaStatus(context, it)
            }

            // GDPR
            AdfurikunMovieOptions.hasUserConsentAdNetwork(AdNetwork.MINTEGRAL)
                ?.also { gdprState ->
                    sdk.setConsentStatus(context, if (gdprState) 1 else 0)
                }
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun setPangle(config: PAGConfig.Builder, isTestMode: Boolean) {
        try {
            // coppaTag
            AdfurikunMovieOptions.isChildDirected?.also {
                // 0: Child directed (no personalized ads)
                // 1: Not child directed
                config.setPAConsent(if (!it) 1 else 0)
            }

            // GDPR
            AdfurikunMovieOptions.hasUserConsentAdNetwork(AdNetwork.PANGLE)
                ?.also { gdprState ->
                    // 0: Denied (NonPersonalized)
                    // 1: Permission (Personalized)
                    config.setGDPRConsent(if (gdprState) 1 else 0)
                }
            // Debug logging is applied even when neither privacy option is set.
            config.debugLog(isTestMode)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun setUnityAds(context: Context, isTestMode: Boolean) {
        try {
            // All keys go into one metadata object that takes effect on commit(). A
            // NoSuchMethodError skips the remaining keys and the commit, but not the debug mode
            // below, and any other exception propagates to the caller.
            val metaData = MediationMetaData(context)

            // coppaTag, GDPR
            val isGooglePolicy = AdfurikunMovieOptions.isGoogleFamiliesPolicy ?: false
            // privacy.mode is "app" when the families policy is true, and "none" when it is false
            // or null.
            val privacyMode =
                if (isGooglePolicy) "app" else "none"
            metaData.set("privacy.mode", privacyMode)
            // user.nonbehavioral is true only when childDirected is true and families is not true.
            // Example: childDirected=true with families=true gives "app" mode and nonbehavioral
            // false.
            val isUserMetaData = AdfurikunMovieOptions.isChildDirected?.let {
                if (it && !isGooglePolicy) {
                    // coppaTag is ignored if GoogleFamiliesPolicy is true
                    true
                } else {
                    false
                }
            } ?: false
            metaData.set("user.nonbehavioral", isUserMetaData)
            AdfurikunMovieOptions.hasUserConsentAdNetwork(AdNetwork.UNITY_ADS)
                ?.also { gdprState ->
                    metaData.set("gdpr.consent", gdprState)
                }
            metaData.commit()
        } catch (noSuchMethodError: NoSuchMethodError) {
        }
        // Because this call sits outside the try, debug mode is set even after a NoSuchMethodError
        // above, and any error it throws reaches the caller.
        UnityAds.setDebugMode(isTestMode)
    }

    @JvmStatic
    fun setVungle() {
        try {
            // coppaTag (childDirected)
            var isOverAge: Boolean? = AdfurikunMovieOptions.isChildDirected
            // This uses the same merge as setInMobi: a true isChildDirected wins, otherwise the
            // families value decides, and both null sends no COPPA status.
            AdfurikunMovieOptions.isGoogleFamiliesPolicy?.let {
                if (isOverAge == null || isOverAge != true) {
                    isOverAge = it
                }
            }
            isOverAge?. let {
                VunglePrivacySettings.setCOPPAStatus(it)
            }

            // GDPR
            AdfurikunMovieOptions.hasUserConsentAdNetwork(AdNetwork.VUNGLE)
                ?.also { gdprState ->
                    VunglePrivacySettings.setGDPRStatus(gdprState, "4.2.0")
                }
        } catch (e: Exception) {
        }
    }

    fun getAdMobVersion(): String {
        try {
            // Looks up the class by name and invokes the static getVersion with a null receiver. A
            // missing class or method throws and falls through to "unknown".
            val result = Class.forName("com.google.android.gms.ads.MobileAds").getMethod("getVersion").invoke(null)
            result?. let { version ->
                return version.toString()
            }
        } catch (e: Exception) {
        }
        // "unknown" is also returned when getVersion yields null.
        return "unknown"
    }

    fun isAdNetworkParamsValid(text: String?): Boolean {
        // Rejects null, blank text and the literal text "null". For example, "  " and "null" give
        // false, while "abc" gives true.
        return text != null && text.isNotBlank() && text != "null"
    }

    fun isCheckParams(options: Bundle?, adNetwork: AdNetwork): Boolean {
        // Returns false for a null Bundle, for any network not listed, and when a lookup throws.
        // For a listed network, every key it needs must pass isAdNetworkParamsValid.
        return try {
            options?.let {
                when (adNetwork) {
                    AdNetwork.ADMOB      -> isAdNetworkParamsValid(it.getString(KEY_AD_UNIT_ID))
                    AdNetwork.APPLOVIN   -> isAdNetworkParamsValid(it.getString(KEY_ZONE_ID))
                    AdNetwork.UNITY_ADS  -> isAdNetworkParamsValid(it.getString(KEY_GAME_ID)) &&
                                            isAdNetworkParamsValid(it.getString(KEY_PLACEMENT_ID))
                    AdNetwork.MAIO       -> isAdNetworkParamsValid(it.getString(KEY_MEDIA_ID)) &&
                                            isAdNetworkParamsValid(it.getString(KEY_SPOT_ID))
                    AdNetwork.VUNGLE     ->
                        isAdNetworkParamsValid(it.getString(KEY_APPLICATION_ID)) &&
                        isAdNetworkParamsValid(it.getString(KEY_PLACEMENT_REFERENCE_ID))
                    AdNetwork.FIVE       -> isAdNetworkParamsValid(it.getString(KEY_APP_ID)) &&
                                            isAdNetworkParamsValid(it.getString(KEY_SLOT_ID))
                    AdNetwork.AMOAD      -> isAdNetworkParamsValid(it.getString(KEY_SID))
                    AdNetwork.FAN        -> isAdNetworkParamsValid(it.getString(KEY_PLACEMENT_ID))
                    AdNetwork.PANGLE     -> isAdNetworkParamsValid(it.getString(KEY_APPID)) &&
                                            isAdNetworkParamsValid(it.getString(KEY_AD_SLOT_ID))
                    AdNetwork.IRONSOURCE -> isAdNetworkParamsValid(it.getString(KEY_APP_KEY)) &&
                                            isAdNetworkParamsValid(it.getString(KEY_INSTANCE_ID))
                    // Mintegral is the only network checked on four keys, so a Bundle missing
                    // unit_id fails even with the other three set.
                    AdNetwork.MINTEGRAL  -> isAdNetworkParamsValid(it.getString(KEY_APP_KEY)) &&
                                            isAdNetworkParamsValid(it.getString(KEY_APP_ID)) &&
                                            isAdNetworkParamsValid(it.getString(KEY_PLACEMENT_ID)) &&
                                            isAdNetworkParamsValid(it.getString(KEY_UNIT_ID))
                    AdNetwork.FYBER      ->
                        isAdNetworkParamsValid(it.getString(KEY_APP_ID)) &&
                        isAdNetworkParamsValid(it.getString(KEY_PLACEMENT_ID))
                    AdNetwork.INMOBI     ->
                        isAdNetworkParamsValid(it.getString(KEY_ACCOUNT_ID)) &&
                        isAdNetworkParamsValid(it.getString(KEY_PLACEMENT_ID))
                    else                 -> false
                }
            } ?: false
        } catch (ex: Exception) {
            false
        }
    }
}
