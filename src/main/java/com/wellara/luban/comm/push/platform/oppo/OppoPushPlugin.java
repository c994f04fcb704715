/*
 * Connects the Heytap (OPPO) push SDK to the app's push layer through VendorPushPlugin. init
 * starts the SDK, loads the app key and secret from manifest meta-data, and asks for notification
 * permission once, at the first resumed activity. register and registerByDeviceId each get a
 * token, either the SDK's cached register ID or one from an asynchronous SDK registration, and
 * send it to RegisterHelper. The uid and isStartRegisterByDeviceId fields are shared with the
 * unregister methods, so a callback that arrives after unregistering is dropped. init must run
 * before either register path, or the SDK is given the empty default key and secret.
 */
package com.wellara.luban.comm.push.platform.oppo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.register.RegisterHelper;
import com.wellara.luban.comm.push.utils.PushUtils;
import com.quavatro.ingkee.logger.IKLog;

public class OppoPushPlugin implements VendorPushPlugin {
    private static final String TAG = "OppoPushPlugin";
    public static final int PUSH_TYPE_OPPO = 9;
    // 调用OppoRegister时，用来做判断此uid有没有被注销
    private long uid = -1L;
    /**
     * Both stay empty unless init finds push support and meta-data; they are passed unchanged to
     * HeytapPushManager.register.
     */
    private String mAppKey = "";
    private String mAppSecret = "";
    /**
     * Set by registerByDeviceId and cleared by unRegisterByDeviceId, so a device-level SDK
     * callback that arrives after clearing is ignored.
     */
    private boolean isStartRegisterByDeviceId = false;

    @Override
    public void init(final Context context) {
        // The SDK is initialised before isSupportPush is queried; on an unsupported device init
        // returns here, and the key, secret and permission callback are never set up.
        HeytapPushManager.init(context, false);
        PushLog.i(TAG, "init isSupportPush:" + HeytapPushManager.isSupportPush());
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }

        Bundle metaData = PushUtils.getMetaData(context);
        PushLog.d(TAG, "init metaData:" + metaData);
        if (metaData == null) {
            return;
        }
        mAppKey = metaData.getString("OPPO_APP_KEY");
        mAppSecret = metaData.getString("OPPO_APP_SECRET");
        PushLog.d(TAG, "init mAppKey:" + mAppKey);
        PushLog.d(TAG, "init mAppSecret set:" + !TextUtils.isEmpty(mAppSecret));

        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                HeytapPushManager.requestNotificationPermission();
                ((Application) context).unregisterActivityLifecycleCallbacks(this);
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
    public void register(final Context context, final long uid) {
        PushLog.i(TAG, "register isSupportPush:" + HeytapPushManager.isSupportPush());
        // The uid is stored before the support check, so a later unRegister still matches it on
        // unsupported devices.
        this.uid = uid;
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }

        // A non-empty cached register ID is reported at once and skips the SDK round trip.
        final String token = HeytapPushManager.getRegisterID();
        PushLog.i(TAG, "register token:" + token);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.register(context, uid, PUSH_TYPE_OPPO, token);
            return;
        }

        HeytapPushManager.register(context, mAppKey, mAppSecret, new OppoResultBackAdapter() {
            @Override
            public void onRegister(int code, String token) {
                PushLog.i(TAG, "register onRegister token:" + token);
                // This drops stale results. Example: register(5), then unRegister(5) sets this.uid
                // to 0; a late callback with code 0 fails on 5 == 0 and sends nothing. The same
                // happens if register(7) has replaced the uid in the meantime.
                if (code == 0 && !TextUtils.isEmpty(token) && uid > 0 && uid == OppoPushPlugin.this.uid) {
                    RegisterHelper.register(context, uid, PUSH_TYPE_OPPO, token);
                }
            }
        });
    }

    @Override
    public void unRegister(Context context, long uid) {
        PushLog.i(TAG, "unRegister uid:" + uid);
        // The field is cleared only for the uid currently held; an unRegister for any other uid
        // leaves it as it is.
        if (uid == this.uid) {
            this.uid = 0L;
        }
    }

    @Override
    public void registerByDeviceId(final Context context) {
        PushLog.i(TAG, "registerByDeviceId");
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        // The flag is set before any token lookup, so both the cached path and the callback path
        // count as active.
        isStartRegisterByDeviceId = true;

        final String token = HeytapPushManager.getRegisterID();
        PushLog.i(TAG, "registerByDeviceId token:" + token);
        IKLog.d("PushUtils","OppoPushLoader registerByDeviceId token:" + token);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_OPPO, token);
            return;
        }

        HeytapPushManager.register(context, mAppKey, mAppSecret, new OppoResultBackAdapter() {
            @Override
            public void onRegister(int code, String token) {
                PushLog.i(TAG, "registerByDeviceId onRegister token:" + token);
                if (code == 0 && !TextUtils.isEmpty(token) && isStartRegisterByDeviceId) {
                    RegisterHelper.registerByDeviceId(context, PUSH_TYPE_OPPO, token);
                }
            }

            @Override
            public void onUnRegister(int code) {
                super.onUnRegister(code);
            }
        });
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        // Only the flag is cleared and nothing is sent to the server; a pending SDK callback then
        // skips its device registration.
        isStartRegisterByDeviceId = false;
        PushLog.i(TAG, "unRegisterByDeviceId");
        IKLog.d("PushUtils","OppoPushLoader unRegisterByDeviceId");
    }

    @Override
    public String name() {
        // The TAG constant doubles as the plugin name.
        return TAG;
    }
}
