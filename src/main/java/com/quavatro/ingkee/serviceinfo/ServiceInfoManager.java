/*
 * Holds, as one process-wide instance, the application context, the base URL config and the
 * current ServiceInfo, which it creates from that config. init stores the context only once. apply
 * replaces the ServiceInfo only when the config really changes. getUrl and refresh delegate to
 * whichever ServiceInfo is current. Callers must call init before getContext, getBaseUrl, refresh
 * or getUrl, each of which checks the context or base URL through Contract.
 */
package com.quavatro.ingkee.serviceinfo;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;

public class ServiceInfoManager {

    private static final ServiceInfoManager sInstance = new ServiceInfoManager();
    private ServiceInfo mServiceInfo;
    private String mBaseUrl;
    private Context mContext;

    private boolean mDebuggable;

    /**
     * 可以多次调用，但只有第一次初始化生效
     *
     * @param appContext 上下文
     * @param baseUrl    baseUrl local static config
     */
    public void init(Context appContext, String baseUrl) {
        init(appContext, baseUrl, null);
    }

    /**
     * An invalid config returns before anything is stored; refreshStrategy may be null, which is
     * what the two-argument overload passes.
     */
    public void init(Context appContext, String baseUrl, RefreshStrategy refreshStrategy) {

        if (!ServiceInfoConfigParser.isValidConfig(baseUrl)) {
            Contract.require(false, "Config is invalid!");
            return;
        }

        // Init counts as done only when both the context and a ServiceInfo exist, so a call after
        // an earlier attempt that left mServiceInfo null tries again.
        if (mContext == null || mServiceInfo == null) {
            Contract.require(appContext instanceof Application, "appContext must be subclass of application, "
                    + "You can get valid context by using context.getApplicationContext()");

            // Stored before apply so anything apply creates can already call getContext, which
            // ServiceInfoStorage's constructor does.
            this.mContext = appContext;
            apply(baseUrl, refreshStrategy);
            IKLog.i("ServiceInfo", "Service info manager initialized.");
        } else {
            IKLog.w("ServiceInfo", "You init service info manager many times, but we just work for the first one.");
        }
    }

    /**
     * 应用新的 baseUrl 配置参数
     *
     * @param baseUrl         base url of service info
     * @param refreshStrategy refresh strategy
     */
    void apply(String baseUrl, RefreshStrategy refreshStrategy) {

        Contract.require(ServiceInfoConfigParser.isValidConfig(baseUrl), "find a config exception, check your config and config's content!");

        if (mServiceInfo == null) {
            mServiceInfo = ServiceInfo.create(baseUrl, refreshStrategy);
            mBaseUrl = baseUrl;
        } else {

            if (!ServiceInfoConfigParser.isEqual(baseUrl, mBaseUrl)) {
                /**
                 * 取消当前行为
                 */
                mServiceInfo.stopRefresh();
                mServiceInfo = ServiceInfo.create(baseUrl, refreshStrategy);
                mBaseUrl = baseUrl;
            }
        }
        Contract.ensure(mServiceInfo != null, "Can't apply config.");
    }

    /**
     * 为了debug存在
     */
    public void setDebuggable(boolean isDebuggable) {
        mDebuggable = isDebuggable;
    }

    public boolean isDebuggable() {
        return mDebuggable;
    }

    public Context getContext() {
        Contract.require(mContext != null, "Need to initialize service info manager first.");
        return mContext;
    }

    public String getBaseUrl() {
        Contract.require(mBaseUrl != null, "Need to initialize service info manager first.");
        // Returns "" rather than null when not initialized.
        return mBaseUrl == null ? "" : mBaseUrl;
    }

    /**
     * 外部显示主动调用刷新
     */
    public void refresh() {

        Contract.require(mContext != null, "Need to initialize service info manager first.");

        if (mServiceInfo != null) {
            // With no ServiceInfo the call does nothing.
            mServiceInfo.refresh(null);
        }
    }

    /**
     * 从内存中获取url，
     * 如果尚未初始化，则返回空字符串
     *
     * @param key key
     * @return 含有前缀的 url
     */
    public String getUrl(String key) {

        Contract.require(mContext != null, "Need to initialize service info manager first.");
        Contract.require(!TextUtils.isEmpty(key), "key is empty!");

        String url = "";
        if (mServiceInfo != null) {
            url = mServiceInfo.getUrl(key);
        }
        return url;
    }

    private ServiceInfoManager() {
    }

    public static ServiceInfoManager getInstance() {
        return sInstance;
    }
}
