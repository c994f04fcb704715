/*
 * Handles a Flutter call by first initializing the login module through UserModelSdk, then the
 * SmAntiFraud SDK if its class can be loaded, and then answering with an empty success response.
 * initAntiFraud passes firstInit to the SDK options and clears it after a completed setup, so
 * later runs in the same handler instance report a repeat initialization. After the SDK is
 * created, its device id is handed to the AtomManager builder.
 */
package app.flutter.user;

import android.content.Context;

import com.ishumei.smantifraud.SmAntiFraud;
import com.quavatro.ingkee.atom.AtomManager;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class AntiFraudInitHandler implements MethodHandler {

    public Context context;

    /**
     * Stays true until one initAntiFraud run completes, then is false for every later run on this
     * instance.
     */
    public boolean firstInit = true;

    public AntiFraudInitHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {

        //初始化登录模块
        UserModelSdk.getInstance().init(context);
        //初始化数美反欺诈 SDK
        initAntiFraud();

        result.success(FlutterResponse.success());
    }

    public final void initAntiFraud() {
        // Returning early lets builds without the SDK still answer the Flutter call.
        if (!isAntiFraudAvailable()) {
            return;
        }

        SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
        // 组织代码
        option.setOrganization("YOUR_ORGANIZATION");
        // appId 使用应用的 AppKey
        option.setAppId(LiveCommonStorage.getAppKey());
        // 是否为第一次初始化
        option.setFirst(firstInit);
        // 初始化
        SmAntiFraud.create(context, option);

        // Runs after create so that getDeviceId reads from the SDK that was just set up.
        AtomManager.getInstance().getAtomBuilder()
                .setNdid(SmAntiFraud.getDeviceId())
                .build();

        firstInit = false;
    }

    public final boolean isAntiFraudAvailable() {
        try {
            // Class.forName throws ClassNotFoundException when the class is absent, and the catch
            // turns that into false.
            Class clazz = Class.forName("com.ishumei.smantifraud.SmAntiFraud");
            return clazz != null;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }
}
