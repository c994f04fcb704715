/*
 * Relays the result of a POST-style network call to a waiting Flutter method-channel result by
 * posting to the main looper. The body becomes a success reply, and an error code becomes an error
 * reply whose code is that number as a string. Because a Flutter result accepts one reply, one
 * callback per request is expected.
 */
package app.flutter.network;

import android.os.Handler;
import android.os.Looper;

import com.wellara.core.network.IKNetworkManager;

import io.flutter.plugin.common.MethodChannel;

public class PostCallback implements IKNetworkManager.NetworkCallback<String> {

    private final MethodChannel.Result result;

    public PostCallback(NetworkPlugin networkPlugin, MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onSuccess(String body) {
        // Posting to the main looper moves the reply off whatever thread the network layer used,
        // since Flutter channel replies belong on the platform thread.
        new Handler(Looper.getMainLooper()).post(new PostCallback.SuccessRunnable(body));
    }

    @Override
    public void onFailure(int errorCode) {
        new Handler(Looper.getMainLooper()).post(new PostCallback.ErrorRunnable(errorCode));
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
            // For example, error code 500 is sent as error code "500", with null message and null
            // details.
            result.error(String.valueOf(code), null, null);
        }
    }
}
