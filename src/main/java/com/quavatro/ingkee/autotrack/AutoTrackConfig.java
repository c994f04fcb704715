package com.quavatro.ingkee.autotrack;

/**
 * 全埋点配置
 */
public class AutoTrackConfig {
    public String appid;
    public String appToken;
    public String userToken;
    public String configUrl; // 上报页面/控件过滤规则的配置地址
    public String biz;       // 事件id前缀
    public boolean debuggable;

    @Override
    public String toString() {
        return "AutoTrackConfig{" +
                "appid='" + appid + '\'' +
                ", appToken='" + appToken + '\'' +
                ", userToken='" + userToken + '\'' +
                ", configUrl='" + configUrl + '\'' +
                ", biz='" + biz + '\'' +
                ", debuggable=" + debuggable +
                '}';
    }
}
