/*
 * Registry of logout listeners. getInstance returns the manager supplied by the Singleton helper,
 * whose create builds a new one. Callers add and remove listeners, and notifyAllLoginOut calls
 * each registered listener in registration order.
 */
package com.obronix.common.baselibcomponent.manager;

import com.obronix.common.baselibcomponent.listener.LoginStateListener;
import com.obronix.common.baselibcomponent.util.Singleton;

import java.util.ArrayList;

public class LoginStateObserverManager {

    public static Singleton<LoginStateObserverManager> singleton = new Singleton<LoginStateObserverManager>() {
        @Override
        public LoginStateObserverManager create() {
            return new LoginStateObserverManager();
        }
    };

    public ArrayList<LoginStateListener> loginStateListeners = new ArrayList<LoginStateListener>();

    public static LoginStateObserverManager getInstance() {
        return singleton.get();
    }

    /**
     * 添加一个用户登录变化监听器
     */
    public void addLoginStateListener(LoginStateListener registable) {
        // There is no duplicate check, so a listener added twice is notified twice.
        loginStateListeners.add(registable);
    }

    /**
     * 清除所有监听
     */
    public void clear() {
        loginStateListeners.clear();
    }

    /**
     * 通知所有监听器已退出登录
     */
    public void notifyAllLoginOut() {
        if (loginStateListeners.size() > 0) {
            // The index loop rereads size on each pass, so a listener added during notification is
            // also called.
            for (int i = 0; i < loginStateListeners.size(); i++) {
                LoginStateListener loginStateListener = loginStateListeners.get(i);
                loginStateListener.onLoginOut();
            }
        }
    }

    public void removeStateListener(LoginStateListener registable) {
        // ArrayList.remove drops only the first matching entry, so a listener added twice stays
        // registered once.
        if (loginStateListeners.contains(registable)) {
            loginStateListeners.remove(registable);
        }
    }

}
