package com.quavatro.ingkee.base.utils.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Files {
    /** Copies all of in to out; returns the count of bytes copied. Neither stream is closed. */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            count += n;
        }
        out.flush();
        return count;
    }
}
