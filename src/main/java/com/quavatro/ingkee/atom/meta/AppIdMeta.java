package com.quavatro.ingkee.atom.meta;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.quavatro.ingkee.atom.utils.MetaDataFetcher;
import com.quavatro.ingkee.atom.utils.ResourceFetcher;
import com.quavatro.ingkee.logger.IKLog;

import java.io.Serializable;

/**
 * AppID解析相关数据
 * 用amend:解析应用名
 */
public class AppIdMeta implements Serializable {

    private static final String META_KEY_IK_APP_ID = "ik_appid";
    private static final String RES_KEY_IK_EID_PREFIX = "ik_eid_prefix"; //填写在Resource.value中, 覆盖从ik_appid解析出的eidPrefix

    private static final int INDEX_APP_NAME = 0;
    private static final int INDEX_CV_PREFIX = 1;

    private static volatile AppIdMeta sInstance;

    public final String appName;

    public final String eidPrefix;

    public final String cvPrefix;

    public final String appId; //原始配置字符串

    AppIdMeta(String eidPrefix, String cvPrefix, String appId) {
        this.eidPrefix = eidPrefix == null ? "" : eidPrefix;
        this.cvPrefix = cvPrefix == null ? "" : cvPrefix;
        this.appId = appId == null ? "" : appId;
        this.appName = this.eidPrefix; // amend:解析应用名
    }

    public static AppIdMeta obtainFrom(Context context) {

        if (sInstance == null) {
            synchronized (AppIdMeta.class) {
                if (sInstance == null) {
                    sInstance = obtainAppIdMeta(context);
                }
            }
        }

        // 返回sInstance的副本
        return new AppIdMeta(sInstance.eidPrefix, sInstance.cvPrefix, sInstance.appId);
    }

    private static AppIdMeta obtainAppIdMeta(Context context) {

        // 1. 从配置中获取原始数据
        String originAppIdString = MetaDataFetcher.getString(context, META_KEY_IK_APP_ID);
        if (originAppIdString == null) {
            originAppIdString = "";
        } else {
            originAppIdString = originAppIdString.trim();
        }

        // 2. 解码数据, 使用Flag-URL_SAFE
        String appIdStr = new String(Base64.decode(originAppIdString, Base64.URL_SAFE));

        // 3. 按照规则提取, 解属性(split), eidPrefix & cvPrefix
        // division
        String[] division;
        // cvPrefix
        String cvPrefix = "";
        // eidPrefix
        String eidPrefix = "";

        if (!TextUtils.isEmpty(appIdStr)) {
            division = appIdStr.split(":");
            if (division.length >= 2) {
                eidPrefix = division[INDEX_APP_NAME].trim();
                cvPrefix = division[INDEX_CV_PREFIX].trim();
            }
        }

        //读取自定义的埋点前缀覆盖splitted的结果
        String definedEidPrefix = ResourceFetcher.getString(context, RES_KEY_IK_EID_PREFIX);
        if (definedEidPrefix != null) {
            eidPrefix = definedEidPrefix;
            IKLog.i("AtomManager", String.format("正在使用自定义埋点前缀覆盖从appid中解析出的埋点前缀, eidPrefix=%s", definedEidPrefix));
        }

        // 4. new一个AppIdMeta出来
        AppIdMeta appIdMeta = new AppIdMeta(eidPrefix, cvPrefix, originAppIdString);

        // 5. 基本数据检查
        checkAppIdMeta(appIdMeta);

        return appIdMeta;
    }

    private static void checkAppIdMeta(AppIdMeta appIdMeta) {
        // 1. 解析内容是否为空
        if (TextUtils.isEmpty(appIdMeta.appId)) {
            throw new IllegalArgumentException("ik_appid内容不能设置为空: 请参照FAQ文档排查 https://code.example/atom/FAQ.md");
        }

        // 2. cvPrefix是否为空
        if (TextUtils.isEmpty(appIdMeta.cvPrefix)) {
            throw new IllegalArgumentException(String.format("ik_appid内容错误: cv前缀反解内容为空(当前ik_appid为: %s), 请参照FAQ文档排查 https://code.example/atom/FAQ.md",
                    appIdMeta.appId));
        }

        // 3. cvPrefix是否都为Ascii
        for (int i = appIdMeta.cvPrefix.length() - 1; i >= 0; i--) {
            char character = appIdMeta.cvPrefix.charAt(i);
            if (isNotAscii(character)) {
                throw new IllegalArgumentException(String.format("ik_appid内容错误: 反解内容出的cv前缀含有非Ascii字符(当前ik_appid为: %s), 请参照FAQ文档排查 https://code.example/atom/FAQ.md",
                        appIdMeta.appId));
            }
        }

        // 4、 amend:解析应用名 appName 是否都为 Ascii
        if (!TextUtils.isEmpty(appIdMeta.appName)) {
            for (int i = appIdMeta.appName.length() - 1; i >= 0; i--) {
                char character = appIdMeta.appName.charAt(i);
                if (isNotAscii(character)) {
                    throw new IllegalArgumentException(String.format("ik_appid内容错误: 反解内容出的eidPrefix含有非Ascii字符(当前ik_appid为: %s), 请参照FAQ文档排查 https://code.example/atom/FAQ.md", appIdMeta.appId));
                }
            }
        }

        // 5、 end:解析应用名 eidPrefix 是否都为 Ascii
        if (!TextUtils.isEmpty(appIdMeta.eidPrefix)) {
            for (int i = appIdMeta.eidPrefix.length() - 1; i >= 0; i--) {
                char character = appIdMeta.eidPrefix.charAt(i);
                if (isNotAscii(character)) {
                    throw new IllegalArgumentException(String.format("ik_appid内容错误: 反解内容出的eidPrefix含有非Ascii字符(当前ik_appid为: %s), 请参照FAQ文档排查 https://code.example/atom/FAQ.md",
                            appIdMeta.appId));
                }
            }
        }
    }

    @Override
    public String toString() {
        return "AppIdMeta{" +
                "appName='" + appName + '\'' +  //amend:解析应用名
                ", eidPrefix='" + eidPrefix + '\'' +
                ", cvPrefix='" + cvPrefix + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }

    private static boolean isNotAscii(int character) {
        return (character & ~0x7f) != 0;
    }
}
