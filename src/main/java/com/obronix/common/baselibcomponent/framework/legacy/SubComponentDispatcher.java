/*
 * Runs the whole sub-component start-up sequence from one Context, after making sure IKFramework
 * holds an app context.
 */
package com.obronix.common.baselibcomponent.framework.legacy;

import android.app.Application;
import android.content.Context;

import com.wellara.core.framework.IKFramework;
import com.wellara.core.framework.IKFrameworkException;
import com.obronix.common.core.framework.NvwaSubComponentsManager;

import java.lang.reflect.Method;

public class SubComponentDispatcher {
    public static void dispatchInitEvent(Context context) {
        // This runs first so that IKFramework has a context before the manager is called.
        setIkFrameworkContext(context);
        NvwaSubComponentsManager.INSTANCE.install(context);
        NvwaSubComponentsManager.INSTANCE.attachBaseContext(context);
        // A context that is not an Application is replaced by its application context, and the
        // casts below fail if that is not an Application either.
        Context ctx = context instanceof Application ? context : context.getApplicationContext();
        NvwaSubComponentsManager.INSTANCE.beforeAppCreate((Application) ctx);
        NvwaSubComponentsManager.INSTANCE.afterAppCreate((Application) ctx);
    }

    private static void setIkFrameworkContext(Context context) {
        // A context that is already set is left in place. Otherwise the non-public setContext is
        // called by reflection, and any failure is rethrown as IKFrameworkException with the same
        // message.
        if (IKFramework.getInstance().getAppContext() != null) {
            return;
        }
        Class iKFramework = IKFramework.getInstance().getClass();
        try {
            Method method = iKFramework.getDeclaredMethod("setContext", new Class[]{Context.class});
            method.setAccessible(true);
            method.invoke(IKFramework.getInstance(), new Object[]{context});
        } catch (Exception e) {
            throw new IKFrameworkException(e.getMessage());
        }
    }
}
