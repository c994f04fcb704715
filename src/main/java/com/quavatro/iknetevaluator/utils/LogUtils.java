package com.quavatro.iknetevaluator.utils;

import android.util.Log;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;

public class LogUtils {

    public static void d(String msg) {
        if (IkNetQualityEvaluator.getInstance().isDebug()) {
            Log.d(IkNetQualityEvaluator.TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(IkNetQualityEvaluator.TAG, msg);
    }

    public static void e(String msg) {
        Log.e(IkNetQualityEvaluator.TAG, msg);
    }
}
