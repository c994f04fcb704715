/*
 * Callback fired when the user logs out.
 */
package com.obronix.common.baselibcomponent.listener;

public interface LoginStateListener {

    void onLoginOut();

}
