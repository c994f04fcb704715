/*
 * Parses a JSON response into an instance of the class passed to the constructor, using a Gson
 * that decodes booleans through BooleanDeserializer. isSuccess(JSONObject) reads the error code
 * and message from the response and reports them to the HttpInterceptor registered with
 * NvwaNetworkService. If the response has a jump object with a url, that object goes to the
 * interceptor's dialog hook. parserBody separately fills resultEntity, either from the data object
 * or from the whole body.
 */
package com.obronix.common.network.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.responser.BaseInkeResponser;

import app.context.json.BooleanDeserializer;
import app.startup.ServiceLocator;

import org.json.JSONObject;

/**
 * rsp返回数据解析类
 */
public class RspNvwaDefault<E> extends BaseInkeResponser {
    public final int JUMP_CODE = 302;
    public static final String TAG = RspNvwaDefault.class.getSimpleName();
    public Class<E> mEntityClass;
    public E resultEntity;
    public Gson gson;
    public JumpEntity jumpEntity;
    public final String KEY_DATA = "data";
    public final String KEY_JUMP = "jump";

    public RspNvwaDefault(Class<E> clz) {
        mEntityClass = clz;
        BooleanDeserializer deserializer = new BooleanDeserializer();
        gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, deserializer).registerTypeAdapter(boolean.class, deserializer)
                .create();
    }


    public E getResultEntity() {
        return resultEntity;
    }

    @Override
    public boolean parserBody(String body, JSONObject json) {

        if (json.has(KEY_DATA)) {
            JSONObject data = json.optJSONObject(KEY_DATA);
            // If the data key holds a non-object, such as null or an array, resultEntity stays
            // null and parsing reports failure.
            resultEntity = data != null ? gson.fromJson(data.toString(), mEntityClass) : null;
        } else {
            // Without a data key, the whole body is mapped onto the entity class.
            resultEntity = gson.fromJson(body, mEntityClass);
        }
        return resultEntity != null;
    }

    @Override
    public String getErrorMessage() {
        IKLog.i(TAG, "errorCode:"+errorCode +"---errorMessage:" + super.getErrorMessage());
        // Code -1 with a non-empty message is replaced by a fixed prompt to check the network. Any
        // other code keeps the message read from the response.
        if (errorCode == -1 && !TextUtils.isEmpty(super.getErrorMessage())) {
            return "请检查网络后重试";
        }
        return super.getErrorMessage();
    }



    @Override
    public boolean isSuccess(JSONObject dataObject) {
        // 302的情况check
        if (dataObject != null) {
            if (dataObject.has(KEY_JUMP)) {
                JSONObject jump = dataObject.optJSONObject(KEY_JUMP);
                if (jump != null) {
                    // Uses a plain Gson, not the boolean-aware one built in the constructor.
                    jumpEntity = new Gson().fromJson(jump.toString(), JumpEntity.class);
                }
            }

            if (jumpEntity != null && !TextUtils.isEmpty(jumpEntity.url)) {
                //jump路由的弹框弹出
                HttpInterceptor errorCallback = ServiceLocator.getInstance().get(NvwaNetworkService.class).getHttpInterceptor();
                if (errorCallback != null) {
                    errorCallback.excuteGlobalDialog(jumpEntity);
                }
            }
        }

        if (dataObject == null) {
            return false;
        }
        // A missing dm_error counts as 0, which means success. For example, {"dm_error":5} without
        // error_msg gives code 5 and the default retry message.
        errorCode = dataObject.optInt("dm_error", 0);
        errorMessage = dataObject.optString("error_msg", "网络不稳定，请重试");

        // 全局接口错误监听处理
        HttpInterceptor errorCallback = ServiceLocator.getInstance().get(NvwaNetworkService.class).getHttpInterceptor();
        if (errorCallback != null) {
            // Every code is passed on, including 0.
            errorCallback.excute(errorCode, errorMessage);
        }
        return errorCode == 0;
    }

    public void setResultEntity(E resultEntity) {
        this.resultEntity = resultEntity;
    }

    /**
     * 获取是否请求成功
     */
    @Override
    public boolean isSuccess() {
        // Returns the inherited flag, which the JSON overload above does not set.
        return isSuccess;
    }
}
