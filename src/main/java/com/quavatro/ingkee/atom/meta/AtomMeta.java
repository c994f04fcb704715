package com.quavatro.ingkee.atom.meta;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.atom.utils.MetaDataFetcher;
import com.quavatro.ingkee.logger.IKLog;

/**
 * 集合 AppIdMeta 和 ChannelInfo
 * 拼接出一些服务端指定字符串属性
 *
 * @see AppIdMeta
 * @see ChannelInfo
 */
public class AtomMeta {

    private static final String META_KEY_APP_TOKEN = "ik_token";
    private static final String META_KEY_CV_NUMBER = "ik_version";
    private static final String OPTIONAL_TOKEN_PREFIX_MARK = "token:";

    private static final String DEFAULT_LC = "3000000000000000";
    private static final String DEFAULT_CC = "GF10000";
    private static final String CV_POSTFIX = "_Android";

    private static volatile AtomMeta sInstance;

    public final String appToken; //appToken

    public final String appId;    //原始内容

    public final String appName;  //amend:解析应用名

    public final String cv;       //配置的版本号

    public final String cc;       //渠道号

    public final String lc;       //设备号

    AtomMeta(String appId,
             String cv,
             String cc,
             String lc,
             String appToken,
             String appName) { //amend:解析应用名
        this.appId = appId == null ? "" : appId;
        this.cv = cv == null ? "" : cv;
        this.cc = cc == null ? DEFAULT_CC : cc;
        this.lc = lc == null ? DEFAULT_LC : lc;
        this.appToken = appToken == null ? "" : appToken;
        this.appName = appName == null ? "" : appName;
    }

    public static AtomMeta obtainFrom(Context context) {

        if (sInstance == null) {
            synchronized (AppIdMeta.class) {
                if (sInstance == null) {
                    sInstance = obtainAtomMeta(context);
                }
            }
        }

        // 返回sInstance的副本
        return new AtomMeta(sInstance.appId, sInstance.cv,
                sInstance.cc, sInstance.lc, sInstance.appToken, sInstance.appName); //amend:解析应用名
    }

    /**
     * 1. 获取AppId中裂解出的cvPrefix eidPrefix
     * 2. 获取channel info获取lc cc
     * 3. 获取版本号配置
     * 4. 检查配置
     * 5. 拼出cv
     */
    public static AtomMeta obtainAtomMeta(Context context) {

        // 1. 从appId中获取裂解后需要的数据
        AppIdMeta appIdMeta = AppIdMeta.obtainFrom(context);

        // 2. 从ChannelInfo获取数据
        ChannelInfo channelInfo = ChannelInfo.obtainFrom(context);

        // 3. 从版本号配置中获取数据
        String cvNumber = MetaDataFetcher.getString(context, META_KEY_CV_NUMBER);
        // 4. 从配置中获取appToken
        String appToken = parseAppToken(MetaDataFetcher.getString(context, META_KEY_APP_TOKEN));

        // 5. 检查数据
        if (cvNumber == null) {
            cvNumber = "";
        } else {
            cvNumber = cvNumber.trim();
        }
        checkCvNumber(cvNumber);
        checkAppToken(appToken);

        return new AtomMeta(appIdMeta.appId,//原始配置值
                appIdMeta.cvPrefix + cvNumber + CV_POSTFIX /*拼接CV*/,
                channelInfo.cc,//渠道号
                channelInfo.lc,//设备号
                appToken,
                appIdMeta.eidPrefix); //amend:解析应用名
    }

    /**
     * 对配置中的appToken处理, 去掉可选的"token:"前缀
     */
    private static String parseAppToken(String appToken) {
        if (TextUtils.isEmpty(appToken)) return "";

        String rawToken;
        if (appToken.startsWith(OPTIONAL_TOKEN_PREFIX_MARK)) {
            rawToken = appToken.substring(OPTIONAL_TOKEN_PREFIX_MARK.length());
            IKLog.i("AtomMeta", String.format("ik_token parse: %s --> %s", appToken, rawToken));

        } else {
            rawToken = appToken;
        }

        return rawToken.trim();
    }

    private static void checkCvNumber(String cvNumber) {
        if (TextUtils.isEmpty(cvNumber)) {
            throw new IllegalArgumentException("CV版号不能设置为空: 请参照FAQ文档排查 https://code.example/atom/FAQ.md ");
        }
    }

    private static void checkAppToken(String appToken) {
        if (TextUtils.isEmpty(appToken)) {
            throw new IllegalArgumentException("appToken不能设置为空: 请参照FAQ文档排查 https://code.example/atom/FAQ.md ");
        }
    }

    @Override
    public String toString() {
        return "AtomMeta{" +
                "appToken='" + appToken + '\'' +
                ", appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", cv='" + cv + '\'' +
                ", cc='" + cc + '\'' +
                ", lc='" + lc + '\'' +
                '}';
    }
}
