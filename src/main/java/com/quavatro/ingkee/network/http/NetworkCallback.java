/*
 * HttpWorker.req calls this on the main thread, once per emitted result.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.http.responser.AbstractResponser;

@Deprecated
public interface NetworkCallback<T extends AbstractResponser> {
	void onSuccess(T t);
	void onFail(int code, String error);
}
