package com.obronix.common.nvwa_im.helper;

import android.content.Context;
import android.os.Build;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import com.obronix.common.nvwa_im.NvwaImDefines;
import com.obronix.common.nvwa_im.NvwaImSdkDelegate;
import com.obronix.common.nvwa_im.entity.ResponseMap;
import com.obronix.common.nvwa_im.entity.request.NWUserInfoRequestModelForFlutter;
import app.im.util.MainThreadRunner;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InitiateHelper {

    NvwaImSdkDelegate mRegisterMethodHandler;

    private Context context;
    private ImLongConnectionListener mImLongConnectionListener;


    public InitiateHelper(NvwaImSdkDelegate mRegisterMethodHandler) {
        this.mRegisterMethodHandler = mRegisterMethodHandler;
    }


    public void init(Context context){
        this.context = context;
        this.mRegisterMethodHandler.registerMethod("init",(call, result) -> init(call, result));

        this.mRegisterMethodHandler.registerMethod("login", (call, result) -> login(call, result));

        this.mRegisterMethodHandler.registerMethod("logout", (call, result) -> logout(call, result));

        this.mRegisterMethodHandler.registerMethod("registerContentType", (call, result) -> registerContentType(call, result));

        this.mRegisterMethodHandler.registerMethod("registerLongConnectionListener", (call, result) -> registerLongConnectionListener(call, result));

        this.mRegisterMethodHandler.registerMethod("unRegisterImLongConnectionListener", (call,result) -> unRegisterImLongConnectionListener(call,result));

        this.mRegisterMethodHandler.registerMethod("getPlatformVersion", (call, result) -> getPlatformVersion(call, result));

    }

    private  void init(MethodCall call, MethodChannel.Result result){
        NwFlutterImSdk.getInstance().init(context);
        //注册各种默认的Content 类型
        NwFlutterImSdk.getInstance().registerFlutterContentType(1);
        NwFlutterImSdk.getInstance().registerFlutterContentType(2);
        NwFlutterImSdk.getInstance().registerFlutterContentType(3);

        NwFlutterImSdk.getInstance().registerFlutterContentType(30);
        NwFlutterImSdk.getInstance().registerFlutterContentType(31);
        NwFlutterImSdk.getInstance().registerFlutterContentType(32);
        NwFlutterImSdk.getInstance().registerFlutterContentType(33);
        NwFlutterImSdk.getInstance().registerFlutterContentType(34);
        NwFlutterImSdk.getInstance().registerFlutterContentType(35);

        result.success(ResponseMap.createSuccessMap());

    }

    private void login(MethodCall call, MethodChannel.Result result){
        NWDefaultUserInfoEntity defaultUserInfoEntity = NWUserInfoRequestModelForFlutter.create(call);
        NwFlutterImSdk.getInstance().login(defaultUserInfoEntity);
        result.success(ResponseMap.createSuccessMap());
    }

    private void logout(MethodCall call, MethodChannel.Result result){
        NwFlutterImSdk.getInstance().logout();
        result.success(ResponseMap.createSuccessMap());
    }

    /**
     * 注册 Flutter 传入的 contentType
     */
    private void registerContentType(MethodCall call, MethodChannel.Result result) {

        List<Integer> contentTypes = (List<Integer>) call.argument("content_type");
        if (contentTypes == null || contentTypes.size()==0){
            result.success(ResponseMap.createFailMap(-1,"contentTypes null"));
            return;
        }

        for (Integer contentType : contentTypes) {
            NwFlutterImSdk.getInstance().registerFlutterContentType(contentType.intValue());
        }

        result.success(ResponseMap.createSuccessMap());

    }

    private void registerLongConnectionListener(MethodCall call, MethodChannel.Result result){
        if (mImLongConnectionListener != null) {
            NwFlutterImSdk.getInstance().unRegisterImLongConnectionListener(mImLongConnectionListener);
        }
        mImLongConnectionListener = new ImLongConnectionListener() {
            @Override
            public void onNewMsg(final String msgType, final JSONObject jsonObject) {

                for (int i = 0; i < NvwaImDefines.msgTypes.length; i++) {

                    if (msgType.equals(NvwaImDefines.msgTypes[i])) {

                        MainThreadRunner.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Map map = new HashMap();
                                map.put("tp", msgType);
                                map.put("message", jsonObject == null ? "" : jsonObject.toString());

                                if (mRegisterMethodHandler != null){
                                    mRegisterMethodHandler.invokeMethod("onLongConnectionListener", ResponseMap.createSuccessMap(map));
                                }
                            }
                        });
                        break;
                    }
                }
            }
        };
        NwFlutterImSdk.getInstance().registerLongConnectionListener(mImLongConnectionListener);
        result.success(ResponseMap.createSuccessMap());
    }

    private void unRegisterImLongConnectionListener(MethodCall call, MethodChannel.Result result){
        NwFlutterImSdk.getInstance().unRegisterImLongConnectionListener(mImLongConnectionListener);
        mImLongConnectionListener = null;
        result.success(ResponseMap.createSuccessMap());
    }

    private void getPlatformVersion(MethodCall call, MethodChannel.Result result) {
        result.success("Android " + android.os.Build.VERSION.RELEASE);
    }


}
