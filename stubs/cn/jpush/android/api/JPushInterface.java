// Stand-in for JPush (not served), a plain stand-in that lets the code run: init, once the user's consent is given
// (JCollectionAuth), makes the app's registration id and hands it to the app's JPushMessageReceiver (the receiver the
// manifest declares for cn.jpush.android.intent.RECEIVE_MESSAGE), as the JPush service does.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.UUID;

public class JPushInterface {
    private static volatile String registrationId = "";

    public static void init(Context context) {
        if (!JCollectionAuth.isAuth()) {
            return;
        }
        registrationId = "jpush-" + UUID.nameUUIDFromBytes(("jpush:" + context.getPackageName()).getBytes());
        context.sendBroadcast(new Intent(JPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_REGISTRATION_ID, registrationId));
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}
