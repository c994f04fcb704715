/*
 * Gzip-compresses and decompresses byte arrays in memory. unzip passes corrupt or truncated input
 * to the caller as IOException and closes both streams either way. zip swallows write errors and
 * returns whatever bytes have been produced.
 */
package com.wellara.luban.tcpping.conn.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Gzip {

    public static byte[] unzip(byte[] data) throws IOException {
        GZIPInputStream is = null;
        ByteArrayOutputStream os = null;
        try {
            is = new GZIPInputStream(new ByteArrayInputStream(data));
            // The output buffer starts at the compressed size and grows as the inflated data
            // needs.
            os = new ByteArrayOutputStream(data.length);

            copyStream(is, os);

            os.flush();
            return os.toByteArray();

        } finally {
            closeQuietly(os);
            closeQuietly(is);
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[2048];
        int read = 0;
        // The copy moves data in 2048-byte chunks until read returns -1 at the end of the gzip
        // stream.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] zip(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzip != null) {
                try {
                    // close() writes the gzip trailer, so it must run before toByteArray. Without
                    // it the output would be truncated and unzip would fail on it.
                    gzip.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        // After a caught IOException, this may be partial or empty output rather than an
        // exception.
        return bos.toByteArray();
    }

}
