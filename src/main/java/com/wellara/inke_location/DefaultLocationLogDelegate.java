/*
 * Forwards every location-library log message to IKLog as an info entry tagged "IKLocation".
 */
package com.wellara.inke_location;

import com.quavatro.ingkee.location.log.LocationLogDelegate;
import com.quavatro.ingkee.logger.IKLog;

class DefaultLocationLogDelegate implements LocationLogDelegate {

    @Override
    public void locationLog(String str) {
        IKLog.i("IKLocation", str);
    }
}
