/*
 * Bridges Xiaomi push callbacks into the library. Pass-through payloads go to PassThroughHandler.
 * A tapped notification opens MiPushDispatcher with the message content in the "data" extra. A
 * successful "register" command hands the token to RegisterHelper, keyed by the static
 * MiPushLoader.sUID and, when PushFacade allows it, by device id.
 */
package com.quavatro.ikpush.platform.mi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.log.PushLog;
import com.quavatro.ikpush.register.RegisterHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    public static final String TAG = "MiMessageReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context,
            MiPushMessage message) {
        PassThroughHandler.handle(context, MiPushLoader.PUSH_TYPE_MI_PUSH, message.getContent());
    }

    @Override
    public void onNotificationMessageArrived(Context context,
            MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        PushLog.i(TAG, "onNotificationMessageArrived message:" + message);
        Log.d(TAG, "onNotificationMessageArrived: " + message.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context,
            MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        Intent intent = new Intent();
        intent.setClass(context, MiPushDispatcher.class);
        // The context passed to a receiver is not an Activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", message.getContent());
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRegisterResult(Context context,
            MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String token = null;
        // Token stays null when the argument list is null or empty; the isEmpty check below then
        // skips every registration.
        if (arguments != null && arguments.size() > 0) {
            token = arguments.get(0);
        }
        if ("register".equals(command)) {
            long code = message.getResultCode();
            // Only a zero result code with a non-empty token registers; other codes are ignored
            // without logging.
            if (code == 0 && !TextUtils.isEmpty(token)) {
                // The two registrations are independent: with sUID 0 the user-keyed call is
                // skipped, but the device-id call still runs if enabled.
                if (MiPushLoader.sUID > 0) {
                    RegisterHelper.register(context, MiPushLoader.sUID, MiPushLoader.PUSH_TYPE_MI_PUSH, token);
                }
                if (PushFacade.getInstance().isUseRegisterByDeviceId()) {
                    RegisterHelper.registerByDeviceId(context, MiPushLoader.PUSH_TYPE_MI_PUSH, token);
                }
            }
        }
    }
}
