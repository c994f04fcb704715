/*
 * Returns the phone number the SDK currently has bound, synchronously, under the key bind_phone in
 * a success response.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取绑定手机号
 */
public class GetBindPhoneNum implements MethodExecutor{

    private static final String KEY_PHONE_NUM = "bind_phone";

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        // Whatever getPhone returns, including null, is put into the map unchanged.
        String phone = NwFlutterUserSdk.getInstance().getPhone();
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_PHONE_NUM, phone);
        result.success(FlutterResponse.success(map));
    }
}
