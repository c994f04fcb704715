/*
 * Older callback interface that FileUploader wraps in UploadListenerV2; calls arrive on the main
 * thread without response headers.
 */
package com.quavatro.ingkee.file.upload.manager;

@Deprecated
public interface UploadListener {
    /**
     * 上传成功
     */
    public void onSuccess(String url, String fileMd5);

    /**
     * 上传失败
     */
    public void onFailure(int error, String msg);

    /**
     * 上传开始
     */
    public void onStart();

    public void onProgress(long total, long position);
}
