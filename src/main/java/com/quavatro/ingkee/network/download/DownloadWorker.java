/*
 * Static entry point for downloads, keyed by URL. download turns the given params into one
 * Observable: it creates each target folder, then enqueues that param through RxDownload and emits
 * its RspDownloadInfo items. The remaining methods forward the URL to the manager held by
 * NetworkService.
 */
package com.quavatro.ingkee.network.download;

import android.util.Log;

import com.quavatro.ingkee.network.download.param.ReqDonwloadParam;

import java.io.File;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DownloadWorker {

    public static final String TAG = "DownloadWorker";

    public static Observable<RspDownloadInfo> download(ReqDonwloadParam... params) {
        return download(null, params);
    }


    /**
     * The lock covers only building the chain; the downloads run later, on subscription. concatMap
     * starts each param's download only after the previous one completes, so the params run one at
     * a time and in order.
     */
    public static synchronized Observable<RspDownloadInfo> download(final DownloadListener downloadListener, ReqDonwloadParam... params) {
        return Observable.from(params).doOnNext(new Action1<ReqDonwloadParam>() {
            @Override
            public void call(ReqDonwloadParam t) {
                // Runs just before that param's download is enqueued, so the folder exists by
                // then.
                fileMkdirs(t.folder);
            }
        }).concatMap(new Func1<ReqDonwloadParam, Observable<RspDownloadInfo>>() {
            @Override
            public Observable<RspDownloadInfo> call(ReqDonwloadParam reqDonwloadParam) {
                return RxDownload.create().enqueue(reqDonwloadParam, downloadListener);
            }
        }).onErrorReturn(new Func1<Throwable, RspDownloadInfo>() {
            @Override
            public RspDownloadInfo call(Throwable throwable) {

                // After an error, one null item is emitted and the stream completes, so any params
                // not yet started are not downloaded.
                Log.d(TAG, "call: throwable" + throwable.toString());
                return null;
            }
        });
    }

    public static String fileMkdirs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            DownloadUtils.makeRootDirectory(path);
        }
        // Falls back to File.mkdirs if makeRootDirectory did not create the path.
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static void stopTask(String url) {
        NetworkService.getDownloadManager().stopTask(url);
    }

    public static void removeTask(final String url){
        // Passes false, so the downloaded file is kept.
        NetworkService.getDownloadManager().removeTask(url, false);
    }

    public static void removeTask(final String url, final boolean isNeedDeleteFile){
        NetworkService.getDownloadManager().removeTask(url, isNeedDeleteFile);
    }

    public static void startAllTask(){
        NetworkService.getDownloadManager().startAllTask();
    }

    public static void stopAllTask(String url){
        NetworkService.getDownloadManager().stopTask(url);
    }

    public static void removeAllTask(){
       NetworkService.getDownloadManager().removeAllTask();
    }

    public static void pauseAllTask(){
        NetworkService.getDownloadManager().pauseAllTask();
    }

    public static void pauseTask(String url){
        NetworkService.getDownloadManager().pauseTask(url);
    }

    public static void restartTaskByKey(String url){
        NetworkService.getDownloadManager().restartTask(url);
    }

    public static RspDownloadInfo getDownloadInfo(String url){
        return NetworkService.getDownloadManager().getDownloadInfo(url);
    }
}
