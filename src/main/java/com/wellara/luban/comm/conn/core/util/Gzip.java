/*
 * Compresses and decompresses whole byte arrays in memory in GZIP format. unzip streams the
 * decompressed data through a 2 KB buffer into a growing output array. zip writes everything into
 * a GZIPOutputStream and returns the collected bytes after the stream is closed.
 */
package com.wellara.luban.comm.conn.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip工具类
 */
public class Gzip {

    /**
     * Malformed or truncated input surfaces as IOException, and both streams are closed in finally
     * either way.
     */
    public static byte[] unzip(byte[] data) throws IOException {
        GZIPInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = new GZIPInputStream(new ByteArrayInputStream(data));
            // Starts at the compressed length and grows as the decompressed data exceeds it.
            outputStream = new ByteArrayOutputStream(data.length);
            copyStream(inputStream, outputStream);
            outputStream.flush();
            return outputStream.toByteArray();
        } finally {
            closeQuietly(outputStream);
            closeQuietly(inputStream);
        }
    }

    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[2048];
        int len;
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * IO errors are printed, not thrown, so a failure returns whatever bytes reached ostream.
     */
    public static byte[] zip(byte[] data) {
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        GZIPOutputStream out = null;
        try {
            out = new GZIPOutputStream(ostream);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Read only after close(), which writes the GZIP trailer; reading earlier would return
        // incomplete output.
        return ostream.toByteArray();
    }
}
