/*
 * Downloads one file from a URL in consecutive HTTP Range requests of at most 5 MiB each. Each
 * response is stored as a numbered part file, and once the received byte count reaches the
 * expected length the parts are joined into the target file while their MD5 is computed. connect
 * first counts part files left from an earlier run and resumes at the first missing index, or
 * joins at once if those parts already cover the whole length. Each response handler writes its
 * part and then calls download for the next index, so requests run one after another and share the
 * Progress counters and the reusable buffers. Every outcome passes through wrappedOnComplete or
 * wrappedOnFailure, which call the subclass hook, mark the downloader ended and run onEnd.
 */
package com.tallerex.kasukabecity.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.StreamUtils;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ファイルを複数リクエストに分割してダウンロードする。
 */
public abstract class PartialDownloader implements HttpClient {
    static final String PART_DIRECTORY_ROOT = "himawari/download";

    // １リクエストのデータサイズ[B]
    private static final int RANGE_SIZE = 5 * 1024 * 1024;
    // 受信許容サイズの上限 [B]
    private static final long MAX_CONTENT_LENGTH = 128 * 1024 * 1024;

    private final String url;
    private final FileHandle fileHandle;
    private final FileHandle partDir;
    /**
     * Holds one whole response body before it goes to its part file; it is sized at RANGE_SIZE
     * because no Range request asks for more than that.
     */
    private final ByteBuffer directBuffer;
    /**
     * Scratch array reused both for reading response streams and for copying parts in concatenate.
     */
    private final byte[] buffer = new byte[4096];
    private final Progress progress = new Progress();
    private final State state = new State();

    private Runnable onEnd;

    public PartialDownloader(String url, long contentLength, FileHandle descriptor, FileHandle dataDir) {
        this.url = url;
        this.progress.total = contentLength;
        this.fileHandle = descriptor;
        // Parts for each descriptor go into their own folder, named from the hex of the
        // hashCode of the descriptor's path, so different targets keep their parts apart.
        this.partDir = dataDir.child(PART_DIRECTORY_ROOT).child(Integer.toHexString(descriptor.path().hashCode()));
        this.directBuffer = BufferUtils.newByteBuffer(RANGE_SIZE);
    }

    @Override
    public void connect(Environment env) {
        // Reset so the ended guard in ResponseHandler only swallows late failed or cancelled
        // callbacks after this run has finished.
        state.ended = false;
        // ネットワークオフライン時のエラーハンドリング
        if (!HttpUtil.isNetworkAvailable(env)) {
            wrappedOnFailure(-1, null);
            return;
        }

        // 受信許容サイズ上限超過時のエラーハンドリング
        if (progress.total > MAX_CONTENT_LENGTH) {
            Logger.debug("Too large to receive. Content-Length " + progress.total);
            wrappedOnFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
            return;
        }

        // Resume scan: with a 12 MiB total and parts 0 and 1 of 5 MiB each on disk, received
        // becomes 10 MiB, the loop stops at missing part 2, and download(2) fetches the last 2
        // MiB. Parts must be contiguous from index 0, because the scan stops at the first missing
        // index.
        progress.received = 0;
        int part = 0;
        File next = getPartFile(part).file();
        while (next.exists()) {
            Logger.debug("Skip download part" + part + " of " + url);
            progress.received += next.length();
            // Only an exact match counts as finished; otherwise the scan moves on to the next
            // index.
            if (progress.received == progress.total) {
                // 前回に全データの受信完了済み->ファイル連結
                Logger.debug("Already downloaded.");
                byte[] hash;
                try {
                    hash = concatenate(part);
                } catch (NoSuchAlgorithmException |IOException e) {
                    // エラーハンドリング
                    Logger.debug("Failed to concatenate partial files.", e);
                    wrappedOnFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
                    return;
                }

                wrappedOnComplete(progress.total, hash);
                return;
            }
            next = getPartFile(++part).file();
        }
        // 前回の受信完了していない
        Logger.debug(String.format("previous downloaded:%d/%d", progress.received, progress.total));
        download(part);
    }

    private byte[] concatenate(int last) throws NoSuchAlgorithmException, IOException {
        // Reads parts 0 through last in index order, so the target file and the MD5 both reflect
        // the bytes in download order; a missing part surfaces as an IOException, which the
        // callers report as ERROR_DOWNLOAD.
        final MessageDigest md5 = MessageDigest.getInstance("MD5");
        // 分割したファイルを全て連結する
        final OutputStream fileOutput = this.fileHandle.write(false);
        int part = 0;
        try {
            while (part <= last) {
                final FileHandle partFile = getPartFile(part);
                final InputStream is = new DigestInputStream(partFile.read(), md5);
                try {
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        fileOutput.write(buffer, 0, bytesRead);
                    }
                } finally {
                    is.close();
                }
                // Each part is removed once its bytes have been copied into the target.
                partFile.delete();
                part++;
            }
        } finally {
            fileOutput.close();
        }
        return md5.digest();
    }

    private void download(final int part) {
        final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(url);
        request.setTimeOut(60000);// ミリ秒
        // The last request is shortened to what remains; with 12 MiB total and 10 MiB received
        // this gives 2097152 bytes instead of 5242880.
        int partDataLength = (int) Math.min(RANGE_SIZE, progress.total - progress.received);
        request.setHeader("Range", getRangeHeaderString(partDataLength));

        ResponseHandler delegate = new ResponseHandler() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                final int status = httpResponse.getStatus().getStatusCode();
                Logger.debug("status: " + status);
                // Integer division gives 1 for codes 200 through 399, so 206 Partial Content
                // passes while 404 or 500 fail with that status.
                if (status / 200 != 1) {
                    // エラーハンドリング
                    wrappedOnFailure(status, StreamUtils.EMPTY_BYTES);
                    return;
                }

                // 一時書き出し用バッファーへコピー
                Logger.debug("Content-Range: " + httpResponse.getHeader("Content-Range"));
                try {
                    final InputStream is = httpResponse.getResultAsStream();
                    try {
                        directBuffer.clear();
                        int bytesRead;
                        while ((bytesRead = is.read(buffer)) != -1) {
                            BufferUtils.copy(buffer, 0, directBuffer, bytesRead);
                            directBuffer.position(directBuffer.limit());
                            // Counted per chunk so process() can report progress while a response
                            // is still being read.
                            progress.received += bytesRead;
                        }
                    } finally {
                        is.close();
                    }
                } catch (IOException e) {
                    Logger.debug("Failed to load response to memory.", e);
                    wrappedOnFailure(-2, StreamUtils.EMPTY_BYTES);
                    return;
                }
                try {
                    // 分割ファイルに書き出し
                    final FileOutputStream out = (FileOutputStream) getPartFile(part).write(false);
                    final FileChannel fileChannel = out.getChannel();
                    try {
                        // Flip sets the limit to the bytes gathered and the position to zero, so
                        // the channel writes exactly this response's data.
                        directBuffer.flip();
                        fileChannel.write(directBuffer);
                    } finally {
                        fileChannel.close();
                    }
                } catch (IOException e) {
                    Logger.debug("Failed to write part" + part + " of " + fileHandle.name() + ".", e);
                    wrappedOnFailure(-2, StreamUtils.EMPTY_BYTES);
                    return;
                }

                // end or continue
                if (progress.received < progress.total) {
                    download(part + 1);
                } else {
                    byte[] hash;
                    try {
                        hash = concatenate(part);
                    } catch (NoSuchAlgorithmException |IOException e) {
                        // エラーハンドリング
                        Logger.debug("Failed to concatenate partial files.", e);
                        wrappedOnFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
                        return;
                    }

                    wrappedOnComplete(progress.received, hash);
                }
            }
        };
        Logger.debug("Start download part" + part + " of " + url);
        Gdx.net.sendHttpRequest(request, delegate);
    }

    private String getRangeHeaderString(int partDataLength) {
        // For received 5242880 and length 5242880 this gives bytes=5242880-10485759; the end is
        // inclusive, hence the minus one.
        long start = progress.received, last = progress.received + partDataLength - 1;
        return "bytes=" + start + "-" + last;
    }

    FileHandle getPartFile(int part) {
        return partDir.child(this.fileHandle.name() + ".part" + part);
    }

    @Override
    public final void process() {
        // Reports the shared counters, which the response handler updates as chunks arrive.
        inProgress(progress.received, progress.total);
    }

    /**
     * 終了通知ハンドラー(成功・失敗を含む)を設定する
     */
    @Override
    public void setOnEnd(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public ResultState getResultState() {
        // Only the network error flag is reported, and only failed() in ResponseHandler sets it.
        return new ResultState(state.networkError, null, false, 0);
    }

    @Override
    public String getUrl() {
        return url;
    }

    public abstract void onComplete(final long contentLength, final byte[] hash);

    public abstract void inProgress(long now, long all);

    /**
     * Marks the run ended before notifying, so any later failed or cancelled callback is ignored.
     */
    private void end() {
        state.ended = true;
        if (this.onEnd != null) {
            this.onEnd.run();
        }
    }

    /**
     * The finally block makes end() run even when the subclass hook throws.
     */
    private void wrappedOnFailure(int status, byte[] responseBody) {
        try {
            onFailure(status, responseBody);
        } finally {
            end();
        }
    }

    private void wrappedOnComplete(long contentLength, byte[] hash) {
        try {
            onComplete(contentLength, hash);
        } finally {
            end();
        }
    }

    private static class Progress {
        long received;
        long total;
    }

    private static class State {
        private boolean ended;
        /**
         * ネットワークオフラインでのエラーか判定する
         */
        private boolean networkError = false;
    }

    /**
     * Shared listener base for every part request; its guards keep a callback that arrives after
     * the run has ended from reporting a second failure.
     */
    private abstract class ResponseHandler implements Net.HttpResponseListener {

        @Override
        public void failed(Throwable t) {
            Logger.debug(url + " failed", t);
            if (state.ended) {
                return;
            }
            // ネットワークオフラインでのエラー
            state.networkError = true;
            wrappedOnFailure(-2, StreamUtils.EMPTY_BYTES);
        }

        @Override
        public void cancelled() {
            Logger.debug(url + " cancelled");
            if (state.ended) {
                return;
            }
            wrappedOnFailure(-2, StreamUtils.EMPTY_BYTES);
        }
    }
}
