/*
 * Wraps an OkHttp request body so that the bytes it writes pass through a counting sink, and
 * reports upload progress and speed to a ProgressListener on the Android main thread. writeTo
 * wraps the outgoing sink, lets the inner body write into it, then flushes. Each chunk that passes
 * through updates a running count. About every 20 ms, or on the final chunk, it posts an update
 * with bytes sent, total, fraction done and bytes per second.
 */
package com.quavatro.ingkee.network.upload;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.network.http.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    public static final String TAG = "ProgressRequestBody";

    public final RequestBody requestBody;
    public final ProgressListener progressListener;
    public BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    /**
     * Each call builds a fresh forwarding sink with its own counters, so a second writeTo starts
     * counting from zero again.
     */
    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {

            public long bytesWritten = 0L;
            public long total = 0L;
            public long lastRefreshUiTime = System.currentTimeMillis(); //最后一次刷新的时间
            public long lastWriteBytes = 0L; //最后一次写入字节数据

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read from the wrapped body on the first write and then kept for
                // later writes.
                if (total == 0) {
                    total = contentLength();
                }
                bytesWritten += byteCount;
                final long finalSum = bytesWritten;
                long curTime = System.currentTimeMillis();
                //每20毫秒刷新一次数据
                if (curTime - lastRefreshUiTime >= 20 || finalSum == total) {
                    long usedTime = curTime - lastRefreshUiTime;
                    // Clamped to 1 so that two reports within the same millisecond do not divide
                    // by zero; e.g. 4096 bytes since the last report over 40 ms gives 4096*1000/40
                    // = 102400 bytes per second.
                    if (usedTime <= 0)
                        usedTime = 1;
                    final long networkSpeed = (finalSum - lastWriteBytes) * 1000 / usedTime;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.update(finalSum, total, finalSum * 1.0f / total, networkSpeed);
                        }
                    });
                    lastRefreshUiTime = System.currentTimeMillis();
                    lastWriteBytes = finalSum;
                }
            }
        };
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }


    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        bufferedSink = Okio.buffer(sink(sink));
        requestBody.writeTo(bufferedSink);
        //必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush();
    }

}
