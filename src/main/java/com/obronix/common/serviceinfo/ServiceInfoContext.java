/*
 * Holds the application Context in a static field for the whole module. It must be set before
 * ServiceInfoStorage is first touched, because that class reads it during static initialisation.
 */
package com.obronix.common.serviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;

public class ServiceInfoContext {
  @SuppressLint("StaticFieldLeak") public static volatile Context appContext;

  public static Context getAppContext() {
    return appContext;
  }

  public static void setAppContext(Context appContext) {
    ServiceInfoContext.appContext = appContext;
  }
}
