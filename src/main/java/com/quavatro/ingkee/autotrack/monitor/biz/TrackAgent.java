package com.quavatro.ingkee.autotrack.monitor.biz;

import android.app.Activity;

/**
 * 页面生命周期的埋点代理
 */
public interface TrackAgent {
    void onActivityCreate(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityWindowFocusChanged(Activity activity, boolean hasFocus);
}
