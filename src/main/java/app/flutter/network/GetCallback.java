/*
 * Hands the outcome of a network request back to a Flutter method-channel call. Both callbacks
 * post a runnable to the main looper. On success the stored result completes with the response
 * body; on failure it completes as an error whose code is the numeric error code as a string. A
 * Flutter result may be answered only once, so only one of the two callbacks should fire per
 * request.
 */
package app.flutter.network;

import android.os.Handler;
import android.os.Looper;

import com.wellara.core.network.IKNetworkManager;

import io.flutter.plugin.common.MethodChannel;

public class GetCallback implements IKNetworkManager.NetworkCallback<String> {

    private final MethodChannel.Result result;

    public GetCallback(NetworkPlugin networkPlugin, MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onSuccess(final String body) {
        // The body is handed over on the main thread because Flutter expects channel replies on
        // the platform thread, and this callback may run on a network thread.
        new Handler(Looper.getMainLooper()).post(new SuccessRunnable(body));
    }

    @Override
    public void onFailure(final int errorCode) {
        new Handler(Looper.getMainLooper()).post(new ErrorRunnable(errorCode));
    }

    private class SuccessRunnable implements Runnable {

        private final String body;

        public SuccessRunnable(String body) {
            this.body = body;
        }

        @Override
        public void run() {
            result.success(body);
        }
    }

    private class ErrorRunnable implements Runnable {

        private final int code;

        public ErrorRunnable(int errorCode) {
            this.code = errorCode;
        }

        @Override
        public void run() {
            // The numeric code becomes the error code string, so 404 is reported as "404", with no
            // message or details.
            result.error(String.valueOf(code), null, null);
        }
    }
}
