/*
 * Callbacks that report the start, progress and outcome of a log upload.
 */
package com.quavatro.ingkee.log.upload.manager;

public interface LogUploadListener {
    void onFailure(int code, String message);

    void onProgress(long total, long progress);

    void onStart();

    void onSuccess(String url);
}
