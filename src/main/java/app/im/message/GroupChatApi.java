/*
 * Sends group-chat requests (create, join, quit, kick out, dismiss, list members) through
 * GroupChatNetHelper.request and reports each outcome to a CommonListener. All six public methods
 * build the same chain. First, checkFailed screens the response; a failed one is reported through
 * onFailed with the server's error code, and the callback returns false. Next, a response's result
 * entity is passed to onSuccess. Last, a thrown error goes to onFailed with the fixed code -1000
 * and the throwable's message. Only createGroup changes its request before sending, by adding the
 * current user's uid from ImManager. The class holds no fields, so calls share no state.
 */
package app.im.message;

import com.obronix.common.network.api.RspNvwaDefault;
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

import app.im.ImManager;

import java.util.List;

import m.l.b.a_2;
import m.n.b;
import m.n.p_2;

public class GroupChatApi {

    /**
     * clz is handed to GroupChatNetHelper.request with the request, and T restricts it to a group
     * info entity type. Every callback checks listener for null, so passing null still makes the
     * request but drops its outcome.
     */
    public <T extends NWGroupInfoEntity> void createGroup(NWCreateGroupRequest request, Class<T> clz, CommonListener<T> listener) {
        // The current user is always part of a newly created group.
        List<Long> memberIds = request.memberIds;
        long uid = ImManager.getInstance().getUid();
        // contains boxes uid to a Long and compares by value, so the uid is never added twice.
        // With memberIds [5, 7] and uid 9 the list becomes [5, 7, 9]; with uid 7 it stays [5, 7].
        if (!memberIds.contains(uid)) {
            memberIds.add(uid);
        }

        GroupChatNetHelper.request(request, clz)
                .b(new p_2<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> r) {
                        // The error text depends on which condition of checkFailed held. If
                        // isSuccess is false, the server's error message is passed. If isSuccess
                        // is true but the entity is null, the fixed text "数据异常" is used, still
                        // paired with getErrorCode().
                        if (checkFailed(r)) {
                            if (listener != null) {
                                listener.onFailed(r.getErrorCode(), !r.isSuccess ? r.getErrorMessage() : "数据异常");
                            }
                            // The failure has already been reported to the listener at this point,
                            // so a failed response yields false and a response with an entity
                            // yields true.
                            return false;
                        }
                        return true;
                    }
                })
                .a(a_2.b())
                .a(new b<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> r) {
                        if (listener != null) {
                            T result = r.getResultEntity();
                            listener.onSuccess(result);
                        }
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            // A thrown error has no server code, so the fixed -1000 is used.
                            // getMessage() can be null for exceptions created without a message.
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Same chain as createGroup, but the request is sent unchanged; T is bounded to a join-group
     * response entity.
     */
    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest request, Class<T> clz, CommonListener<T> listener) {
        GroupChatNetHelper.request(request, clz)
                .b(new p_2<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> r) {
                        if (checkFailed(r)) {
                            if (listener != null) {
                                // Same message choice as in createGroup: the server's message on
                                // an explicit failure, the fixed text when the entity is missing.
                                listener.onFailed(r.getErrorCode(), !r.isSuccess ? r.getErrorMessage() : "数据异常");
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .a(a_2.b())
                .a(new b<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> r) {
                        if (listener != null) {
                            T result = r.getResultEntity();
                            listener.onSuccess(result);
                        }
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Same chain and listener contract as joinGroup, typed for a quit-group response entity.
     */
    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest request, Class<T> clz, CommonListener<T> listener) {
        GroupChatNetHelper.request(request, clz)
                .b(new p_2<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> r) {
                        if (checkFailed(r)) {
                            if (listener != null) {
                                // onFailed can fire from here or from the throwable callback
                                // below, so listeners should handle failures from both paths
                                // alike.
                                listener.onFailed(r.getErrorCode(), !r.isSuccess ? r.getErrorMessage() : "数据异常");
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .a(a_2.b())
                .a(new b<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> r) {
                        if (listener != null) {
                            T result = r.getResultEntity();
                            listener.onSuccess(result);
                        }
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Same chain as joinGroup, typed for a kick-out response entity; the request is passed through
     * as given.
     */
    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest request, Class<T> clz, CommonListener<T> listener) {
        GroupChatNetHelper.request(request, clz)
                .b(new p_2<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> r) {
                        if (checkFailed(r)) {
                            if (listener != null) {
                                listener.onFailed(r.getErrorCode(), !r.isSuccess ? r.getErrorMessage() : "数据异常");
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .a(a_2.b())
                .a(new b<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> r) {
                        if (listener != null) {
                            T result = r.getResultEntity();
                            listener.onSuccess(result);
                        }
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Same chain as joinGroup, typed for a dismiss-group response entity.
     */
    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest request, Class<T> clz, CommonListener<T> listener) {
        GroupChatNetHelper.request(request, clz)
                .b(new p_2<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> r) {
                        if (checkFailed(r)) {
                            if (listener != null) {
                                listener.onFailed(r.getErrorCode(), !r.isSuccess ? r.getErrorMessage() : "数据异常");
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .a(a_2.b())
                .a(new b<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> r) {
                        if (listener != null) {
                            T result = r.getResultEntity();
                            listener.onSuccess(result);
                        }
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Same chain as joinGroup; T takes two type arguments here because the member-list entity is
     * generic in two parameters.
     */
    public <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest request, Class<T> clz, CommonListener<T> listener) {
        GroupChatNetHelper.request(request, clz)
                .b(new p_2<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> r) {
                        if (checkFailed(r)) {
                            if (listener != null) {
                                listener.onFailed(r.getErrorCode(), !r.isSuccess ? r.getErrorMessage() : "数据异常");
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .a(a_2.b())
                .a(new b<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> r) {
                        if (listener != null) {
                            T result = r.getResultEntity();
                            // onSuccess receives the entity exactly as getResultEntity returns it;
                            // nothing here unpacks the member list inside it.
                            listener.onSuccess(result);
                        }
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    // A response counts as failed when the server reports an error or returns no entity.
    private boolean checkFailed(RspNvwaDefault rsp) {
        // The || short-circuits, so getResultEntity is read only when isSuccess is true. The
        // parameter is the raw RspNvwaDefault type, so each method's typed response can be passed
        // in.
        return !rsp.isSuccess || rsp.getResultEntity() == null;
    }
}
