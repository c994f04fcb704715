/*
 * Static entry points that send requests through the HttpWorker singleton, which is obtained with
 * the application context. The plain get, post and put overloads pass the parameter entity through
 * unchanged. Each specialised post variant first attaches a new NvwaURLBuilder with its own
 * request-type byte, so the server key header and the resolved URL apply. asynchronousDoObservable
 * handles threading for any resulting Observable. Every method returns an Observable, a
 * Subscription or an okhttp Call, so callers control when work runs and can cancel it.
 */
package com.obronix.common.network.api;

import com.quavatro.ingkee.network.builder.DefaultURLBuilder;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.HttpWorker;
import com.quavatro.ingkee.network.http.NetworkCallback;
import com.quavatro.ingkee.network.http.ProgressListener;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.responser.AbstractResponser;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;

import app.context.AppContext;

import okhttp3.Call;

import rx.Observable;
import rx.Subscription;

public class HttpWorkerWrapper {

    /**
     * 异步执行
     */
    public static <T> Subscription asynchronousDoObservable(Observable<T> observable, DefaultSubscriber<T> subscriber) {
        // Work runs on Rx's IO scheduler and results arrive on the Android main thread. Keep the
        // returned Subscription so you can unsubscribe, for example when a screen is destroyed.
        return observable.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(subscriber);
    }


    /**
     * get请求
     *
     * @param url          扩展里的URL用来拼接其他字段
     *                     <p>
     *                     http://url/?k=v&k1=v2
     */
    public static <T extends AbstractResponser> Observable<T> get(IParamEntity url, T extension, NetworkCallback<T> listener, byte stateloading) {

        // Passes the entity straight to HttpWorker; no NvwaURLBuilder is attached here.
        return HttpWorker.getInstace(AppContext.getContext()).get(url, extension, listener, stateloading);
    }

    /**
     * get请求，返回RspInkeDefault
     *
     * @param url          扩展里的URL用来拼接其他字段
     *                     <p>
     *                     http://url/?k=v&k1=v2
     */
    public static <E> Observable<RspInkeDefault<E>> get(IParamEntity url, RspInkeDefault<E> extension, NetworkCallback<RspInkeDefault<E>> listener, byte stateloading) {

        // Same delegation as the generic get, but typed to RspInkeDefault so callers get the
        // payload type E without a cast.
        return HttpWorker.getInstace(AppContext.getContext()).get(url, extension, listener, stateloading);
    }


    /***
     * 数组形式的post请求
     */
    public static <E> Observable<RspInkeDefault<E>> postArray(IParamEntity url, RspInkeDefault<E> extension, NetworkCallback<RspInkeDefault<E>> listener, byte stateloading) {
        // Each call gets a fresh builder. Its constructor sets request type 0, and this line
        // overrides it with the array form. url.builder attaches it before post runs, so the
        // request is built with it.
        DefaultURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 5);
        url.builder(builder);
        return HttpWorker.getInstace(AppContext.getContext()).post(url, extension, listener, stateloading);
    }


    /***
     * 二进制形式的post请求
     */
    public static <E> Observable<RspInkeDefault<E>> postByte(IParamEntity url, RspInkeDefault<E> extension, NetworkCallback<RspInkeDefault<E>> listener, byte stateloading) {
        DefaultURLBuilder builder = new NvwaURLBuilder();
        // Same steps as postArray; only the request-type byte differs, here the binary form.
        builder.setRequestType((byte) 4);
        url.builder(builder);
        return HttpWorker.getInstace(AppContext.getContext()).post(url, extension, listener, stateloading);
    }


    /***
     * 空Body
     */
    public static <E> Observable<RspInkeDefault<E>> postEmptyBody(IParamEntity url, RspInkeDefault<E> extension, NetworkCallback<RspInkeDefault<E>> listener, byte stateloading) {
        DefaultURLBuilder builder = new NvwaURLBuilder();
        // Same steps, with the byte for a request without a body.
        builder.setRequestType((byte) 7);
        url.builder(builder);
        return HttpWorker.getInstace(AppContext.getContext()).post(url, extension, listener, stateloading);
    }


    /**
     * 发送post请求
     *
     * @param url       扩展里的URL用来拼接其他字段
     *                  <p>
     *                  http://url/?k=v&k1=v2
     */
    public static <E> Observable<RspInkeDefault<E>> postFormData(IParamEntity url, RspInkeDefault<E> extension, NetworkCallback<RspInkeDefault<E>> listener, byte stateloading) {
        DefaultURLBuilder builder = new NvwaURLBuilder();
        // Same steps, with the byte for form-data encoding.
        builder.setRequestType((byte) 2);
        url.builder(builder);
        return HttpWorker.getInstace(AppContext.getContext()).post(url, extension, listener, stateloading);
    }

    /**
     * 发送post请求
     *
     * @param url       扩展里的URL用来拼接其他字段
     *                  <p>
     *                  http://url/?k=v&k1=v2
     */
    public static <T extends AbstractResponser> Observable<T> post(IParamEntity url, T extension, NetworkCallback<T> listener, byte stateloading) {

        return HttpWorker.getInstace(AppContext.getContext()).post(url, extension, listener, stateloading);
    }

    public static <T extends AbstractResponser> Observable<T> post(IParamEntity url, T extension, NetworkCallback<T> listener) {

        // Convenience overload that passes a loading-state byte of 0.
        return HttpWorker.getInstace(AppContext.getContext()).post(url, extension, listener, (byte) 0);
    }


    /**
     * 发送post请求
     *
     * @param url      扩展里的URL用来拼接其他字段
     *                 <p>
     *                 http://url/?k=v&k1=v2
     */
    public static <T extends AbstractResponser> Observable<T> post(IParamEntity url, T extension, NetworkCallback<T> listener, ProgressListener progressListener) {

        // A ProgressListener takes the place of the loading-state byte in this overload.
        return HttpWorker.getInstace(AppContext.getContext()).post(url, extension, listener, progressListener);
    }

    /**
     * 拼接post流协议
     */
    public static <E> Observable<RspInkeDefault<E>> postStream(IParamEntity url, RspInkeDefault<E> extension, NetworkCallback<RspInkeDefault<E>> listener, byte stateloading) {
        DefaultURLBuilder builder = new NvwaURLBuilder();
        // Same steps, with the byte for the stream form.
        builder.setRequestType((byte) 3);
        url.builder(builder);
        return HttpWorker.getInstace(AppContext.getContext()).post(url, extension, listener, stateloading);
    }

    /**
     * json形式的post请求
     */
    public static <E> Observable<RspInkeDefault<E>> postJson(IParamEntity url, RspInkeDefault<E> extension, NetworkCallback<RspInkeDefault<E>> listener, byte stateloading) {
        DefaultURLBuilder builder = new NvwaURLBuilder();
        // Same steps, with the byte for the JSON form.
        builder.setRequestType((byte) 1);
        url.builder(builder);
        return HttpWorker.getInstace(AppContext.getContext()).post(url, extension, listener, stateloading);
    }


    /**
     * json字符串形式的post请求
     */
    public static <E> Observable<RspInkeDefault<E>> postJsonString(IParamEntity url, RspInkeDefault<E> extension, NetworkCallback<RspInkeDefault<E>> listener, byte stateloading) {
        DefaultURLBuilder builder = new NvwaURLBuilder();
        // Same steps, with the byte for a JSON string body.
        builder.setRequestType((byte) 6);
        url.builder(builder);
        return HttpWorker.getInstace(AppContext.getContext()).post(url, extension, listener, stateloading);
    }


    /**
     * 执行PUT请求
     *
     * @param url              扩展里的URL用来拼接其他字段
     *                         <p>
     *                         http://url/?k=v&k1=v2
     * @param progressListener 用以监听进度
     */
    public static <T extends AbstractResponser> Observable<T> put(IParamEntity url, T extension, NetworkCallback<T> listener, ProgressListener progressListener) {

        // PUT goes through HttpWorker's progress-reporting put, with no builder attached here.
        return HttpWorker.getInstace(AppContext.getContext()).put(url, extension, listener, progressListener);
    }

    /**
     * 下载
     *
     * @param url              扩展里的URL用来拼接其他字段 http://url/?k=v&k1=v2
     * @param filePath         文件存储的本地路径
     * @param progressListener 用以监听进度
     */
    public Call downLoad(String url, String filePath, ProgressListener progressListener) {

        // Unlike the other members this is an instance method; the returned okhttp Call can be
        // used to cancel the download.
        return HttpWorker.getInstace(AppContext.getContext()).downLoad(url, filePath, progressListener);
    }
}
