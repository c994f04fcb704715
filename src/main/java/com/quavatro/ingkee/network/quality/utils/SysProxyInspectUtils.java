/*
 * Detects JVM-level proxy settings by reading host and port system properties for ftp, http, https
 * and SOCKS, and combines the results into one ";"-joined label.
 */
package com.quavatro.ingkee.network.quality.utils;

import android.text.TextUtils;

import java.util.LinkedList;

/**
 * 系统代理检测工具类
 *
 */
public class SysProxyInspectUtils {
    private SysProxyInspectUtils() {}

    /**
     * A proxy counts as set only when the host property is non-empty and the port property parses
     * to a value other than -1. A missing port becomes -1, and a non-numeric port throws inside
     * the try, so both give false. Empty key names throw IllegalArgumentException before any
     * lookup.
     */
    private static boolean hasSystemProxy(String hostKey, String portKey) {
        if (TextUtils.isEmpty(hostKey) || TextUtils.isEmpty(portKey)) {
            throw new IllegalArgumentException("参数不允许出现空值");
        }
        boolean proxied = false;
        try {
            String host = System.getProperty(hostKey);
            String value = System.getProperty(portKey);
            int port = Integer.parseInt(value == null ? "-1" : value);
            if (!TextUtils.isEmpty(host) && port != -1) {
                proxied = true;
            }//没有设置代理host是null,port是-1
        } catch (Exception e) {
        }
        return proxied;
    }

    /**
     * 系统http代理是否打开
     */
    public static boolean hasHttpProxy() {
        return hasSystemProxy("http.proxyHost", "http.proxyPort");
    }

    /**
     * 系统https代理是否打开
     */
    public static boolean hasHttpsProxy() {
        return hasSystemProxy("https.proxyHost", "https.proxyPort");
    }

    /**
     * socket代理是否打开
     */
    public static boolean hasSocksProxy() {
        return hasSystemProxy("socksProxyHost", "socksProxyPort");
    }

    /**
     * ftp代理是否打开
     */
    public static boolean hasFtpProxy() {
        return hasSystemProxy("ftp.proxHost", "ftp.proxyPort");
    }

    /**
     * 整体代理状态
     */
    public static String getProxyStatusDescription() {
        // The order is ftp, http, https, socket. With only http and https set, the result is
        // "http;https"; with none set, it is "".
        LinkedList<String> status = new LinkedList();
        if (hasFtpProxy()) {
            status.add("ftp");
        }
        if (hasHttpProxy()) {
            status.add("http");
        }
        if (hasHttpsProxy()) {
            status.add("https");
        }
        if (hasSocksProxy()) {
            status.add("socket");
        }
        if (status.isEmpty()) {
            return "";
        }
        return TextUtils.join(";", status);
    }
}
