/*
 * Serves the "inke_push" method channel so Dart code can set up and bind push registration.
 * onMethodCall routes each method name. "init" builds a push config from the call arguments and
 * hands it to the push facade. "bind" and "unbind" pass an integer uid. "bindByDeviceId" registers
 * without a user. "init" is expected first, since it is what supplies the app id and registration
 * URLs the facade works with. The current Application is found through reflection rather than from
 * the plugin binding.
 */
package app.flutter.push;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Consumer;

import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.PushFacade;
import com.wellara.luban.comm.push.PushPluginContainer;
import com.quavatro.ingkee.atom.AtomManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FlutterPushPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel;

    public Handler mainHandler;

    public EventChannel.EventSink passthroughSink;

    public EventChannel.EventSink notificationSink;


    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        mainHandler = new Handler(Looper.getMainLooper());

        // The channel name must match the name the Dart side uses, or every call goes unanswered.
        channel = new MethodChannel(binding.getBinaryMessenger(), "inke_push");
        channel.setMethodCallHandler(this);

        // the push event channels (inke_push_channel_passthrough, inke_push_channel_notification) are served by
        // com.wellara.luban_comm.LubanCommPlugin, with InkePushManager's cache of notifications
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler stops calls from a detached engine reaching this instance, and the
        // sinks are dropped so nothing is emitted into that engine.
        channel.setMethodCallHandler(null);
        notificationSink = null;
        passthroughSink = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each branch sends exactly one reply, either success, error or notImplemented, which a
        // Flutter result requires.
        if (call.method.equals("init")) {
            initPush(call, result);
        } else if ("bind".equals(call.method)) {
            if (call.argument("uid") != null) {
                // Dart ints that fit in 32 bits arrive as Integer, while larger values arrive as
                // Long and would fail this cast.
                Integer uid = call.argument("uid");
                PushFacade.getInstance().registerWhenLogin(uid);
            } else {
                result.error("-1", "appName can not be null", "appName can not be null");
                return;
            }
            result.success(true);
        } else if ("unbind".equals(call.method)) {
            if (call.argument("uid") != null) {
                Integer uid = call.argument("uid");
                PushFacade.getInstance().unRegisterWhenLogout(uid);
            } else {
                result.error("-1", "appName can not be null", "appName can not be null");
                return;
            }
            result.success(true);
        } else if ("bindByDeviceId".equals(call.method)) {
            // Takes no arguments and always replies true, with no check of the registration
            // outcome.
            PushFacade.getInstance().registerByDeviceId();
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    public final void initPush(MethodCall call, MethodChannel.Result result) {
        // A call with no arguments at all is answered with false rather than an error, so Dart can
        // tell that case from a missing field.
        if (call.arguments != null) {
            // Required strings are checked in order, and the first missing one ends the call with
            // an error that names it.
            final String appName = getStringArgument("appName", call);
            if (appName == null) {
                result.error("-1", "param can not be null", "appName");
                return;
            }

            final String registerUrl = getStringArgument("registerUrl", call);
            if (registerUrl == null) {
                result.error("-1", "registerUrl can not be null", "registerUrl can not be null");
                return;
            }

            final String deviceRegisterUrl = getStringArgument("deviceRegisterUrl", call);
            if (deviceRegisterUrl == null) {
                result.error("-1", "deviceRegisterUrl can not be null", "deviceRegisterUrl can not be null");
                return;
            }

            // The "android" map is required. Without it the push facade is never initialised, even
            // when the three URLs are present.
            if (call.argument("android") != null){
                // Values in the map are cast to String, so a non-string groupId or similar would
                // throw ClassCastException.
                HashMap androidMap = call.argument("android");
                final String groupId;
                if (androidMap.get("groupId") != null) {
                    groupId = (String) androidMap.get("groupId");
                } else {
                    // Absent keys become empty strings rather than null, so the later TextUtils
                    // check treats missing and empty the same way.
                    groupId = "";
                }
                final String groupName;
                if (androidMap.get("groupName") != null) {
                    groupName = (String) androidMap.get("groupName");
                } else {
                    groupName = "";
                }
                final String channelId;
                if (androidMap.get("channelId") != null) {
                    channelId = (String) androidMap.get("channelId");
                } else {
                    channelId = "";
                }
                final String channelName;
                if (androidMap.get("channelName") != null) {
                    channelName = (String) androidMap.get("channelName");
                } else {
                    channelName = "";
                }
                // getCurrentApplication can return null if reflection fails, and that null is
                // passed to init unchanged.
                PushFacade.getInstance().init(getCurrentApplication(), new PushFacade.PushConfig() {
                    @Override
                    public String getAppId() {
                        return appName;
                    }

                    @Override
                    public Map<String, String> getAtomMap() {
                        // The atom map is read on each call rather than captured at init, so later
                        // changes in the atom model are seen.
                        return AtomManager.getInstance().getAtomModel().toMap();
                    }

                    @Override
                    public String getRegisterUrl() {
                        return registerUrl;
                    }

                    @Override
                    public String getDeviceRegisterUrl() {
                        return deviceRegisterUrl;
                    }

                    @Override
                    public void createNotificationChannel(NotificationManager notificationManager) {
                        // The group and channel are created only when all four names are
                        // non-empty. For example, if channelName is missing it becomes "", and no
                        // group or channel is created.
                        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(channelName)) {
                            NotificationChannelGroup group = new NotificationChannelGroup(groupId, groupName);
                            notificationManager.createNotificationChannelGroup(group);
                            // The channel is tied to the group just created, so the group must
                            // exist before the channel is registered.
                            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                            notificationChannel.setGroup(groupId);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                    }

                    @Override
                    public String getSmid() {
                        return AtomManager.getInstance().getAtomModel().getSmid();
                    }

                    @Override
                    public void getSmidAsync(Consumer<String> callback) {
                        // The callback runs synchronously on the caller's thread with the current
                        // smid value.
                        callback.accept(getSmid());
                    }

                    @Override
                    public List<VendorPushPlugin> getVendorPushPlugins() {
                        return PushPluginContainer.getInstance().getPlugins();
                    }
                });
                // True is sent once init returns, so it means the config was handed over, not that
                // registration with a server succeeded.
                result.success(true);
            } else {
                result.error("-1", "android can not be null", "android can not be null");
            }
        } else {
            result.success(false);
        }
    }

    /**
     * Returns null when the key is absent, which the callers treat as missing. A value of another
     * type throws ClassCastException.
     */
    public final String getStringArgument(String param, MethodCall call) {
        return (String) call.argument(param);
    }

    /**
     * 通过反射获取当前 Application
     */
    public final Application getCurrentApplication() {
        // ActivityThread.currentApplication is static, so it is invoked with a null receiver. Any
        // reflection failure is logged, and the method falls through to null.
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentApplication")
                    .invoke(null, (Object[]) null);
            if (thread != null) {
                return (Application) thread;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
