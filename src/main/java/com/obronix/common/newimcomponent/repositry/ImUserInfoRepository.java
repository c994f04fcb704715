/*
 * Keeps locally stored IM user records in step with user info that comes from callers,
 * conversations and chat messages, and tells registered listeners about changes. Incoming user
 * info is checked against the database row for the same uid by comparing origin data strings.
 * Users found to be new or changed are passed to listeners first and then written through
 * ImDatabaseManager. The single-user and batch paths treat empty strings differently, and the
 * business class from the latest registration decides what batch listeners receive.
 */
package com.obronix.common.newimcomponent.repositry;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.OnUserUpdateListenerListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.db.ImDatabaseManager;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;
import com.obronix.common.newimcomponent.domain.utils.ImDataUtil;
import com.obronix.common.newimcomponent.domain.utils.ImUserDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ImUserInfoRepository {
    /**
     * Every listener gets every notified list. Registration skips a listener already in the list,
     * so each one is called at most once per notification.
     */
    private List<OnUserUpdateListenerListener<?>> onUserUpdateListeners = new ArrayList<>();
    /**
     * When this is null, batch updates pass NWDefaultUserInfoEntity objects to listeners instead
     * of objects parsed into a business class.
     */
    private Class<? extends NWImBaseUserInfoEntity> bizUserInfoClazz;
    //------------------------------------------ public method ------------------------------------------//
    public <T extends NWImBaseUserInfoEntity> void registerUserUpdateListener(Class<T> bizClazz, OnUserUpdateListenerListener<T> nwOnUserUpdateListener){
        // This overwrites the class used for all listeners, so after registering listeners with
        // different classes only the most recent class is in effect.
        bizUserInfoClazz = bizClazz;
        if (!onUserUpdateListeners.contains(nwOnUserUpdateListener)){
            onUserUpdateListeners.add(nwOnUserUpdateListener);
        }
    }

    public <T extends NWImBaseUserInfoEntity> void unRegisterUserUpdateListener(OnUserUpdateListenerListener<T> nwOnUserUpdateListener){
        // Unregistering a listener that was never added does nothing.
        if (onUserUpdateListeners.contains(nwOnUserUpdateListener)){
            onUserUpdateListeners.remove(nwOnUserUpdateListener);
        }
    }

    /**
     * 更新用户信息（包括update，insert）
     */
    public <T extends NWImBaseUserInfoEntity> void  updateUserInfo(T userInfo){
        // The flag is true both for a missing row and for a changed one. In either case listeners
        // are notified with the converted list before the row is written.
        getUserInfo(userInfo).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isNotExist) {
                        if (isNotExist){
                            IKLog.i("NWIMSDK", "用户数据不存在需要入库");
                            List<T> userUpdateModels = ImDataUtil.toUserInfos(userInfo);
                            notifyUserInfoUpdate(userUpdateModels);
                            ImDatabaseManager.getInstance().updateUserInfo(userInfo);
                        }
                    }
                });

    }

    public <T extends NWImBaseUserInfoEntity> Observable<Boolean> getUserInfo(T userInfo) {
        // Maps the stored row to true when there is no row, or when both origin strings are
        // non-empty and differ. For example, stored "a" against incoming "b" gives true, while
        // stored "" against incoming "b" counts as unchanged and gives false.
        return ImDatabaseManager.getInstance().getUserInfo(userInfo.uid)
                .map(new Func1<UserInfoTableEntity, Boolean>() {
                    @Override
                    public Boolean call(UserInfoTableEntity userEntityTable) {
                        if (userEntityTable != null) {
                            //开发者没有调用转换接口，自行提供的用户信息
                            if (userInfo instanceof NWDefaultUserInfoEntity) {
                                if (!TextUtils.isEmpty(userEntityTable.originDataString) && !TextUtils.isEmpty(((NWDefaultUserInfoEntity) userInfo).originUserModel)) {
                                    if (!userEntityTable.originDataString.equals(((NWDefaultUserInfoEntity) userInfo).originUserModel)) {
                                        return true;
                                    }
                                }
                            } else {
                                // Business entities are first converted to NWDefaultUserInfoEntity
                                // so that their originUserModel can be compared with the stored
                                // string in the same way.
                                NWDefaultUserInfoEntity bizModelUserInfo = NWDefaultUserInfoEntity.fromObjectToDefaultUserInfo(userInfo);
                                if (!TextUtils.isEmpty(userEntityTable.originDataString) && !TextUtils.isEmpty(bizModelUserInfo.originUserModel)) {
                                    if (!userEntityTable.originDataString.equals(bizModelUserInfo.originUserModel)) {
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                });

    }

    public <T extends NWConversationEntity<?, ?>> void updateConversationUserInfos(List<T> nwConversationEntities) {
        if (nwConversationEntities.isEmpty()) {
            return;
        }
        //需要更新数据库的列表
        List<Long> uids = new ArrayList<>();
        Map<Long, NWDefaultUserInfoEntity> toCompareUsers = new HashMap<>();
        //获取到用户信息
        for (NWConversationEntity nwConversationEntity : nwConversationEntities){
            //仅处理单聊，群聊不处理
            if (nwConversationEntity.conversationType == 1){
                // Only conversations of type 1 are scanned, and only those whose user info parses
                // into NWDefaultUserInfoEntity are added.
                if (nwConversationEntity.userInfo != null){
                    NWDefaultUserInfoEntity defaultUserInfo = NWImBaseUserInfoEntity.fromJsonUserInfo(nwConversationEntity, NWDefaultUserInfoEntity.class);
                    if (defaultUserInfo != null){
                        uids.add(defaultUserInfo.uid);
                        // If several entries share a uid, the list holds that uid more than once
                        // but the map keeps only the last parsed entry, and only map entries go on
                        // to be written.
                        toCompareUsers.put(defaultUserInfo.uid, defaultUserInfo);
                    }
                }
            }
        }
        // searchUser filters the map against the database and writes whatever remains, so this
        // method returns before any listener is notified.
        searchUser(uids, toCompareUsers);
    }

    public <T extends NWChatMessageEntity<?>,U extends NWImBaseUserInfoEntity> void updateMsgUserInfos(List<T> nwChatMessageEntities) {
        if (nwChatMessageEntities.isEmpty()) {
            return;
        }
        //需要更新数据库的列表
        List<Long> uids = new ArrayList<>();
        Map<Long, NWDefaultUserInfoEntity> toCompareUsers = new HashMap<>();
        //获取到用户信息
        for (NWChatMessageEntity nwChatMsgEntity : nwChatMessageEntities){
            // Every message that carries user info is considered, whatever its conversation type,
            // unlike updateConversationUserInfos.
            if (nwChatMsgEntity.userInfo != null){
                NWDefaultUserInfoEntity defaultUserInfo = NWImBaseUserInfoEntity.fromJsonUserInfo(nwChatMsgEntity, NWDefaultUserInfoEntity.class);
                if (defaultUserInfo != null){
                    uids.add(defaultUserInfo.uid);
                    toCompareUsers.put(defaultUserInfo.uid, defaultUserInfo);
                }
            }
        }
        searchUser(uids, toCompareUsers);
    }



    //------------------------------------------ private method ------------------------------------------//
    private void searchUser(List<Long> uids, final Map<Long, NWDefaultUserInfoEntity> userInfoEntityMap) {
        ImDatabaseManager.getInstance().getUserInfos(uids)
                .map(new Func1<ConcurrentHashMap<Long, UserInfoTableEntity>, Map<Long, NWDefaultUserInfoEntity>>() {
                    @Override
                    public Map<Long, NWDefaultUserInfoEntity> call(ConcurrentHashMap<Long, UserInfoTableEntity> longUserInfoTableEntityHashMap) {
                        // The caller's map is pruned in place, so the same map object, minus
                        // unchanged users, is what updateUserDB receives.
                        Iterator iterator = userInfoEntityMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Long, NWDefaultUserInfoEntity> userInfoEntityEntry = (Map.Entry<Long, NWDefaultUserInfoEntity>) iterator.next();
                            NWDefaultUserInfoEntity defaultUserInfo = userInfoEntityEntry.getValue();
                            UserInfoTableEntity userInfoTableEntity = longUserInfoTableEntityHashMap.get(defaultUserInfo.uid);
                            ImUserDataUtil.userInfoVerify(defaultUserInfo);
                            // An entry is removed only when a row exists and both origin strings
                            // are non-empty and equal. A missing row, or an empty string on either
                            // side, keeps the entry for writing, whereas getUserInfo treats empty
                            // strings as unchanged.
                            if (userInfoTableEntity != null && defaultUserInfo != null) {
                                if (!TextUtils.isEmpty(userInfoTableEntity.originDataString)
                                        && !TextUtils.isEmpty(defaultUserInfo.originUserModel)) {
                                    if (userInfoTableEntity.originDataString.equals(defaultUserInfo.originUserModel)) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        return userInfoEntityMap;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map<Long, NWDefaultUserInfoEntity>>() {
                    @Override
                    public void call(Map<Long, NWDefaultUserInfoEntity> nwUserUpdateModels) {
                        updateUserDB(nwUserUpdateModels);
                    }
                });
    }

    public <U extends NWImBaseUserInfoEntity> void updateUserDB(Map<Long, NWDefaultUserInfoEntity> userUpdateModelMap) {
        // An empty map, for example when every user matched its stored row, writes nothing and
        // notifies no one.
        if (userUpdateModelMap.size() > 0) {
            List<UserInfoTableEntity> userInfoTableEntities = new ArrayList<>();
            List userUpdateModels = new ArrayList<>();
            for (NWDefaultUserInfoEntity nwUserUpdateModel : userUpdateModelMap.values()){
                userInfoTableEntities.add(UserInfoTableEntity.fromUserInfoEntity(nwUserUpdateModel));
                if (bizUserInfoClazz != null){
                    // With a registered business class, listeners get an object parsed from the
                    // incoming origin JSON. The database always receives a table entity built from
                    // the default entity.
                    userUpdateModels.add(NWImBaseUserInfoEntity.fromJson(nwUserUpdateModel.originUserModel,bizUserInfoClazz));
                }else {
                    userUpdateModels.add(nwUserUpdateModel);
                }
            }
            //先将数据回调给监听者
            notifyUserInfoUpdate(userUpdateModels);
            //入库
            ImDatabaseManager.getInstance().updateUserInfos(userInfoTableEntities);
        }
    }

    /**
     * Each non-null listener receives the same list instance, and a null or empty list skips
     * notification entirely.
     */
    private <T extends NWImBaseUserInfoEntity> void notifyUserInfoUpdate(List<T> list) {
        if (list != null && !list.isEmpty()){
            for (OnUserUpdateListenerListener updateListener : onUserUpdateListeners){
                if (updateListener != null){
                    updateListener.onUserUpdate(list);
                }
            }
        }
    }
}
