/*
 * Loader for channel type 1 that relies on ConnectionManager's connection and not on a token
 * service. init adds a listener that turns each non-null JSON message into a string and hands it
 * to PassThroughHandler. The register and unregister methods make no RegisterHelper calls, so this
 * channel keeps no uid or token state.
 */
package com.quavatro.ikpush.platform.inke;

import android.content.Context;
import android.util.Log;

import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ingkee.logger.IKLog;

import app.connection.message.ConnectionManager;
import app.connection.message.MessageListener;
import app.connection.message.ObserverHelper;

import java.util.Observable;

import org.json.JSONObject;

public class InKePushLoader extends PushLoader {

    public static final String TAG = "InKePushLoader";
    public static final int PUSH_TYPE_INKE = 1;


    @Override
    public void init(final Context context) {
        Log.i(TAG, "init:");
        // Each call to init adds one more listener, so calling it twice would deliver every
        // message twice.
        ConnectionManager.getInstance().addListener(new MessageListener() {
            @Override
            public void onNewMsg(JSONObject msg) {
                // Null messages are dropped here, before toString is called.
                if (msg != null) {
                    PassThroughHandler.handle(context, PUSH_TYPE_INKE, msg.toString());
                }
            }

            @Override
            public void update(Observable observable, Object obj) {
                // The Observer callback is passed on to ObserverHelper.notifyUpdate together with
                // this listener.
                ObserverHelper.notifyUpdate(this, observable, obj);
            }
        });
    }

    /**
     * Does nothing; unlike the Huawei and JPush loaders, it makes no RegisterHelper call for this
     * channel.
     */
    @Override
    public void register(Context context, int uid) {

    }

    @Override
    public void registerByDeviceId(Context context) {
        // Only logs, through IKLog directly, so the line appears whatever PushLog's debug flag is.
        IKLog.d("PushUtils", "InKePushLoader registerByDeviceId");
    }

    @Override
    public void unRegister(Context context, int uid) {

    }

    @Override
    public void unRegisterByDeviceId(Context context) {

    }
}
