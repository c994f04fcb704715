/*
 * Callback contract for download progress, including net speed, and for a failed call.
 */
package com.quavatro.ingkee.network.http;

import okhttp3.Call;

/**
 * 下载进度监听
 */
public interface ProgressListener {
    void update(long bytesRead, long contentLength, float progress, long netSpeed);
    void onFailure(Call call, Throwable exception);
}
