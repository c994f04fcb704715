package com.obronix.common.core.third;

/**
 * Supplies the current user's login state, session and uid.
 */
public interface LoginInterface {

    boolean isLogin();

    String getSession();

    long getUid();
}
