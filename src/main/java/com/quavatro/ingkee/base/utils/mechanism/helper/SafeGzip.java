/*
 * Compresses a byte array into gzip format in memory and returns the result, printing any
 * IOException instead of throwing it.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

@SuppressWarnings("unused")
public class SafeGzip {

    public static byte[] gzip(byte[] data) {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = null;

        try {
            gzipOutputStream = new GZIPOutputStream(sink);
            gzipOutputStream.write(data);
            gzipOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzipOutputStream != null) {
                try {
                    // Closing finishes the gzip stream and writes its trailer, so the sink is read
                    // only after this.
                    gzipOutputStream.close();
                } catch (IOException e) {
                }
            }
        }

        // After an IOException, the bytes written so far are still returned.
        return sink.toByteArray();
    }
}
