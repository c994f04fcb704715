/*
 * Runs a subclass's doInBackground on an RxJava IO-scheduler thread, then calls onPostExecute on
 * the Android main thread once it completes; if doInBackground throws, onPostExecute is skipped
 * and the exception is only printed.
 */
package app.qq.task;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 后台与主线程任务
 */

public abstract class BackgroundTask {
    public final void execute() {
        Observable.fromCallable(new Callable<Void>() {
            public Void call() {
                doInBackground();
                // Null is the single emitted item, and its arrival is what triggers the
                // main-thread onPostExecute step.
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onPostExecute();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 执行后台线程
     */
    public abstract void doInBackground();

    /**
     * 主线程执行
     */
    public void onPostExecute() {
    }

}
