/*
 * Gathers stateless helpers used across the SDK: null-tolerant stream closing, URL and Base64
 * string coding, JSON from a string map, network and display queries, and SHA hex digests. Many
 * helpers turn null, blank or failing input into "", null, false or a default object instead of
 * throwing, so callers must treat "" as no result. Both SHA helpers share the private toHexString
 * to render the digest.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Base64
import android.util.DisplayMetrics
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.PrintWriter
import java.io.Reader
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONObject

internal object GlossomAdsUtils {

    /**
     * nullcheck close for FileOutputStream
     *
     * @param out Output 
     */
    @JvmStatic
    fun close(out: FileOutputStream?) {
        // A null stream is ignored, and an exception from close() is printed and swallowed, so
        // cleanup does not throw; the other close overloads follow the same pattern.
        if (out != null) {
            try {
                out.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * nullcheck close for InputStream
     *
     * @param inputStream Input
     */
    @JvmStatic
    fun close(inputStream: InputStream?) {
        if (inputStream != null) {
            try {
                inputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * nullcheck close for OutputStream
     *
     * @param out Output 
     */
    @JvmStatic
    fun close(out: OutputStream?) {
        if (out != null) {
            try {
                out.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * nullcheck close for Reader
     *
     * @param reader Reader
     */
    @JvmStatic
    fun close(reader: Reader?) {
        if (reader != null) {
            try {
                reader.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * byte[] to HexString
     */
    private fun toHexString(data: ByteArray): String {
        // Each byte becomes exactly two lowercase characters, so a 20-byte SHA-1 digest yields 40
        // characters and a 32-byte SHA-256 digest yields 64.
        val sb = StringBuilder()
        for (b in data) {
            run {
                // i starts at 0 and the check i++ < 1 succeeds once, so the loop body runs exactly
                // twice: high nibble, then low nibble.
                var i = 0
                // Masking keeps four bits, so negative bytes work: byte -1 (0xFF) sign-extends to
                // -1, shifts to -1 and masks to 15.
                var `in`: Int = (b.toInt() shr 4) and 0x0f
                // high nibble first, then low nibble
                do {
                    // 0 to 9 are offset to the ASCII digits and 10 to 15 to 'a' to 'f'; for
                    // example byte 0x3C gives 3+48=51 ('3'), then 12+87=99 ('c'), so "3c".
                    if (`in` in 0..9) {
                        `in` += 48
                    } else {
                        `in` += 97 - 10
                    }
                    sb.append(`in`.toChar())
                    `in` = b.toInt() and 0x0f
                } while (i++ < 1)
            }
        }
        return sb.toString()
    }

    /**
     * decode URLEncoder (decoder)
     */
    @JvmStatic
    fun decode(value: String?): String {
        // Null or whitespace-only input returns "" without calling the decoder.
        if (value == null || value.isBlank()) {
            return ""
        }
        var ret: String
        try {
            ret = URLDecoder.decode(value, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            ret = ""
        }

        return ret
    }

    /**
     * decode64 (decoder)
     */
    @JvmStatic
    fun decode64(value: String?): String {
        if (value == null || value.isBlank()) {
            return ""
        }
        try {
            // The decoded bytes become text through Kotlin's String(ByteArray), which uses UTF-8;
            // any exception, such as malformed Base64, returns "".
            return String(Base64.decode(value, Base64.NO_WRAP))
        } catch (e: Exception) {
            return ""
        }

    }

    /**
     * encode URLEncoder (encoder)
     */
    @JvmStatic
    fun encode(value: String?): String {
        // Uses form encoding, so spaces become "+" and reserved characters become %XX escapes;
        // blank input returns "" rather than an encoded blank.
        if (value == null || value.isBlank()) {
            return ""
        }
        var enc: String
        try {
            enc = URLEncoder.encode(value, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            enc = ""
        }

        return enc
    }

    /**
     * HashMap to JSONString
     */
    @JvmStatic
    fun getJsonString(param: HashMap<String, String>?): String {
        // A null or empty map gives "" rather than "{}".
        if (param == null || param.isEmpty()) {
            return ""
        }
        var ret: String
        try {
            val json = JSONObject()
            // Keys follow HashMap iteration order, so key order in the JSON text is not fixed.
            for (key in param.keys) {
                json.put(key, param[key])
            }

            ret = json.toString()
        } catch (ex: Exception) {
            ret = ""
            LogUtil.e("adfurikun", "*****error is " + ex.message)
        }

        return ret
    }

    /**
     * Network
     *
     * @param context
     * @return false NoNetwork true Network
     */
    @JvmStatic
    fun isConnected(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On Android 10 and later, the active network counts as connected only if it has a Wi-Fi,
        // cellular or Ethernet transport.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (activeNetwork != null) {
                // connected to wifi
                // connected to the cellular
                // connected to ethernet
                if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return true
                }
            }
        } else {
            // Older releases use NetworkInfo.isConnected; a null active network on either branch
            // falls through to false.
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null) {
                return activeNetwork.isConnected
            }
        }
        return false
    }

    @JvmStatic
    fun printStackTrace(e: Exception): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)

        e.printStackTrace(pw)
        pw.flush()
        val stackTrace = sw.toString()
        pw.close()
        return stackTrace
    }

    fun convertDpToPixel(context: Context, dp: Int): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // The result is not rounded: 16 dp at density 2.75 gives 44.0 px.
        return dp * metrics.density
    }

    /**
     * convert SHA-1 hash into a HEX STRING
     *
     * @param text text
     * @return SHA hash
     */
    @SuppressLint("DefaultLocale")
    fun convertToSHA1(text: String): String {
        try {
            // Hashes the UTF-8 bytes of text; "" is returned only when one of the two caught
            // exceptions occurs.
            val digest = MessageDigest.getInstance("SHA-1")
            val bytes = text.toByteArray(Charset.forName("UTF-8"))
            digest.update(bytes, 0, bytes.size)
            val sha1hash = digest.digest()
            return toHexString(sha1hash)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * convert SHA-256 hash into a HEX STRING
     *
     * @param text text
     * @return SHA hash
     */
    @SuppressLint("DefaultLocale")
    fun convertToSHA256(text: String): String {
        try {
            // Same steps as convertToSHA1, but with SHA-256.
            val digest = MessageDigest.getInstance("SHA-256")
            val bytes = text.toByteArray(Charset.forName("UTF-8"))
            digest.update(bytes, 0, bytes.size)
            val sha1hash = digest.digest()
            return toHexString(sha1hash)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * convert Base64(String) to Bitmap and returns
     * @param str Base64
     * @return Bitmap
     */
    fun decodeBase64(str: String?): Bitmap? {
        // Null or blank input gives null; otherwise the result is what BitmapFactory returns,
        // which is null for bytes that are not a decodable image.
        if (str == null || str.isBlank()) {
            return null
        }
        val decodedByte = Base64.decode(str, Base64.DEFAULT)
        val options = BitmapFactory.Options()
        // Requests a bitmap that callers may modify, for example by drawing on it.
        options.inMutable = true
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.size, options)
    }

    fun getEventFileCount(startsWith: String): Int {
        // Counts the files that FileUtil.findMatchingFiles returns for this prefix and ".q", using
        // the SDK's application context.
        return FileUtil.findMatchingFiles(AdfurikunSdk.appContext, startsWith, ".q").size
    }

    /**
     * Get the screen size in pixels
     * @return screen DisplayMetrics
     */
    fun getScreenSize(context: Context?): DisplayMetrics {
        // Returned when context is null or reading its resources throws, so the result is never
        // null, but it then holds no real screen values.
        val metrics = DisplayMetrics()
        if (context != null) {
            try {
                return context.resources.displayMetrics
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return metrics
    }

    fun isEmptyCollection(list: Collection<*>?): Boolean = list == null || list.isEmpty()
}
