/*
 * Connects this app to the OPPO (HeytapPushManager) push service and hands the resulting register
 * ID to RegisterHelper, either under a user id or under the device alone. init must run first: it
 * reads the app key and secret from the manifest metadata, and later registrations send them to
 * the SDK. When no register ID is cached, the SDK registers asynchronously. The callback then
 * checks the uid field or the isStartRegisterByDeviceId flag, which the unRegister methods reset,
 * so results that arrive after an unregister are dropped.
 */
package com.quavatro.ikpush.platform.oppo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.quavatro.ikpush.log.PushLog;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.ingkee.logger.IKLog;

public class OppoPushLoader extends PushLoader {
    public static final String TAG = "OppoPushLoader";
    /**
     * Channel id passed to every RegisterHelper call, so the token is recorded as an OPPO token.
     */
    public static final int PUSH_TYPE_OPPO = 9;

    /**
     * Starts at -1, is set by register and reset to 0 by a matching unRegister. Both -1 and 0 fail
     * the uid > 0 check in the register callback.
     */
    public int uid = -1;

    public String mAppKey = "";
    public String mAppSecret = "";

    /**
     * Set by registerByDeviceId and cleared by unRegisterByDeviceId. The async callback reads it
     * at delivery time.
     */
    public boolean isStartRegisterByDeviceId = false;

    @Override
    public void init(final Context context) {
        HeytapPushManager.init(context, false);
        PushLog.i(TAG, "init isSupportPush:" + HeytapPushManager.isSupportPush());
        // On unsupported devices this returns early, so the key and secret keep their empty
        // defaults.
        if (!HeytapPushManager.isSupportPush()) {//OPPO单独判断
            return;
        }
        Bundle bundle = PushUtils.getMetaData(context);
        PushLog.d(TAG, "init metaData:" + bundle);
        if (bundle == null) {
           return;
        }
        // Bundle.getString returns null when a key is missing, so these fields can become null
        // here.
        mAppKey = bundle.getString("OPPO_APP_KEY");
        mAppSecret = bundle.getString("OPPO_APP_SECRET");
        PushLog.d(TAG, "init mAppKey:" + mAppKey);
        PushLog.d(TAG, "init mAppSecret set:" + !TextUtils.isEmpty(mAppSecret));

        ((Application)context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The permission prompt is deferred until an activity reaches the foreground.
                // Unregistering right after means it is requested only once per init.
                HeytapPushManager.requestNotificationPermission();
                ((Application)context).unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void register(final Context context, final int uid) {
        PushLog.i(TAG, "register isSupportPush:" + HeytapPushManager.isSupportPush());
        this.uid = uid;
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }

        // A register ID the SDK already holds is reported at once, with no new SDK registration.
        String token = HeytapPushManager.getRegisterID();
        PushLog.i(TAG, "register token:" + token);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.register(context, uid, PUSH_TYPE_OPPO, token);
        } else {
            HeytapPushManager.register(context, mAppKey, mAppSecret, new OppoResultBackAdapter() {
                @Override
                public void onRegister(int i, String s) {
                    PushLog.i(TAG, "register onRegister token:" + s);
                    // Only result code 0 with a non-empty ID counts as success.
                    if (i == 0 && !TextUtils.isEmpty(s)) {
                        // The captured uid must still match the field. If the user is unregistered
                        // (field set to 0) or re-registered with another uid before this fires,
                        // the token is not reported.
                        if (uid > 0 && uid == OppoPushLoader.this.uid) {
                            RegisterHelper.register(context, uid, PUSH_TYPE_OPPO, s);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void registerByDeviceId(final Context context) {
        PushLog.i(TAG, "registerByDeviceId");
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        isStartRegisterByDeviceId = true;
        String token = HeytapPushManager.getRegisterID();
        PushLog.i(TAG, "registerByDeviceId token:"+token);
        IKLog.d("PushUtils", "OppoPushLoader registerByDeviceId token:"+token);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_OPPO, token);
        } else {
            HeytapPushManager.register(context, mAppKey, mAppSecret, new OppoResultBackAdapter() {
                @Override
                public void onRegister(int i, String s) {
                    PushLog.i(TAG, "registerByDeviceId onRegister token:" + s);
                    if (i == 0 && !TextUtils.isEmpty(s)) {
                        if (isStartRegisterByDeviceId) {
                            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_OPPO, s);
                        }
                    }
                }

                @Override
                public void onUnRegister(int i) {
                    super.onUnRegister(i);
                }
            });
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        PushLog.i(TAG, "unRegister uid:" + uid);
        // A uid that differs from the current one leaves the state unchanged.
        if (uid == this.uid)
            this.uid = 0;
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        // Clearing the flag makes a still-pending device-id callback skip its report.
        isStartRegisterByDeviceId = false;
        PushLog.i(TAG, "unRegisterByDeviceId");
        IKLog.d("PushUtils", "OppoPushLoader unRegisterByDeviceId");
    }
}
