/*
 * JPush version of PushLoader. init starts the SDK. register and registerByDeviceId read the
 * registration ID from the SDK and register it through RegisterHelper when it is not empty. sUID
 * is kept so that JPushMessageReceiver2.onRegister can register the user if the ID only arrives
 * later. unRegister clears sUID only when the uid matches.
 */
package com.quavatro.ikpush.platform.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.quavatro.ikpush.log.PushLog;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;

/**
 * 极光Push的加载逻辑
 */
public class JPushLoader extends PushLoader {

    public static final String TAG = "JPushLoader";
    public static final int PUSH_TYPE_JPUSH = 2;
    /**
     * Zero means no user; onRegister in the receiver checks that this is greater than zero.
     */
    public static int sUID ;


    @Override
    public void init(Context context) {
        PushLog.i(TAG, "init");
        JPushInterface.init(context);
    }

    @Override
    public void register(Context context, int uid) {
        // Stored before the ID is read, so a later onRegister callback still knows the uid when
        // the ID is empty now.
        sUID = uid;
        String registrationID = JPushInterface.getRegistrationID(context);
        PushLog.i(TAG, "register token:" + registrationID);
        // The ID is empty until the SDK has obtained one; onRegister covers that later arrival.
        if (!TextUtils.isEmpty(registrationID)) {
            RegisterHelper.register(context, uid, PUSH_TYPE_JPUSH, registrationID);
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        String registrationID = JPushInterface.getRegistrationID(context);
        PushLog.i(TAG, "registerByDeviceId token:" + registrationID);
        if (!TextUtils.isEmpty(registrationID)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_JPUSH, registrationID);
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        PushLog.i(TAG, "unRegister uid:" + uid);
        // Example: with sUID 42, unRegister(ctx, 7) keeps 42 and unRegister(ctx, 42) sets it to 0.
        if (sUID == uid) sUID = 0;
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        // Only logs; no registration is undone.
        PushLog.i(TAG, "unRegisterByDeviceId");
    }
}
