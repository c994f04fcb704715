/*
 * Callbacks for one upload. onAdd has an empty default body, so a subclass overrides it only when
 * needed. onError, onFinish with the RspUpLoad, and onProgress must be implemented.
 */
package com.quavatro.ingkee.network.upload;

import com.quavatro.ingkee.network.http.responser.RspUpLoad;

public abstract class UploadProgressListener {

    public void onAdd(UploadInfo uploadInfo){

    }

    /**
     * 失败时的回调，自动运行在主线程,请不要做耗时操作
     *
     * @param msg 失败的msg
     * @param e   异常
     */
    public abstract void onError(UploadInfo uploadInfo, String msg, Exception e);

    public abstract void onFinish(RspUpLoad result);

    public abstract void onProgress(UploadInfo uploadInfo);


}
