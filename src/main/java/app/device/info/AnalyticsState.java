/*
 * Holds one process-wide on/off flag in a static field that starts false; setEnabled writes it and
 * logs a warning only when disabling, and isEnabled reads it back.
 */
package app.device.info;

import com.webank.normal.tools.WLogger;

/**
 * WBAnalyticsService状态管理
 */
public class AnalyticsState {

  public static boolean enabled;


  public static final String logTag = "f";

  /**
   * 开启/关闭WBAnalytics
   */
  public static void setEnabled(boolean enabled) {
    AnalyticsState.enabled = enabled;
    if (!enabled) {
      WLogger.w(logTag, "!!!!!!WBAnalyticsService has been disabled!!!!!!");
    }
  }

  public static boolean isEnabled() {
    return enabled;
  }
}
