/*
 * Builds one shared holder that discovers every VendorPushPlugin implementation through
 * ServiceLoader when it is first created. It then hands that same list to every caller of
 * getPlugins.
 */
package com.wellara.luban.comm.push;

import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.log.PushLog;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class PushPluginContainer {
  private static final String TAG = "LubanComm-PushPlugin";

  /**
   * Volatile so that the double-checked locking in getInstance never lets another thread see a
   * partly built container.
   */
  private volatile static PushPluginContainer INSTANCE;

  private final List<VendorPushPlugin> pushExtensionPlugins = new ArrayList<>();

  public static PushPluginContainer getInstance() {
    if (INSTANCE == null) {
      synchronized (PushPluginContainer.class) {
        if (INSTANCE == null) {
          INSTANCE = new PushPluginContainer();
        }
      }
    }
    return INSTANCE;
  }

  private PushPluginContainer() {
    loadPlugins();
  }

  public List<VendorPushPlugin> getPlugins() {
    // Returns the live internal list rather than a copy, so callers see and can change the
    // container's own contents.
    return pushExtensionPlugins;
  }

  private void loadPlugins() {
    // Clears the list before loading so that a repeated load cannot add duplicate entries.
    this.pushExtensionPlugins.clear();
    ServiceLoader<VendorPushPlugin> load = ServiceLoader.load(VendorPushPlugin.class);
    for (VendorPushPlugin extensionPlugin : load) {
      PushLog.i(TAG, String.format("成功加载推送扩展插件：%s", extensionPlugin.name()));
      this.pushExtensionPlugins.add(extensionPlugin);
    }
  }

}
