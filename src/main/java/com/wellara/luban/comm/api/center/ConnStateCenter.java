/*
 * Receives login and logout notices from the connection client and relays them to registered
 * IConnStateListeners.
 */
package com.wellara.luban.comm.api.center;

import com.wellara.luban.comm.api.IConnStateListener;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginResultEvent;
import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description:负责长连接登录、注销等状态的分发
 */
public class ConnStateCenter implements ConnStateObserver {
    /**
     * Copy-on-write lets listeners be added or removed while a dispatch is iterating, without a
     * concurrent modification error.
     */
    private final List<IConnStateListener> mConnStateListeners = new CopyOnWriteArrayList<>();

    public void addConnStateListener(IConnStateListener listener) {

        // The contains check keeps the same listener from being added twice and then notified
        // twice per event.
        if (!mConnStateListeners.contains(listener)) {
            mConnStateListeners.add(listener);
        }
    }

    public void removeConnStateListener(IConnStateListener listener) {

        mConnStateListeners.remove(listener);
    }


    @Override
    public void onLoginSuccess(LoginResultEvent evt) {

        ConnUtils.foreach(mConnStateListeners, iConnStateListener -> {

            // Only the uid from the login event reaches listeners.
            iConnStateListener.onLogin(evt.uid);
        });
    }

    @Override
    public void onLogoutSuccess() {

        ConnUtils.foreach(mConnStateListeners, IConnStateListener::onLogout);
    }

    public List<IConnStateListener> getConnStateListeners() {
        return mConnStateListeners;
    }
}
