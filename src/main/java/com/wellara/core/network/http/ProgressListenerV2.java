/*
 * Like ProgressListener, but completion hands over the OkHttp Response.
 */
package com.wellara.core.network.http;

import okhttp3.Response;

public interface ProgressListenerV2 extends Progressive {

    void onStart();

    void onFailure(final int id, final String msg);

    void onFinished(final Response response);
}
