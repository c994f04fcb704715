/*
 * Logs in as a visitor through the user SDK, using an optional type argument. The listener replies
 * with the user data as a map or with the SDK error code and message, both sent through
 * result.success.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.flutter.NwFlutterUserModel;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class VisitorLogin implements MethodExecutor {

    private static final String KEY_VISITOR_TYPE = "type";

    @Override
    public void execute(MethodCall methodCall, final MethodChannel.Result result) {
        Integer type = methodCall.argument(KEY_VISITOR_TYPE);


        // An absent type defaults to 1, and any given value is passed through unchanged.
        Integer visitorType = type == null ? 1 : type;

        NwFlutterUserSdk.getInstance().visitorLogin(visitorType, new VisitorLoginListener<NwFlutterUserModel>() {
            @Override
            public void onNewData(NwFlutterUserModel nwFlutterUserModel) {
                // As in phone login, the user model's string form is parsed as JSON into a raw map
                // for the channel.
                HashMap resultModel = NwGson.get().fromJson(nwFlutterUserModel.originUserModel.toString(), HashMap.class);
                result.success(FlutterResponse.success(resultModel));
            }

            @Override
            public void onError(NvwaError e) {
                result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
            }
        });
    }
}
