package com.quavatro.ingkee.file.upload.manager;

import k.q_2;

public interface UploadListenerV2 {
    /**
     * 上传成功
     */
    void onSuccess(String url, String fileMd5, q_2 result);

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
