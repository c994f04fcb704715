/*
 * Bridges user-profile calls from Flutter to the IM SDK: it pushes an updated local user model and
 * forwards SDK user-update notifications to Dart as "onUserInfoUpdate" events through the
 * delegate. The onUserUpdateListenerListener field holds the single listener this class has
 * registered. Registering again replaces that listener, and unregistering removes it and sets the
 * field to null.
 */
package com.obronix.common.nvwa_im.helper;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.api.listener.OnUserUpdateListenerListener;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import app.flutter.NvwaImDelegate;
import app.flutter.map.ResultMaps;
import com.obronix.common.nvwa_im.entity.request.NWUserInfoRequestModelForFlutter;
import com.obronix.common.nvwa_im.util.JsonCreateUtil;
import app.im.util.JsonConverter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class UserInfoHelper {

    NvwaImDelegate mRegisterMethodHandler;
    /**
     * The listener currently registered with the SDK, or null when none is registered.
     */
    private OnUserUpdateListenerListener<NWDefaultUserInfoEntity> onUserUpdateListenerListener;


    public UserInfoHelper(NvwaImDelegate mRegisterMethodHandler) {
        this.mRegisterMethodHandler  = mRegisterMethodHandler;
    }

    public void  init(){
        this.mRegisterMethodHandler.
                register("updateUserInfo", (call, result) -> updateUserInfo(call, result));
        this.mRegisterMethodHandler.
                register("registerUserInfoUpdatedListener", (call, result) -> registerUserInfoUpdatedListener(call,result));
        this.mRegisterMethodHandler.
                register("unRegisterUserInfoUpdatedListener", (call, result) -> unRegisterUserInfoUpdatedListener(call, result));
    }


    private void updateUserInfo(MethodCall call, MethodChannel.Result result) {
        NWDefaultUserInfoEntity defaultUserInfoEntity = NWUserInfoRequestModelForFlutter.create(call);
        NwFlutterImSdk.getInstance().updateUserModel(defaultUserInfoEntity);
        // The reply is sent as soon as updateUserModel returns; it does not wait for any later SDK
        // outcome.
        result.success(ResultMaps.success());
    }


    private void registerUserInfoUpdatedListener(MethodCall call, MethodChannel.Result result) {
        // Removing the previous listener first stops repeated register calls from leaving two
        // listeners that would each send every update.
        if (onUserUpdateListenerListener != null) {
            NwFlutterImSdk.getInstance().unRegisterUserUpdateListener(onUserUpdateListenerListener);
        }
        onUserUpdateListenerListener = new OnUserUpdateListenerListener<NWDefaultUserInfoEntity>() {
            @Override
            public void onUserUpdate(List<NWDefaultUserInfoEntity> list) {
                Map<String,Object> map = new HashMap<>();
                // The updated users are sent as a JSON-ready list under the key "user_list".
                map.put("user_list", JsonCreateUtil.listToJsonMap(list));
                JsonConverter.getInstance().convertToMap(map, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        // The null check guards the event send if the delegate reference is
                        // missing.
                        if (mRegisterMethodHandler !=null){
                            mRegisterMethodHandler.sendEvent("onUserInfoUpdate",ResultMaps.successWithData(map));
                        }
                    }
                });
            }
        };
        NwFlutterImSdk.getInstance().registerUserUpdateListener(NWDefaultUserInfoEntity.class, onUserUpdateListenerListener);
        result.success(ResultMaps.success());
    }

    private void unRegisterUserInfoUpdatedListener(MethodCall call, MethodChannel.Result result) {
        // Calling this with nothing registered is harmless, and clearing the field lets a later
        // register skip the unregister step.
        if (onUserUpdateListenerListener != null) {
            NwFlutterImSdk.getInstance().unRegisterUserUpdateListener(onUserUpdateListenerListener);
        }
        onUserUpdateListenerListener = null;
        result.success(ResultMaps.success());
    }

}
