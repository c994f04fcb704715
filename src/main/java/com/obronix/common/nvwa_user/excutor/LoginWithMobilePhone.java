/*
 * Performs phone-number login for a Flutter call: the area code, number and code from the
 * arguments go to the user SDK singleton, and its listener replies later. Both outcomes are sent
 * through result.success, carrying either the user data or the SDK error code and message inside a
 * FlutterResponse.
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

public class LoginWithMobilePhone implements MethodExecutor {
    private static final String KEY_AREA_CODE = "area_code";
    private static final String KEY_PHONE_NUM = "phone_num";
    private static final String KEY_CODE = "code";

    public LoginWithMobilePhone() {
    }

    @Override
    public void execute(MethodCall methodCall, final MethodChannel.Result result) {
        String areaCode = methodCall.argument(KEY_AREA_CODE);
        final String phoneNum = methodCall.argument(KEY_PHONE_NUM);
        String code = methodCall.argument(KEY_CODE);

        NwFlutterUserSdk.getInstance().loginByPhone(areaCode, phoneNum, code, new PhoneLoginListener<NwFlutterUserModel>() {
            @Override
            public void onNewData(NwFlutterUserModel userModel) {
                // The original user model's string form is parsed as JSON into a raw HashMap, so
                // the channel can carry it as a plain map; Gson turns JSON numbers into Double
                // here.
                HashMap resultModel = NwGson.get().fromJson(userModel.originUserModel.toString(), HashMap.class);
                result.success(FlutterResponse.success(resultModel));
            }

            @Override
            public void onError(NvwaError e) {
                result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
            }
        });
    }
}
