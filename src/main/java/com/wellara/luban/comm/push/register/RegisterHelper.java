/*
 * Reports push tokens to the app's server over IKNetworkManager. There are two scopes: user-level
 * calls (register/unRegister) need a positive uid and post to the config's register URL with an
 * "id" field, while device-level calls post to the device register URL without it. Every call runs
 * its work through PushUtils.executeInBackground, builds a shared JSON body with buildRequest, and
 * adds a one-element "meta" list holding push type and token for registrations only. Server
 * replies are only logged, and failures are not retried. URL, app id, smid and query atoms are
 * read fresh from PushFacade's config on each request.
 */
package com.wellara.luban.comm.push.register;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.luban.comm.push.PushFacade;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.utils.BuildProps;
import com.wellara.luban.comm.push.utils.PushUtils;
import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.logger.IKLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RegisterHelper {
    private static final String TAG = "RegisterHelper";

    /**
     * 注册设备Smid
     *
     * @param context  context
     * @param pushType push 类型
     * @param token    token
     */
    public static void registerByDeviceId(final Context context, final int pushType, final String token) {
        Log.d(TAG, String.format(Locale.US, "registerByDeviceId pushType = %d, token = %s", pushType, token));
        PushLog.d(TAG, String.format(Locale.US, "pushType = %d, token = %s", pushType, token));
        // Building the request needs a PackageManager lookup and reflection, so it runs in the
        // background; the caller does not wait for the post.
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildDeviceCommonRequest(context);
            ArrayList<Meta> metaLists = new ArrayList<>(1);
            metaLists.add(new Meta(pushType, token));
            // The body is built as JSON (BUILD_TYPE.JSON), so "meta" is sent as an array with a
            // single push_type/token entry.
            request.reqBody.put("meta", metaLists);
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class), new IKNetworkManager.NetworkCallback() {
                @Override
                public void onFailure(int netCode) {
                    IKLog.e(TAG, String.format(Locale.getDefault(), "registerByDeviceId onFailure: %d ==> pushType= %d, token=%s ", netCode, pushType, token));
                }

                @Override
                public void onSuccess(Object response) {
                    IKLog.i(TAG, String.format(Locale.getDefault(), "registerByDeviceId onSuccess ==> pushType= %d, token=%s, resp=%s", pushType, token, response));
                }
            });
        });
    }

    /**
     * Posts to the same device URL with the same common body as registerByDeviceId, but with no
     * "meta" entry.
     */
    public static void unRegisterByDeviceId(final Context context) {
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildDeviceCommonRequest(context);
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class), new IKNetworkManager.NetworkCallback() {
                @Override
                public void onFailure(int netCode) {
                    IKLog.e(TAG, "unRegister onFailure: " + netCode);
                }

                @Override
                public void onSuccess(Object response) {
                    IKLog.i(TAG, "unRegister onSuccess: " + response);
                }
            });
        });
    }

    /**
     * Push SDK 有新的 token 时，调用此方法，向自己的服务器注册 token
     *
     * @param context  context
     * @param uid      uid
     * @param pushType push 类型
     * @param token    token
     */
    public static void register(final Context context, final long uid, final int pushType, final String token) {
        // A uid of 0 or less returns silently: nothing is logged or sent.
        if (uid <= 0) {
            return;
        }
        Log.d(TAG, String.format(Locale.US, "uid = %d, pushType = %d, token = %s", uid, pushType, token));
        PushLog.d(TAG, String.format(Locale.US, "uid = %d, pushType = %d, token = %s", uid, pushType, String.valueOf(token)));
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildCommonRequest(context, uid);
            ArrayList<Meta> metaLists = new ArrayList<>(1);
            metaLists.add(new Meta(pushType, token));
            request.reqBody.put("meta", metaLists);
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class), new IKNetworkManager.NetworkCallback() {
                @Override
                public void onFailure(int netCode) {
                    IKLog.e(TAG, String.format("register onFailure: %d ==> pushType=%d, uid=%d, token=%s", netCode, pushType, uid, token));
                }

                @Override
                public void onSuccess(Object response) {
                    IKLog.i(TAG, String.format("register onSuccess ==> pushType=%d, uid=%d, token=%s", pushType, uid, token));
                }
            });
        });
    }

    /**
     * unregister
     */
    public static void unRegister(final Context context, final long uid) {
        // Same uid guard as register; the request reuses the register URL and body without "meta".
        if (uid <= 0) {
            return;
        }
        Log.d(TAG, "unRegister: uid = " + uid);
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildCommonRequest(context, uid);
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class), new IKNetworkManager.NetworkCallback() {
                @Override
                public void onFailure(int netCode) {
                    Log.e(TAG, "unRegister onFailure: " + netCode);
                }

                @Override
                public void onSuccess(Object response) {
                    Log.d(TAG, "unRegister onSuccess: " + response);
                }
            });
        });
    }

    /**
     * User-level request: register URL plus config atoms as query parameters, with the uid passed
     * on as "id".
     */
    private static BaseRequest buildCommonRequest(Context context, long uid) {
        return buildRequest(context, makeUrl(getConfig().getRegisterUrl(), getConfig().getAtomMap()), uid);
    }

    /**
     * Passing 0 as uid makes buildRequest leave out the "id" field.
     */
    private static BaseRequest buildDeviceCommonRequest(Context context) {
        return buildRequest(context, makeUrl(getConfig().getDeviceRegisterUrl(), getConfig().getAtomMap()), 0);
    }

    /**
     * Builds the body shared by all four calls. It holds a fixed platform 2, the app id, a numeric
     * version from getVersion, Build.BRAND as "model", the device smid, ROM info serialised to a
     * JSON string, and notify_enable as 1 or 0.
     */
    private static BaseRequest buildRequest(Context context, String url, long uid) {
        BaseRequest request = new BaseRequest();
        request.reqUrl = url;
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.JSON;

        HashMap<String, Object> reqBody = new HashMap<>();
        reqBody.put("platform", 2);
        reqBody.put("app_id", getConfig().getAppId());
        reqBody.put("version", getVersion(context));
        reqBody.put("model", Build.BRAND);
        // A uid of 0 marks a device-level request; any other uid is sent as a decimal string.
        if (uid != 0) {
            reqBody.put("id", String.valueOf(uid));
        }
        reqBody.put("device_id", getConfig().getSmid());

        BuildProps.RomInfo romInfo = BuildProps.getRomInfo();
        // The reflective OPush check (1 or 0) is stored on the ROM info before it is serialised.
        romInfo.setSupportOpush(isSupportOPush());
        reqBody.put("rom", Jsons.toJson(romInfo));
        reqBody.put("notify_enable", PushUtils.isNotificationsEnabled(context) ? 1 : 0);
        PushLog.i(TAG, "buildRequest reqBody:" + reqBody);
        request.reqBody = reqBody;

        return request;
    }

    /**
     * Turns versionName into an int by keeping the first part and padding every later
     * one-character part to two digits, e.g. "3.12.5" → "3"+"12"+"05" = 31205 and "2.0.1" → 20001.
     * It returns 0 when there is no PackageManager and 1 when any step throws, such as a
     * non-numeric part or a result too big for an int.
     */
    private static int getVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return 0;
        }
        try {
            String version = packageManager.getPackageInfo(
                    context.getPackageName(), 0).versionName;
            StringBuilder versionBuilder = new StringBuilder();
            for (String split : version.split("\\.")) {
                if (versionBuilder.length() == 0) {
                    versionBuilder.append(split);
                    continue;
                }
                if (split.length() == 1) {
                    versionBuilder.append("0").append(split);
                } else {
                    versionBuilder.append(split);
                }
            }
            return Integer.parseInt(versionBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * One entry of the "meta" list: the push type and the token being reported.
     */
    private static class Meta implements Serializable {
        int push_type;
        String token;

        Meta(int push_type, String token) {
            this.push_type = push_type;
            this.token = token;
        }
    }

    /**
     * Appends the atoms to url as URL-encoded query parameters. If url already has a query it gets
     * "&", otherwise a trailing "?" is ensured. Example: "/p" with atoms {b:"x y", c:"1"} becomes
     * "/p?" and then "/p?b=x+y&c=1". An empty url throws IllegalAccessError. Keys are not encoded,
     * and entries with null values are skipped.
     */
    private static String makeUrl(String url, Map<String, String> atoms) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalAccessError("URL为空");
        }
        StringBuilder urlBuilder = new StringBuilder();
        if (Uri.parse(url).getQueryParameterNames().size() != 0) {
            urlBuilder.append(url).append("&");
        } else {
            if (url.charAt(url.length() - 1) != '?') {
                urlBuilder.append(url).append("?");
            } else {
                urlBuilder.append(url);
            }
        }
        if (atoms != null) {
            for (Map.Entry<String, String> entry : atoms.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                String key = entry.getKey();
                String value = entry.getValue();
                // "&" goes before a pair unless the builder currently ends with "?", so the first
                // pair follows "?" directly.
                if (urlBuilder.lastIndexOf("?") != urlBuilder.length() - 1) {
                    urlBuilder.append("&");
                }
                try {
                    urlBuilder.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return urlBuilder.toString();
    }

    /**
     * Read on each call rather than cached, so config changes in PushFacade apply to the next
     * request.
     */
    private static PushFacade.PushConfig getConfig() {
        return PushFacade.getInstance().getPushConfig();
    }

    /**
     * 是否支持OPush
     */
    public static int isSupportOPush() {
        int isOPush = 0;
        try {
            Class<?> idms = Class.forName("com.heytap.msp.push.HeytapPushManager");
            Method begin = idms.getMethod("isSupportPush");
            Object result = begin.invoke(null);
            if (result != null) {
                isOPush = (Boolean) result ? 1 : 0;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            // 反射失败，预期之中
            IKLog.i(TAG, "isSupportOPush: 反射失败，未集成OPPO推送， " + ex.getMessage());
        } catch (Exception e) {
            IKLog.e(TAG, "isSupportOPush: " + e.getMessage());
            PushLog.i(TAG, "BuildProps isSupportOPush error:" + e.getMessage());
        }
        return isOPush;
    }
}
