package com.quavatro.ingkee.serviceinfo.refresh;

import androidx.annotation.Nullable;

/**
 * 可刷新的数据
 */
public interface Refreshable {

    void refresh(@Nullable RefreshListener listener);

    interface RefreshListener {
        void onSuccess();

        void onFailed(String message);
    }
}
