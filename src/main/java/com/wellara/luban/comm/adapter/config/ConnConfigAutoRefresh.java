/*
 * Triggers one connection-config refresh each time the system reports a connectivity change, but
 * only while a network is available and the refresh executor is not stopped. A static flag limits
 * the receiver to a single registration, made at maximum priority.
 */
package com.wellara.luban.comm.adapter.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.wellara.luban.comm.conn.core.util.NetworkUtils;
import com.quavatro.ingkee.logger.IKLog;

/**
 * 当网络发生变化时，会自动刷新一次连接配置
 */
public class ConnConfigAutoRefresh {

    private static final String TAG = "ConnConfigAutoRefresh";

    /**
     * In case register more than once.
     */
    private static boolean isRegister = false;

    public static void registerBy(Context context) {
        // Repeat calls, such as each start of the refresh executor, stop here, so this method
        // registers one receiver per process.
        if (isRegister) {
            return;
        }

        isRegister = true;
        //注册广播接受者
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        //设置广播接收的优先级
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(new NetworkChangeReceiver(), filter);
    }

    public static class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || !action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }

            boolean hasNetwork = NetworkUtils.hasConnection(true);
            boolean isStopConfigRefresh = ConnConfigRefreshExecutor.getInstance().isStop();
            // A stopped executor would fail the refresh with USER_STOP anyway; returning early
            // also skips the log line.
            if (!hasNetwork || isStopConfigRefresh) {
                return;
            }

            IKLog.i(TAG, "network change, refresh conn config once");
            //只要有网络了就去刷新配置
            ConnConfigRefreshExecutor.getInstance().refreshConfig(null);
        }
    }
}
