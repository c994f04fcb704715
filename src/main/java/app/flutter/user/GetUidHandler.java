package app.flutter.user;

import app.user.model.UserModelSdk;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class GetUidHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        long uid = UserModelSdk.getInstance().getUid();
        Map res = new HashMap();
        res.put("uid", uid);
        result.success(FlutterResponse.success(res));
    }
}
