/*
 * Unpacks downloaded asset archives. Each .dat file is decrypted with AES/CFB using the asset's
 * key and IV, then read as a zip stream. Every file entry is passed through
 * CryptoUtil.separateEncrypt with the same key and IV and written beside the archive with a .dat2
 * suffix. An existing atlas .dat2 file marks an asset as already unpacked, so repeat calls return
 * early. The optional callback receives each entry's compressed size so a caller can track
 * progress.
 */
package com.tallerex.kasukabecity.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;
import com.tallerex.kasukabecity.api.asset.model.AssetInfo;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.CryptoUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ダウンロードしたファイルを解凍する
 * 
 */
public class AssetDecompresser {
    private AssetDecompresser() {
    }

    /**
     * No callback is passed here, so no progress is reported. The first IOException stops the loop
     * and leaves later assets unpacked.
     */
    public static void decompress(Array<AssetInfo> assetInfoList, FileHandle root) throws IOException {
        for (AssetInfo assetInfo : assetInfoList) {
            decompress(assetInfo, root, null);
        }
    }

    public static void decompress(AssetInfo assetInfo, FileHandle root, DecompressCallback decompressCallback)
            throws IOException {
        // This skip works only if the archive holds an entry whose base name is '<assetType>.txt',
        // since that entry is written under exactly this name.
        FileHandle saveAtlasFile = AssetDownloadManager.getAtlasFile(root, assetInfo);
        if (saveAtlasFile.exists()) {
            // 展開済の場合
            return;
        }
        FileHandle saveZipFile = AssetDownloadManager.getDownloadFile(root, assetInfo);
        Logger.debug("Start decompression of " + saveZipFile);
        // The same key and IV bytes, taken in the platform default charset, decrypt the archive
        // and encrypt every output file.
        byte[] keyBytes = assetInfo.secretKey.getBytes(Charset.defaultCharset());
        byte[] ivBytes = assetInfo.iv.getBytes(Charset.defaultCharset());
        InputStream is = CryptoUtil.decryptByAesCfbNoPadding(saveZipFile.read(), keyBytes, ivBytes);
        ZipInputStream zis = new ZipInputStream(is);
        try {
            ZipEntry zipEntry;
            while ((zipEntry = zis.getNextEntry()) != null) {
                try {
                    if (!zipEntry.isDirectory()) {
                        // Only the last path segment is kept, so entries with the same name in
                        // different folders overwrite each other; e.g. 'img/a.png' becomes
                        // 'a.png.dat2'.
                        String fileName = new File(zipEntry.getName()).getName() + ".dat2";
                        FileHandle saveFile = saveZipFile.parent().child(fileName);
                        Logger.debug("Write " + saveFile);
                        // This reads only to the end of the current entry, because ZipInputStream
                        // signals end of stream at each entry boundary.
                        byte[] data = StreamUtils.copyStreamToByteArray(zis, 1024);
                        // false means overwrite, so a partial file left by an earlier run is
                        // replaced rather than appended to.
                        saveFile.writeBytes(CryptoUtil.separateEncrypt(data, keyBytes, ivBytes, CryptoUtil.SEPARATE_SIZE), false);
                        if (decompressCallback != null) {
                            decompressCallback.onWriteFile(zipEntry.getCompressedSize());
                        }
                    }
                } finally {
                    // Runs even when writing fails, before the outer finally closes the whole
                    // stream.
                    zis.closeEntry();
                }
            }
        } finally {
            zis.close();
        }
    }

    /** 各ファイル展開後にコールバック */
    interface DecompressCallback {
        /**
         * getCompressedSize returns -1 when the zip stream does not know the size, and that value
         * is passed through unchanged.
         */
        void onWriteFile(float compressedFileSize);
    }
}
