/*
 * Pairs the content for one base URL with a refresh strategy. create checks the URL with
 * ServiceInfoConfigParser through Contract.require, so when not debuggable an invalid URL is only
 * logged and the object is still built. The strategy is started with this object and calls
 * refresh, which hands the work to the content; getUrl and getKey read from the same content.
 */
package com.quavatro.ingkee.serviceinfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;
import com.quavatro.ingkee.serviceinfo.refresh.Refreshable;

class ServiceInfo implements Refreshable {

    private final ServiceInfoContent mContent;

    private RefreshStrategy mRefreshStrategy;

    static ServiceInfo create(@NonNull String baseUrl, @Nullable RefreshStrategy refreshStrategy) {
        Contract.require(ServiceInfoConfigParser.isValidConfig(baseUrl), "Got a invalid config.");
        ServiceInfoContent content = ServiceInfoContent.from(baseUrl);
        ServiceInfo si = new ServiceInfo(content);
        si.setRefreshStrategy(refreshStrategy);
        return si;
    }

    private ServiceInfo(@NonNull ServiceInfoContent content) {
        mContent = content;
    }

    void stopRefresh() {
        if (mRefreshStrategy != null) {
            mRefreshStrategy.stopRefreshing();
        }
    }

    /**
     * The current strategy is stopped before its replacement is started with this object; null
     * selects DefaultRefreshStrategy.
     */
    void setRefreshStrategy(RefreshStrategy refreshStrategy) {
        if (mRefreshStrategy != null) {
            mRefreshStrategy.stopRefreshing();
        }
        mRefreshStrategy = refreshStrategy == null
                ? new RefreshStrategy.DefaultRefreshStrategy() : refreshStrategy;
        mRefreshStrategy.startRefresh(this);
    }

    String getUrl(String name) {
        return mContent.getUrl(name);
    }

    String getKey(String name) {
        return mContent.getKey(name);
    }

    @Override
    public void refresh(@Nullable Refreshable.RefreshListener listener) {
        mContent.refresh(listener);
    }
}
