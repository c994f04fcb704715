/*
 * Bridges Flutter calls on the "inke_network" method channel to a native HTTP manager. Calls are
 * dispatched by method name. "init" hands the manager the current Application, and "get"/"post"
 * run on an IO thread pool. There each request URL is rebuilt from atom-model parameters plus the
 * caller's query parameters before the request is started with a callback that owns the reply.
 * Anything thrown while a request is being built is reported back as an error on the main thread.
 */
package app.flutter.network;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NetworkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The channel name must match the one the Dart side opens, or no calls arrive here.
        channel = new MethodChannel(binding.getBinaryMessenger(), "inke_network");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler stops further calls from reaching this instance, but the channel
        // field keeps its reference.
        channel.setMethodCallHandler(null);

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            IKNetworkManager.getInstance().init(getCurrentApplication());
            result.success(null);
        } else if (call.method.equals("get")) {
            // The request is built off the platform thread. A Throwable raised while it is being
            // built is turned into a channel error here, and once the request is started the reply
            // is left to GetCallback.
            ThreadPools.IO_THREAD_POOL.get().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleGet(call, result);
                    } catch (Throwable t) {
                        replyError(result, t);
                    }
                }
            });
        } else if (call.method.equals("post")) {
            ThreadPools.IO_THREAD_POOL.get().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        handlePost(call, result);
                    } catch (Throwable t) {
                        replyError(result, t);
                    }
                }
            });
        } else {
            result.notImplemented();
        }
    }

    public final void handleGet(MethodCall call, final MethodChannel.Result result) {
        String url = call.argument("url");
        // Atom-model entries come before the caller's query parameters in the URL, so a key
        // present in both maps is appended twice.
        Map<String, Object> atomMap = copyStringEntries(AtomManager.getInstance().getAtomModel().toNewMap());
        Map queryParams = call.argument("queryParams");
        Map headers = call.argument("headers");

        BaseRequest request = new BaseRequest();
        request.reqUrl = appendParams(url, atomMap, queryParams);
        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        request.headers = headers;
        request.needParse = false;
        BaseResponse<BaseModel> response = new BaseResponse<>(BaseModel.class);
        IKNetworkManager.getInstance().getAsyncHttp(request, response, new GetCallback(this, result));
    }


    public final void handlePost(MethodCall call, final MethodChannel.Result result) {
        String url = call.argument("url");

        Map<String, Object> atomMap = copyStringEntries(AtomManager.getInstance().getAtomModel().toNewMap());
        Map queryParams = call.argument("queryParams");
        Map headers = call.argument("headers");
        Map body = call.argument("body");

        BaseRequest request = new BaseRequest();
        request.reqUrl = appendParams(url, atomMap, queryParams);
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.headers = headers;
        request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        request.needParse = false;
        // A missing body becomes an empty map. The copy gives the request its own top-level map.
        request.reqBody = new HashMap<>(body != null ? body : new HashMap());
        BaseResponse<BaseModel> response = new BaseResponse<BaseModel>(BaseModel.class);
        IKNetworkManager.getInstance().postAsyncHttp(request, response, new PostCallback(this, result));
    }

    public String appendParams(String url, Map<String, Object>... args) {
        if (TextUtils.isEmpty(url)) {
            // This reaches the caller as a NETWORK_ERROR through the catch in the pool task.
            throw new IllegalAccessError("URL为空");
        }
        StringBuffer sb = new StringBuffer();
        Uri uri = Uri.parse(url);
        Set<String> keys = uri.getQueryParameterNames();
        if (keys.size() != 0) {
            sb.append(url).append("&");
        } else {
            char lastChar = url.charAt(url.length() - 1);
            sb.append(url);
            if (lastChar != '?') {
                sb.append("?");
            }
        }

        if (args == null) {
            return sb.toString();
        }

        for (Map<String, Object> params : args) {

            if (params == null || params.size() <= 0) {
                continue;
            }
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Entries with null values are dropped entirely rather than sent as empty strings.
                if (entry.getValue() == null) {
                    continue;
                }
                try {
                    String k = entry.getKey();
                    Object v = entry.getValue();
                    // A separator is added unless the buffer ends exactly at the '?', so the first
                    // parameter after a fresh '?' has no leading '&'.
                    if (sb.lastIndexOf("?") != sb.length() - 1) {
                        sb.append("&");
                    }
                    String realValue = v == null ? "" : String.valueOf(v);
                    sb.append(k + "=" + URLEncoder.encode(realValue, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * 通过反射获取当前 Application
     */
    public final Application getCurrentApplication() {
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            // currentApplication is a static method, hence the null receiver. Any reflection
            // failure falls through to a null return, and "init" passes that null on to the
            // manager.
            Object thread = activityThread.getMethod("currentApplication").invoke(null, (Object[]) null);
            if (thread != null) {
                return (Application) thread;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void replyError(final MethodChannel.Result result, final Throwable t) {
        // Channel results are delivered on the platform main thread, so the reply is posted to the
        // main looper. String.valueOf turns a null message into the text "null".
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.error("NETWORK_ERROR", String.valueOf(t.getMessage()), null);
            }
        });
    }

    /**
     * A null source yields an empty map, and entries whose value is null are skipped.
     */
    public final Map<String, Object> copyStringEntries(Map<String, String> src) {
        Map<String, Object> dst = new HashMap<>();
        if (src != null) {
            Set<Map.Entry<String, String>> entrySet = src.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                if (entry.getValue() != null && entry.getValue() instanceof String) {
                    dst.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return dst;
    }
}
