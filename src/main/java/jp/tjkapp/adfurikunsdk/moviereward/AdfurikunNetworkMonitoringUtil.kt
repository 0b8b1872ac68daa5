/*
 * Starts an optional network monitoring library by reflection, at most once per process. start
 * bails out without recording anything when context is null or the enable flag is not 1, so a
 * later call can still try. Otherwise it records a one-time decision: false when the minimum
 * version or the sampling check rules the device out, true once it has attempted initialization.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import java.util.Random

object AdfurikunNetworkMonitoringUtil {

    const val NETWORK_MONITOR_CLASS_NAME =
        "jp.co.glossom.adfnetworkmonitoring.AdfNetworkMonitoring"

    /**
     * null means no decision yet; once true or false is stored, every later start call returns at
     * once.
     */
    private var initialized: Boolean? = null

    private fun isMonitorClassAvailable(): Boolean {
        return try {
            Class.forName(NETWORK_MONITOR_CLASS_NAME)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    fun start(context: Context?, appId: String?, adfTrackingId: String?,
              adfSdkVersion: String?,
              enable: Int,
              minimumVersion: String, samplingRate: Int) {
        if (initialized != null) return
        context ?: return
        if (enable != 1) return

        initialized = run {
            // Compared as plain strings, so a minimum of "5.0.0" disables monitoring while "4.1.0"
            // allows it.
            if (minimumVersion.isNotBlank() && "4.2.0".compareTo(minimumVersion) < 0) return@run false

            // Only a sampled share of devices runs the monitor
            if (samplingRate < 100 && (samplingRate <= 0 || samplingRate <= Random().nextInt(100))) {
                return@run false
            }

            try {
                if (isMonitorClassAvailable()) {
                    val clazz = Class.forName(NETWORK_MONITOR_CLASS_NAME)
                    val m = clazz.getMethod("initialize",
                        Context::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java
                    )
                    // initialize is called as a static method, hence the null receiver.
                    m.invoke(null, context, appId, adfTrackingId, adfSdkVersion)
                }
            } catch (e: Exception) {
            }
            // Recorded as true even when the class is absent or the reflective call threw, so
            // initialization is not retried.
            true
        }
    }
}
