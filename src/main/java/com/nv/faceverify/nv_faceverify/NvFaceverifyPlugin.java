/*
 * Exposes face verification to Dart over the "talrivan_faceverify" method channel, registered
 * either through onAttachedToEngine or the older static registerWith. onMethodCall dispatches by
 * method name to a platform version string, an ID number check answered at once, or one of two
 * face verification entry points. Those entry points read the call's arguments and hand them, with
 * the current activity and a wrapped Result, to FaceVerifyManager or OldFaceVerifyManager, which
 * reply later. The activity field is filled by the constructor or by the ActivityAware callbacks
 * and has to be set before a verification call arrives.
 */
package com.nv.faceverify.nv_faceverify;

import android.app.Activity;
import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * NvFaceverifyPlugin
 */
public class NvFaceverifyPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Activity used to launch the verification UI. The detach callbacks leave it unchanged, so it
     * holds the last attached activity until a new one replaces it.
     */
    Activity flutterActivity;

    public NvFaceverifyPlugin(Activity activity) {
        flutterActivity = activity;
    }

    /**
     * With this constructor, flutterActivity stays null until onAttachedToActivity runs.
     */
    public NvFaceverifyPlugin() {
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        flutterActivity = binding.getActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // The activity recreated after a configuration change replaces the stored one, so later
        // calls launch on the live activity.
        flutterActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // This channel name has to match the one used on the Dart side and in registerWith.
        final MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),
                "talrivan_faceverify");
        channel.setMethodCallHandler(this);
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(),
                "talrivan_faceverify");
        // Older registration path: the activity comes from the registrar at registration time and
        // is not updated later.
        channel.setMethodCallHandler(new NvFaceverifyPlugin(registrar.activity()));
    }

    @Override
    public void onMethodCall(final MethodCall call, MethodChannel.Result result) {
        // Every branch replies through this wrapper, including the asynchronous verification
        // paths.
        final MethodResultCallWrapper resultWrapper = new MethodResultCallWrapper(result);
        if (call.method.equals("getPlatformVersion")) {
            resultWrapper.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("verifyId")) {
            //校验身份证号
            String id = (String) call.argument("id");
            // A null or missing id argument yields false rather than an error.
            boolean isCorrect = FaceVerifyManager.vericyId(id);
            resultWrapper.success(isCorrect);

        } else if (call.method.equals("openCloudFaceService")) {
            //进行人脸识别

            String faceId = (String) call.argument("faceId");
            String userName = (String) call.argument("userName");
            String idType = (String) call.argument("idType");
            String idNo = (String) call.argument("idNo");
            String orderNo = (String) call.argument("orderNo");
            String appId = (String) call.argument("appId");
            String version = (String) call.argument("version");
            String nonce = (String) call.argument("nonce");
            String userId = (String) call.argument("userId");
            String sign = (String) call.argument("sign");
            // The mode argument is unboxed to int, so a missing or null value throws
            // NullPointerException here.
            int mode = call.argument("mode");
            String keyLicence = (String) call.argument("keyLicence");
            String compareType = (String) call.argument("compareType");

            // This returns right away; the reply is sent later from the SDK callbacks inside
            // FaceVerifyManager.
            FaceVerifyManager.openCloudFaceService(flutterActivity, faceId, userName, idType, idNo, orderNo, appId, version, nonce, userId, sign, mode, keyLicence, compareType, resultWrapper);

        } else if(call.method.equals("openCloudFaceServiceOld")) {
            String faceId = (String) call.argument("faceId");
            String userName = (String) call.argument("userName");
            String idType = (String) call.argument("idType");
            String idNo = (String) call.argument("idNo");
            String orderNo = (String) call.argument("orderNo");
            String appId = (String) call.argument("appId");
            String version = (String) call.argument("version");
            String nonce = (String) call.argument("nonce");
            String userId = (String) call.argument("userId");
            String sign = (String) call.argument("sign");
            int mode = call.argument("mode");
            String keyLicence = (String) call.argument("keyLicence");
            String compareType = (String) call.argument("compareType");
            // Same argument set as openCloudFaceService, routed to OldFaceVerifyManager instead.
            OldFaceVerifyManager.openCloudFaceService(flutterActivity, faceId, userName, idType, idNo, orderNo, appId, version, nonce, userId, sign, mode, keyLicence, compareType, resultWrapper);
        } else {
            // Unknown method names are reported as not implemented so the Dart future still
            // completes.
            resultWrapper.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    }
}
