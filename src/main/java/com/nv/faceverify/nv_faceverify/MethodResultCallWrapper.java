package com.nv.faceverify.nv_faceverify;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/**
 * 把结果切回主线程再交给Flutter（sdk的回调可能不在主线程）
 */
public class MethodResultCallWrapper implements MethodChannel.Result {

    private final MethodChannel.Result methodResult;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MethodResultCallWrapper(MethodChannel.Result result) {
        methodResult = result;
    }

    @Override
    public void success(final Object result) {
        handler.post(() -> methodResult.success(result));
    }

    @Override
    public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
        handler.post(() -> methodResult.error(errorCode, errorMessage, errorDetails));
    }

    @Override
    public void notImplemented() {
        handler.post(methodResult::notImplemented);
    }
}
