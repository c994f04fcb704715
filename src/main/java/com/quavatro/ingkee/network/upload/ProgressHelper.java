/*
 * Wraps an OkHttp RequestBody and a ProgressListener in a new ProgressRequestBody, creating a
 * fresh wrapper on each call.
 */
package com.quavatro.ingkee.network.upload;

import com.quavatro.ingkee.network.http.ProgressListener;

import okhttp3.RequestBody;

public class ProgressHelper {

    public static ProgressRequestBody addProgressRequestListener(RequestBody RequestBody, final ProgressListener listener) {
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(RequestBody, listener);
        return progressRequestBody;
    }
}
