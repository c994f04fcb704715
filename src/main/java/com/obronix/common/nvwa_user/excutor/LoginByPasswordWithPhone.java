/*
 * Logs in with phone number and password through the SDK and, on success, returns the user's data
 * to Flutter. Area code, phone, password and code are read from the call. The listener either
 * parses the returned model's originUserModel JSON into a HashMap, as FetchUserModel does, or
 * replies with the SDK error's code and message.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.flutter.NwFlutterUserModel;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * 手机号密码登录
 */
public class LoginByPasswordWithPhone implements MethodExecutor{

    private static final String KEY_AREA_CODE = "areaCode";
    private static final String KEY_PHONE = "phone";
    private static final String PASSWORD = "password";
    /**
     * Read and forwarded together with the password; a missing code argument is passed on as null.
     */
    private static final String CODE = "code";

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        String areaCode = (String) methodCall.argument(KEY_AREA_CODE);
        String phone = (String) methodCall.argument(KEY_PHONE);
        String password = (String) methodCall.argument(PASSWORD);
        String code = (String) methodCall.argument(CODE);

        NwFlutterUserSdk.getInstance().loginByPasswordWithPhone(areaCode, phone, password, code, new PhoneLoginListener<NwFlutterUserModel>() {
            @Override
            public void onNewData(NwFlutterUserModel oldPhoneModel) {
                // The string form of originUserModel is parsed into a raw HashMap, so every field
                // of the user JSON reaches Flutter.
                HashMap jsonObject = NwGson.get().fromJson(oldPhoneModel.originUserModel.toString(), HashMap.class);
                result.success(FlutterResponse.success(jsonObject));
            }

            @Override
            public void onError(NvwaError nvwaError) {
                // Login failures come back through result.success with code and message, so Dart
                // must check the map rather than catch an exception.
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
