/*
 * Keeps a queue of JSONObject events mirrored to a file in the app cache directory, and reloads
 * that file when a queue is first created. Instances are shared by name through a companion
 * registry: getInstance returns the registered queue or builds one from the Context's cache
 * directory. When a file already exists, restoreFromFile runs on the handler or inline, and
 * restorePending blocks flush until it ends. It then clears the flag, writes the whole queue once
 * and calls the listener. Each event is stored as its JSON text followed by a marker, and reading
 * splits on that marker.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Handler
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject

/**
 * このクラスはファイルバックキューのインスタンスを管理します
 */
class GlossomAdsFileBasedQueue private constructor(
    fileName: String,
    fileBasePath: String?,
    handler: Handler?,
    listener: OnQueueRestoreCompleteListener?
) : ConcurrentLinkedQueue<JSONObject>() {

    /**
     * Path is fileBasePath plus the name with QUEUE_SUFFIX, so the name "events" gives "events.q".
     */
    private var queueFile: File? = null

    /**
     * Volatile because the restore may clear this on the handler's thread while other threads call
     * flush.
     */
    @Volatile
    private var restorePending = false

    interface OnQueueRestoreCompleteListener {
        fun onComplete()
    }

    init {
        queueFile = File(fileBasePath, "$fileName$QUEUE_SUFFIX")
        // With an existing file but no handler, the file is restored at once.
        if (queueFile?.exists() == true) {
            // 保存済みのキューはハンドラー上で復元する（ハンドラーが無い場合はその場で復元する）
            restorePending = true
            // Handler.post returns false when its looper is quitting, and a null handler also
            // fails the `!= true` test, so in both cases the restore runs synchronously.
            if (handler?.post { restoreFromFile(this, listener) } != true) {
                restoreFromFile(this, listener)
            }
        } else {
            // With no saved file the listener is called synchronously, before the constructor
            // returns.
            listener?.onComplete()
        }
    }

    /**
     * Two events {"a":1} and {"b":2} give
     * {"a":1}#ADFURIKUN_EVENT_QUEUE{"b":2}#ADFURIKUN_EVENT_QUEUE, so the text always ends with a
     * marker.
     */
    private fun serializeEvents(): String {
        var serialized = ""
        for (event in this) {
            serialized += "$event#ADFURIKUN_EVENT_QUEUE"
        }
        return serialized
    }

    override fun add(element: JSONObject): Boolean {
        val result = super.add(element)
        flush()
        return result
    }


    /**
     * Only reads, so unlike the other overrides it does not flush.
     */
    override fun contains(element: JSONObject?): Boolean {
        return super.contains(element)
    }

    override fun offer(element: JSONObject?): Boolean {
        val result = super.offer(element)
        flush()
        return result
    }

    override fun peek(): JSONObject? {
        val result = super.peek()
        flush()
        return result
    }

    override fun poll(): JSONObject? {
        val result = super.poll()
        flush()
        return result
    }

    override fun remove(): JSONObject {
        val result = super.remove()
        flush()
        return result
    }

    override fun remove(element: JSONObject?): Boolean {
        val result = super.remove(element)
        flush()
        return result
    }

    /**
     * Deletes the file instead of writing an empty one; the next flush recreates it.
     */
    override fun clear() {
        super.clear()
        queueFile?.delete()
    }

    /**
     * Rewrites the whole file from the current contents on every call, rather than appending.
     */
    fun flush(retry: Int = 0) {
        if (restorePending) {
            return
        }
        queueFile?.also {
            // Locking on the File keeps two threads' rewrites of the same file from interleaving.
            synchronized(it) {
                if (!it.exists()) {
                    LogUtil.v("adfurikun", "GlossomAdsFileBasedQueue file is not exists. make: ${it.path}")
                    val directory = it.parentFile
                    // Creates missing parent directories first; a failure to create the file is
                    // only printed, and the write below is still attempted.
                    if (directory?.exists() == false) {
                        directory.mkdirs()
                    }
                    try {
                        it.createNewFile()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                try {
                    val writer = FileWriter(it)
                    val serialized = serializeEvents()
                    writer.write(serialized)
                    writer.close()
                } catch (e: Exception) {
                    // retry runs from 0 to 3, so one flush makes at most four write attempts.
                    if (retry < 3) {
                        LogUtil.v("adfurikun", "GlossomAdsFileBasedQueue cannot write ${it.path}, retry: $retry")
                        this.flush(retry + 1)
                    }
                    LogUtil.v("adfurikun", "GlossomAdsFileBasedQueue cannot write ${it.path}")
                }
            }
        }
    }

    val fileName: String
        get() {
            val name: String = queueFile?.name ?: ""
            // "events.q" yields "events"; with no file the result is "".
            return if (name.endsWith(QUEUE_SUFFIX)) {
                name.removeSuffix(QUEUE_SUFFIX)
            } else {
                name
            }
        }

    val filePath: String
        get() = queueFile?.path ?: ""

    override val size: Int
        get() = super.size

    companion object {
        const val QUEUE_SUFFIX = ".q"

        /**
         * Created on first getInstance call and keyed by queue name.
         */
        private var queueRegistry: ConcurrentHashMap<String, GlossomAdsFileBasedQueue>? = null

        @JvmStatic
        fun getInstance(
            name: String,
            context: Context?,
            handler: Handler?,
            listener: OnQueueRestoreCompleteListener?
        ): GlossomAdsFileBasedQueue? {
            if (queueRegistry == null) {
                queueRegistry = ConcurrentHashMap()
            }
            queueRegistry?.also { registry ->
                var queue: GlossomAdsFileBasedQueue?
                if (registry.containsKey(name)) {
                    queue = registry[name]
                    // An already registered queue is returned as is, and its listener fires at
                    // once. The handler and context are not used.
                    if (queue != null) {
                        listener?.onComplete()
                        return queue
                    }
                }
                // With no registered queue and a null context, there is no directory to use, so
                // null is returned.
                if (context != null) {
                    queue = GlossomAdsFileBasedQueue(name, context.applicationContext.cacheDir.absolutePath, handler, listener)
                    registry[name] = queue
                    return queue
                }
            }
            return null
        }

        private fun restoreFromFile(queue: GlossomAdsFileBasedQueue, listener: OnQueueRestoreCompleteListener?) {
            try {
                if (queue.filePath.isNotBlank()) {
                    val reader = BufferedReader(InputStreamReader(FileInputStream(queue.filePath)))
                    var restored = ""
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        // Lines are joined with no separator, and only the marker splits events.
                        restored += line
                    }
                    if (restored.isNotBlank()) {
                        for (deserialized in restored.split("#ADFURIKUN_EVENT_QUEUE")) {
                            // The empty piece after the final marker is skipped here.
                            if (deserialized.isNotBlank()) {
                                // offer() would flush, but writing waits until the restore
                                // has finished.
                                queue.offer(JSONObject(deserialized))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            } finally {
                // Runs even when a piece fails to parse. Events restored before the failure stay
                // queued, and the flush then writes them together with any added during the
                // restore.
                queue.restorePending = false
                queue.flush()
                listener?.onComplete()
            }
        }
    }
}
