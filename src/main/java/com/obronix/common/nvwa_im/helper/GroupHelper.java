/*
 * Exposes group operations (create, join, quit, kick a member, dismiss, list members) to Flutter
 * as method-channel handlers that call the IM SDK. init registers each handler name on the shared
 * delegate, so it must run before Dart can reach any of them. Each handler reads channel
 * arguments, fills an SDK request object and passes a response class plus a listener. On success
 * the typed response is turned into a Map through JsonConverter and sent back wrapped by
 * ResultMaps. On failure the error code and message are also sent back through result.success.
 */
package com.obronix.common.nvwa_im.helper;

import com.google.gson.reflect.TypeToken;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import app.flutter.NvwaImDelegate;
import com.obronix.common.nvwa_im.entity.NWGroupInfoEntityForFlutter;
import com.obronix.common.nvwa_im.entity.NWRspGroupMemberListEntityForFlutter;
import com.obronix.common.nvwa_im.entity.NWRspQuitGroupEntityForFlutter;
import com.obronix.common.nvwa_im.entity.NWRspjoinGroupEntityForFlutter;
import app.flutter.map.ResultMaps;
import com.obronix.common.nvwa_im.entity.RspDismissGroupEntityForFlutter;
import com.obronix.common.nvwa_im.entity.RspKickoutGroupEntityForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWGetGroupMemberRequestForFlutter;
import app.im.util.LongConverter;
import app.im.util.JsonConverter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class GroupHelper {

    /**
     * Delegate that owns the channel-name-to-handler table; the handlers are added to it in init.
     */
    NvwaImDelegate mRegisterMethodHandler;

    /**
     * Only stores the delegate; nothing is reachable from Flutter until init is called.
     */
    public GroupHelper(NvwaImDelegate mRegisterMethodHandler) {
        this.mRegisterMethodHandler  = mRegisterMethodHandler;
    }

    /**
     * The string keys must match the method names the Dart side invokes exactly; a call with any
     * other name never reaches this class.
     */
    public void  init(){

        this.mRegisterMethodHandler.
                register("createGroup", (call, result) -> createGroup(call, result));
        this.mRegisterMethodHandler.
                register("joinGroup", (call, result) -> joinGroup(call, result));
        this.mRegisterMethodHandler.
                register("quitGroup", (call, result) -> quitGroup(call, result));
        this.mRegisterMethodHandler.
                register("kickoutGroup", (call, result) -> kickoutGroup(call, result));
        this.mRegisterMethodHandler.
                register("dismissGroup", (call, result) -> dismissGroup(call, result));
        this.mRegisterMethodHandler.
                register("getGroupMemberList", (call, result) -> getGroupMemberList(call, result));

    }

    private void quitGroup(MethodCall call, MethodChannel.Result result){
        // Flutter's standard codec sends small Dart ints as Integer and large ones as Long, so the
        // id goes through LongConverter instead of a direct cast.
        long groupId = LongConverter.toLong(call.argument("target_id"));
        // extra is forwarded as an opaque Object without inspection.
        Object extra = call.argument("extra");

        NWQuitGroupRequest request = new NWQuitGroupRequest();
        request.groupId  = groupId;
        request.extra = extra;

        // The response class tells the SDK which Flutter-side entity to build; the channel reply
        // is sent from inside the convertToMap callback, not when this call returns.
        NwFlutterImSdk.getInstance().quitGroup(request, NWRspQuitGroupEntityForFlutter.class, new CommonListener<NWRspQuitGroupEntityForFlutter>() {
            @Override
            public void onSuccess(NWRspQuitGroupEntityForFlutter rsp) {

                JsonConverter.getInstance().convertToMap(rsp, new Action1<Map>() {

                    @Override
                    public void call(Map map) {

                        result.success(ResultMaps.successWithData(map));
                    }

                });

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // Errors are sent with result.success rather than result.error, so Dart gets a
                // normal map carrying the code and message instead of a PlatformException and must
                // check that map.
                result.success(ResultMaps.error(errCode, errMsg));
            }
        });


    }

    private void joinGroup(MethodCall call, MethodChannel.Result result){
        // inviter arrives as JSON text, not as a list.
        String inviterString = (String) call.argument("inviter");
        long targetId = LongConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");

        // The Gson TypeToken keeps the element type; for example the string "[101,102]" becomes a
        // List<Long> holding 101 and 102.
        List<Long> inviters = JsonConverter.getInstance().fromJson(inviterString, new TypeToken<List<Long>>() {
        });

        NWJoinGroupRequest request = new NWJoinGroupRequest();
        request.groupId = targetId;
        request.extra = extra;
        request.inviter = inviters;

        NwFlutterImSdk.getInstance().joinGroup(request, NWRspjoinGroupEntityForFlutter.class, new CommonListener<NWRspjoinGroupEntityForFlutter>() {
            @Override
            public void onSuccess(NWRspjoinGroupEntityForFlutter rsp) {

                JsonConverter.getInstance().convertToMap(rsp, new Action1<Map>() {

                    @Override
                    public void call(Map map) {

                        result.success(ResultMaps.successWithData(map));
                    }

                });

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // Same error convention as quitGroup: failures come back as an error map on the
                // success path.
                result.success(ResultMaps.error(errCode, errMsg));
            }
        });
    }

    private void createGroup(MethodCall call, MethodChannel.Result result){

        String portrait = (String) call.argument("portrait");
        String name = (String) call.argument("name");
        // member_array is also JSON text, for example "[7,8,9]", parsed the same way as inviter in
        // joinGroup.
        String memberArray = (String) call.argument("member_array");
        List<Long> members = JsonConverter.getInstance().fromJson(memberArray, new TypeToken<List<Long>>() {});
        Object extra = call.argument("extra");

        NWCreateGroupRequest request = new NWCreateGroupRequest();
        request.memberIds = members;
        request.portrait = portrait;
        // The channel key "name" maps to the request field groupName.
        request.groupName = name;
        request.extra = extra;

        // On success the Dart side receives the created group's info entity converted to a map.
        NwFlutterImSdk.getInstance().createGroup(request, NWGroupInfoEntityForFlutter.class, new CommonListener<NWGroupInfoEntityForFlutter>() {
            @Override
            public void onSuccess(NWGroupInfoEntityForFlutter rsp) {

                JsonConverter.getInstance().convertToMap(rsp, new Action1<Map>() {

                    @Override
                    public void call(Map map) {

                        result.success(ResultMaps.successWithData(map));
                    }

                });

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                result.success(ResultMaps.error(errCode, errMsg));
            }
        });

    }

    void kickoutGroup(MethodCall call, MethodChannel.Result result){

        NWKickoutGroupRequest request = new NWKickoutGroupRequest();
        // Takes the member to remove from member_id and the group from target_id; unlike the other
        // handlers it passes no extra.
        request.memberId = LongConverter.toLong(call.argument("member_id"));
        request.groupId = LongConverter.toLong(call.argument("target_id"));

        NwFlutterImSdk.getInstance().kickoutGroup(request, RspKickoutGroupEntityForFlutter.class, new CommonListener<RspKickoutGroupEntityForFlutter>() {
            @Override
            public void onSuccess(RspKickoutGroupEntityForFlutter rsp) {

                JsonConverter.getInstance().convertToMap(rsp, new Action1<Map>() {

                    @Override
                    public void call(Map map) {

                        result.success(ResultMaps.successWithData(map));
                    }

                });

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                result.success(ResultMaps.error(errCode, errMsg));
            }
        });

    }

    void dismissGroup(MethodCall call, MethodChannel.Result result){
        NWDismissGroupRequest request = new NWDismissGroupRequest();
        // Dismiss needs only the group id from target_id plus an optional extra.
        request.groupId = LongConverter.toLong(call.argument("target_id"));
        request.extra = call.argument("extra");


        // The reply pattern matches the other handlers: a converted map on success, an error map
        // on failure.
        NwFlutterImSdk.getInstance().dismissGroup(request, RspDismissGroupEntityForFlutter.class, new CommonListener<RspDismissGroupEntityForFlutter>() {
            @Override
            public void onSuccess(RspDismissGroupEntityForFlutter rsp) {

                JsonConverter.getInstance().convertToMap(rsp, new Action1<Map>() {

                    @Override
                    public void call(Map map) {

                        result.success(ResultMaps.successWithData(map));
                    }

                });

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                result.success(ResultMaps.error(errCode, errMsg));
            }
        });

    }

    /**
     * 获取群成员列表
     */
    private void getGroupMemberList(MethodCall call, MethodChannel.Result result) {
        // Reading the arguments is handed to the ForFlutter request factory, so the channel keys
        // for this call are defined there and not in this class.
        NWGetGroupMemberListRequest request = NWGetGroupMemberRequestForFlutter.create(call);

        NwFlutterImSdk.getInstance().getGroupMemberList(request, NWRspGroupMemberListEntityForFlutter.class, new CommonListener<NWRspGroupMemberListEntityForFlutter>() {
            @Override
            public void onSuccess(NWRspGroupMemberListEntityForFlutter rsp) {

                JsonConverter.getInstance().convertToMap(rsp, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        // The member-list response reaches Dart as a map wrapped in the standard
                        // success envelope.
                        result.success(ResultMaps.successWithData(map));
                    }
                });

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                result.success(ResultMaps.error(errCode, errMsg));
            }
        });

    }

}
