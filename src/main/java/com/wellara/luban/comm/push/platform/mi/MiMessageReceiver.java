/*
 * Handles Xiaomi push callbacks: pass-through content goes to PassThroughHandler tagged with the
 * Mi push type, notification clicks open MiPushDispatcher with the content as the "data" extra,
 * arrivals are only logged, and a successful register command passes its returned id to
 * RegisterHelper.
 */
package com.wellara.luban.comm.push.platform.mi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellara.luban.comm.push.PushFacade;
import com.wellara.luban.comm.push.handler.passthrough.PassThroughHandler;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.register.RegisterHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
  private static final String TAG = "MiMessageReceiver";

  // 接收透传消息
  @Override public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
    String content = miPushMessage.getContent();
    PassThroughHandler.handle(context, MiPushPlugin.PUSH_TYPE_MI_PUSH, content);
  }

  @Override public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
    super.onNotificationMessageClicked(context, miPushMessage);
    Intent intent = new Intent();
    intent.setClass(context, MiPushDispatcher.class);
    // A receiver context is not an Activity, so the new-task flag is required for startActivity to
    // launch.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("data", miPushMessage.getContent());

    context.startActivity(intent);
  }

  @Override public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
    super.onNotificationMessageArrived(context, miPushMessage);
    PushLog.i(TAG, "onNotificationMessageArrived message:" + miPushMessage);
  }

  @Override public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
    String command = miPushCommandMessage.getCommand();
    List<String> arguments = miPushCommandMessage.getCommandArguments();
    // The first command argument is taken as the registration id; it is null when the list is null
    // or empty.
    String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    if ("register".equals(command)) {
      // Success means result code zero plus a non-empty id; any other result is dropped without
      // logging.
      if (miPushCommandMessage.getResultCode() == 0L && !TextUtils.isEmpty(cmdArg1)) {
        // The uid registration runs only once MiPushPlugin.sUID has been set to a positive value.
        if (MiPushPlugin.sUID > 0) {
          RegisterHelper.register(context, MiPushPlugin.sUID, MiPushPlugin.PUSH_TYPE_MI_PUSH, cmdArg1);
        }
        // This check is independent of the uid branch, so one result can trigger both
        // registrations.
        if (PushFacade.getInstance().isUseRegisterByDeviceId()) {
          RegisterHelper.registerByDeviceId(context, MiPushPlugin.PUSH_TYPE_MI_PUSH, cmdArg1);
        }
      }
    }
  }
}
