/*
 * Upload callbacks, all posted to the main thread; onSuccess receives the result URL, the file MD5
 * string and the PUT response headers.
 */
package com.quavatro.ingkee.file.upload.manager;

import okhttp3.Headers;

public interface UploadListenerV2 {
    /**
     * 上传成功
     */
    void onSuccess(String url, String fileMd5, Headers result);

    /**
     * 上传失败
     */
    void onFailure(int error, String msg);

    /**
     * 上传开始
     */
    void onStart();

    void onProgress(long total, long progress);
}
