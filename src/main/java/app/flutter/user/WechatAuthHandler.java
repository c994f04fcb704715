/*
 * Starts WeChat client authorization through UserModelSdk.loginByWeChatClient and takes no
 * arguments from the call. The listener reports only success or failure, so the reply is an empty
 * success map or an error map of the error's code and message, both sent through result.success.
 */
package app.flutter.user;

import app.user.model.UserModelSdk;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.WechatBindClientListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class WechatAuthHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        UserModelSdk.getInstance().loginByWeChatClient(new WechatBindClientListener() {
            @Override
            public void onError(NvwaError error) {
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
