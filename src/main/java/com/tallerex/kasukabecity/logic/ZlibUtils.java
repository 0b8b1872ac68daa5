/*
 * Compresses and decompresses byte arrays entirely in memory with java.util.zip. deflate makes
 * zlib-wrapped output, inflate reverses it, and gzipToBytes unpacks gzip data. Each call creates
 * its own Deflater, Inflater or stream and releases it before returning, so the class keeps no
 * state and its methods may be called in any order.
 */
package com.tallerex.kasukabecity.logic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) and gzip helpers for request bodies, save blobs and static data files.
 */
public final class ZlibUtils {
    private static final int BUFFER_SIZE = 8192;

    private ZlibUtils() {
    }

    public static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(data);
            deflater.finish();
            // The starting capacity is only a size guess, at least 64 bytes, because the stream
            // grows as needed; a 1000-byte input starts with 500.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length / 2));
            byte[] buf = new byte[BUFFER_SIZE];
            while (!deflater.finished()) {
                int n = deflater.deflate(buf);
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // end() frees the native zlib memory. It sits in finally so the memory is also freed
            // when writing throws.
            deflater.end();
        }
    }

    /**
     * Throws DataFormatException on corrupt or truncated input.
     */
    public static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length * 2));
            byte[] buf = new byte[BUFFER_SIZE];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // A stream cut off before its end marker makes inflate return 0 while it needs
                // input, and the loop would then spin forever. A preset dictionary is never
                // supplied, so that case cannot progress either.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated zlib data");
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            inflater.end();
        }
    }

    public static byte[] gzipToBytes(byte[] gz) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, gz.length * 4));
            byte[] buf = new byte[BUFFER_SIZE];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
