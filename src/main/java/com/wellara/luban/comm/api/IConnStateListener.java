/*
 * Login and logout hooks; both default to no-ops, so override either.
 */
package com.wellara.luban.comm.api;

public interface IConnStateListener {

    default void onLogin(long uid) {
    }

    default void onLogout() {
    }
}
