/*
 * Implements the SDK's common service by copying settings from an NvwaConfigBuilder into shared
 * static stores, then delegating to the connection, atom and service-info back ends held by the
 * ThirdLibFactory singleton. init must run before the other methods. It stores the context and
 * keys, sets up service info so the long-connection URL can be resolved, registers common
 * parameters on the atom builder, initializes the connection with that URL, and finally starts the
 * dynamic config fetch. onLogin and logout set and clear the user identity and start or stop the
 * connection. The remaining methods forward straight to the connection back end.
 */
package com.obronix.common.core.impl;

import android.app.Application;

import com.obronix.common.baselibcomponent.manager.LoginStateObserverManager;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.api.NvwaConfigBuilder;
import com.obronix.common.core.third.ThirdLibFactory;
import com.obronix.common.core.utils.AtomUtil;
import com.obronix.common.network.api.NetworkCommonStorage;

import app.net.protocol.ChannelListener;
import app.msg.ImMessageListener;
import com.wellara.luban.comm.conn.extend.send.MsgCallback;
import app.startup.ServiceLocator;

import org.json.JSONObject;

public class NvwaCommonServiceImpl implements NvwaCommonService {

    @Override
    public void init(Application context, NvwaConfigBuilder builder){
        NvwaGlobalContext.setAppContext(context);

        LiveCommonStorage.setAppKey(builder.getAppKey());
        LiveCommonStorage.setAppCV(builder.getCv());
        LiveCommonStorage.setConnectionSession(builder.getConnectionSession());
        LiveCommonStorage.setEffectsCheckLicense(builder.getEffectsLicense());

        NetworkCommonStorage.setAppKey(builder.getAppKey());

        // Service info is set up before the getUrl call below because the long-connection URL
        // comes from it. The six builder values are the app key, the public and test URLs and
        // hosts, and the environment flag.
        ThirdLibFactory.getInstance().getServiceInfoInterface().init(builder.getAppKey(),builder.getPublicUrl(),builder.getTestUrl(),builder.getPublicHost(),builder.getTestHost(),builder.getIsPublicEnv());

        // Initializes the atom manager before its builder is used, then sets common parameters on
        // that builder: a fixed proto value, setDevi from AtomUtil, setCv, setCc from
        // ChannelConfigService, and the uid (made a string by appending "") together with the
        // session.
        ThirdLibFactory.getInstance().getAtomInterface().init(context);
        //注册公参
        ThirdLibFactory.getInstance().getAtomInterface().getAtomBuilder().setProto("13").setDevi(AtomUtil.getDevi()).setCv(builder.getCv()).
                setCc(ServiceLocator.getInstance().getService(ChannelConfigService.class).getChannelCode()).setUidSid(builder.getUid() + "", builder.getSession()).build();
        String serviceUrl = ThirdLibFactory.getInstance().getServiceInfoInterface().getUrl("LONG_CONNECTION_CONFIG");

        // The connection gets the session, the URL just resolved and the builder's state observer.
        // The config switch fetch is started only after this step.
        ThirdLibFactory.getInstance().getConnectionInterface().init(context, builder.getConnectionSession(),serviceUrl,
                builder.getConnStateObserver());
        // 拉取保存服务开关
        NvwaSdkConfigSwitch.getInstance().initNvwaConfig();
    }


    /**
     * Repeats init's storage and common-parameter setup. Its last step differs: it hands the
     * connection refresh data, including the app key, instead of initializing it, and it does not
     * start the config switch fetch.
     */
    @Override
    public void setConnRefreshConfigData(Application context, NvwaConfigBuilder builder) {
        NvwaGlobalContext.setAppContext(context);

        LiveCommonStorage.setAppKey(builder.getAppKey());
        LiveCommonStorage.setAppCV(builder.getCv());
        LiveCommonStorage.setConnectionSession(builder.getConnectionSession());
        LiveCommonStorage.setEffectsCheckLicense(builder.getEffectsLicense());

        NetworkCommonStorage.setAppKey(builder.getAppKey());

        ThirdLibFactory.getInstance().getServiceInfoInterface().init(builder.getAppKey(),builder.getPublicUrl(),builder.getTestUrl(),builder.getPublicHost(),builder.getTestHost(),builder.getIsPublicEnv());

        ThirdLibFactory.getInstance().getAtomInterface().init(context);
        //注册公参
        ThirdLibFactory.getInstance().getAtomInterface().getAtomBuilder().setProto("13").setDevi(AtomUtil.getDevi()).setCv(builder.getCv()).
                setCc(ServiceLocator.getInstance().getService(ChannelConfigService.class).getChannelCode()).setUidSid(builder.getUid() + "", builder.getSession()).build();
        String serviceUrl = ThirdLibFactory.getInstance().getServiceInfoInterface().getUrl("LONG_CONNECTION_CONFIG");

        ThirdLibFactory.getInstance().getConnectionInterface().setConnRefreshConfigData(context,builder.getAppKey(), builder.getConnectionSession(),serviceUrl,
                builder.getConnStateObserver());
    }

    @Override
    public void startRefreshConfig() {
        ThirdLibFactory.getInstance().getConnectionInterface().startRefreshConfig();
    }


    @Override
    public void registerConnStateObserver(ChannelListener channelListener) {
        ThirdLibFactory.getInstance().getConnectionInterface().registerConnStateObserver(channelListener);
    }

    /**
     * Observers are registered with a type and a uid, but unregisterMsgDataCenterObserver removes
     * them by listener alone.
     */
    @Override
    public void registerMsgDataCenterObserver(String type, String uid,ImMessageListener imMessageListener) {
        ThirdLibFactory.getInstance().getConnectionInterface().registerMsgDataCenterObserver(type,uid,imMessageListener);
    }


    @Override
    public void unRegisterConnStateObserver(ChannelListener channelListener) {
        ThirdLibFactory.getInstance().getConnectionInterface().unRegisterConnStateObserver(channelListener);
    }

    @Override
    public void unregisterMsgDataCenterObserver(ImMessageListener imMessageListener) {
        ThirdLibFactory.getInstance().getConnectionInterface().unregisterMsgDataCenterObserver(imMessageListener);
    }

    /**
     * Stores the identity for shared use and updates the atom parameters (uid 42 becomes "42"),
     * then starts the connection for that uid.
     */
    @Override
    public void onLogin(long uid, String session) {
        LiveCommonStorage.setUserId(uid);
        LiveCommonStorage.setUserSession(session);

        ThirdLibFactory.getInstance().getAtomInterface().setUidSid(uid + "", session);
        ThirdLibFactory.getInstance().getConnectionInterface().start(uid);

    }

    /**
     * Blanks the atom uid and session, tells login-state observers, then stops the connection.
     */
    @Override
    public void logout() {
        ThirdLibFactory.getInstance().getAtomInterface().setUidSid("", "");
        LoginStateObserverManager.getInstance().notifyAllLoginOut();
        ThirdLibFactory.getInstance().getConnectionInterface().stop();
    }

    @Override
    public void subscribe(String type) {
        ThirdLibFactory.getInstance().getConnectionInterface().subscribe(type);
    }

    @Override
    public void unsubscribe(String type) {
        ThirdLibFactory.getInstance().getConnectionInterface().unsubscribe(type);
    }

    @Override
    public void syncHistoryMsg(String type) {
        ThirdLibFactory.getInstance().getConnectionInterface().syncHistoryMsg(type);
    }

    @Override
    public void sendMessage(JSONObject jsonObject, MsgCallback messageCallback,boolean careMsgCode) {
        ThirdLibFactory.getInstance().getConnectionInterface().send(jsonObject,messageCallback,careMsgCode);
    }

    /**
     * Defaults careMsgCode to true, so with the default connection a reply whose b.err is nonzero
     * arrives through onFail.
     */
    @Override
    public void sendMessage(JSONObject jsonObject, MsgCallback messageCallback) {
        sendMessage(jsonObject, messageCallback,true);
    }

    @Override
    public boolean isAvailable() {
        return ThirdLibFactory.getInstance().getConnectionInterface().isAvailable();
    }

    @Override
    public void clearCache() {
        ThirdLibFactory.getInstance().getConnectionInterface().clearCache();
    }
}
