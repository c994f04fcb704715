/*
 * Process-wide singleton that hooks into LuBanComm push delivery. init registers a listener whose
 * notification callback queues each payload while the notification message channel is not marked
 * established. The same callback brings up the app's launcher activity if it is not running. Other
 * code sets the flag with setNotiMsgChannelEstablished and reads the queued payloads through
 * getCacheMsg.
 */
package com.wellara.luban_comm;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.wellara.luban.comm.api.LuBanComm;
import com.wellara.luban.comm.push.PushListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class InkePushManager {

    private static final InkePushManager _instance = new InkePushManager();

    /**
     * Copy-on-write so the push callback can append while other threads iterate; each iteration
     * sees a snapshot.
     */
    private final CopyOnWriteArrayList<JSONObject> mNotificationCache = new CopyOnWriteArrayList<>();
    private volatile boolean isNotiMsgChannelEstablished = false;

    private InkePushManager() {
    }

    public static InkePushManager getInstance() {
        return _instance;
    }

    public void init() {
        LuBanComm.getInstance().registerPushListener(new PushListener() {
            @Override
            public void onReceive(Context context, int platform, JSONObject msg) {

            }

            // Queuing and launching are independent: a payload is queued whenever the flag is
            // false, even if the app is already running. The launch is posted to the main looper
            // 50 ms later, whatever thread delivered the push. The method returns false in every
            // case.
            @Override
            public boolean dispatchNotificationMsg(final Context context, int platform, JSONObject contentJSON) {
                if (!isNotiMsgChannelEstablished()){//判断通道状态
                    mNotificationCache.add(contentJSON);
                }
                if (!isLauncherActivityAlive(context)){
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startLauncherActivity(context);
                        }
                    }, 50);
                }
                return false;
            }

            @Override
            public void onNotification(Context context, int platform, String msgId) {

            }
        });
    }

    public boolean isNotiMsgChannelEstablished() {
        return isNotiMsgChannelEstablished;
    }

    public void setNotiMsgChannelEstablished(boolean notiMsgChannelEstablished) {
        isNotiMsgChannelEstablished = notiMsgChannelEstablished;
    }

    /**
     * Returns the cache itself rather than a copy, so callers see later additions and any change
     * they make alters the cache.
     */
    public List<JSONObject> getCacheMsg() {
        return mNotificationCache;
    }

    /**
     * Scans up to 100 running tasks and matches the class name against each task's top or base
     * activity. Since Android 5.0, getRunningTasks reports only the caller's own tasks.
     */
    private boolean isActivityAlive(Context context, String activityClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            if (taskInfo.topActivity.getClassName().equals(activityClassName)
                    || taskInfo.baseActivity.getClassName().equals(activityClassName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isLauncherActivityAlive(Context context) {
        return isActivityAlive(context, getLauncherActivityName(context));
    }

    /**
     * Takes the class from the package's launch intent, so the name follows the manifest's
     * launcher entry.
     */
    private String getLauncherActivityName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if(null != intent) {
            ComponentName cn = intent.getComponent();
            return cn.getClassName();//获取主Activity
        }
        return context.getApplicationContext().getPackageName()+".MainActivity"; // 默认的主Activity
    }

    public void startLauncherActivity(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(intent);
    }
}
