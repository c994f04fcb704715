/*
 * Binds a WeChat account to the current user. The code argument from Flutter is passed to
 * UserModelSdk.bindByWechat, and its listener replies with an empty success map or an error map
 * built from the error's code and message.
 */
package app.flutter.user;

import app.user.model.UserModelSdk;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.WechatBindListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 绑定微信
 */
public class WechatBindHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // code is passed on as-is, even when the argument is missing and null.
        String code = (String) call.argument("code");
        UserModelSdk.getInstance().bindByWechat(code, new WechatBindListener() {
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
