/*
 * Connects JPush to the VendorPushPlugin contract. init starts the SDK. The register calls read
 * the JPush registration id and pass it to RegisterHelper with type code 2, sending nothing while
 * the id is empty. The uid given to register is kept in a static field that unRegister clears only
 * for that same uid.
 */
package com.wellara.luban.comm.push.platform.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.register.RegisterHelper;

public class JPushPlugin implements VendorPushPlugin {

  public static final int PUSH_TYPE_JPUSH = 2;
  private static final String TAG = "JPushPlugin";

  /**
   * Shared by all instances; set by register and reset to 0 by unRegister for the matching uid.
   */
  protected static long sUID;

  @Override public void init(Context context) {
    PushLog.i(TAG, "init");
    // Consent is granted and wake-up disabled before JPushInterface.init is called.
    JCollectionAuth.setAuth(context, true);
    JCoreInterface.setWakeEnable(context, false);
    JPushInterface.init(context);
  }

  @Override public void register(Context context, long uid) {
    sUID = uid;
    final String registrationId = JPushInterface.getRegistrationID(context);
    PushLog.i(TAG, "register token:" + registrationId);
    // When the id is empty nothing is uploaded, although sUID has already been updated.
    if (!TextUtils.isEmpty(registrationId)) {
      RegisterHelper.register(context, uid, PUSH_TYPE_JPUSH, registrationId);
    }
  }

  @Override public void unRegister(Context context, long uid) {
    PushLog.i(TAG, "unRegister uid:" + uid);
    // An unRegister for another user leaves the current one intact: register(5) then unRegister(7)
    // keeps sUID at 5.
    if (sUID == uid) {
      sUID = 0;
    }
  }

  @Override public void registerByDeviceId(Context context) {
    final String registrationId = JPushInterface.getRegistrationID(context);
    PushLog.i(TAG, "registerByDeviceId token:" + registrationId);
    if (!TextUtils.isEmpty(registrationId)) {
      RegisterHelper.registerByDeviceId(context, PUSH_TYPE_JPUSH, registrationId);
    }
  }

  @Override public void unRegisterByDeviceId(Context context) {
    PushLog.i(TAG, "unRegisterByDeviceId");
    // ignore
  }

  @Override public String name() {
    return TAG;
  }
}
