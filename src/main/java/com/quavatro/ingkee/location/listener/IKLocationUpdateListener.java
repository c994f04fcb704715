/*
 * Callback for location results: an int code and a message on failure, an IKLocation on success.
 */
package com.quavatro.ingkee.location.listener;

import com.quavatro.ingkee.location.model.IKLocation;

public interface IKLocationUpdateListener {
    void onLocationUpdateFailed(int i, String str);

    void onLocationUpdateSuccess(IKLocation iKLocation);
}
