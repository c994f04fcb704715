package com.quavatro.ingkee.network.quality.utils;

import com.quavatro.ingkee.network.utils.MD5Utils;

/**
 * 网络质量日志的请求标识(exid): 由请求路径、用户、请求的xid与请求时间生成
 */
public class XidUtils {

    public static String genXid(String path, String uid, String xid, String reqTime) {
        return MD5Utils.encode(path + "_" + uid + "_" + xid + "_" + reqTime);
    }
}
