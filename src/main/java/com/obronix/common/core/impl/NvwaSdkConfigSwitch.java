/*
 * Holds server-side dynamic configuration in one shared instance; at present the only value is a
 * crash-log on/off int. initNvwaConfig posts a request naming the wanted keys, and its success
 * callback copies the matching item's onoff into crash_log_switch. Until that callback runs, or if
 * the request fails, getCrashLogSwitch returns the int default 0.
 */
package com.obronix.common.core.impl;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.builder.URLBuilder;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaExtraParamEntity;
import com.obronix.common.network.api.NvwaHttpResponse;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import org.json.JSONObject;

/**
 * Description: 本地保存服务端动态配置项
 */

public class NvwaSdkConfigSwitch {

    public static final String KEY_CRASH_LOG_SWITCH = "nvwa_crash_log_switch";

    /**
     * Written by the response callback and read by getCrashLogSwitch. It stays 0 until a matching
     * item arrives.
     */
    public int crash_log_switch;

    public static final NvwaSdkConfigSwitch ourInstance = new NvwaSdkConfigSwitch();

    public static NvwaSdkConfigSwitch getInstance() {
        return ourInstance;
    }


    public int getCrashLogSwitch() {
        return crash_log_switch;
    }


    /**
     *   初始化服务端配置项
     */
    public void initNvwaConfig() {
        // The request lists only KEY_CRASH_LOG_SWITCH, so the server is asked for that single key.
        // Its URL is chosen through the DYNCONFIG_CFG_GET key on DynconfigReqParam.
        DynconfigReqParam reqParam = new DynconfigReqParam();
        reqParam.keys.add(KEY_CRASH_LOG_SWITCH);
        // The raw response is wrapped in NvwaHttpResponse before the callback. A null or
        // unsuccessful response, a null entity or a null configs list each end the callback with
        // no change.
        HttpWorkerWrapper.post(reqParam, new RspNvwaDefault(DynconfigEntity.class), null, (byte) 0).map(NvwaHttpResponse<DynconfigEntity>::new).subscribe(new Action1<NvwaHttpResponse<DynconfigEntity>>() {
            @Override
            public void call(NvwaHttpResponse<DynconfigEntity> resp) {
                if (resp == null || !resp.isSuccess()) {
                    return;
                }
                DynconfigEntity respData = resp.getResultEntity();
                if (respData==null){
                    return;
                }
                List<DynconfigEntity.DynconfigItem> configs = respData.configs;
                if (configs == null) {
                    return;
                }
                // Keys compare case-insensitively, and if a key appears more than once the last
                // item wins; for example, items with onoff 1 then 0 leave the value 0.
                for (DynconfigEntity.DynconfigItem item : configs) {
                    if (KEY_CRASH_LOG_SWITCH.equalsIgnoreCase(item.key)){
                        crash_log_switch = item.onoff;
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Failures are only logged; the switch keeps its previous value.
                IKLog.e("NvwaSdkConfigSwitch", "initNvwaConfig() throwable = " + throwable.getMessage());
            }
        });
    }


    /**
     * 动态配置项响应对象
     */
    public static class DynconfigEntity extends BaseDataEntity {

        @SerializedName("configs")
        public List<DynconfigItem> configs;

        public static class DynconfigItem extends BaseDataEntity {

            @SerializedName("key")
            public String key;

            @SerializedName("onoff")
            public int onoff;

            @SerializedName("data")
            public JSONObject data;

        }

    }


    /**
     * 动态配置项详情请求对象
     */
    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "DYNCONFIG_CFG_GET")
    public static class DynconfigReqParam extends NvwaExtraParamEntity {

        @SerializedName("keys")
        public List<String> keys = new ArrayList<>();

    }


}
