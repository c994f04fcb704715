/*
 * Turns a push model into a Notification; both implementations return null when no click intent is
 * available.
 */
package com.wellara.luban.comm.push.notify.factory;

import android.app.Notification;
import android.content.Context;

import com.wellara.luban.comm.push.platform.inke.InkePushModel;

public interface NotificationFactory {

    Notification create(Context appContext, InkePushModel pushModel);
}
