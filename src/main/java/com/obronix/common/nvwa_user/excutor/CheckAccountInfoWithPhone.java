/*
 * Asks the user SDK whether a phone number, given with its area code, supports the requested
 * target type, and answers Flutter asynchronously. The three string arguments are read from the
 * call by key and handed to checkPhoneInfo. The listener later wraps either the boolean answer or
 * the SDK error in a FlutterResponse map.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneCheckListener;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号校验，是否具有该类型的联合登录权限
 */
public class CheckAccountInfoWithPhone implements MethodExecutor{

    /**
     * Argument keys must match exactly what the Dart side puts in the call's argument map; a
     * missing key yields null, which is passed on unchecked.
     */
    private static final String KEY_AREA_CODE = "areaCode";
    private static final String KEY_PHONE = "phone";
    private static final String TARGET_TYPE = "targetType";

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        String areaCode = (String) methodCall.argument(KEY_AREA_CODE);
        String phone = (String) methodCall.argument(KEY_PHONE);
        String targetType = (String) methodCall.argument(TARGET_TYPE);
        NwFlutterUserSdk.getInstance().checkPhoneInfo(areaCode, phone, targetType, new PhoneCheckListener() {
            @Override
            public void onNewData(Boolean targetSupport){
                Map<String, Object> map = new HashMap<>();
                // The Boolean is stored as received, so a null from the SDK reaches Flutter as a
                // null targetSupport entry.
                map.put("targetSupport", targetSupport);
                result.success(FlutterResponse.success(map));
            }

            @Override
            public void onError(NvwaError error) {
                // Errors also go through result.success, so Flutter gets a normal reply and must
                // inspect the code and message in the map rather than catch a platform exception.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
