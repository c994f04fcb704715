package com.obronix.common.nvwa_im.helper;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.api.listener.OnUserUpdateListenerListener;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import com.obronix.common.nvwa_im.NvwaImSdkDelegate;
import com.obronix.common.nvwa_im.entity.ResponseMap;
import com.obronix.common.nvwa_im.entity.request.NWUserInfoRequestModelForFlutter;
import com.obronix.common.nvwa_im.util.JsonCreateUtil;
import com.obronix.common.nvwa_im.util.NvwaImGsonUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class UserInfoHelper {

    NvwaImSdkDelegate mRegisterMethodHandler;
    private OnUserUpdateListenerListener<NWDefaultUserInfoEntity> onUserUpdateListenerListener;


    public UserInfoHelper(NvwaImSdkDelegate mRegisterMethodHandler) {
        this.mRegisterMethodHandler  = mRegisterMethodHandler;
    }

    public void  init(){
        this.mRegisterMethodHandler.
                registerMethod("updateUserInfo", (call, result) -> updateUserInfo(call, result));
        this.mRegisterMethodHandler.
                registerMethod("registerUserInfoUpdatedListener", (call, result) -> registerUserInfoUpdatedListener(call,result));
        this.mRegisterMethodHandler.
                registerMethod("unRegisterUserInfoUpdatedListener", (call, result) -> unRegisterUserInfoUpdatedListener(call, result));
    }


    private void updateUserInfo(MethodCall call, MethodChannel.Result result) {
        NWDefaultUserInfoEntity defaultUserInfoEntity = NWUserInfoRequestModelForFlutter.create(call);
        NwFlutterImSdk.getInstance().updateUserModel(defaultUserInfoEntity);
        result.success(ResponseMap.createSuccessMap());
    }


    private void registerUserInfoUpdatedListener(MethodCall call, MethodChannel.Result result) {
        if (onUserUpdateListenerListener != null) {
            NwFlutterImSdk.getInstance().unRegisterUserUpdateListener(onUserUpdateListenerListener);
        }
        onUserUpdateListenerListener = new OnUserUpdateListenerListener<NWDefaultUserInfoEntity>() {
            @Override
            public void onUserUpdate(List<NWDefaultUserInfoEntity> list) {
                Map<String,Object> map = new HashMap<>();
                map.put("user_list", JsonCreateUtil.listToJsonMap(list));
                NvwaImGsonUtil.getInstance().toJsonAsync(map, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        if (mRegisterMethodHandler !=null){
                            mRegisterMethodHandler.invokeMethod("onUserInfoUpdate",ResponseMap.createSuccessMap(map));
                        }
                    }
                });
            }
        };
        NwFlutterImSdk.getInstance().registerUserUpdateListener(NWDefaultUserInfoEntity.class, onUserUpdateListenerListener);
        result.success(ResponseMap.createSuccessMap());
    }

    private void unRegisterUserInfoUpdatedListener(MethodCall call, MethodChannel.Result result) {
        if (onUserUpdateListenerListener != null) {
            NwFlutterImSdk.getInstance().unRegisterUserUpdateListener(onUserUpdateListenerListener);
        }
        onUserUpdateListenerListener = null;
        result.success(ResponseMap.createSuccessMap());
    }

}
