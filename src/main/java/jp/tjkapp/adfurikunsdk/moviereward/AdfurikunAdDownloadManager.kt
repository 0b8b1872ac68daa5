/*
 * Downloads ad content files into a per-content directory under the app's files or cache path and
 * keeps that cache within a count limit and a free-space threshold. startDownload works out the
 * target file, named by the SHA-256 of the URL plus the URL's extension, and starts a worker
 * thread. The worker trims old entries, skips the network when the file already exists, streams
 * the body to disk, fills a Response and hands it to the listener. init is expected first: it sets
 * the listener and limits and creates the directory. Ready files gather in prepareAdList, which
 * both the worker thread and callers touch.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

class AdfurikunAdDownloadManager(
    val contentDir: String,
    val isFiles: Boolean = true
) {

    companion object {
        // 広告キャッシュの最大値（本数）
        const val MAXIMUM_AD_CACHE = 20
        /**
         * HttpURLConnection reads timeouts in milliseconds, so 20000 means 20 seconds.
         */
        const val CONNECTION_TIMEOUT_SEC : Int = 20000
        const val READ_TIMEOUT_SEC : Int = 20000
        const val NETWORK_OFFLINE = "network is offline"
        const val NETWORK_TIMEOUT = "network is timeout"

        @JvmStatic
        fun setLastModified(files: ArrayList<File>?) {
            try {
                val now = System.currentTimeMillis()
                files?.forEach {
                    if (it.isFile) {
                        it.setLastModified(now)
                    }
                }
            } catch (e: Exception) {
            }
        }

        @JvmStatic
        fun getFileExtensionSuffix(fileName: String?): String {
            fileName ?: return ""
            if (fileName.isBlank()) return ""
            val lastPoint = fileName.lastIndexOf(".")
            if (lastPoint == -1 || fileName.indexOf("/", lastPoint) != -1) {
                return ""
            }
            return fileName.substring(lastPoint + 1)
        }

        @JvmStatic
        fun getAdDownloadPath(contentDir: String, isFiles: Boolean = true): File {
            val builder = StringBuilder()
            try {
                builder.append(
                    if (isFiles) {
                        AdfurikunSdk.getAppInfo()?.filesPath
                    } else {
                        AdfurikunSdk.getAppInfo()?.cachePath
                    }
                )
                builder.append("/adfurikun/")
                builder.append("$contentDir/")
            } catch (e: Exception) {
            }
            return File(builder.toString())
        }


        @JvmStatic
        fun deleteAdCacheAll(contentDir: String, isFiles: Boolean = true) {
            try {
                val targetDir = getAdDownloadPath(contentDir, isFiles)
                val targetFiles = targetDir.listFiles()
                if (targetFiles.isNullOrEmpty()) return

                // stops at the first file that cannot be deleted
                targetFiles.all { it.delete() }

            } catch (e: Exception) {
            }
        }


        @JvmStatic
        fun convertContentsCacheFileJsonObject(file: File?): JSONObject? {
            return try {
                file?.toString()?.split("/")?.lastOrNull()?.let {
                    JSONObject().put("key", "contents_cache_file").put("value", it)
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    private var listener: Listener? = null
    /**
     * Set by startDownload and read later by the worker thread and by isDownloaded.
     */
    private var downloadFile: File? = null
    private var downloadTask: DownloadImageTask? = null
    private var url: String = ""

    private var downloadDir: String = ""

    private var maxCacheCount: Int = MAXIMUM_AD_CACHE
    /**
     * Held in bytes; init converts a value given in megabytes.
     */
    private var enoughFreeSpace: Long = 50 * 1024 * 1024 // default 50MB

    /**
     * Appended by the worker thread and by setupValidAdCacheDownloadedFile; cleared only in
     * destroy.
     */
    val prepareAdList: ArrayList<File> = ArrayList()

    interface Listener {
        @Throws(JSONException::class)
        fun onDownloadFinish(response: Response)
    }

    /**
     * contentsSize comes from Content-Length, which is -1 when the server sends none; responseCode
     * stays -1 when no response was read.
     */
    data class Response(
        var isSuccess: Boolean = false,
        var isCached: Boolean = false,
        var responseCode: Int = -1,
        var contentsUrl: String = "",
        var contentsSize: Int = 0,
        var downloadedContentsSize: Int = 0,
        var elapsedTime: Float = 0.0f,
        var downloadSpeed: Float = 0.0f,
        var errorMessage: String = "",
        var contentFilePath: File? = null
    )

    inner class DownloadImageTask : Thread() {
        private var startTime: Long = 0
        override fun run() {
            try {
                download()
            } finally {
                // Runs whether download returns or throws, so the reference is always dropped once
                // the thread ends.
                downloadTask = null
            }
        }

        private fun download() {

            startTime = System.currentTimeMillis()

            val info = Response().apply {
                contentsUrl = url
            }

            var urlConnection: HttpURLConnection? = null
            var input: InputStream? = null
            var buffer: BufferedInputStream? = null
            var output: BufferedOutputStream? = null

            try {
                // 古いキャッシュを整理してからダウンロードする
                deleteAdCache()

                // An existing file means no request is made, and the result is reported with
                // isCached set.
                if (!isDownloaded()) {
                    if (AdfurikunSdk.isConnected()) {
                        val requestURL = URL(url)
                        val connection = requestURL.openConnection() as HttpURLConnection
                        urlConnection = connection

                        connection.readTimeout = READ_TIMEOUT_SEC
                        connection.connectTimeout = CONNECTION_TIMEOUT_SEC
                        connection.doInput = true
                        connection.instanceFollowRedirects = true

                        connection.connect()

                        info.responseCode = connection.responseCode
                        info.contentsSize = connection.contentLength

                        // A Content-Length of -1 is below any free space, so then only the
                        // threshold and the count limit decide.
                        deleteAdCacheNotEnoughMemoryOrCountLimit(info.contentsSize.toLong())

                        input = connection.inputStream
                        buffer = BufferedInputStream(input)

                        // read buffer of 1KB per MB of content, at least 1KB
                        var readBytes = connection.contentLength / 1024 / 1024
                        if (readBytes == 0) readBytes = 1

                        output = BufferedOutputStream(FileOutputStream(downloadFile!!))

                        while (true) {
                            val payload = ByteArray(1024 * readBytes)
                            val count = buffer.read(payload)
                            // read returns -1 at end of stream, which ends the loop.
                            if (count <= 0) break
                            output.write(payload, 0, count)
                        }

                        output.flush()

                        info.downloadedContentsSize = connection.contentLength
                        info.isSuccess = true
                    } else {
                        // 503 is recorded without contacting the server, to mark the offline case.
                        info.responseCode = 503
                        info.errorMessage = NETWORK_OFFLINE
                    }
                } else {
                    info.isCached = true
                }
            } catch (e: SocketTimeoutException) {
                info.errorMessage = NETWORK_TIMEOUT
            } catch (e: StackOverflowError) {
                info.errorMessage = e.message ?: ""
            } catch (e: OutOfMemoryError) {
                info.errorMessage = e.message ?: ""
            } catch (e: Exception) {
                // An HTTP error status makes inputStream throw, so this path tries to read the
                // error body, which then replaces the stack trace as the message.
                info.errorMessage = GlossomAdsUtils.printStackTrace(e)
                urlConnection?.let {
                    try {
                        info.downloadedContentsSize = it.contentLength
                        info.responseCode = it.responseCode
                        BufferedReader(InputStreamReader(it.errorStream)).let { reader ->
                            try {
                                StringBuilder().let { sb ->
                                    var str: String?
                                    while (true) {
                                        str = reader.readLine()
                                        str ?: break
                                        sb.append(str)
                                    }
                                    info.errorMessage = sb.toString()
                                }
                            } finally {
                                reader.close()
                            }
                        }
                    } catch (e2: Exception) {
                        info.errorMessage = GlossomAdsUtils.printStackTrace(e2)
                    }
                }
            } finally {
                input?.close()
                buffer?.close()
                output?.close()
                // A non-null output means the target file was opened; removing it on failure keeps
                // a partial file from counting as cached on the next isDownloaded check.
                if (output != null && !info.isSuccess) {
                    downloadFile?.delete()
                }
                urlConnection?.disconnect()
            }

            // Milliseconds turned into seconds.
            info.elapsedTime = (System.currentTimeMillis() - startTime).toFloat() / 1000.0f
            if (info.downloadedContentsSize < 0) {
                info.downloadedContentsSize = 0
            }
            if (info.downloadedContentsSize > 0) {
                // Megabytes per second; 10,485,760 bytes in 4 seconds gives 0.25 × 10 = 2.5.
                info.downloadSpeed = (1.0f / info.elapsedTime) * (info.downloadedContentsSize.toFloat() / 1024.0f / 1024.0f)
            }

            if (info.isCached || info.isSuccess) {
                info.contentFilePath = downloadFile
                downloadFile?.let {
                    prepareAdList.add(it)
                }
            }

            // Called on the worker thread, not the caller of startDownload.
            listener?.onDownloadFinish(info)
        }
    }

    /**
     * Deletes the oldest ad cache entry when the number of cached entries exceeds the maximum cache count.
     */
    fun deleteAdCache() {
        try {
            val dir = getAdDownloadPath(contentDir, isFiles)
            val files: Array<File>? = dir.listFiles()
            val fileCount = maxCacheCount
            // Deletes only one oldest entry per call, only when the count exceeds the limit; a
            // limit of zero or below disables it. With limit 20 and 22 entries, 21 remain.
            if (files != null && fileCount > 0 && files.size > fileCount) {
                val file: File = files.sortedBy { it.lastModified() }.first()
                LogUtil.v("adfurikun", "before delete content count: ${dir.listFiles()?.size ?: 0}")
                FileUtil.deleteContentInfoLog(file)
                file.deleteRecursively()
                LogUtil.v("adfurikun", "after delete content count: ${dir.listFiles()?.size ?: 0}")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Keeps deleting the oldest entry and calling itself until free space exceeds both the
     * threshold and contentsSize and the entry count is within the limit; with limit 20 and 23
     * entries and enough space, three are deleted. On an empty directory first() throws, which the
     * catch absorbs, ending the loop.
     */
    fun deleteAdCacheNotEnoughMemoryOrCountLimit(contentsSize: Long) {
        // Queried outside the try, so a failure here is not absorbed.
        val fileRest = FileUtil.getDataFreeSpace()
        try {
            val dir = getAdDownloadPath(contentDir, isFiles)
            val files: Array<File>? = dir.listFiles()

            if (fileRest > enoughFreeSpace && fileRest > contentsSize &&
                (maxCacheCount <= 0 || (files?.size ?: 0) <= maxCacheCount)
            ) {
                return
            }

            files?.sortedBy { it.lastModified() }?.let {
                val file = it.first()

                LogUtil.v("adfurikun", "before delete content count: ${dir.listFiles()?.size}")
                FileUtil.deleteContentInfoLog(file)
                file.deleteRecursively()
                LogUtil.v("adfurikun", "after delete content count: ${dir.listFiles()?.size ?: 0}")
                deleteAdCacheNotEnoughMemoryOrCountLimit(contentsSize)
            }
        } catch (e: Exception) {
        }
    }

    fun createAdDownloadPath() {
        val dir = getAdDownloadPath(contentDir, isFiles)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // setupValidAdCacheDownloadedFile builds its paths from this value.
        downloadDir = dir.absolutePath
    }

    /**
     * Null arguments keep the defaults; enoughFreeSpace 100 becomes 104,857,600 bytes.
     */
    fun init(listener: Listener?, enoughFreeSpace: Int?, maxCacheCount: Int?) {
        try {
            enoughFreeSpace?.let {
                this.enoughFreeSpace = it * 1024L * 1024L
            }
            maxCacheCount?.let {
                this.maxCacheCount = it
            }

            this.listener = listener
            createAdDownloadPath() // init時に動画キャッシュ先のディレクトリを作成しておく
            // A size of 0 trims only by free-space threshold and count.
            deleteAdCacheNotEnoughMemoryOrCountLimit(0)
        } catch (e: JSONException) {
        }
    }

    /**
     * Each call replaces url and downloadFile and starts a new thread without waiting for an
     * earlier one; the worker reads those fields when it runs.
     */
    fun startDownload(url: String) {
        this.url = url

        val dir = getAdDownloadPath(contentDir, isFiles)

        if (!dir.exists()) {
            dir.mkdirs()
        }

        // init時にキャッシュ先URLを保持しているか確認し、なければ再生成させる
        createAdDownloadPath()

        downloadDir = dir.absolutePath
        val fileName = getFileExtensionSuffix(url)
        val hashUrl = GlossomAdsUtils.convertToSHA256(url)
        // A URL with no extension yields "<hash>." with a trailing dot.
        downloadFile = File("${dir.toString()}/$hashUrl.$fileName")

        downloadTask = DownloadImageTask()
        downloadTask?.start()
    }

    /**
     * Drops entries whose files no longer exist, such as ones removed by cache trimming.
     */
    fun existPrepareAdList(): ArrayList<File> {
        val out = ArrayList<File>()
        try {
            prepareAdList.forEach {
                if (it.isFile) {
                    out.add(it)
                }
            }
        } catch (e: Exception) {
        }
        return out
    }

    // 動画の存在確認（URLを保持している場合のみ）
    fun setupValidAdCacheDownloadedFile(imageUrl: String): File? {
        // init時にキャッシュ先URLを保持しているか確認し、なければ再生成させる
        createAdDownloadPath()

        // Same naming as startDownload, so a given URL maps to the file a download of it would
        // create.
        val fileName = getFileExtensionSuffix(imageUrl)
        val hashUrl = GlossomAdsUtils.convertToSHA256(imageUrl)
        val targetFile = File("${downloadDir}/$hashUrl.$fileName")

        return targetFile.let {
            if (it.isFile) {
                prepareAdList.add(it)
                it
            } else {
                null
            }
        }
    }

    /**
     * False before any startDownload, since downloadFile is still null.
     */
    fun isDownloaded(): Boolean =
        downloadFile?.let {
            it.isFile
        } ?: kotlin.run {
            false
        }

    fun destroy() {
        prepareAdList.clear()
        downloadFile = null
        // A worker still running after this finds no listener and reports to no one.
        listener = null
        downloadTask?.interrupt()
        downloadTask = null
    }
}
