/*
 * Holds notification messages until the app marks itself ready, and brings the app to the front
 * when a notification arrives. register installs a listener on the push facade. When the launch
 * activity is not found in any running task, the listener queues the message while the ready flag
 * is false, then starts the launcher intent 50 ms later. setInForeground flips the flag, and
 * getPending exposes the queue to whoever drains it later.
 */
package app.flutter.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 分发转发或通知消息，需要等待 Flutter 引擎初始化完成才能处理
 */
public class PushDispatcher {

    /**
     * Eagerly created, so the listener and the queue are shared by every caller of getInstance.
     */
    public final static PushDispatcher instance = new PushDispatcher();

    /**
     * 推送插件是否已完成初始化
     */
    public volatile boolean inForeground = false;

    /**
     * 在 Flutter 引擎完成初始化前需要处理的推送请求
     */
    public final CopyOnWriteArrayList<JSONObject> pendingMessages = new CopyOnWriteArrayList<>();

    public static PushDispatcher getInstance() {
        return instance;
    }

    public void register() {
        PushFacade.getInstance().registerPushListener(new PushListener() {
            @Override
            public boolean dispatchNotificationMsg(Context context, int channelType, JSONObject message) {
                // If the launch activity is already the top or base of a task, the message is
                // neither queued nor followed by a launch.
                if (isLaunchActivityTop(context)) {
                    return false;
                }
                // A message is stored only while the ready flag is false. Once it is true, only
                // the relaunch happens here.
                if (!isInForeground()) {
                    pendingMessages.add(message);
                }
                // The launch runs 50 ms later on the main looper, after the message has been
                // queued.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchApp(context);
                    }
                }, 50);

                return false;
            }

            @Override
            public void onReceive(Context context, int channelType, JSONObject message) {

            }

            @Override
            public void onNotification(Context context, int channelType, String link) {
            }
        });
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    /**
     * 启动页 Activity 是否位于某个运行中任务的顶部或底部
     */
    public boolean isLaunchActivityTop(Context context) {
        String launchActivity = getLaunchActivityName(context);
        return hasActivityInTask(context, launchActivity);
    }

    public void launchApp(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(launchIntent);
    }

    /**
     * Returns the live copy-on-write list, not a snapshot, so clearing it here empties the queue
     * itself.
     */
    public List<JSONObject> getPending() {
        return pendingMessages;
    }

    public final boolean hasActivityInTask(Context context, String activityName) {
        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 tasks are examined, and newer Android releases report only the caller's own
        // tasks from this call.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);

        for (ActivityManager.RunningTaskInfo ti : taskInfo) {
            // Matches fully qualified class names against either the task's top or its base
            // activity.
            if (ti.topActivity.getClassName().equals(activityName)
                    || ti.baseActivity.getClassName().equals(activityName)) {
                return true;
            }
        }
        return false;
    }

    public final String getLaunchActivityName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            return launchIntent.getComponent().getClassName();
        }
        // Used when the package has no launcher intent. For package com.example.app this yields
        // "com.example.app.MainActivity".
        return context.getApplicationContext().getPackageName() + ".MainActivity";
    }
}
