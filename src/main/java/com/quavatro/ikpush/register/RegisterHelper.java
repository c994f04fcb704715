/*
 * Reports this device's push channel and token to a server, or withdraws them, either under a user
 * id or by device id alone. Each public entry point logs, then runs a background task that builds
 * a JSON POST through buildCommonRequest or buildDeviceCommonRequest. Those pick the URL from the
 * shared PushFacade config, append the config's atom map as query parameters with makeUrl, and
 * fill a common body in buildRequest. Register calls add a one-entry meta list with the channel
 * type and token, while unregister calls send the common body without it. Replies are only logged,
 * and nothing is returned to the caller.
 */
package com.quavatro.ikpush.register;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.log.PushLog;
import com.quavatro.ikpush.utils.BuildProps;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.logger.IKLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设备注册相关
 *
 */
public class RegisterHelper {

    public static final String TAG = "RegisterHelper";

    /**
     * Read afresh from the PushFacade singleton on every call, so URLs, app name and device id
     * reflect whatever config is set when each request is built.
     */
    public static PushFacade.PushConfig getConfig() {
        return PushFacade.getInstance().getPushConfig();
    }

    /**
     * 注册设备
     */
    public static void register(final Context context, final int uid, final int pushType, final String token) {
        // Zero or negative uids return at once, so nothing is logged or sent.
        if (uid <= 0) {
            return;
        }
        Log.d(TAG, String.format(Locale.US, "uid = %d, pushType = %d, token = %s", uid, pushType, token));
        PushLog.d(TAG, String.format(Locale.US, "uid = %d, pushType = %d, token = %s", uid, pushType, token));
        // Building the request reads package info and system properties, and a property lookup may
        // start a getprop process, so it runs inside the background task rather than on the
        // caller's thread.
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildCommonRequest(context, uid);
            List<Meta> metas = new ArrayList<>(1);
            metas.add(new Meta(pushType, token));
            // The meta list holds exactly one Meta with the channel type and token passed in, and
            // it is the only part of the body that differs from an unregister call.
            request.reqBody.put("meta", metas);
            // The outcome is only logged: a failure is not retried and the caller is not told.
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse<BaseModel>(BaseModel.class),
                    new IKNetworkManager.NetworkCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.d(TAG, "register onSuccess: " + result);
                        }

                        @Override
                        public void onFailure(int errno) {
                            Log.e(TAG, "register onFailure: " + errno);
                        }
                    });
        });
    }

    /**
     * 通过设备 id 注册设备
     */
    public static void registerByDeviceId(final Context context, final int pushType, final String token) {
        Log.d(TAG, String.format(Locale.US, "registerByDeviceId pushType = %d, token = %s", pushType, token));
        PushLog.d(TAG, String.format(Locale.US, "pushType = %d, token = %s", pushType, token));
        PushUtils.executeInBackground(() -> {
            // Uses the device register URL and uid 0, so the body carries device_id but no id key.
            BaseRequest request = buildDeviceCommonRequest(context);
            List<Meta> metas = new ArrayList<>(1);
            metas.add(new Meta(pushType, token));
            request.reqBody.put("meta", metas);
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse<BaseModel>(BaseModel.class),
                    new IKNetworkManager.NetworkCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.d(TAG, "registerByDeviceId onSuccess: " + result);
                        }

                        @Override
                        public void onFailure(int errno) {
                            Log.e(TAG, "registerByDeviceId onFailure: " + errno);
                        }
                    });
        });

    }

    /**
     * 解除设备注册
     */
    public static void unRegister(final Context context, final int uid) {
        if (uid <= 0) {
            return;
        }
        Log.d(TAG, "unRegister: uid = " + uid);
        PushUtils.executeInBackground(() -> {
            // Same URL and common body as register, but without the meta key.
            BaseRequest request = buildCommonRequest(context, uid);
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse<BaseModel>(BaseModel.class),
                    new IKNetworkManager.NetworkCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.d(TAG, "unRegister onSuccess: " + result);
                        }

                        @Override
                        public void onFailure(int errno) {
                            Log.e(TAG, "unRegister onFailure: " + errno);
                        }
                    });
        });
    }

    /**
     * 解除设备注册
     */
    public static void unRegisterByDeviceId(final Context context) {
        PushUtils.executeInBackground(() -> {
            // Device register URL, with neither an id key nor a meta key in the body.
            BaseRequest request = buildDeviceCommonRequest(context);
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse<BaseModel>(BaseModel.class),
                    new IKNetworkManager.NetworkCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.d(TAG, "unRegister onSuccess: " + result);
                        }

                        @Override
                        public void onFailure(int errno) {
                            Log.e(TAG, "unRegister onFailure: " + errno);
                        }
                    });
        });
    }

    /**
     * The two URL builders differ only in which config URL they start from and which uid they
     * pass, and both append the same atom map.
     */
    public static BaseRequest buildCommonRequest(Context context, int uid) {
        String reqUrl = makeUrl(getConfig().getRegisterUrl(), getConfig().getAtomMap());
        return buildRequest(context, reqUrl, uid);
    }

    public static BaseRequest buildDeviceCommonRequest(Context context) {
        String reqUrl = makeUrl(getConfig().getDeviceRegisterUrl(), getConfig().getAtomMap());
        return buildRequest(context, reqUrl, 0);
    }

    /**
     * Keys written: platform fixed at 2, app, version from getVersion, model from Build.BRAND, an
     * optional id, device_id, rom as a nested JSON string, support_vivo_intent fixed at 1 and
     * notify_enable as 1 or 0.
     */
    public static BaseRequest buildRequest(Context context, String reqUrl, int uid) {
        BaseRequest request = new BaseRequest();
        request.reqUrl = reqUrl;
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.JSON;

        Map<String, Object> reqBody = new HashMap<>();
        reqBody.put("platform", 2);
        reqBody.put("app", getConfig().getAppName());
        reqBody.put("version", getVersion(context));
        reqBody.put("model", Build.BRAND);
        // uid 0 is the device-only case and leaves id out; any other uid is sent as a string, e.g.
        // 42 becomes "42".
        if (uid != 0) {
            reqBody.put("id", String.valueOf(uid));
        }
        reqBody.put("device_id", getConfig().getSmid());

        // getRomInfo returns one cached RomInfo shared by all calls, so this sets support_opush on
        // that shared object each time before it is serialized.
        BuildProps.RomInfo romInfo = BuildProps.getRomInfo();
        romInfo.setSupportOpush(isSupportOPush());
        reqBody.put("rom", Jsons.toJson(romInfo));
        reqBody.put("support_vivo_intent", 1);
        reqBody.put("notify_enable", PushUtils.isNotificationsEnabled(context) ? 1 : 0);
        PushLog.i(TAG, "buildRequest reqBody:" + reqBody);
        request.reqBody = reqBody;
        return request;
    }

    //获取版本号
    public static int getVersion(Context context) {
        // Turns versionName into a number by padding each single-digit dot segment to two digits
        // and joining the segments.
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return 0;
        }
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String version = pi.versionName;
            StringBuilder builder = new StringBuilder();
            // Example: "3.10.2" gives "03" + "10" + "02" = "031002", parsed to 31002. A segment of
            // three or more digits is appended as is and shifts everything after it.
            for (String str1 : version.split("\\.")) {
                if (str1.length() == 1) {
                    builder.append("0").append(str1);
                } else {
                    builder.append(str1);
                }
            }
            // A missing package, a null versionName, a non-numeric segment or a result too large
            // for int all land in the catch and yield 1. A null PackageManager yields 0 instead.
            return Integer.parseInt(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }


    /**
     * Any exception from the Heytap check is logged and treated as unsupported, returning 0.
     */
    public static int isSupportOPush() {
        try {
            return HeytapPushManager.isSupportPush() ? 1 : 0;
        } catch (Exception e) {
            IKLog.e(TAG, "isSupportOPush: " + e.getMessage());
            PushLog.i(TAG, "BuildProps isSupportOPush error:" + e.getMessage());
            return 0;
        }
    }

    /**
     * An empty or null url throws IllegalAccessError, which is an Error and passes through catch
     * (Exception) blocks.
     */
    public static String makeUrl(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalAccessError("URL为空");
        }
        String value;
        String encodeValue;
        StringBuilder queryBuilder = new StringBuilder();
        // The query part of the url decides the separator: a url with parameters gets '&', one
        // with none gets '?', and one already ending in '?' is kept as is.
        int queryParamCount = Uri.parse(url).getQueryParameterNames().size();
        if (queryParamCount != 0) {
            // url 不是以'?' 结尾的， 并且有参数
            queryBuilder.append(url).append("&");
        } else if (url.charAt(url.length() - 1) != '?') {
            // url 不以'?' 结尾， 并且无参数
            queryBuilder.append(url).append("?");
        } else {
            // url 以'?' 结尾， 并且无参数
            queryBuilder.append(url);
        }

        if (params != null) {
            // 如果指定了参数
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are dropped. Keys are appended without encoding, and
                // values are URL-encoded as UTF-8.
                if (entry.getValue() == null) continue;
                value = entry.getKey();
                encodeValue = entry.getValue();
                if (queryBuilder.lastIndexOf("?") != queryBuilder.length() - 1) {
                    //如果最后一个符号是'?'，则不在添加
                    queryBuilder.append("&");
                }
                try {
                    queryBuilder.append(value).append("=").append(URLEncoder.encode(encodeValue, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return queryBuilder.toString();
    }

    /**
     * One entry of the meta list: a push channel type and its token.
     */
    public static class Meta implements Serializable {
        public int push_type;
        public String token;

        public Meta(int pushType, String token) {
            this.push_type = pushType;
            this.token = token;
        }
    }
}
