/*
 * Adapts an RxJava subscriber so subclasses see two outcomes: a response goes to onSuccess only
 * when it is non-null, reports success and carries a non-null param entity, and any other response
 * or stream error goes to the two-argument onError.
 */
package com.quavatro.ingkee.network.http;

import android.util.Log;

import com.quavatro.ingkee.network.http.responser.AbstractResponser;

import rx.Subscriber;

/**
 * 检查AbstractResponser是否为null、是否成功以及是否含有数据
 * 抽象错误和正确的回调函数
 */

public abstract class NetworkSubscriber<T extends AbstractResponser> extends Subscriber<T>{

    public String mErrorMessage;

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("IKNetwork",Log.getStackTraceString(new DefaultSubscriber.InkeSubscriberException(mErrorMessage,e)));
        onError(e, (T)null);
    }

    public NetworkSubscriber() {
    }

    public NetworkSubscriber(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
    public void onNext(T t) {
        if (t != null && t.isSuccess() && t.getParamEntity() != null) {
            onSuccess(t);
        } else {
            // A null or failed response arrives with a null Throwable, so subclasses can tell it
            // apart from stream errors by the first argument.
            onError(null, t);
        }
    }

    public abstract void onError(Throwable t, T responser);
    public abstract void onSuccess(T t);
}
