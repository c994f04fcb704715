/*
 * Returns the user model held by the SDK synchronously, parsing its originUserModel JSON into a
 * HashMap. A logged-out state is only logged, not rejected, so the call still replies.
 */
package com.obronix.common.nvwa_user.excutor;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.flutter.NwFlutterUserModel;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * 获取用户信息.
 */

public class GetUserModel implements MethodExecutor{

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        // Logging does not stop execution: the reply is still sent, built from whatever
        // getUserModel returns.
        if(!NwFlutterUserSdk.getInstance().isLogin()){
            IKLog.e("NvwaUser", "用户未登录，不应该调用getUserModel()");
        }
        NwFlutterUserModel logoffFlutterUserModel = NwFlutterUserSdk.getInstance().getUserModel();
        // Stays null when the SDK has no model; that null is then passed to the JSON parser, and
        // the parser's result is wrapped as the payload.
        String userModelStr = null;
        if (logoffFlutterUserModel != null) {
            userModelStr = logoffFlutterUserModel.originUserModel;
        }

        result.success(FlutterResponse.success((HashMap) NwGson.get().fromJson(userModelStr, HashMap.class)));
    }
}
