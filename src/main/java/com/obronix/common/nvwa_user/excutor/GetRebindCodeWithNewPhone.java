/*
 * Requests the code sent to the new number when changing the bound phone. It reads the area code,
 * the new number, a seq_id and an optional force flag, converts the flag to an int, and passes all
 * of them to getNewPhoneReBindCode. Success or the SDK error is then relayed to Flutter.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 获取验证码,更换手机号(新手机号)的绑定验证码。
 * force 默认false
 */
public class GetRebindCodeWithNewPhone implements MethodExecutor {

    private static final String KEY_AREA_CODE = "area_code";
    private static final String KEY_PHONE_NUM = "new_phone";
    /**
     * Passed unchanged to the SDK alongside the new number.
     */
    private static final String KEY_SEQ_ID = "seq_id";
    private static final String KEY_FORCE = "force";

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        String areaCode = (String) methodCall.argument(KEY_AREA_CODE);
        String phoneNum = (String) methodCall.argument(KEY_PHONE_NUM);
        String seqId = (String) methodCall.argument(KEY_SEQ_ID);
        Boolean force = (Boolean) methodCall.argument(KEY_FORCE);
        // The SDK takes force as an int: true gives 1, while false or a missing or null argument
        // gives 0, so omitting force behaves like false.
        int forcedInt = force != null && force ? 1 : 0;
        NwFlutterUserSdk.getInstance().getNewPhoneReBindCode(areaCode, phoneNum, forcedInt, seqId, new NewPhoneRebindCodeListener() {
            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }

            @Override
            public void onError(NvwaError nvwaError) {
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
