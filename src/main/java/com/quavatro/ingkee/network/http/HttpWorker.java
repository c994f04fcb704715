/*
 * Builds and runs HTTP requests as RxJava chains. The public get, post and put overloads set the
 * method on the instance and pass to req, which turns the IParamEntity into a URLBuilder on the io
 * scheduler and hands each parsable builder to reqOKHttp. reqOKHttp combines a network stream from
 * reqNetWork with a cache stream from reqCache according to mCacheType, and parses each
 * NetWorkResultEntity into the caller's responser; successful network results are written back to
 * HttpCache. Errors become a failed responser, the static response hook sees every result, and
 * then the optional callback runs on the Android main thread. mReqType, mCacheType and
 * mUiProgressRequestListener are set when a request is made but read only when the chain runs, so
 * an instance should carry one request at a time; getInstace returns a new instance on every call.
 */
package com.quavatro.ingkee.network.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.base.utils.guava.Joiner;
import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.network.builder.DefaultURLBuilder;
import com.quavatro.ingkee.network.builder.URLBuilder;
import com.quavatro.ingkee.network.builder.URLBuilderFactory;
import com.quavatro.ingkee.network.builder.URLBuilderHelper;
import com.quavatro.ingkee.network.cache.HttpCache;
import com.quavatro.ingkee.network.collection.Tuple3;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntityInternal;
import com.quavatro.ingkee.network.http.priority.Priority;
import com.quavatro.ingkee.network.http.responser.AbstractResponser;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.quavatro.ingkee.network.upload.ProgressHelper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import okio.BufferedSink;

/**
 * 网络请求
 * <p>
 * 主要处理解析返回数据并回调给上层接口.
 */
public final class HttpWorker {
    public final String TAG = HttpWorker.class.getSimpleName();
    /**
     * Static hook shared by every instance and replaced by setOnResponseCallback; req passes it
     * each result before switching to the main thread.
     */
    public static OnResponseCallback s_mOnResponseCallback;
    /**
     * Set by req for each request; reqNetWork wraps the request body with it, and req's error
     * handler calls its onFailure.
     */
    public ProgressListener mUiProgressRequestListener;
    public Context mContext;
    /**
     * Compared with GET, POST and PUT below. The field starts at 0, which equals GET, so a request
     * sent through req without one of the setting overloads is a GET.
     */
    public byte mReqType;
    public final byte GET = 0;
    public final byte POST = 1;
    public final byte PUT = 2;
    /**
     * Cache mode from req: 1, 2 and 3 choose a strategy in reqOKHttp, and every other value goes
     * to the network only. Any nonzero value also lets parserResponseTransformer save successful
     * results.
     */
    public byte mCacheType;

    public HttpWorker(Context context) {
        mContext = context;
    }

    public static synchronized HttpWorker getInstace(Context context) {
        // The method is synchronized, but each call returns a fresh worker, so callers share only
        // the static hook.
        return new HttpWorker(context);
    }

    /**
     * 获取缓存的NetWorkResultEntity
     *
     * @param cacheKey
     * @return
     */
    private NetWorkResultEntity getNetWorkCacheResultEntity(String cacheKey) {
        String cacheStr = HttpCache.getCache(cacheKey);
        NetWorkResultEntity netWorkResultEntity = NetWorkResultHelper.crateCacheEntity(cacheStr);
        // Marks the entity as coming from the cache, so parserResponseTransformer does not save it
        // again and callers can tell it apart through isCache().
        netWorkResultEntity.isCache = true;
        return netWorkResultEntity;
    }


    /**
     * 解析response & 解析cache
     *
     * @param responser
     * @param builder
     * @param <T>
     * @return
     */
    private <T extends AbstractResponser> Observable.Transformer<NetWorkResultEntity, T> parserResponseTransformer(final T responser, final URLBuilder builder) {
        // Every entity is written into the same responser object, which is then returned. When a
        // cache mode emits two entities, both emissions are that one object, and the later parse
        // overwrites the earlier one.
        return new Observable.Transformer<NetWorkResultEntity, T>() {

            @Override
            public Observable<T> call(Observable<NetWorkResultEntity> netWorkResultEntityObservable) {
                return netWorkResultEntityObservable.map(new Func1<NetWorkResultEntity, T>() {

                    @Override
                    public T call(NetWorkResultEntity netWorkResultEntity) {
                        AbstractResponser abstractResponser = responser;
                        // isOkHttpSuccess is false only after NetWorkResultEntity.setErrorMessage
                        // has been called. Such results are not parsed; only the failure and its
                        // message are copied.
                        if (!netWorkResultEntity.isOkHttpSuccess) {
                            abstractResponser.isSuccess = false;
                            abstractResponser.errorMessage = netWorkResultEntity.errorMessage;
                        } else {
                            abstractResponser.setHeaders(netWorkResultEntity.headers);
                            abstractResponser.parser(netWorkResultEntity.resultJsonStr);
                            abstractResponser.setCache(netWorkResultEntity.isCache);
                            abstractResponser.setHeaders(netWorkResultEntity.headers);
                        }

                        // Only fresh network results that the responser reports as successful are
                        // saved, and only when caching is on; saveCache checks the success flag
                        // and the JSON text again.
                        if (!netWorkResultEntity.isCache && abstractResponser.isSuccess()) {
                            if (mCacheType != 0) {
                                saveCache(abstractResponser, builder, netWorkResultEntity.resultJsonStr);
                            }
                        }
                        return (T) abstractResponser;
                    }
                });
            }
        };
    }

    private Observable<NetWorkResultEntity> reqCache(final URLBuilder builder) {

        // fromCallable defers the cache read until subscription, so it runs on the subscribing io
        // thread rather than when the chain is built.
        return Observable.fromCallable(new Callable<NetWorkResultEntity>() {
            @Override
            public NetWorkResultEntity call() throws Exception {
                String cacheKey = builder.getCacheKey();
                NetWorkResultEntity netWorkResultEntity = getNetWorkCacheResultEntity(cacheKey);
                return netWorkResultEntity;
            }
        }).filter(new Func1<NetWorkResultEntity, Boolean>() {

            @Override
            public Boolean call(NetWorkResultEntity netWorkResultEntity) {
                // A miss or an empty entry completes without emitting, so merge and concat in
                // reqOKHttp fall through to the network result.
                return netWorkResultEntity != null && !TextUtils.isEmpty(netWorkResultEntity.resultJsonStr);
            }
        });
    }

    private <T extends AbstractResponser> Observable<NetWorkResultEntity> reqNetWork(URLBuilder builder) {
        // paramStr stays empty for GET and for body encodings other than 0 and 1, and sign then
        // covers an empty body string.
        String paramStr = "";
        RequestBody body = null;
        Observable<NetWorkResultEntity> bodyObservable;
        if (mReqType == GET) {
            // GET carries both the common params and the request params in the query string.
            String url = URLBuilderHelper.ins().getUrlStr(builder.getUrl(), builder.getCommonParams(), builder.getParams());
            if (builder.getParams().containsKey("uid")) {
                // The request is only logged here; it is still sent.
                Log.e("InvalidReq", "Found invalid req : " + builder.getUrl());
            }
            // sign adds the Authorization and Client-TimeStamp headers to the builder's header
            // map, so it must run before the map is handed to OkHttpWorker.
            sign(url, paramStr, builder);
            // observeOn(io) keeps parsing and cache writes off the main thread, whatever thread
            // OkHttpWorker delivers on.
            bodyObservable = OkHttpWorker.getObservable(url, builder.getHeaderMap(),
                    builder.isReTry(), builder.getRetryStrategy(), builder.getPriority()).observeOn(Schedulers.io());
        } else {
            Map<String, Object> parmasMap = builder.getParams();
            // builder.getReqType() chooses the body encoding, separately from the HTTP method in
            // mReqType. The values are: 1 JSON object, 0 JSON text as TEXT, 2 multipart form, 3
            // single file, 4 raw bytes, 6 single string, 5 JSON array and 7 empty body. Any other
            // value leaves body null.
            if (1 == builder.getReqType()) {
                body = MapParamsConverter.map2ForJSON(builder.getParams());
                if (parmasMap != null && parmasMap.size() > 0) {
                    paramStr = Jsons.toJson(parmasMap);
                }
            } else if (builder.getReqType() == 0) {
                body = MapParamsConverter.map2ForBody(builder.getParams());
                if (parmasMap != null && parmasMap.size() > 0) {
                    paramStr = Jsons.toJson(parmasMap);
                }
            } else if (2 == builder.getReqType()) {
                body = MapParamsConverter.map2FormData(builder.getParams());
            } else if (3 == builder.getReqType()) {
                body = MapParamsConverter.map2Stream(builder.getParams());
            } else if (4 == builder.getReqType()) {
                body = MapParamsConverter.byte2ForBody(builder.getParams());
            } else if (6 == builder.getReqType()) {
                body = MapParamsConverter.stringForBody(builder.getParams());
            } else if (5 == builder.getReqType()) {
                body = MapParamsConverter.map2ForJSONArray(builder.getParams());
            } else if (7 == builder.getReqType()) {
                // Type 7 sends a body with no content type that writes zero bytes.
                body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return null;
                    }

                    @Override
                    public void writeTo(BufferedSink bufferedSink) throws IOException {

                    }
                };
            }

            if (mUiProgressRequestListener != null) {
                // The body is wrapped after the encoding is chosen, so the listener sees whichever
                // body was built.
                body = ProgressHelper.addProgressRequestListener(body, mUiProgressRequestListener);
            }
            if (POST == mReqType) {
                Log.d("IKNetwork", "call: body" + body.toString());
                String url = null;
                // POST puts only the common params in the URL; the request params travel in the
                // body.
                url = URLBuilderHelper.ins().getUrlStr(builder.getUrl(), builder.getCommonParams());
                sign(url, paramStr, builder);
                bodyObservable = OkHttpWorker.postObservable(url, body, builder.getHeaderMap(),
                        builder.isReTry(), builder.getRetryStrategy(), builder.getPriority()).observeOn(Schedulers.io());
            } else if (PUT == mReqType) {
                Log.d(TAG, "call: body" + body.toString());
                String url = URLBuilderHelper.ins().getUrlStr(builder.getUrl(), builder.getCommonParams());
                // PUT passes the URL through builder.urlEncryption and does not call sign, and
                // sign would return early for PUT anyway.
                bodyObservable = OkHttpWorker.putObservable(builder.urlEncryption(url), body,
                        builder.getHeaderMap(), builder.isReTry(), builder.getRetryStrategy(),
                        builder.getPriority()).observeOn(Schedulers.io());
            } else {
                // The method is thrown inside req's flatMap, so it reaches onErrorReturn and
                // becomes a failed responser rather than a crash.
                throw new IllegalArgumentException("不能识别的请求类型");
            }
        }
        return bodyObservable;
    }


    /**
     * 请求
     * 1.缓存优先
     * 2.网络优先
     * 3.缓存有效期内读取缓存
     *
     * @param builder
     * @param responser
     * @param <T>
     * @return
     */
    private <T extends AbstractResponser> Observable<T> reqOKHttp(final URLBuilder builder, final T responser) {

        Observable<T> requestTObservable = null;
        switch (mCacheType) {
            // Cache type 0 and every unknown value fetch from the network only.
            default:
                requestTObservable = reqNetWork(builder)
                        .compose(parserResponseTransformer(responser, builder));
                break;
            case 1:
                //先本地缓存,在网络缓存
                requestTObservable = Observable.merge(reqCache(builder), reqNetWork(builder))
                        .compose(parserResponseTransformer(responser, builder));
                ;
                break;
            case 2:
                /**
                 * 1.优先网络
                 * 2.网络出错, 本地读取缓存
                 * 3.两者都存在, 则处理网络
                 * 4.返回
                 * */
                requestTObservable = Observable.concat(reqNetWork(builder), reqCache(builder))
                        .compose(parserResponseTransformer(responser, builder))
                        .takeFirst(new Func1<T, Boolean>() {
                            @Override
                            public Boolean call(T abstractBean) {
                                return abstractBean.isSuccess() || abstractBean.isCache();
                            }
                        });
                break;
            case 3:
                /** 缓存有效期内读取缓存 */
                requestTObservable = Observable.concat(reqCache(builder), reqNetWork(builder))
                        .first(new Func1<NetWorkResultEntity, Boolean>() {
                            @Override
                            public Boolean call(NetWorkResultEntity netWorkResultEntity) {
                                return (netWorkResultEntity != null
                                        && !TextUtils.isEmpty(netWorkResultEntity.resultJsonStr)
                                        && System.currentTimeMillis() - netWorkResultEntity.time < builder.getCacheTimeout());
                            }
                        })
                        .compose(parserResponseTransformer(responser, builder));
                break;
        }
        return requestTObservable;
    }


    /**
     * 响应结果不为空 && 请求成功 时保存缓存
     *
     * @param abstractResponser
     * @param builder
     * @param <T>
     */
    private <T extends AbstractResponser> void saveCache(T abstractResponser, URLBuilder builder, String jsonString) {
        // Empty JSON is never cached. Exceptions from HttpCache are logged and swallowed, so a
        // failed write does not fail the request.
        if (TextUtils.isEmpty(jsonString)) return;
        try {
            boolean success = abstractResponser.isSuccess();
            if (!success) return;
            HttpCache.saveCache(builder.getCacheKey(), jsonString);
        } catch (Exception e) {
            Log.e(TAG, "saveCache: " + e.getMessage());
        }
    }

    public void clearCache() {
        // HttpCache is static, so the clearing is not limited to this worker's requests.
        HttpCache.destroyCache();
    }

    public static void setOnResponseCallback(OnResponseCallback onResponseCallback) {
        // A single global hook: a later call replaces the earlier one, and null turns it off.
        s_mOnResponseCallback = onResponseCallback;
    }

    public interface OnResponseCallback {
        public void onResponseCallback(AbstractResponser absresponser);
    }

    public Call downLoad(String url, String filePath, final ProgressListener progressListener) {

        // Goes straight to OkHttpWorker, skipping the req chain with its signing, caching, hook
        // and callback.
        return OkHttpWorker.downLoad(url, filePath, progressListener);
    }


    // GET 请求 AutoParse

    public <E> Observable<RspInkeDefault<E>> get(String url, RspInkeDefault<E> responser) {
        return get(url, responser, new DefaultURLBuilder());
    }

    public <E> Observable<RspInkeDefault<E>> post(String url, RspInkeDefault<E> responser) {
        return post(url, responser, new DefaultURLBuilder());
    }

    /**
     * 通过 RspInkeDefault ，以 Priority.NORMAL ，利用 URLBuilderHelper 从 url
     * 中解析出 Params ，实现请求数据。
     *
     * @param url
     * @param responser
     * @param urlBuilder
     * @param <E>
     * @return
     */
    public <E> Observable<RspInkeDefault<E>> get(String url, RspInkeDefault<E> responser, URLBuilder urlBuilder) {
        // The params are read from the url's own query string. Priority is NORMAL and cache type
        // 0.
        Map<String, String> paramsMap = URLBuilderHelper.getParamsMap(url);
        return get(url, paramsMap, Priority.NORMAL, responser, urlBuilder);
    }

    /**
     * 通过 RspInkeDefault ，以 Priority.NORMAL ，不带 Params ，
     * 实现请求数据。
     *
     * @param url
     * @param responser
     * @param urlBuilder
     * @param <E>
     * @return
     */
    public <E> Observable<RspInkeDefault<E>> post(String url, RspInkeDefault<E> responser, URLBuilder urlBuilder) {
        // No request params are sent; the POST body comes from an empty or null params map.
        return post(url, null, Priority.NORMAL, responser, urlBuilder);
    }

    /**
     * 以 RspInkeDefault 作为 Responser ，以 Priority.NORMAL ，实现请求数据。
     *
     * @param url
     * @param paramsMap
     * @param responser
     * @param <E>
     * @return
     */
    public <E> Observable<RspInkeDefault<E>> get(String url, Map<String, String> paramsMap, RspInkeDefault<E> responser) {
        return get(url, paramsMap, Priority.NORMAL, responser, new DefaultURLBuilder());
    }

    /**
     * 以 RspInkeDefault 作为 Responser ，以 Priority.NORMAL ，实现请求数据。
     *
     * @param url
     * @param paramsMap
     * @param responser
     * @param <E>
     * @return
     */
    public <E> Observable<RspInkeDefault<E>> post(String url, Map<String, String> paramsMap, RspInkeDefault<E> responser) {
        return post(url, paramsMap, Priority.NORMAL, responser, new DefaultURLBuilder());
    }

    /**
     * 通过 RspInkeDefault ，实现请求数据，解析数据等。
     *
     * @param url
     * @param paramsMap
     * @param priority
     * @param responser
     * @param urlBuilder
     * @param <E>
     * @return
     */
    public <E> Observable<RspInkeDefault<E>> get(String url, Map<String, String> paramsMap, Priority priority,
                                          RspInkeDefault<E> responser, URLBuilder urlBuilder) {
        return get(url, paramsMap, priority, (byte) 0, responser, urlBuilder);
    }

    /**
     * @param url
     * @param paramsMap
     * @param priority
     * @param responser
     * @param urlBuilder
     * @param <E>
     * @return
     */
    public <E> Observable<RspInkeDefault<E>> post(String url, Map<String, String> paramsMap, Priority priority,
                                           RspInkeDefault<E> responser, URLBuilder urlBuilder) {
        // Goes through post(IParamEntity, …), which sets mReqType to POST before calling req.
        ParamEntityInternal paramEntityInternal = new ParamEntityInternal();
        paramEntityInternal.paramsMap = paramsMap;
        paramEntityInternal.path = URLBuilderFactory.buildParamEntityPath(url, priority, urlBuilder);
        return post(paramEntityInternal, responser);
    }

    /**
     * @param url
     * @param paramsMap
     * @param priority
     * @param cacheType
     * @param responser
     * @param urlBuilder
     * @param <E>
     * @return
     */
    public <E> Observable<RspInkeDefault<E>> get(String url, Map<String, String> paramsMap, Priority priority, byte cacheType,
                                          RspInkeDefault<E> responser, URLBuilder urlBuilder) {
        ParamEntityInternal paramEntityInternal = new ParamEntityInternal();
        paramEntityInternal.paramsMap = paramsMap;
        paramEntityInternal.path = URLBuilderFactory.buildParamEntityPath(url, priority, urlBuilder);
        // Calls req directly without setting mReqType, so the method is the field's current value,
        // which is GET on a fresh instance.
        return req(paramEntityInternal, responser, null, null, cacheType);
    }

    // POST / GET 请求 AutoParse

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity paramEntity, RspInkeDefault<E> responser) {
        return post(paramEntity, responser, null);
    }

    public <E> Observable<RspInkeDefault<E>> get(IParamEntity paramEntity, RspInkeDefault<E> responser) {
        return get(paramEntity, responser, null);
    }

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity paramEntity, RspInkeDefault<E> responser,
                                           NetworkCallback<RspInkeDefault<E>> callback) {
        // Cache type 0 means network only, with no cache read or write.
        return post(paramEntity, responser, callback, (byte) 0);
    }

    public <E> Observable<RspInkeDefault<E>> get(IParamEntity paramEntity, RspInkeDefault<E> responser,
                                          NetworkCallback<RspInkeDefault<E>> callback) {
        return get(paramEntity, responser, callback, (byte) 0);
    }

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity paramEntity, RspInkeDefault<E> responser,
                                           NetworkCallback<RspInkeDefault<E>> callback,
                                           byte cacheType) {
        // The method is stored on the instance and read later, when the subscribed chain reaches
        // reqNetWork and sign.
        mReqType = POST;
        return req(paramEntity, responser, callback, null, cacheType);
    }

    public <E> Observable<RspInkeDefault<E>> get(IParamEntity paramEntity, RspInkeDefault<E> responser,
                                          NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        mReqType = GET;
        return req(paramEntity, responser, callback, null, cacheType);
    }

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity paramEntity, RspInkeDefault<E> responser,
                                           NetworkCallback<RspInkeDefault<E>> callback,
                                           ProgressListener uiProgressRequestListener,
                                           byte cacheType) {
        mReqType = POST;
        return req(paramEntity, responser, callback, uiProgressRequestListener, cacheType);
    }

    @Deprecated
    public <T extends AbstractResponser> Observable<T> get(IParamEntity paramEntity, T responser, NetworkCallback<T> callback,
                                                    byte cacheType) {
        mReqType = GET;
        return req(paramEntity, responser, callback, null, cacheType);
    }


    @Deprecated
    public <T extends AbstractResponser> Observable<T> post(IParamEntity paramEntity, T responser, NetworkCallback<T> callback,
                                                     byte cacheType) {
        mReqType = POST;
        return req(paramEntity, responser, callback, null, cacheType);
    }


    public <T extends AbstractResponser> Observable<T> post(IParamEntity paramEntity, T responser, NetworkCallback<T> callback,
                                                     ProgressListener uiProgressRequestListener) {
        mReqType = POST;
        // Cache type 0: uploads with a progress listener always go to the network.
        return req(paramEntity, responser, callback, uiProgressRequestListener, (byte) 0);
    }

    /**
     * put 请求
     *
     * @param paramEntity
     * @param responser
     * @param callback
     * @param uiProgressRequestListener
     * @param <T>
     * @return
     */
    public <T extends AbstractResponser> Observable<T> put(IParamEntity paramEntity, T responser, NetworkCallback<T> callback,
                                                    ProgressListener uiProgressRequestListener) {
        // PUT requests are never signed; see sign and reqNetWork.
        mReqType = PUT;
        return req(paramEntity, responser, callback, uiProgressRequestListener, (byte) 0);
    }

    /**
     * 请求
     *
     * @param paramEntity
     * @param responser
     * @param callback
     * @param uiProgressRequestListener
     * @param cacheType                 0.网络请求; 1.优先缓存；2.优先网络 3.缓存有效期内读取缓存
     * @param <T>
     * @return
     */
    public <T extends AbstractResponser> Observable<T> req(IParamEntity paramEntity, final T responser, final NetworkCallback<T> callback,
                                                    ProgressListener uiProgressRequestListener, byte cacheType) {
        // These fields are read later on the io thread, so they reflect the most recent call on
        // this instance at subscription time.
        mCacheType = cacheType;
        mUiProgressRequestListener = uiProgressRequestListener;
        // The entity is attached to the responser before the chain runs, so it is available even
        // on failure paths.
        responser.setParamEntity(paramEntity);
        // The chain is cold: nothing is built or sent until subscription, after which URL building
        // and everything downstream runs on the io scheduler.
        return Observable.just(paramEntity)
                .observeOn(Schedulers.io())
                .map(new Func1<IParamEntity, URLBuilder>() {
                    @Override
                    public URLBuilder call(IParamEntity iParamEntity) {
                        return URLBuilderFactory.build(iParamEntity);
                    }
                })
                .filter(new Func1<URLBuilder, Boolean>() {
                    @Override
                    public Boolean call(URLBuilder urlBuilder) {
                        // An entity the builder cannot parse ends the stream with no item, so
                        // neither the hook nor the callback runs.
                        return urlBuilder.isParseSuccess();
                    }
                })
                .flatMap(new Func1<URLBuilder, Observable<T>>() {
                    @Override
                    public Observable<T> call(final URLBuilder urlBuilder) {
                        return reqOKHttp(urlBuilder, responser);
                    }
                })
                .onErrorReturn(new ThrowableFunc1<T>() {
                    @Override
                    public T throwableCall(Throwable throwable) {
                        // Any upstream exception is turned into the same responser marked failed
                        // with error code -1. This includes an unknown method, a
                        // MapParamsConverter rejection, or cache type 3 finding no match. The
                        // errorMessage field gets the raw message, while setErrorMessage gets
                        // "ClassName::message", with "NULL" for a null message, for example
                        // "java.io.IOException::NULL".
                        responser.errorMessage = throwable.getMessage();
                        responser.setErrorCode(-1);
                        responser.setErrorMessage(Joiner.on("::").useForNull("NULL").join(throwable.getClass().getName(), throwable.getMessage()));
                        responser.setSuccess(false);
                        if (mUiProgressRequestListener != null) {
                            // The listener gets null in place of a call object.
                            mUiProgressRequestListener.onFailure(null, throwable);
                        }
                        return (T) responser;
                    }
                })
                // 拦截处理
                .doOnNext(new Action1<T>() {
                    @Override
                    public void call(T abstractResponser) {
                        // Runs for every emitted result, successful or not and cached or not,
                        // before the thread switch.
                        if (s_mOnResponseCallback != null) {
                            s_mOnResponseCallback.onResponseCallback(abstractResponser);
                        }
                    }
                })
                // 主线程回调
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<T>() {
                    @Override
                    public void call(T runnableResponser) {
                        if (callback != null) {
                            // isSuccess() decides which path runs. On failure, cached and fresh
                            // results both pass the error code and the errorMessage field to
                            // onFail.
                            if (runnableResponser.isSuccess()) {
                                callback.onSuccess(runnableResponser);
                            } else {
                                if (!runnableResponser.isCache()) {
                                    callback.onFail(runnableResponser.getErrorCode(), runnableResponser.errorMessage);
                                } else {
                                    callback.onFail(runnableResponser.getErrorCode(), runnableResponser.errorMessage);
                                }

                            }
                        }

                    }
                });
    }


    private void sign(String requestMethodPath, String postData, URLBuilder builder) {
        // Only GET and POST are signed; other methods return with the headers untouched.
        if (mReqType != GET && mReqType != POST) {
            return;
        }
        // Signing needs secret info and a header map to write into; without either, the request is
        // sent unsigned.
        if (builder == null || builder.getSecretInfo() == null || builder.getHeaderMap() == null) {
            return;
        }
        Tuple3<String, String, String> info = builder.getSecretInfo();

        String accessKeySecret = info.getFirst();
        String accessKeyId = info.getSecond();
        String key = info.getThird();
        // The tuple holds the secret, the key id and the key, in that order; if any of them is
        // empty, the request is not signed.
        if (TextUtils.isEmpty(accessKeySecret) || TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(key)) {
            return;
        }

        if (postData == null) {
            postData = "";
        }
        // The verb goes into the signature in lower case.
        String verb = "get";
        if (mReqType == POST) {
            verb = "post";
        }
        // The same millisecond timestamp string is signed and sent as Client-TimeStamp.
        String date = String.valueOf(System.currentTimeMillis());//客户端系统时间
        // The signature covers only what getUrlQuery extracts from the full URL.
        String path = URLBuilderHelper.getUrlQuery(requestMethodPath);
        String inkeSign = URLBuilderHelper.sign(accessKeySecret, postData, verb, date, path, key);
        if (TextUtils.isEmpty(inkeSign)) {
            return;
        }

        // This writes into the builder's own header map, which reqNetWork passes to OkHttpWorker
        // after sign returns.
        LinkedHashMap headerMap = builder.getHeaderMap();
        // The header value has the form "InkeV1 <accessKeyId>:<signature>".
        String authorization = "InkeV1 " + accessKeyId + ":" + inkeSign;
        headerMap.put("Authorization", authorization);
        headerMap.put("Client-TimeStamp", date);
    }
}
