package com.obronix.common.newimcomponent.net;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.newimcomponent.net.model.NvwaIMParamEntity;
import com.obronix.nvwahttp.base.request.Request;
import com.obronix.nvwahttp.rx.RxNvwaHttp;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import java.util.List;

import rx.Observable;

/**
 * 群组的 http 接口
 */
public class GroupChatNetHelper {

    public static <T> Observable<RxNetResponse<T>> createGroup(NWCreateGroupRequest request, Class<T> clazz) {
        RqCreateGroupParams params = new RqCreateGroupParams();
        params.memberIds = request.memberIds;
        params.groupName = request.groupName;
        params.portrait = request.portrait;
        params.extra = request.extra;
        return RxNvwaHttp.post(params, clazz);
    }

    public static <T> Observable<RxNetResponse<T>> joinGroup(NWJoinGroupRequest request, Class<T> clazz) {
        RqJoinGroupParams params = new RqJoinGroupParams();
        params.groupId = request.groupId;
        params.inviter = request.inviter;
        params.extra = request.extra;
        return RxNvwaHttp.post(params, clazz);
    }

    public static <T> Observable<RxNetResponse<T>> quitGroup(NWQuitGroupRequest request, Class<T> clazz) {
        RqGroupParams params = new RqQuitGroupParams();
        params.groupId = request.groupId;
        params.extra = request.extra;
        return RxNvwaHttp.post(params, clazz);
    }

    public static <T> Observable<RxNetResponse<T>> kickOutGroup(NWKickoutGroupRequest request, Class<T> clazz) {
        RqKickoutGroupParams params = new RqKickoutGroupParams();
        params.groupId = request.groupId;
        params.memberId = request.memberId;
        params.extra = request.extra;
        return RxNvwaHttp.post(params, clazz);
    }

    public static <T> Observable<RxNetResponse<T>> dismissGroup(NWDismissGroupRequest request, Class<T> clazz) {
        RqGroupParams params = new RqDismissGroupParams();
        params.groupId = request.groupId;
        params.extra = request.extra;
        return RxNvwaHttp.post(params, clazz);
    }

    public static <T> Observable<RxNetResponse<T>> getGroupMemberList(NWGetGroupMemberListRequest request, Class<T> clazz) {
        RqGroupParams params = new RqGroupMembersParams();
        params.groupId = request.groupId;
        params.extra = request.extra;
        return RxNvwaHttp.post(params, clazz);
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_CREATE_GROUP)
    private static class RqCreateGroupParams extends NvwaIMParamEntity {
        @SerializedName("member_ids")
        public List<Long> memberIds;
        @SerializedName("name")
        public String groupName;
        @SerializedName("portrait")
        public String portrait;
    }

    private static class RqGroupParams extends NvwaIMParamEntity {
        @SerializedName("group_id")
        public long groupId;
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_JOIN_GROUP)
    private static class RqJoinGroupParams extends RqGroupParams {
        @SerializedName("inviter")
        public List<Long> inviter;
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_QUIT_GROUP)
    private static class RqQuitGroupParams extends RqGroupParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_KICKOUT_GROUP)
    private static class RqKickoutGroupParams extends RqGroupParams {
        @SerializedName("member_id")
        public long memberId;
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_GROUP_DISMISS)
    private static class RqDismissGroupParams extends RqGroupParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_GROUP_MEMBERS)
    private static class RqGroupMembersParams extends RqGroupParams {
    }
}
