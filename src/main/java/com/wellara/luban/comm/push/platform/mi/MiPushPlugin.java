/*
 * Connects Xiaomi push to VendorPushPlugin. init registers with the app id and key from the
 * manifest meta-data, but only in the main process. In every process it routes the SDK's log
 * output to Logcat under this class's tag. register stores the uid in a static field that
 * MiMessageReceiver also reads, then uploads the current reg id if there is one. unRegister clears
 * the uid only when it matches.
 */
package com.wellara.luban.comm.push.platform.mi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.register.RegisterHelper;
import com.wellara.luban.comm.push.utils.PushUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushPlugin implements VendorPushPlugin {

  private static final String TAG = "MiPushPlugin";

  // meta-data keys read from the manifest
  private static final String KEY_MI_APP_KEY = "MI_APP_KEY";
  private static final String KEY_MI_APP_ID = "MI_APP_ID";

  public static final int PUSH_TYPE_MI_PUSH = 3;

  protected static long sUID;

  @Override public void init(Context context) {
    // Other processes skip registerPush; missing meta-data also skips it silently.
    if (!PushUtils.isMainProcess(context)) {
      // do nothing
    } else {
      Bundle bundle = PushUtils.getMetaData(context);
      if (bundle != null) {
        PushLog.i(TAG, "init registerPush");
        // getString returns null for a missing key, and the values are passed to registerPush
        // unchecked.
        String appId = bundle.getString(KEY_MI_APP_ID);
        String appKey = bundle.getString(KEY_MI_APP_KEY);
        MiPushClient.registerPush(context, appId, appKey);
      }
    }

    // Runs outside the process check, so each process installs this logger; setTag is ignored and
    // every line uses TAG.
    Logger.setLogger(context, new LoggerInterface() {
      @Override
      public void setTag(String tag) {

      }

      @Override
      public void log(String content, Throwable t) {
        Log.d(TAG, content, t);
      }

      @Override
      public void log(String content) {
        Log.d(TAG, content);
      }
    });
  }

  @Override public void register(Context context, long uid) {
    // Set before the reg id is read, so a registration result that reaches MiMessageReceiver later
    // can still be uploaded under this uid when regId is empty now.
    sUID = uid;
    String regId = MiPushClient.getRegId(context);
    PushLog.i(TAG, "register token:" + regId);
    if (!TextUtils.isEmpty(regId)) {
      RegisterHelper.register(context, uid, PUSH_TYPE_MI_PUSH, regId);
    }
  }

  @Override public void unRegister(Context context, long uid) {
    PushLog.i(TAG, "unRegister uid:" + uid);
    // Only the uid currently held is cleared; unRegister for any other uid leaves sUID as it is.
    if (uid == sUID) {
      sUID = 0L;
    }
  }

  @Override public void registerByDeviceId(Context context) {
    PushLog.i(TAG, "registerByDeviceId");
    String regId = MiPushClient.getRegId(context);
    // No later callback covers this path: if the id is empty now, nothing is uploaded by device
    // id.
    if (!TextUtils.isEmpty(regId)) {
      RegisterHelper.registerByDeviceId(context, PUSH_TYPE_MI_PUSH, regId);
    }
  }

  @Override public void unRegisterByDeviceId(Context context) {
    // ignore
    PushLog.i(TAG, "unRegisterByDeviceId");
  }

  @Override public String name() {
    return TAG;
  }
}
