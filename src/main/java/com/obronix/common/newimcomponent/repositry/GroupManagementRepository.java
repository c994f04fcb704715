/*
 * Sends group-chat management requests (create, join, quit, kick out, dismiss, and member-list
 * lookup) through GroupChatNetHelper and reports each outcome to a CommonListener. Each public
 * method first validates its request locally and fails at once with code -1001 if the check fails.
 * Otherwise it subscribes to the helper's observable, where a filter diverts failed or empty
 * responses to onFailed and passes the rest to onSuccess on the Android main thread. Errors raised
 * in the stream reach onFailed with code -1000. The class holds no state, so the methods can be
 * called in any order; the private isError check is used by every method except the member-list
 * lookup.
 */
package com.obronix.common.newimcomponent.repositry;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.ImCenter;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspDismissGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspjoinGroupEntity;
import com.obronix.common.newimcomponent.net.GroupChatNetHelper;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 群组管理模块仓库
 *
 * 创建群聊
 * 加入群聊
 * 解散群聊
 * 群聊踢人
 * 退群
 *
 */
public class GroupManagementRepository {



    //------------------------------------------ public method ------------------------------------------//
    /**
     * 创建群组
     */
    public <T extends NWGroupInfoEntity<?>> void createGroup(NWCreateGroupRequest createGroupRequest, Class<T> bizGroupInfoClazz, final CommonListener<T> listener){
        // The count is checked before the creator is added. For example, memberIds [A] fails here
        // with -1001 even though adding the host would make two, while [A, B] passes and is sent
        // as [A, B, host].
        if (createGroupRequest.memberIds.size() < 2){
            IKLog.e("NWIMSDK", "创建群聊成员数异常 memberIds = " + createGroupRequest.memberIds.size());
            listener.onFailed(-1001, "invalid parameters");
            return;
        }

        // This is the request's own list, not a copy, so adding the host below changes the
        // caller's request object and the list that GroupChatNetHelper receives.
        List<Long> memberIds = createGroupRequest.memberIds;
        long hostUid = ImCenter.getInstance().getHostUid();
        //若创建者不在成员列表种，将创建者id添加到成员列表种
        if (!memberIds.contains(hostUid)){
            // contains compares the boxed host id by value, so the host is appended only when no
            // entry already has that id and is never listed twice.
            memberIds.add(hostUid);
        }
        // The caller's class is passed on with the request, and the data of a passing response is
        // handed to onSuccess typed as that class T.
        GroupChatNetHelper.createGroup(createGroupRequest, bizGroupInfoClazz)
                .filter(new Func1<RxNetResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<T> nwRxNetResponse) {
                        // A response counts as failed when the server reports failure or returns
                        // no data. The message is "数据异常" in the no-data case, since isSuccess is
                        // then true, and otherwise it is the server's own error message.
                        if (isError(nwRxNetResponse)){
                            if (listener!= null){
                                // This callback runs inside filter, before observeOn, so it fires
                                // on whatever thread the helper's observable emits on, not
                                // necessarily the main thread that onSuccess uses.
                                listener.onFailed(nwRxNetResponse.getCode(), nwRxNetResponse.isSuccess() ? "数据异常" : nwRxNetResponse.getErrorMessage());
                            }
                            IKLog.e("NWIMSDK", nwRxNetResponse.getErrorMessage());
                            // Returning false drops the response, so onSuccess is not also called
                            // for a response already reported as failed.
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<T>>() {
                    @Override
                    public void call(RxNetResponse<T> tRxNetResponse) {
                        if (listener != null){
                            // Only responses that passed the filter arrive here, so the data was
                            // non-null when it was checked.
                            listener.onSuccess(tRxNetResponse.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener!= null){
                            // Exceptions thrown anywhere in the chain, including inside the filter
                            // callback, arrive here on the main thread with code -1000.
                            // getMessage() can return null for an exception without a message.
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                        IKLog.e("NWIMSDK", throwable.getMessage());
                    }
                });
    }


    /**
     * 加入群聊
     */
    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest nwJoinGroupRequest, Class<T> bizRspjoinGroupClazz, final CommonListener<T> listener){
        // Group ids must be positive. Zero or a negative id fails locally with -1001 and no
        // request is sent, and quit, kick-out, dismiss and member-list requests use the same
        // check.
        if (nwJoinGroupRequest.groupId <= 0){
            IKLog.e("NWIMSDK", "群Id参数异常 groupId = " + nwJoinGroupRequest.groupId);
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        GroupChatNetHelper.joinGroup(nwJoinGroupRequest, bizRspjoinGroupClazz)
                .filter(new Func1<RxNetResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<T> nwRxNetResponse) {
                        if (isError(nwRxNetResponse)){
                            if (listener!= null){
                                listener.onFailed(nwRxNetResponse.getCode(), nwRxNetResponse.isSuccess() ? "数据异常" : nwRxNetResponse.getErrorMessage());
                            }
                            // The error message is replaced by an empty string before logging when
                            // the server supplied none.
                            String errorMessage = nwRxNetResponse.getErrorMessage();
                            IKLog.e("NWIMSDK", errorMessage == null ? "" : errorMessage);
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<T>>() {
                    @Override
                    public void call(RxNetResponse<T> tRxNetResponse) {
                        if (listener != null){
                            listener.onSuccess(tRxNetResponse.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener!= null){
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                        IKLog.e("NWIMSDK", throwable.getMessage());
                    }
                });
    }


    /**
     * 退群
     */
    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest nwQuitGroupRequest, Class<T> bizRspQuitGroupClazz, final CommonListener<T> listener){
        // Same local guard as joinGroup; nothing is sent for a group id of zero or below.
        if (nwQuitGroupRequest.groupId <= 0){
            IKLog.e("NWIMSDK", "群Id参数异常 groupId = " + nwQuitGroupRequest.groupId);
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        // Same pipeline as joinGroup: isError sends failures and empty responses to onFailed,
        // passing data goes to onSuccess on the main thread, and stream errors are reported with
        // -1000.
        GroupChatNetHelper.quitGroup(nwQuitGroupRequest, bizRspQuitGroupClazz)
                .filter(new Func1<RxNetResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<T> nwRxNetResponse) {
                        if (isError(nwRxNetResponse)){
                            if (listener!= null){
                                listener.onFailed(nwRxNetResponse.getCode(), nwRxNetResponse.isSuccess() ? "数据异常" : nwRxNetResponse.getErrorMessage());
                            }
                            IKLog.e("NWIMSDK", nwRxNetResponse.getErrorMessage());
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<T>>() {
                    @Override
                    public void call(RxNetResponse<T> tRxNetResponse) {
                        if (listener != null){
                            listener.onSuccess(tRxNetResponse.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener!= null){
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                        IKLog.e("NWIMSDK", throwable.getMessage());
                    }
                });
    }


    /**
     * 踢人
     */
    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest nwKickoutGroupRequest, Class<T> bizRspKickoutGroupClazz, final CommonListener<T> listener){
        if (nwKickoutGroupRequest.groupId <= 0){
            IKLog.e("NWIMSDK", "群Id参数异常 groupId = " + nwKickoutGroupRequest.groupId);
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        // Kick-out follows the same sequence of validating, filtering and delivering on the main
        // thread; the response class given by the caller fixes T for onSuccess.
        GroupChatNetHelper.kickOutGroup(nwKickoutGroupRequest, bizRspKickoutGroupClazz)
                .filter(new Func1<RxNetResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<T> nwRxNetResponse) {
                        if (isError(nwRxNetResponse)){
                            if (listener!= null){
                                listener.onFailed(nwRxNetResponse.getCode(), nwRxNetResponse.isSuccess() ? "数据异常" : nwRxNetResponse.getErrorMessage());
                            }
                            IKLog.e("NWIMSDK", nwRxNetResponse.getErrorMessage());
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<T>>() {
                    @Override
                    public void call(RxNetResponse<T> tRxNetResponse) {
                        if (listener != null){
                            listener.onSuccess(tRxNetResponse.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener!= null){
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                        IKLog.e("NWIMSDK", throwable.getMessage());
                    }
                });
    }


    /**
     * 群解散
     */
    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest nwDismissGroupRequest, Class<T> bizRspDismissGroupClazz, final CommonListener<T> listener){
        if (nwDismissGroupRequest.groupId <= 0){
            IKLog.e("NWIMSDK", "群Id参数异常 groupId = " + nwDismissGroupRequest.groupId);
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        // Dismissal uses the same filter and delivery steps, so a successful response without data
        // is reported as "数据异常" rather than as success.
        GroupChatNetHelper.dismissGroup(nwDismissGroupRequest, bizRspDismissGroupClazz)
                .filter(new Func1<RxNetResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<T> nwRxNetResponse) {
                        if (isError(nwRxNetResponse)){
                            if (listener!= null){
                                listener.onFailed(nwRxNetResponse.getCode(), nwRxNetResponse.isSuccess() ? "数据异常" : nwRxNetResponse.getErrorMessage());
                            }
                            IKLog.e("NWIMSDK", nwRxNetResponse.getErrorMessage());
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<T>>() {
                    @Override
                    public void call(RxNetResponse<T> tRxNetResponse) {
                        if (listener != null){
                            listener.onSuccess(tRxNetResponse.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener!= null){
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                        IKLog.e("NWIMSDK", throwable.getMessage());
                    }
                });
    }

    /**
     * 获取群成员列表
     */
    public <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest nwGetGroupMemberListRequest, Class<T> nwRspGroupMemberListEntityClazz, final CommonListener<T> listener){
        if (nwGetGroupMemberListRequest.groupId <= 0){
            IKLog.e("NWIMSDK", "群Id参数异常 groupId = " + nwGetGroupMemberListRequest.groupId);
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        // 请求结果将被映射到由 nwRspGroupMemberListEntityClazz 指定的自定义结构，
        // 该类型继承自接口标准元素 NWRspGroupMemberListEntity。
         GroupChatNetHelper.getGroupMemberList(nwGetGroupMemberListRequest, nwRspGroupMemberListEntityClazz)
                 .doOnNext(new Action1<RxNetResponse<T>>() {
                     @Override
                     public void call(RxNetResponse<T> nwRxNetResponse) {
                         // Only the server's success flag triggers onFailed here, so the ternary
                         // always takes the error-message branch. The failure is also logged only
                         // when a listener is present.
                         if (!nwRxNetResponse.isSuccess()) {
                             if (listener != null) {
                                 listener.onFailed(nwRxNetResponse.getCode(), nwRxNetResponse.isSuccess() ? "数据异常" : nwRxNetResponse.getErrorMessage());
                                 IKLog.e("NWIMSDK", nwRxNetResponse.getErrorMessage());
                             }
                         }
                     }
                 })
                 .filter(new Func1<RxNetResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<T> nwRxNetResponse) {
                        // This filter drops failed responses, which were already reported above,
                        // and also drops successful responses with null data, which reach neither
                        // callback.
                        if (nwRxNetResponse.isSuccess() && nwRxNetResponse.getData() != null){
                            return true;
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<T>>() {
                    @Override
                    public void call(RxNetResponse<T> tRxNetResponse) {
                        if (listener != null){
                            listener.onSuccess(tRxNetResponse.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener!= null){
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                        IKLog.e("NWIMSDK", throwable.getMessage());
                    }
                });
    }




    //------------------------------------------ private method ------------------------------------------//

    /**
     * 事件状态是否错误
     */
    private boolean isError(RxNetResponse<?> nwRxNetResponse){
        // For example, success with data present returns false, while success with null data, or
        // any failure, returns true.
        if (!nwRxNetResponse.isSuccess() || nwRxNetResponse.getData() == null){
            return true;
        }
        return false;
    }
}
