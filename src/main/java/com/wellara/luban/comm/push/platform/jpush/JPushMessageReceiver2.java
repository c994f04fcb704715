/*
 * Receives JPush callbacks and feeds them into the app's shared push handlers. Custom messages go
 * to the pass-through handler, a new registration token is registered for the current user and
 * optionally for the device, and an opened notification with extras goes to the notification
 * handler. The user id is read from JPushPlugin.sUID when the token arrives, so it must be set
 * before then for the user registration to happen.
 */
package com.wellara.luban.comm.push.platform.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.wellara.luban.comm.push.PushFacade;
import com.wellara.luban.comm.push.handler.notification.NotificationHandler;
import com.wellara.luban.comm.push.handler.passthrough.PassThroughHandler;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.register.RegisterHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMessageReceiver2 extends JPushMessageReceiver {

  private static final String TAG = "JPushMessageReceiver2";

  @Override public void onMessage(Context context, CustomMessage customMessage) {
    super.onMessage(context, customMessage);
    String content = null;
    // Use the message body when it parses as a JSON object; otherwise pass extra along unchecked,
    // even if it is null or not JSON.
    if (isValidJson(customMessage.message)) {
      content = customMessage.message;
    } else {
      content = customMessage.extra;
    }
    PassThroughHandler.handle(context, JPushPlugin.PUSH_TYPE_JPUSH, content);
  }

  /**
   * True only for a non-empty string that JSONObject accepts, so "abc" or "[1]" both give false.
   */
  private static boolean isValidJson(String msgExtra) {
    if (TextUtils.isEmpty(msgExtra)) {
      return false;
    }

    try {
      JSONObject jsonObject = new JSONObject(msgExtra);
      return true;
    } catch (JSONException e) {
      return false;
    }
  }

  @Override public void onRegister(Context context, String s) {
    PushLog.i(TAG, "onRegister token:" + s);
    // An empty token registers nothing.
    if (TextUtils.isEmpty(s)) {
      return;
    }
    PushLog.i(TAG, "onRegister uid:" + JPushPlugin.sUID);
    // User registration needs a positive id; registration by device id is checked on its own, so
    // both, one or neither may run.
    if (JPushPlugin.sUID > 0) {
      RegisterHelper.register(context, JPushPlugin.sUID, JPushPlugin.PUSH_TYPE_JPUSH, s);
    }
    if (PushFacade.getInstance().isUseRegisterByDeviceId()) {
      RegisterHelper.registerByDeviceId(context, JPushPlugin.PUSH_TYPE_JPUSH, s);
    }
  }

  @Override public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    PushLog.i(TAG, "onNotifyMessageOpened notificationMessage:" + notificationMessage);
    // Without extras there is nothing to route, so the SDK's default handling runs instead.
    if (notificationMessage == null || TextUtils.isEmpty(notificationMessage.notificationExtras)) {
      super.onNotifyMessageOpened(context, notificationMessage);
    } else {
      NotificationHandler.handle(context, JPushPlugin.PUSH_TYPE_JPUSH, notificationMessage.notificationExtras);
    }
  }
}
