/*
 * Requests fresh user data from the SDK and returns it to Flutter as a map. The listener receives
 * an NwFlutterUserModel whose originUserModel JSON string is parsed with NwGson into a raw
 * HashMap. Flutter therefore gets the server's fields as they are, not a typed object.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.flutter.NwFlutterUserModel;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * 获取用户信息.
 */

public class FetchUserModel implements MethodExecutor{
    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        NwFlutterUserSdk.getInstance().fetchUserModel(new FetchUserModelListener<NwFlutterUserModel>() {

            @Override
            public void onNewData(NwFlutterUserModel nwFlutterUserModel) {
                // Parsing into a raw HashMap keeps every JSON field without a model class, so new
                // server fields reach Flutter without Java changes.
                HashMap jsonObject = NwGson.get().fromJson(nwFlutterUserModel.originUserModel, HashMap.class);
                result.success(FlutterResponse.success(jsonObject));
            }

            @Override
            public void onError(NvwaError nvwaError) {
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }

        });
    }
}
