/*
 * Wraps a response body so that reading it reports progress. Every read through the wrapped source
 * adds to a byte count. Whenever at least 20 ms have passed, or the count equals the content
 * length, it posts bytes read, total, fraction and speed to the listener on the main thread.
 */
package com.quavatro.ingkee.network.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 下载ResponseBody
 */
public class ProgressResponseBody extends ResponseBody {
  public final ResponseBody responseBody;
  public final ProgressListener progressListener;
  /**
   * Created on the first source() call and cached, so every reader shares one counting stream.
   */
  public BufferedSource bufferedSource;
  /**
   * Start of the current throttle window; speed is measured from this time.
   */
  public long lastRefreshUiTime = System.currentTimeMillis();
  public long lastWriteBytes = 0;

  public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
    this.responseBody = responseBody;
    this.progressListener = progressListener;
  }

  @Override
  public MediaType contentType() {
    return responseBody.contentType();
  }

  @Override
  public long contentLength() {
    return responseBody.contentLength();
  }

  @Override
  public BufferedSource source() {
    if (bufferedSource == null) {
      bufferedSource = Okio.buffer(source(responseBody.source()));
    }
    return bufferedSource;
  }

  private Source source(Source source) {
    return new ForwardingSource(source) {
      public long totalBytesRead = 0L;

      @Override public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
            // End of stream returns -1, which adds nothing to the count.
            totalBytesRead += bytesRead != -1 ? bytesRead : 0;
        final long total  = responseBody.contentLength();
        final long finalSum = totalBytesRead;
        final long currentTime = System.currentTimeMillis();
        // When the length is unknown, contentLength is -1, so only the 20 ms rule triggers
        // updates.
        if (currentTime - lastRefreshUiTime >= 20 || finalSum == total) {
          long diffTime = currentTime - lastRefreshUiTime;
          // Set to 1 so there is no division by zero when the final read lands in the same
          // millisecond as the last update.
          if (diffTime <= 0) diffTime = 1;
          long diffByte = (finalSum - lastWriteBytes);
          // For example, 40960 bytes over 20 ms gives 40960 * 1000 / 20 = 2048000 bytes per
          // second.
          final long networkSpeed = diffByte * 1000 / diffTime;//单位byte/s
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
              progressListener.update(finalSum, total, (finalSum * 1.0f / total), networkSpeed);
            }
          });
          lastRefreshUiTime = System.currentTimeMillis();
          lastWriteBytes = finalSum;
        }
        return bytesRead;
      }
    };
  }
}
