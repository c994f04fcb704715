/*
 * Wraps NvwaHttp's callback-based async get, post and put calls in RxJava 1 Observables. Each
 * Observable starts its request on subscription, on the io scheduler, and delivers on the Android
 * main thread. Either outcome is emitted as exactly one RxNetResponse followed by onCompleted.
 * Failures therefore reach subscribers as data with code and errorMsg set, never through onError.
 * Subscribers must check the response fields rather than rely on the error channel.
 */
package com.obronix.nvwahttp.rx

import com.obronix.nvwahttp.NvwaHttp
import com.obronix.nvwahttp.base.RspMeta
import com.obronix.nvwahttp.base.callback.HttpCallback
import com.obronix.nvwahttp.base.callback.HttpProgressCallback
import com.obronix.nvwahttp.base.request.FileRequestEntity
import com.obronix.nvwahttp.rx.listener.ProgressListener
import com.obronix.nvwahttp.rx.rsp.RxNetResponse
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object RxNvwaHttp {

    @JvmStatic
    fun <T> get(reqParams: Any, rspClazz: Class<T>): Observable<RxNetResponse<T>> {
        // Nothing is sent until subscription, and each subscription starts its own getAsync call.
        // The subscriber is not checked for unsubscription before emitting.
        return Observable.create<RxNetResponse<T>> { subscriber ->
            NvwaHttp.getAsync(reqParams, rspClazz, object : HttpCallback<T> {
                // A success fills only rspMeta and data, leaving code and errorMsg at
                // RxNetResponse's defaults.
                override fun onSuccess(rspData: T, meta: RspMeta) {
                    RxNetResponse<T>().apply {
                        rspMeta = meta
                        data = rspData
                    }.let { subscriber.onNext(it) }
                    subscriber.onCompleted()
                }

                // meta may be null here, so rspMeta on a failed response can be null; data stays
                // unset.
                override fun onFailed(code: Int, msg: String, meta: RspMeta?) {
                    RxNetResponse<T>().apply {
                        errorMsg = msg
                        this.code = code
                        rspMeta = meta
                    }.let { subscriber.onNext(it) }
                    subscriber.onCompleted()
                }

            })
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun <T> post(reqParams: Any, rspClazz: Class<T>): Observable<RxNetResponse<T>> {
        // Same single-emission pattern as get, issued through postAsync.
        return Observable.create<RxNetResponse<T>> { subscriber ->
            NvwaHttp.postAsync(reqParams, rspClazz, object : HttpCallback<T> {
                override fun onSuccess(rspData: T, meta: RspMeta) {
                    RxNetResponse<T>().apply {
                        rspMeta = meta
                        data = rspData
                    }.let { subscriber.onNext(it) }
                    subscriber.onCompleted()
                }

                override fun onFailed(code: Int, msg: String, meta: RspMeta?) {
                    RxNetResponse<T>().apply {
                        errorMsg = msg
                        this.code = code
                        rspMeta = meta
                    }.let { subscriber.onNext(it) }
                    subscriber.onCompleted()
                }
            })
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun <T, E : FileRequestEntity> put(
        reqParams: E,
        rspClazz: Class<T>,
        listener: ProgressListener? = null
    ): Observable<RxNetResponse<T>> {
        return Observable.create<RxNetResponse<T>> { subscriber ->
            NvwaHttp.putAsync(reqParams, rspClazz, object : HttpProgressCallback<T> {
                override fun onProgress(
                    totalSize: Long,
                    curSize: Long,
                    done: Boolean,
                    id: Int
                ) {
                    // Progress goes straight to the listener on whatever thread putAsync reports
                    // it, because observeOn only affects what passes through the subscriber.
                    listener?.onProgress(totalSize, curSize, done, id)
                }

                override fun onSuccess(rspData: T, meta: RspMeta) {
                    RxNetResponse<T>().apply {
                        rspMeta = meta
                        data = rspData as T
                    }.let { subscriber.onNext(it) }
                    subscriber.onCompleted()
                }

                override fun onFailed(code: Int, msg: String, meta: RspMeta?) {
                    RxNetResponse<T>().apply {
                        errorMsg = msg
                        this.code = code
                        rspMeta = meta
                    }.let { subscriber.onNext(it) }
                    subscriber.onCompleted()
                }

                // onStart is forwarded only to the listener; nothing is emitted to the subscriber.
                override fun onStart() {
                    listener?.onStart()
                }
            })
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
