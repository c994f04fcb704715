/*
 * Static helpers that read device and app facts from Android system services: time zone, top task
 * package, granted permissions, version name, display metrics, locale, Android ID and telephony
 * device ID. hasPermission is checked before reading running tasks or the device ID, and failures
 * there are logged and turned into false or null. versionName and displayMetrics are cached in
 * static fields after the first successful lookup, so later calls ignore the context passed in.
 */
package app.device.info;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.webank.normal.tools.WLogger;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 读取设备的各种信息，及判断APP是否有权限。
 */
public class DeviceInfo {

  public static final String logTag = "c";

  public static DisplayMetrics displayMetrics;

  public static String versionName = "";

  public static String getTimeZoneName() {
    TimeZone timeZone = TimeZone.getDefault();
    // false selects the standard-time short name even while daylight saving is in effect.
    return timeZone.getDisplayName(false, TimeZone.SHORT);
  }

  public static String getTopPackageName(Context context) {
    String packageName = null;
    if (hasPermission(context, "android.permission.GET_TASKS")) {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      // Asks for just one running task, the foreground one, and returns its top activity's
      // package; without the permission it logs and returns null.
      List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
      ComponentName componentInfo = taskInfo.get(0).topActivity;
      packageName = componentInfo.getPackageName();
    } else {
      WLogger.e(logTag, "Could not get permission of android.permission.GET_TASKS");
    }
    return packageName;
  }

  public static boolean hasPermission(Context context, String permission) {
    boolean permissionGranted = false;
    try {
      PackageManager pm = context.getPackageManager();
      // Checks the permission against this app's own package name; any throwable is logged and
      // counts as not granted.
      permissionGranted = (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    } catch (Throwable e) {
      e.printStackTrace();
      WLogger.e(logTag, e.getMessage());
    }
    return permissionGranted;
  }

  public static boolean isTooLarge(Object... args) {
    // True only when the combined toString lengths exceed 61440 characters; e.g. two 30720-char
    // strings total exactly 61440 and are not too large.
    return totalLength(args) > 61440;
  }

  public static int totalLength(Object... args) {
    int length = 0;
    if (null != args) {
      for (Object arg : args) {
        // Null arguments and a null array contribute zero length.
        if (null != arg) {
          length += arg.toString().length();
        }
      }
    }
    return length;
  }

  public static String getVersionName(Context context) {
    // A non-empty cached name returns at once; a null name from the package manager is returned as
    // "" but leaves the cache empty, so the next call queries again.
    if (!TextUtils.isEmpty(versionName)) {
      return versionName;
    }
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
      versionName = packageInfo.versionName;
      if (null == versionName) {
        return "";
      } else {
        return versionName;
      }

    } catch (Throwable e) {
      e.printStackTrace();
      WLogger.e(logTag, e.getMessage());
      return "";
    }
  }

  public static DisplayMetrics getDisplayMetrics(Context context) {
    // Filled once from the default display; later rotation or configuration changes are not
    // reflected in the cached object.
    if (null == displayMetrics) {
      displayMetrics = new DisplayMetrics();
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }
    return displayMetrics;
  }

  public static String getLocaleString(Context context) {
    Configuration config = context.getResources().getConfiguration();
    Locale locale = config.locale;
    // Language and country joined by an underscore, e.g. "zh_CN"; an empty country gives a
    // trailing underscore such as "en_".
    return locale.getLanguage() + "_" + locale.getCountry();
  }


  public static String getAndroidId(Context context) {
    String androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    // Unlike DeviceIdentifier.readAndroidId, a null ID becomes "" here.
    if (androidId == null) {
      androidId = "";
    }
    return androidId;
  }

  public static String getDeviceId2(Context context) {
    String deviceId = null;
    try {
      // Returns null when the permission is missing or the telephony call throws;
      // DeviceIdentifier.readImei stores that null and getDeviceIdentifier then treats it as
      // invalid.
      boolean permissionGranted = DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE");
      if (permissionGranted) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
      } else {
        WLogger.e(logTag, "Could not get permission of android.permission.READ_PHONE_STATE");
      }
    } catch (Throwable e) {
      e.printStackTrace();
      WLogger.e(logTag, "get device id error:" + e.getMessage());
    }
    return deviceId;
  }

}
