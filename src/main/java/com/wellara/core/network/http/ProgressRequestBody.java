/*
 * Streams a file as an OkHttp request body in chunks of up to 2048 bytes, and after each chunk
 * tells an optional Progressive listener the total length, the bytes written so far, whether they
 * are equal, and this body's id.
 */
package com.wellara.core.network.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
    public int id;
    public MediaType contentType;
    public File file;
    public Progressive listener;

    public ProgressRequestBody(final int id, final MediaType contentType, final File file, final Progressive listener) {
        this.id = id;
        this.contentType = contentType;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws SecurityException {
        // 返回文件总的大小
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(final BufferedSink sink) throws IOException {
        // The length is read once before streaming, so every progress callback compares against
        // the same total.
        final long fileLength = contentLength();
        Source source = null;
        try {
            source = Okio.source(file);
            Buffer buffer = new Buffer();
            long read;
            long written = 0;
            // 读取文件，并将文件内容写入到输出流中去
            while ((read = source.read(buffer, 2048)) != -1) {
                // Flushing after each chunk pushes the bytes out of the sink's buffer before
                // progress is reported.
                sink.write(buffer, read);
                sink.flush();
                written += read;
                // The done flag is true only when written equals fileLength; for example, a
                // 5000-byte file reports 2048, 4096 and 5000, and only the last report passes
                // true.
                if (listener != null) {
                    // 回调当前的上传进度
                    listener.onProgress(fileLength, written, fileLength == written, id);
                }
            }
        } catch (IOException ex) {
            // The exception is rethrown, so the request still fails for the caller after the trace
            // is printed.
            ex.printStackTrace();
            throw ex;
        } finally {
            // source stays null if Okio.source cannot open the file, so close runs only on a
            // source that was opened.
            if (source != null) {
                source.close();
            }
        }
    }
}
