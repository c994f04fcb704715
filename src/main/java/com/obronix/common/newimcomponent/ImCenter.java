/*
 * Process-wide entry point of the IM SDK, which owns the chat, group, conversation and user-info
 * repositories and tracks the logged-in host user. init starts the chat and conversation
 * repositories once. login stores the host uid and profile, then opens the long connection. logout
 * reverses this and clears that user's database. The uid is kept both in memory and in
 * ImSpStorage, so getHostUid can reload it when the field is 0.
 */
package com.obronix.common.newimcomponent;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.db.ImDatabaseManager;
import com.obronix.common.newimcomponent.domain.utils.ImUserDataUtil;
import com.obronix.common.newimcomponent.net.ImLongConnectManager;
import com.obronix.common.newimcomponent.repositry.GroupManagementRepository;
import com.obronix.common.newimcomponent.repositry.ImChatRepository;
import com.obronix.common.newimcomponent.repositry.ImConversationRepository;
import com.obronix.common.newimcomponent.repositry.ImUserInfoRepository;
import com.obronix.common.newimcomponent.util.ImSpStorage;

import java.util.Map;

public class ImCenter {

    public static final String SDK_VERSION = "0.0.79";

    public ImChatRepository chatManager = new ImChatRepository();

    public GroupManagementRepository groupManager = new GroupManagementRepository();

    public ImConversationRepository conversationManager = new ImConversationRepository();

    public ImUserInfoRepository userInfoManager = new ImUserInfoRepository();

    private long hostUid;

    private boolean hasInt = false;

    private Object hostUserInfo;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    private static class Holder {
        private static final ImCenter INSTANCE = new ImCenter();
    }

    public static ImCenter getInstance() {
        return Holder.INSTANCE;
    }

    private ImCenter() {

    }

    /**
     * 初始化
     * 这个方法会对各个分组件进行初始化操作
     */
    public void init() {
        // A second call only logs an error and returns, so the repositories are never initialised
        // twice.
        if (hasInt) {
            IKLog.e("NWIMSDK", "IM SDK 已经初始化过了，请勿重复调用初始化方法");
            return;
        }
        hasInt = true;

        chatManager.init();
        conversationManager.init();
    }

    /**
     * 登录
     *
     * @param hostUserInfo 当前登录的用户，这里可以使用任意的对象类型
     */
    @Deprecated
    public void login(long hostUid, Object hostUserInfo) {
        ImSpStorage.setHostUid(hostUid);
        this.hostUserInfo = hostUserInfo;
        this.hostUid = hostUid;
        ImLongConnectManager.getInstance().connect();
    }


    public <T extends NWImBaseUserInfoEntity> void login(T hostUserInfo) {
        ImUserDataUtil.userInfoVerify(hostUserInfo);
        // The host uid and model are stored before the user is written to the repository and the
        // connection opens.
        setUserInfoModel(hostUserInfo);
        userInfoManager.updateUserInfo(hostUserInfo);
        ImLongConnectManager.getInstance().connect();
    }

    public <T extends NWImBaseUserInfoEntity> void updateUserModel(T entity) {
        ImUserDataUtil.userInfoVerify(entity);
        // This compares with the field and not with getHostUid. While the field is still 0, only
        // an entity with uid 0 replaces the host model. The repository is updated either way.
        if (hostUid == entity.uid) {
            setUserInfoModel(entity);
        }
        userInfoManager.updateUserInfo(entity);
    }

    public <T extends NWImBaseUserInfoEntity> void setUserInfoModel(T hostUserInfo) {
        ImSpStorage.setHostUid(hostUserInfo.uid);
        // For NWDefaultUserInfoEntity the stored host info is originUserModel parsed into a Map,
        // so getHostUserInfo then returns a Map and not the entity.
        if (hostUserInfo instanceof NWDefaultUserInfoEntity) {
            this.hostUserInfo = NWImBaseUserInfoEntity.fromJsonToObj(((NWDefaultUserInfoEntity) hostUserInfo).originUserModel, Map.class);
        } else {
            this.hostUserInfo = hostUserInfo;
        }
        this.hostUid = hostUserInfo.uid;
    }


    /**
     * 退出登录
     */
    public void logout() {
        ImLongConnectManager.getInstance().disconnect();
        hostUserInfo = null;
        // This runs while hostUid is still set, so the database of the user who is logging out is
        // the one cleared.
        ImDatabaseManager.getInstance().clearDb(getHostUid());
        hostUid = 0;
        ImSpStorage.clearHostUid();
    }

    public long getHostUid() {
        // A value of 0 counts as unset and causes a read from ImSpStorage.
        if (hostUid == 0) {
            hostUid = ImSpStorage.getHostUid();
        }
        return hostUid;
    }

    public <T> T getHostUserInfo() {
        // This is an unchecked cast: a wrong T shows up as a ClassCastException where the caller
        // assigns the result.
        return (T) hostUserInfo;
    }
}
