package com.quavatro.ingkee.log.upload.manager;

public interface LogUploadListener {
    void onFailure(int i, String str);

    void onProgress(long j, long j2);

    void onStart();

    void onSuccess(String str);
}
