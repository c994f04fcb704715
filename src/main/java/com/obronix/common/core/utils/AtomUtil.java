/*
 * Produces a device identifier, stores it in preferences and serves the cached copy while
 * isDeviIllegal accepts it. getDevi falls back to generateDevi, which tries the telephony device
 * ID, then Build.SERIAL, then an MD5 of device and build properties, then an MD5of random letters.
 * It moves to the next source only while the current value is rejected, and it saves whatever it
 * ends with.
 */
package com.obronix.common.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavatro.ingkee.network.utils.MD5Utils;
import com.quavatro.ingkee.base.utils.io.PreferenceStore;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.core.R;

import java.util.Locale;

/**
 * 生成并缓存设备标识devi的工具类
 */
public class AtomUtil {
  /**
   * Shared by getCacheDevi and saveDeviceId, so an id from generateDevi outlives the process and
   * getDevi reuses it.
   */
  public static final PreferenceStore.StringStore deviStore = PreferenceStore.ofString("phone.devi", "");

  /**
   * 自定义生产devi
   *
   * @return devi
   */
  public static String generateDevi() {

    String deviceId = "";
    TelephonyManager telephonyManager = (TelephonyManager) NvwaGlobalContext.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    try {
      // Without the READ_PHONE_STATE grant, deviceId stays empty and the next stage runs; an
      // exception from the call is logged and has the same effect.
      if (telephonyManager != null &&
              androidx.core.content.ContextCompat.checkSelfPermission(NvwaGlobalContext.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
        deviceId = telephonyManager.getDeviceId();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (isDeviIllegal(deviceId)) {
      // Tried only when the telephony value is empty or appears in the illegal list.
      deviceId = Build.SERIAL;
    }
    if (isDeviIllegal(deviceId)) {
      // Hashing many hardware and build properties gives the same value for the same device state.
      // If anything in this block throws, the catch leaves deviceId unchanged and the random stage
      // runs.
      StringBuilder sb = new StringBuilder();
      try {
        if (telephonyManager != null) {
          sb.append(telephonyManager.getDeviceId());
        }
        sb.append(Build.SERIAL);
        String androidId = Settings.Secure.getString(NvwaGlobalContext.getAppContext().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
          // A missing Android ID adds a single space instead of the text null that StringBuilder
          // would append.
          androidId = " ";
        }
        sb.append(androidId)
                .append(Build.BOARD)
                .append(Build.BRAND)
                .append(Build.CPU_ABI)
                .append(Build.DEVICE)
                .append(Build.DISPLAY)
                .append(Build.HOST)
                .append(Build.ID)
                .append(Build.MANUFACTURER)
                .append(Build.MODEL)
                .append(Build.PRODUCT)
                .append(Build.TAGS)
                .append(Build.TYPE)
                .append(Build.USER)
                .append(Build.FINGERPRINT)
                .append(AtomUtil.getMacAddress());
        String temp = sb.toString();
        if (!isDeviIllegal(temp)) {
          deviceId = MD5Utils.encode(temp);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    if (isDeviIllegal(deviceId)) {
      // Sixteen random letters are hashed, so this value is not reproducible; saving it below
      // keeps later getDevi calls stable.
      deviceId = MD5Utils.encode(AtomUtil.getRandomChar(16));
    }
    saveDeviceId(deviceId);
    return deviceId;
  }

  /**
   * 从存储中取出DeviceId
   *
   * @return DeviceId
   */
  public static String getCacheDevi() {
    String deviceId = deviStore.get();
    return deviceId;
  }

  /**
   * 获取DeviceId
   *
   * @return DeviceId
   */
  public static String getDevi() {
    String devi = getCacheDevi();
    // A missing, empty or listed cached value triggers regeneration, which also overwrites the
    // cache.
    if (isDeviIllegal(devi)) {
      devi = generateDevi();
    }
    return devi;
  }

  /**
   * 保存DeviceId
   */
  public static void saveDeviceId(String deviceId) {
    deviStore.set(deviceId);
  }

  /**
   * 非法ID判断
   *
   * @return TRUE 非法，FALSE 合法
   */
  public static boolean isDeviIllegal(String deviceId) {
    if (TextUtils.isEmpty(deviceId)) {
      return true;
    }
    if (StringUtils.isEmpty(deviceId)) {
      return true;
    }

    // The rejected values come from the R.array.illegal_devi resource. Matching ignores case, so a
    // listed value in any letter case counts as illegal.
    String[] illegalMac = NvwaGlobalContext.getAppContext().getResources().getStringArray(R.array.illegal_devi);

    for (String legal : illegalMac) {
      if (deviceId.equalsIgnoreCase(legal)) {
        return true;
      }
    }
    return false;
  }


  /**
   * Mac地址
   */
  public static String getMacAddress() {
    // Any failure, including a missing Wi-Fi service or connection info, yields null instead of an
    // exception.
    try {
      WifiManager manager = (WifiManager) NvwaGlobalContext.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      if (manager != null) {
        WifiInfo info = manager.getConnectionInfo();
        if (info != null) {
          String temp = info.getMacAddress();
          if (temp != null) {
            return temp.toLowerCase(Locale.getDefault());
          }
        }
      }
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * 产生随机小写字母串
   */
  public static String getRandomChar(int length) {
    String str = "abcdefghijklmnopqrstuvwxyz";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < length; i++) {
      // Math.random() is below 1.0, so the index runs from 0 to 25; for example 0.5 * 26 = 13
      // picks 'n'.
      int number = (int) (Math.random() * 26);
      sb.append(str.charAt(number));
    }
    return sb.toString();
  }


}
