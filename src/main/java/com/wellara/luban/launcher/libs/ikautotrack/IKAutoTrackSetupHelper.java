/*
 * Starts auto-tracking before app creation, using a config whose biz is the app name read from the
 * context's AppIdMeta.
 */
package com.wellara.luban.launcher.libs.ikautotrack;

import android.content.Context;

import com.quavatro.ingkee.atom.meta.AppIdMeta;
import com.quavatro.ingkee.autotrack.AutoTrackConfig;
import com.quavatro.ingkee.autotrack.AutoTrackManager;

public class IKAutoTrackSetupHelper {
    private IKAutoTrackSetupHelper() {
    }

    public static void initLibBeforeAppCreated(Context applicationContext) {
        AutoTrackConfig config = new AutoTrackConfig();
        config.biz = AppIdMeta.obtainFrom(applicationContext).appName;
        AutoTrackManager.getInstance().initAutoTrack(applicationContext, config);
    }
}
