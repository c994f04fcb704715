/*
 * Routes user-channel method calls to handler objects keyed by method name. attach must run first,
 * because it stores the application context and fills the table, and two handlers take that
 * context in their constructors. dispatch looks up the call's method string and uses a
 * FallbackHandler for names with no entry, so every call reaches some handler. Each registered
 * handler is created once and reused for every call of that name.
 */
package app.user.flutter.dispatch;

import android.content.Context;

import app.flutter.user.AntiFraudInitHandler;
import app.flutter.user.CheckSessionHandler;
import app.flutter.user.DeleteAccountHandler;
import app.flutter.user.FallbackHandler;
import app.flutter.user.FetchUserModelHandler;
import app.flutter.user.GetBindPhoneHandler;
import app.flutter.user.GetPhoneBindCodeHandler;
import app.flutter.user.GetPhoneLoginCodeHandler;
import app.flutter.user.GetUidHandler;
import app.flutter.user.IsLoginHandler;
import app.flutter.user.LogoutHandler;
import app.flutter.user.NewPhoneRebindCheckHandler;
import app.flutter.user.NewPhoneRebindCodeHandler;
import app.flutter.user.NotImplementedHandler;
import app.flutter.user.OldPhoneRebindCheckHandler;
import app.flutter.user.OldPhoneRebindCodeHandler;
import app.flutter.user.PhoneBindHandler;
import app.flutter.user.PhoneBindStatusHandler;
import app.flutter.user.PhoneLoginHandler;
import app.flutter.user.MethodHandler;
import app.flutter.user.QqInstalledHandler;
import app.flutter.user.SaveUserModelHandler;
import app.flutter.user.SessionHandler;
import app.flutter.user.UpdatePartialProfileHandler;
import app.flutter.user.UpdateUserModelCacheHandler;
import app.flutter.user.UpdateUserProfileHandler;
import app.flutter.user.UserModelHandler;
import app.flutter.user.VisitorLoginHandler;
import app.flutter.user.WechatAuthHandler;
import app.flutter.user.WechatBindHandler;
import app.flutter.user.WechatBindStatusHandler;
import app.flutter.user.WechatInstalledHandler;
import app.flutter.user.WechatLoginHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import androidx.collection.ArrayMap;

import java.util.Map;

public class UserMethodDispatcher {

    /**
     * 用作实例化不同的method handler
     */
    public Context context;

    /**
     * 注册的所有方法
     */
    public Map<String, MethodHandler> handlers = new ArrayMap<>();

    /**
     * Calling attach again replaces each entry with a new handler built from the new context,
     * since put overwrites existing keys.
     */
    public void attach(FlutterPlugin.FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        registerHandlers();
    }

    public void dispatch(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        // Lookup uses the exact method string, so isLoggedIn matches but isLoggedin does not.
        MethodHandler handler = handlers.get(method);
        if (handler == null) {
            // A new FallbackHandler is built for each call with an unknown name rather than being
            // cached.
            handler = new FallbackHandler();
        }
        handler.handle(call, result);
    }


    /**
     * Must run after context is set, since init and isQQAppInstalled receive it at construction
     * and keep whatever value it has then. Being final, it cannot be overridden to change
     * registration.
     */
    public final void registerHandlers() {
        // Keys are the exact method names invoked from Dart; a name left out of this table is
        // answered by FallbackHandler instead.
        handlers.put("init", new AntiFraudInitHandler(context));
        handlers.put("isLoggedIn", new IsLoginHandler());
        handlers.put("logout", new LogoutHandler());
        handlers.put("checkSession", new CheckSessionHandler());
        handlers.put("getMobilePhoneLoginCode", new GetPhoneLoginCodeHandler());
        handlers.put("loginWithMobilePhone", new PhoneLoginHandler());
        handlers.put("isWechatAppInstalled", new WechatInstalledHandler());
        handlers.put("requestWechatAuth", new WechatAuthHandler());
        handlers.put("loginWithWechat", new WechatLoginHandler());
        handlers.put("isQQAppInstalled", new QqInstalledHandler(context));
        // loginWithQQ is mapped to a NotImplementedHandler, so this name never reaches
        // FallbackHandler.
        handlers.put("loginWithQQ", new NotImplementedHandler());
        handlers.put("deleteAccount", new DeleteAccountHandler());
        handlers.put("getPhoneBindCode", new GetPhoneBindCodeHandler());
        handlers.put("isPhoneBind", new PhoneBindStatusHandler());
        handlers.put("phoneBind", new PhoneBindHandler());
        handlers.put("getBindPhone", new GetBindPhoneHandler());
        handlers.put("getRebindCodeWithOriginalPhone", new OldPhoneRebindCodeHandler());
        handlers.put("rebindCheckWithOriginalPhone", new OldPhoneRebindCheckHandler());
        handlers.put("getRebindCodeWithNewPhone", new NewPhoneRebindCodeHandler());
        handlers.put("rebindCheckWithNewPhone", new NewPhoneRebindCheckHandler());
        handlers.put("isWechatBind", new WechatBindStatusHandler());
        handlers.put("wechatBind", new WechatBindHandler());
        handlers.put("visitorLogin", new VisitorLoginHandler());
        handlers.put("getUid", new GetUidHandler());
        handlers.put("getSession", new SessionHandler());
        handlers.put("getUserModel", new UserModelHandler());
        handlers.put("fetchUserModel", new FetchUserModelHandler());
        handlers.put("updateUserProfile", new UpdateUserProfileHandler());
        // saveUserModel and updateUserModelCache both read a user map. The first goes through
        // UserModelSdk.saveFlutterUserModel, and the second only calls updateUserModelCache.
        handlers.put("saveUserModel", new SaveUserModelHandler());

        // These last entries are registered the same way as the rest; the order of puts has no
        // effect on lookup.
        handlers.put("updatePartialUserProfile", new UpdatePartialProfileHandler());
        handlers.put("updateUserModelCache", new UpdateUserModelCacheHandler());
    }

}
